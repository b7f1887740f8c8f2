package lib.zj.pdfeditor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reader's background thread for page work that must not hold up drawing, such as measuring
 * every page of a short document.
 */
public final class PageExecutors {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PageExecutors() {
    }
}
