package pdfedit;

/**
 * One recorded text or image edit: the page it changed.
 */
public class PdfEditAction {
    public int pageIndex;
}
