package fonts;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Word editor's font table and the character formats of the current cursor or selection.
 * Attributes name fonts by their index in the table; fonts that come as files (embedded in a
 * .docx or added by the user) are registered with their path. The Word view stores what it
 * collects from the selection here, and the editor reads it when it inserts text.
 */
public class FontCatalog {
    private static final String TAG = "FontCatalog";
    private static FontCatalog instance;

    private final List<String> fontNames = new ArrayList<>();
    private final Map<String, String> fontPaths = new HashMap<>();

    /** Formats at the cursor; the Word view resets them when editing ends. */
    public int fontIndex = -1;
    public float fontSize = -1.0F;
    public int fontColor = 0xFF000000;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikethrough;

    /** Set when the user picks a format for the text still to be typed; it wins over the lists. */
    public boolean colorOverride;
    public boolean boldOverride;
    public boolean italicOverride;
    public boolean underlineOverride;
    public boolean strikeOverride;

    /** A font size picked for the selection; -1 while the selection holds several sizes. */
    public boolean selectFontSizeSet;
    public float selectFontSize = -1.0F;

    /** One entry per character run of the selection: 1 or 0 for the on/off formats. */
    public ArrayList<Float> fontSizes = new ArrayList<>();
    public ArrayList<Integer> fontIndexes = new ArrayList<>();
    public ArrayList<Integer> textColors = new ArrayList<>();
    public ArrayList<Integer> bgColors = new ArrayList<>();
    public ArrayList<Integer> boldStates = new ArrayList<>();
    public ArrayList<Integer> italicStates = new ArrayList<>();
    public ArrayList<Integer> underlineStates = new ArrayList<>();
    public ArrayList<Integer> strikeStates = new ArrayList<>();

    public static synchronized FontCatalog getInstance() {
        if (instance == null) {
            instance = new FontCatalog();
        }
        return instance;
    }

    /**
     * Whether the selection has value throughout: values is not empty and every entry equals it.
     */
    public static boolean allMatch(ArrayList<Integer> values, int value) {
        if (values.isEmpty()) {
            return false;
        }
        for (Integer v : values) {
            if (v == null || v != value) {
                return false;
            }
        }
        return true;
    }

    /** Whether every size equals target. */
    public boolean isUniform(float target, ArrayList sizes) {
        for (Object size : sizes) {
            if (!(size instanceof Number) || ((Number) size).floatValue() != target) {
                return false;
            }
        }
        return true;
    }

    /** The index of the font in the table; a font not yet in it is added. */
    public synchronized int getFontIndex(String name) {
        int index = fontNames.indexOf(name);
        if (index < 0) {
            fontNames.add(name);
            index = fontNames.size() - 1;
        }
        return index;
    }

    /** The font at index, or null when the table has none there. */
    public synchronized String getFontName(int index) {
        return index >= 0 && index < fontNames.size() ? fontNames.get(index) : null;
    }

    /** Adds a font file under its name, so documents can use and embed it. */
    public synchronized void registerFont(String name, String path) {
        fontPaths.put(name, path);
        getFontIndex(name);
    }

    /** The file of a registered font, or null for a font the system provides. */
    public synchronized String getFontPath(String name) {
        return fontPaths.get(name);
    }

    /** The size picked for the text still to be typed, or -1 when none is picked. */
    public float getFontSize() {
        return selectFontSizeSet ? selectFontSize : -1.0F;
    }

    public float getPendingFontSize() {
        return getFontSize();
    }

    /** The size shown for the selection: the picked one, else the one at the cursor. */
    public float getCurSelectFontSize() {
        return selectFontSizeSet ? selectFontSize : fontSize;
    }

    public float getCurrentFontSize() {
        return getCurSelectFontSize();
    }

    /** The highlight colours of the selection, -1 where there is none. */
    public List<Integer> getColorList() {
        return bgColors;
    }

    /** The text colours of the selection. */
    public List<Integer> getFontList() {
        return textColors;
    }

    /** A new selection: what was picked for the previous one no longer applies. */
    public void refresh() {
        selectFontSizeSet = false;
        selectFontSize = -1.0F;
        colorOverride = false;
        boldOverride = false;
        italicOverride = false;
        underlineOverride = false;
        strikeOverride = false;
    }

    /** Forgets the formats collected from the selection and what was picked for it. */
    public void clear() {
        fontSizes.clear();
        fontIndexes.clear();
        textColors.clear();
        bgColors.clear();
        boldStates.clear();
        italicStates.clear();
        underlineStates.clear();
        strikeStates.clear();
        refresh();
    }

    public void logState() {
        Log.d(TAG, "fontIndex=" + fontIndex + ", fontSize=" + fontSize + ", selectFontSize="
                + (selectFontSizeSet ? selectFontSize : "unset") + ", fontSizes=" + fontSizes
                + ", fontIndexes=" + fontIndexes + ", textColors=" + textColors + ", bgColors=" + bgColors
                + ", bold=" + boldStates + ", italic=" + italicStates + ", underline=" + underlineStates
                + ", strike=" + strikeStates);
    }
}
