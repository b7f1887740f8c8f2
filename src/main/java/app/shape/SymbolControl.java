package app.shape;

/**
 * A page shape that shows a picture symbol.
 */
public class SymbolControl extends ControlShape {

    public SymbolShape symbol;
}
