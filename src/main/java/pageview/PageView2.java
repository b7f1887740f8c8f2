package pageview;

/**
 * A view that shows the pages of an Office document (the Word page list); getView gives the view
 * that draws them.
 */
public interface PageView2 {

    PageView2 getView();
}
