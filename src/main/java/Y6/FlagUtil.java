package Y6;

/** The layout flags' first bit: set for the first paragraph of a page, cleared once something is placed. */
public final class FlagUtil {

    private FlagUtil() {
    }

    /** flags with bit 0 set or cleared. */
    public static int withFlag(int flags, boolean first) {
        return first ? flags | 1 : flags & ~1;
    }
}
