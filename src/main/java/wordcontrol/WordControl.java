package wordcontrol;

import com.google.android.spw.system.Control;
import com.google.android.spw.system.MainControl;

/** The control of a Word document, with the main control that draws and dispatches for it. */
public abstract class WordControl implements Control {
    public MainControl mainControl;
}
