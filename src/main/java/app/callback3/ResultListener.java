/*
 * Single-method callback that receives a CheckAllPdfsContinuation through onResult.
 */
package app.callback3;

import logic.cache.CheckAllPdfsContinuation;

public interface ResultListener {
    void onResult(CheckAllPdfsContinuation checkAllPdfsContinuation);
}
