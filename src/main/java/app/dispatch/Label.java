package app.dispatch;

/**
 * A picture of a document as PictureKit draws it: the file path (replaced by the converted file's
 * path, or "Fail"), the picture type (2 and 3 need converting, 6 once converted) and the rotation
 * in degrees.
 */
public class Label {

    public String path;
    public byte type;
    public float rotation;
}
