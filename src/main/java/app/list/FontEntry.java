package app.list;

import list.SharedText;

/**
 * A list of a Word document: its id, whether it is numbered (ordered) or bulleted, the list style
 * it follows (styleId, -1 for none) and its nine levels. currentLevel and currentLevelAlt are the
 * level numbered last in the two numbering views, so that going back up a level restarts the
 * deeper ones.
 */
public class FontEntry {
    public int id;
    public boolean ordered;
    public short styleId = -1;
    public SharedText[] levels = new SharedText[0];
    public byte currentLevel;
    public byte currentLevelAlt;

    /** The level at index, or null. */
    public SharedText getLevel(int index) {
        return index >= 0 && index < levels.length ? levels[index] : null;
    }
}
