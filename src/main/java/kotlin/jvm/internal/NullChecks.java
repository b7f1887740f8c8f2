package kotlin.jvm.internal;

/** Checks that a provider really handed out an instance. */
public final class NullChecks {
    private NullChecks() {
    }

    /** Throws NullPointerException when a provider method returned null. */
    public static <T> T requireProvided(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
