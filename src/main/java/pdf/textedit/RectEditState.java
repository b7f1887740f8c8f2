package pdf.textedit;

/**
 * The edges of the rect being edited, in page units; -1 on every edge means none. One shared
 * instance, reached through Holder.
 */
public final class RectEditState {
    public float left = -1.0F;
    public float top = -1.0F;
    public float right = -1.0F;
    public float bottom = -1.0F;

    /** Holds the shared instance. */
    public static final class Holder {
        public static final RectEditState instance = new RectEditState();
    }
}
