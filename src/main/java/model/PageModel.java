package model;

import com.google.android.spw.java.awt.Dimension;

/**
 * A document made of pages of one fixed size (a presentation's slides): the page list sizes its
 * items by pageSize instead of by its own measure.
 */
public abstract class PageModel {

    public Dimension pageSize = new Dimension();
}
