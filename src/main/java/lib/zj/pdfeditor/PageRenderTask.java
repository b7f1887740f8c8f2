package lib.zj.pdfeditor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Draws one page of the document into a bitmap off the main thread and hands the bitmap to its
 * page view when done. Cancelling aborts the core's drawing and drops the result.
 */
public final class PageRenderTask {

    /** The drawing itself: run on a worker thread, aborted from any thread. */
    public interface Job {
        void draw();

        void abort();
    }

    public final AsyncTask<Void, Void, Boolean> worker;
    private final Job job;

    @SuppressWarnings("deprecation")
    public PageRenderTask(final PageView view, final Job job, final Bitmap bitmap) {
        this.job = job;
        view.drawTask = this;
        this.worker = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                job.draw();
                return !isCancelled();
            }

            @Override
            protected void onPostExecute(Boolean drawn) {
                if (view.drawTask == PageRenderTask.this) {
                    view.drawTask = null;
                }
                if (drawn) {
                    view.showBitmap(bitmap);
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    public void cancel() {
        job.abort();
        worker.cancel(true);
    }
}
