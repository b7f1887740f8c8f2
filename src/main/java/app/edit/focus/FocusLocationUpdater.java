package app.edit.focus;

import android.graphics.Rect;
import android.util.Log;

import app.misc.CursorState;
import config.FeatureFlags;
import model.Document;
import executor.ExecutorHolder;
import executor.ExecutorProvider;
import fonts.FontCatalog;
import selection.Highlight;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

public final class FocusLocationUpdater implements Runnable {
   public final PrintWord printWord;
   public final Highlight selection;
   public final boolean updateHandles;
   public final boolean scrolling;

   public FocusLocationUpdater(Highlight selection, PrintWord printWord, boolean updateHandles, boolean scrolling) {
      this.printWord = printWord;
      this.selection = selection;
      this.updateHandles = updateHandles;
      this.scrolling = scrolling;
   }

   @Override
   public final void run() {
      PrintWord printWord = this.printWord;
      if (printWord.isViewAttached()) {
         Highlight selection = this.selection;
         long focusStart = selection.getSelectStart();
         long focusEnd = selection.getSelectEnd();
         EditorControl editorHost = printWord.editorHost;
         boolean updateHandles = this.updateHandles;
         if (focusStart != focusEnd) {
            Word view = (Word) printWord.pageRoot.getControl().getView();
            long endHandleOffset;
            if (view != null && focusEnd > focusStart) {
               Document document = view.getDocument();
               if (document != null) {
                  // Step back over trailing line breaks and invisible characters (at most 64)
                  long charEnd = focusEnd - 1L;
                  int checkedSteps = 0;
                  for (; charEnd >= focusStart && checkedSteps < 64; charEnd -= 1L, checkedSteps++) {
                     String fragment = document.getText(charEnd, charEnd + 1L);
                     if (fragment == null || fragment.length() == 0) {
                        break;
                     }

                     char character = fragment.charAt(0);
                     if (character != '\n' && character != '\r' && character != '\f' && character != '\u000b' && character != 8232 && character != 8233 && character != 8203) {
                        break;
                     }
                  }

                  endHandleOffset = charEnd + 1L;
                  if (endHandleOffset < focusStart) {
                     endHandleOffset = focusStart;
                  }

                  if (endHandleOffset > focusEnd) {
                     endHandleOffset = focusEnd;
                  }
               } else {
                  endHandleOffset = focusEnd;
               }
            } else {
               endHandleOffset = focusEnd;
            }

            if (printWord.debugLogging && endHandleOffset != focusEnd) {
               Log.w("PrintWord", new StringBuilder().append("setFocusLocation: adjust end handle offset due to trailing invisible char(s): selectRange=[").append(focusStart).append(",").append(focusEnd).append("], endHandleExclusive=").append(endHandleOffset).toString());
            }

            int startPageIdx = printWord.findPageIndexForOffset(focusStart);
            int endPageIdx = printWord.findPageIndexForOffset(endHandleOffset);
            APageListView pageListView = printWord.pageListView;
            if (startPageIdx >= 0 && endPageIdx >= 0) {
               APageListItem newStartItem = pageListView.getPageItem(startPageIdx);
               APageListItem newEndItem = pageListView.getPageItem(endPageIdx);
               boolean startValid = newStartItem != null && newStartItem.getPageIndex() == startPageIdx;
               boolean endValid = newEndItem != null && newEndItem.getPageIndex() == endPageIdx;
               if (printWord.debugLogging) {
                  if (newStartItem != null && !startValid) {
                     Log.e("PrintWord", new StringBuilder().append("setFocusLocation: [ERROR] Start page mismatch! requested=").append(startPageIdx).append(", actual=").append(newStartItem.getPageIndex()).append(" - Will NOT update touchStartListItem").toString());
                  }

                  if (newEndItem != null && !endValid) {
                     Log.e("PrintWord", new StringBuilder().append("setFocusLocation: [ERROR] End page mismatch! requested=").append(endPageIdx).append(", actual=").append(newEndItem.getPageIndex()).append(" - Will NOT update touchEndListItem").toString());
                  }

                  if (newStartItem == null) {
                     Log.e("PrintWord", "setFocusLocation: [ERROR] newStartItem is null - page " + startPageIdx + " not loaded/visible");
                  }

                  if (newEndItem == null) {
                     Log.e("PrintWord", "setFocusLocation: [ERROR] newEndItem is null - page " + endPageIdx + " not loaded/visible");
                  }
               }

               if (startValid) {
                  printWord.startItem = newStartItem;
               }

               if (endValid) {
                  printWord.endItem = newEndItem;
               }

               if ((!startValid || !endValid) && printWord.debugLogging) {
                  Log.w("PrintWord", "setFocusLocation: [WARNING] Some pages are invalid - startValid=" + startValid + ", endValid=" + endValid + " - Selection range may be out of visible area");
               }
            }

            if (printWord.debugLogging) {
               Log.w("PrintWord", "setFocusLocation: touchStartListItem=" + (printWord.startItem == null ? "null" : "pageIndex=" + printWord.startItem.getPageIndex()));
               Log.w("PrintWord", "setFocusLocation: touchEndListItem=" + (printWord.endItem == null ? "null" : "pageIndex=" + printWord.endItem.getPageIndex()));
            }

            if (printWord.startItem != null && printWord.endItem != null) {
               int verifyStartPageIdx = printWord.findPageIndexForOffset(focusStart);
               int verifyEndPageIdx = printWord.findPageIndexForOffset(endHandleOffset);
               boolean startPageMatches = printWord.startItem.getPageIndex() == verifyStartPageIdx;
               boolean endPageMatches = printWord.endItem.getPageIndex() == verifyEndPageIdx;
               if (!startPageMatches && !endPageMatches) {
                  if (printWord.debugLogging) {
                     Log.e("PrintWord", "setFocusLocation: [CRITICAL] Both pages mismatch! startMatched=" + startPageMatches + " (using page " + printWord.startItem.getPageIndex() + ", expected " + verifyStartPageIdx + "), endMatched=" + endPageMatches + " (using page " + printWord.endItem.getPageIndex() + ", expected " + verifyEndPageIdx + ") - Hiding all handles");
                  }

                  printWord.pageListView.updateSelectionRects(null, null, printWord.anchorIndex, printWord.columnIndex, false, false);
                  if (updateHandles && editorHost != null) {
                     editorHost.owner.menuBar.refresh();
                  }

                  return;
               }

               if (!endPageMatches && startPageMatches && printWord.debugLogging) {
                  Log.w("PrintWord", "setFocusLocation: [WARNING] End page mismatch but start page matched! Will show start handle only. endMatched=" + endPageMatches + " (using page " + printWord.endItem.getPageIndex() + ", expected " + verifyEndPageIdx + ")");
               }

               if (!startPageMatches && endPageMatches && printWord.debugLogging) {
                  Log.w("PrintWord", "setFocusLocation: [WARNING] Start page mismatch but end page matched! Will show end handle only. startMatched=" + startPageMatches + " (using page " + printWord.startItem.getPageIndex() + ", expected " + verifyStartPageIdx + ")");
               }

               if (printWord.debugLogging && startPageMatches && endPageMatches) {
                  Log.d("PrintWord", "setFocusLocation: Page verification passed - using correct pages for coordinate calculation");
               }

               Rect selectStartRect = selection.getStartRect();
               Rect selectEndRect = selection.getEndRect();

               if (printWord.debugLogging) {
                  float zoom = pageListView.getZoom();
                  StringBuilder sb = new StringBuilder();
                  sb.append("setFocusLocation: zoom=").append(zoom).append(", selectStart=").append(focusStart).append(", startRect=");
                  if (selectStartRect != null) {
                     sb.append("[").append(selectStartRect.left).append(",").append(selectStartRect.top)
                       .append(",").append(selectStartRect.right).append(",").append(selectStartRect.bottom).append("]");
                  } else {
                     sb.append("null");
                  }
                  Log.w("PrintWord", sb.toString());
                  sb = new StringBuilder();
                  sb.append("setFocusLocation: zoom=").append(zoom).append(", selectEnd=").append(focusEnd).append(", endRect=");
                  if (selectEndRect != null) {
                     sb.append("[").append(selectEndRect.left).append(",").append(selectEndRect.top)
                       .append(",").append(selectEndRect.right).append(",").append(selectEndRect.bottom).append("]");
                  } else {
                     sb.append("null");
                  }
                  Log.w("PrintWord", sb.toString());
               }

               boolean startCanCalculate = startPageMatches && selectStartRect != null;
               Rectangle selectStartRectScreen = printWord.caretRect;
               boolean canDrawStart = false;
               boolean drawStart = false;
               if (startCanCalculate) {
                  printWord.fillRectForItem(selectStartRectScreen, selectStartRect.left, selectStartRect.top, selectStartRect.bottom - selectStartRect.top, printWord.startItem);
                  if (pageListView.getWidth() <= 0 || pageListView.getHeight() <= 0) {
                     canDrawStart = true;
                     drawStart = selection.shouldDrawStart();
                  } else {
                     canDrawStart = selectStartRectScreen.x >= 0 && selectStartRectScreen.x <= pageListView.getWidth() && selectStartRectScreen.y >= 0 && selectStartRectScreen.y <= pageListView.getHeight();
                     if (!this.scrolling) {
                        int viewWidth = pageListView.getWidth();
                        int viewHeight = pageListView.getHeight();
                        if (selectStartRectScreen.y < -viewHeight * 2 || selectStartRectScreen.y > viewHeight * 3 || selectStartRectScreen.x < -viewWidth * 2 || selectStartRectScreen.x > viewWidth * 3) {
                           if (printWord.debugLogging) {
                              Log.w("PrintWord", new StringBuilder().append("setFocusLocation: [SKIP] Start handle far out of bounds during scrolling - location=[").append(selectStartRectScreen.x).append(",").append(selectStartRectScreen.y).append("], screenSize=[").append(viewWidth).append("x").append(viewHeight).append("] - Will skip update to avoid jumping").toString());
                           }

                           startCanCalculate = false;
                        } else {
                           drawStart = selection.shouldDrawStart() && canDrawStart;
                        }
                     } else {
                        drawStart = selection.shouldDrawStart() && canDrawStart;
                     }
                  }

                  if (printWord.debugLogging) {
                     Log.d("PrintWord", "setFocusLocation: Start handle - canCalculate=" + startCanCalculate + ", visible=" + canDrawStart + ", draw=" + drawStart + ", location=[" + selectStartRectScreen.x + "," + selectStartRectScreen.y + "]");
                  }
               } else {
                  selectStartRectScreen.x = 0;
                  selectStartRectScreen.y = 0;
                  if (printWord.debugLogging) {
                     Log.w("PrintWord", "setFocusLocation: [SKIP] Start handle calculation skipped - startPageMatched=" + startPageMatches + ", startRect=" + (selectStartRect != null ? "ok" : "null"));
                  }
               }

               boolean endCanCalculate = endPageMatches && selectEndRect != null;
               Rectangle selectEndRectScreen = printWord.anchorRect;
               boolean canDrawEnd = false;
               boolean drawEnd = false;
               if (endCanCalculate) {
                  printWord.fillRectForItem(selectEndRectScreen, selectEndRect.right, selectEndRect.bottom, selectEndRect.bottom - selectEndRect.top, printWord.endItem);
                  if (pageListView.getWidth() <= 0 || pageListView.getHeight() <= 0) {
                     canDrawEnd = true;
                     drawEnd = selection.shouldDrawEnd();
                  } else {
                     canDrawEnd = selectEndRectScreen.x >= 0 && selectEndRectScreen.x <= pageListView.getWidth() && selectEndRectScreen.y >= 0 && selectEndRectScreen.y <= pageListView.getHeight();
                     if (!this.scrolling) {
                        int viewWidth = pageListView.getWidth();
                        int viewHeight = pageListView.getHeight();
                        if (selectEndRectScreen.y < -viewHeight * 2 || selectEndRectScreen.y > viewHeight * 3 || selectEndRectScreen.x < -viewWidth * 2 || selectEndRectScreen.x > viewWidth * 3) {
                           if (printWord.debugLogging) {
                              Log.w("PrintWord", new StringBuilder().append("setFocusLocation: [SKIP] End handle far out of bounds during scrolling - location=[").append(selectEndRectScreen.x).append(",").append(selectEndRectScreen.y).append("], screenSize=[").append(viewWidth).append("x").append(viewHeight).append("] - Will skip update to avoid jumping").toString());
                           }

                           endCanCalculate = false;
                        } else {
                           drawEnd = selection.shouldDrawEnd() && canDrawEnd;
                        }
                     } else {
                        drawEnd = selection.shouldDrawEnd() && canDrawEnd;
                     }
                  }

                  if (printWord.debugLogging) {
                     Log.d("PrintWord", "setFocusLocation: End handle - canCalculate=" + endCanCalculate + ", visible=" + canDrawEnd + ", draw=" + drawEnd + ", location=[" + selectEndRectScreen.x + "," + selectEndRectScreen.y + "]");
                  }
               } else {
                  selectEndRectScreen.x = 0;
                  selectEndRectScreen.y = 0;
                  if (printWord.debugLogging) {
                     Log.w("PrintWord", "setFocusLocation: [SKIP] End handle calculation skipped - endPageMatched=" + endPageMatches + ", endRect=" + (selectEndRect != null ? "ok" : "null"));
                  }
               }

               if (!drawStart && !drawEnd) {
                  if (printWord.debugLogging) {
                     Log.w("PrintWord", "setFocusLocation: Neither handle can be displayed - startDraw=" + drawStart + " (canCalculate=" + startCanCalculate + ", visible=" + canDrawStart + "), endDraw=" + drawEnd + " (canCalculate=" + endCanCalculate + ", visible=" + canDrawEnd + ") - Hiding all handles");
                  }

                  printWord.pageListView.updateSelectionRects(null, null, printWord.anchorIndex, printWord.columnIndex, false, false);
               } else {
                  if (printWord.debugLogging) {
                     Log.w("PrintWord", "setFocusLocation: Computed screen locations - start=[" + selectStartRectScreen.x + "," + selectStartRectScreen.y + "], end=[" + selectEndRectScreen.x + "," + selectEndRectScreen.y + "]");
                     Log.w("PrintWord", "setFocusLocation: Visibility check (viewSize=" + pageListView.getWidth() + "x" + pageListView.getHeight() + ") - startVisible=" + canDrawStart + ", endVisible=" + canDrawEnd);
                     boolean originalStartDraw = selection.shouldDrawStart();
                     boolean originalEndDraw = selection.shouldDrawEnd();
                     Log.w("PrintWord", new StringBuilder().append("setFocusLocation: Handle draw flags - originalStartDraw=").append(originalStartDraw).append(", originalEndDraw=").append(originalEndDraw).append(", finalStartDraw=").append(drawStart).append(", finalEndDraw=").append(drawEnd).toString());
                     if (originalStartDraw && !drawStart) {
                        if (!startCanCalculate) {
                           Log.w("PrintWord", "setFocusLocation: [INFO] Start handle disabled - page not matched or rect null");
                        } else if (!canDrawStart) {
                           Log.w("PrintWord", "setFocusLocation: [INFO] Start handle disabled - out of screen bounds");
                        }
                     }

                     if (originalEndDraw && !drawEnd) {
                        if (!endCanCalculate) {
                           Log.w("PrintWord", "setFocusLocation: [INFO] End handle disabled - page not matched or rect null");
                        } else if (!canDrawEnd) {
                           Log.w("PrintWord", "setFocusLocation: [INFO] End handle disabled - out of screen bounds");
                        }
                     }

                     if (!drawStart && !drawEnd) {
                        Log.w("PrintWord", "setFocusLocation: [INFO] Both handles are disabled - no handles will be drawn");
                     } else if (!drawStart) {
                        Log.w("PrintWord", "setFocusLocation: [INFO] Only end handle will be drawn");
                     } else if (!drawEnd) {
                        Log.w("PrintWord", "setFocusLocation: [INFO] Only start handle will be drawn");
                     } else {
                        Log.d("PrintWord", "setFocusLocation: [INFO] Both handles will be drawn");
                     }

                     Log.w("PrintWord", "setFocusLocation: setSelectTextLocation called with - start=[" + selectStartRectScreen.x + "," + selectStartRectScreen.y + "], end=[" + selectEndRectScreen.x + "," + selectEndRectScreen.y + "], handSize=" + printWord.anchorIndex + ", lineWidth=" + printWord.columnIndex + ", drawStart=" + drawStart + ", drawEnd=" + drawEnd);
                  }

                  CursorState.getInstance().setOffset(-1L, false);
                  int handSize = printWord.anchorIndex;
                  int lineWidth = printWord.columnIndex;
                  printWord.pageListView.updateSelectionRects(printWord.caretRect, printWord.anchorRect, handSize, lineWidth, drawStart, drawEnd);
                  Rect handleRect;
                  if (FeatureFlags.startHandleAbove) {
                     handleRect = printWord.bounds;
                     int left = selectStartRectScreen.x - printWord.baseY;
                     int top = selectStartRectScreen.y - printWord.baseY;
                     int right = selectStartRectScreen.x + printWord.baseY / 2;
                     int bottom = selectStartRectScreen.y;
                     handleRect.set(left, top, right, bottom);
                  } else {
                     handleRect = printWord.bounds;
                     int left = selectStartRectScreen.x - printWord.baseY;
                     int top = selectStartRectScreen.y + selectStartRectScreen.height;
                     int right = selectStartRectScreen.x + printWord.baseY / 2;
                     int bottom = selectStartRectScreen.y + selectStartRectScreen.height + printWord.baseY;
                     handleRect.set(left, top, right, bottom);
                  }

                  handleRect = printWord.visibleRect;
                  int left = selectEndRectScreen.x - printWord.baseY / 2;
                  int top = selectEndRectScreen.y;
                  int right = selectEndRectScreen.x + printWord.baseY;
                  int bottom = selectEndRectScreen.y + printWord.baseY;
                  handleRect.set(left, top, right, bottom);
                  if (this.scrolling) {
                     boolean selectTextChanged = false;
                     if (printWord.lastCursorOffset != focusStart || printWord.downTime != focusEnd) {
                        selectTextChanged = true;
                        printWord.lastCursorOffset = focusStart;
                        printWord.downTime = focusEnd;
                        FontCatalog.getInstance().refresh();
                     }

                     if (updateHandles) {
                        boolean currentShowChar = pageListView.isEditMode();
                        ExecutorHolder executorHolder = ExecutorProvider.get();
                        FocusUpCallback focusUpCallback = new FocusUpCallback(selection, printWord, currentShowChar, selectTextChanged);
                        executorHolder.ensureStarted();
                        executorHolder.executor.execute(focusUpCallback);
                     }
                  }
               }
            } else {
               if (printWord.debugLogging) {
                  Log.w("PrintWord", "setFocusLocation: touchStartListItem == null || touchEndListItem == null, hideSelectHandeArea");
               }

               printWord.pageListView.updateSelectionRects(null, null, printWord.anchorIndex, printWord.columnIndex, false, false);
               if (updateHandles && editorHost != null) {
                  editorHost.owner.menuBar.refresh();
               }

               return;
            }
         } else {
            printWord.resetSelection(true);
         }

         if (updateHandles && editorHost != null) {
            editorHost.owner.menuBar.refresh();
         }

      }
   }
}
