package list;

/**
 * One level of a Word list: its number format (0 decimal, 1 and 2 upper and lower Roman, 3 and 4
 * upper and lower letters, 0x17 a bullet), the level text in which the characters 0 to 8 stand for
 * the numbers of those levels (e.g. {0, '.'} gives "3."), the first number, indents and alignment.
 * counter and counterAlt count the paragraphs numbered so far at this level in the two numbering
 * views; fontIndex and color (Integer.MIN_VALUE unset) style the number.
 */
public class SharedText {
    public int startAt = 1;
    public int numberFormat;
    public char[] text = new char[0];
    public int indent;
    public int firstLineIndent;
    public int alignment;
    public int suffix;
    public int restart;
    public int counter;
    public int counterAlt;
    public int fontIndex = -1;
    public int color = Integer.MIN_VALUE;
}
