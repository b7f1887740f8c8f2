package render;

import com.google.android.spw.ss.model.baseModel.Sheet;

import layout.GridAnchor;

/** What a sheet is drawn with: the sheet, the selection's anchor cell and the zoom. */
public final class RenderState {
    public Sheet sheet;
    public final GridAnchor anchor = new GridAnchor();
    public float scale = 1.0f;
}
