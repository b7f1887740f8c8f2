/*
 * Runs one of three UI actions on a target whose runtime type must match `kind`, or the cast
 * throws `ClassCastException`. Kind 0 shows an error dialog about saving right-to-left documents
 * on a `PrintWord`'s page list. Kind 1 moves a `Word` view so that the highlight's selection start
 * is in view. Any other kind asks a print-mode page list with exactly one child to lay out again.
 */
package app.edit.focus;

import android.util.Log;

import app.layout.ControlHolder;
import app.layout.PageNode;
import view.LayoutNode;
import focus.PageViewFactory;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

public final class ActionRunnable implements Runnable {
   /**
    * Selects the branch in `run`: 0 expects a `PrintWord`, 1 a `PageViewFactory`, and anything
    * else a `Word`.
    */
   public final int kind;
   public final Object target;

   public ActionRunnable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      Object target = this.target;
      switch (this.kind) {
         case 0:
            APageListView listView = ((PrintWord) target).pageListView;
            if (listView != null) {
               // A failure to show the dialog is logged instead of escaping `run`.
               try {
                  listView.showErrorDialog("Not Support Save Rtl Doc.", new Exception("Not Support Save Rtl Doc"));
               } catch (Throwable e) {
                  Log.e("PrintWord", "saveEdit: failed to show error dialog", e);
               }
            }
            break;
         case 1:
            PageViewFactory factory = (PageViewFactory) target;
            Word word = factory.word;
            // This is read before the try, so an exception from `getHighlight()` is not caught
            // below. The offset is reused for every model-to-view mapping in this branch.
            long highlightObjToRect = word.getHighlight().getSelectStart();

            try {
               // While the word reports busy, nothing is moved or redrawn.
               if (word.status.busy) {
                  return;
               }

               int currentRootType = word.getCurrentRootType();
               Rectangle rect = factory.rect;
               if (currentRootType == 2) {
                  ControlHolder pageControl = word.pageRoot;
                  if (pageControl != null) {
                     // Looks up the view at the offset, then climbs parents until a node of type
                     // 4, which the code treats as a `PageNode`.
                     LayoutNode ele = pageControl.getView(highlightObjToRect, 7, false);

                     while(ele != null && ele.getType() != 4) {
                        ele = ele.getParentView();
                     }

                     if (ele != null) {
                        // `pageNumber` is 1-based: a node with `pageNumber` 3 gives index 2,
                        // compared with the current page number minus one.
                        factory.pageIndex = ((PageNode) ele).pageNumber - 1;
                        if (factory.pageIndex != word.getCurrentPageNumber() - 1) {
                           // On another page, only the page switch happens here; `pendingJump` is
                           // set and no scrolling or invalidation follows in this call.
                           word.showPage(factory.pageIndex, -1);
                           factory.pendingJump = true;
                           return;
                        } else {
                           // The rect is cleared before `modelToView` fills it. The page node's
                           // origin is then subtracted, so model y 1250 on a page at y 1100
                           // becomes 150.
                           rect.setBounds(0, 0, 0, 0);
                           word.modelToView(highlightObjToRect, rect);
                           rect.x -= ele.getX();
                           rect.y -= ele.getY();
                           // A point outside the current page triggers a scroll and returns early,
                           // skipping `postInvalidate`.
                           if (!word.getPrintWord().getListView().isPointInCurrentPage(rect.x, rect.y)) {
                              word.getPrintWord().getListView().scrollToPoint(rect.x, rect.y);
                              return;
                           } else {
                              word.getPrintWord().refreshPageView(word.getPrintWord().getListView().getCurrentPageView(), null);
                           }
                        }
                     }
                  }

                  // Also reached when `pageRoot` is null or no page node is found.
                  word.postInvalidate();
                  return;
               }

               rect.setBounds(0, 0, 0, 0);
               word.modelToView(highlightObjToRect, rect);
               Rectangle visibleRect = word.getVisibleRect();
               float zoom = word.getZoom();
               // Model coordinates are scaled by zoom before being tested against the visible
               // rect.
               int loc_x = (int)(rect.x * zoom);
               int loc_y = (int)(rect.y * zoom);
               if (!visibleRect.contains(loc_x, loc_y)) {
                  // Clamps the target so the viewport never passes the scaled content edge. For
                  // example, width 1000 at zoom 2 gives 2000; with visible width 800 and `loc_x`
                  // 1500, 800+1500 exceeds 2000, so x becomes 1200.
                  word.scrollTo(visibleRect.width + loc_x > word.getWordWidth() * zoom
                        ? (int)(word.getWordWidth() * zoom) - visibleRect.width : loc_x,
                        visibleRect.height + loc_y > word.getWordHeight() * zoom
                        ? (int)(word.getWordHeight() * zoom) - visibleRect.height : loc_y);
               } else {
                  word.postInvalidate();
               }

               // The same check runs again, with the visible rect and zoom read anew after the
               // first `scrollTo`.
               rect.setBounds(0, 0, 0, 0);
               word.modelToView(highlightObjToRect, rect);
               Rectangle visibleRect2 = word.getVisibleRect();
               float zoom2 = word.getZoom();
               int loc_x2 = (int)(rect.x * zoom2);
               int loc_y2 = (int)(rect.y * zoom2);
               if (!visibleRect2.contains(loc_x2, loc_y2)) {
                  word.scrollTo(visibleRect2.width + loc_x2 > word.getWordWidth() * zoom2
                        ? (int)(word.getWordWidth() * zoom2) - visibleRect2.width : loc_x2,
                        visibleRect2.height + loc_y2 > word.getWordHeight() * zoom2
                        ? (int)(word.getWordHeight() * zoom2) - visibleRect2.height : loc_y2);
               } else {
                  word.postInvalidate();
               }

               word.getControl().postMessage(20, null);
               // Root type is read again here, not taken from `currentRootType`.
               if (word.getCurrentRootType() != 2) {
                  word.getControl().postMessage(536870922, null);
               }
            } catch (Exception e) {
               // Exceptions in the branch are printed and logged, and `run` ends normally.
               e.printStackTrace();
               Log.d("s", "jumpIndex e = " + e.getMessage());
            }
            break;
         default:
            Word targetWord = (Word) target;
            if (targetWord.viewType == 2) {
               PrintWord printWord = targetWord.printWord;
               if (printWord != null) {
                  APageListView pageListView = printWord.getListView();
                  // Layout is requested only for view type 2 with a print word whose list has
                  // exactly one child.
                  if (pageListView != null && pageListView.getChildCount() == 1) {
                     pageListView.requestLayout();
                  }
               }
            }
      }

   }
}
