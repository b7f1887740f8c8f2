package app.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.Attribute2;
import app.model.AttributeUtil;
import app.model.Document;
import app.model.DocumentNode;
import app.model.ModelAttribute;
import office.layout.LayoutHelper;
import app.view.CharAttributes;
import app.view.LayoutNode;
import zalrorio.scan.pdf.scanner.free.view.ViewTaskRunnable;

public final class PageLayouter {
    public final boolean debugEnabled;
    public ControlHolder pageContainer;
    public Document document;
    public int pageCount;
    public long layoutOffset;
    public TableLayout cursorA;
    public TableLayout completedPage;
    public boolean hasPendingPage;
    public boolean finalizing;
    public final ArrayList floatingFrames;
    public int floatingCount;
    public transient DeferredTask callback;
    public transient Handler handler;
    public transient long lastLayoutTime;
    public transient int incrementalBuiltPages;

    /**
     * Copies the model values for highlight, underline, strike, bold and italic into attrs. A
     * non-ModelAttribute attr throws ClassCastException, which the catch below logs. Fields set
     * before a failure keep their new values.
     */
    public final void applyModelAttributes(CharAttributes attrs, Attribute2 attr) {
        if (attrs != null && attr != null) {
            try {
                int hlValue = ((ModelAttribute) attr).getInt((short)11, true);
                Integer integer = hlValue;
                // -1 and Integer.MIN_VALUE count as "no highlight". Neither one changes attrs, and
                // -1 is skipped without a log.
                if (hlValue != -1 && hlValue != Integer.MIN_VALUE) {
                    // The mask is 0xFF000000, the alpha byte. Integer.MIN_VALUE (0x80000000) has a
                    // nonzero alpha byte, so it is excluded above rather than left to this test.
                    // 0xFFFFFF00 is applied; 0x00FFFF00 has alpha 0 and is skipped, so the
                    // previous highlight stays.
                    if ((hlValue & -16777216) != 0) {
                        attrs.highlightColor = hlValue;
                        attrs.highlightValue = hlValue;
                        if (this.debugEnabled) {
                            Log.d("WPLayouter", "modelAttributesToCharAttr: set valid highlight color=" + String.format("0x%08X", integer));
                        }
                    } else if (this.debugEnabled) {
                        Log.w("WPLayouter", "modelAttributesToCharAttr: SKIP invalid highlight color=" + String.format("0x%08X", integer) + " (Alpha=0)");
                    }
                } else if (this.debugEnabled && hlValue != -1) {
                    Log.w("WPLayouter", "modelAttributesToCharAttr: SKIP invalid highlight value=" + String.format("0x%08X", integer) + " (" + hlValue + ")");
                }

                int underlineValue = ((ModelAttribute) attr).getInt((short)8, true);
                // Zero and negative underline values both clear the underline.
                if (underlineValue > 0) {
                    attrs.underline = underlineValue;
                    attrs.underlineCopy = underlineValue;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "modelAttributesToCharAttr: set UNDERLINE type=" + underlineValue);
                    }
                } else {
                    attrs.underline = 0;
                    attrs.underlineCopy = 0;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "modelAttributesToCharAttr: CLEAR underline (Model value=" + underlineValue + ")");
                    }
                }

                int strikeModel = ((ModelAttribute) attr).getInt((short)6, true);
                // Only a model value of exactly 1 turns the style on. Any other value, including a
                // sentinel, turns it off, and the edited flag mirrors the result.
                boolean strikeValue = strikeModel == 1;
                attrs.strike = strikeValue;
                attrs.strikeEdited = strikeValue;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "modelAttributesToCharAttr: set STRIKE=" + strikeValue + " (Model value=" + strikeModel + ")");
                }

                int boldModel = ((ModelAttribute) attr).getInt((short)4, true);
                boolean boldValue = boldModel == 1;
                attrs.bold = boldValue;
                attrs.boldEdited = boldValue;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "modelAttributesToCharAttr: set BOLD=" + boldValue + " (Model value=" + boldModel + ")");
                }

                int italicModel = ((ModelAttribute) attr).getInt((short)5, true);
                boolean italicValue = italicModel == 1;
                attrs.italic = italicValue;
                attrs.italicEdited = italicValue;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "modelAttributesToCharAttr: set ITALIC=" + italicValue + " (Model value=" + italicModel + ")");
                }
            } catch (Exception e) {
                Log.e("WPLayouter", "modelAttributesToCharAttr: error", e);
            }

        }
    }

    /**
     * 轻量级 finalization，用于快速 relayout
     */
    public final void postQuickFinalization() {
        if (this.debugEnabled) {
            Log.d("WPLayouter", "performQuickFinalization: starting quick finalization for minimal relayout, thread=" + Thread.currentThread().getName());
        }

        // 确保在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (this.debugEnabled) {
                Log.w("WPLayouter", "performQuickFinalization: not on main thread, posting to main thread");
            }
            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }
            this.handler.post(new DispatchRunnable(this, 0));
            return;
        }

        this.finalizeOnMainThread();
    }

    /**
     * 在主线程执行的轻量级 finalization
     */
    public final void finalizeOnMainThread() {
        if (this.debugEnabled) {
            Log.d("WPLayouter", "performQuickFinalizationOnMainThread: executing on thread=" + Thread.currentThread().getName());
        }
        try {
            // 对 ViewContainer 进行排序
            try {
                // A sort failure is caught here so the page refresh below still runs.
                if (this.pageContainer.viewContainer != null) {
                    this.pageContainer.viewContainer.sort();
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "performQuickFinalizationOnMainThread: ViewContainer sorted");
                    }
                }
            } catch (Exception e) {
                Log.w("WPLayouter", "performQuickFinalizationOnMainThread: error sorting ViewContainer", e);
            }
            this.refreshListPages("performQuickFinalizationOnMainThread");
            if (this.debugEnabled) {
                Log.w("WPLayouter", "performQuickFinalizationOnMainThread: ✓ Quick finalization completed successfully");
            }
        } catch (Throwable e) {
            Log.e("WPLayouter", "performQuickFinalizationOnMainThread: error during quick finalization", e);
        } finally {
            // The layout state is reset even when sorting or refreshing throws, so a failed
            // finalization does not leave it set.
            this.resetLayoutState();
        }
    }

    public final void refreshListPages(String caller) {
        if (this.pageContainer != null) {
            Word word = this.pageContainer.word;
            // The instanceof test also rejects a null word.
            if (word instanceof Word) {
                // uptimeMillis is monotonic, so the cost shown in the log is unaffected by
                // wall-clock changes.
                long t0 = SystemClock.uptimeMillis();

                try {
                    // Shape lines are laid out before any list-view refresh, and word.finishLayout
                    // runs last.
                    LayoutHelper.layoutShapeLines(this.pageContainer, 1.0F);

                    // The list view is only touched in view mode 2, and only when a print view and
                    // list exist.
                    if (word.viewMode == 2) {
                        PrintWord printWord = word.printWord;
                        if (printWord != null) {
                            APageListView listView = printWord.getListView();
                            if (listView != null) {
                                // The in-progress flag is cleared before requestLayout, so the
                                // requested pass runs with the flag already off.
                                listView.setLayoutInProgress(false);
                                listView.requestLayout();

                                // Each visible child is invalidated, because requestLayout alone
                                // does not redraw children whose bounds stay the same.
                                for (int i = 0; i < listView.getChildCount(); i++) {
                                    View child = listView.getChildAt(i);
                                    if (child != null) {
                                        child.invalidate();
                                    }
                                }

                                listView.postDelayed(new ViewTaskRunnable(3, word, listView), 200L);
                            }
                        }
                    }

                    if (this.pageContainer.getControl() != null) {
                        this.pageContainer.getControl().sendCommand(536870927, null);
                    }

                    word.finishLayout();
                    if (this.debugEnabled) {
                        int totalPages = this.pageContainer.pages != null ? this.pageContainer.pages.size() : -1;
                        Log.w("WPLayouter", "[FLICKER-DIAG] refreshListPages: COMPLETE" + ", caller=" + caller + ", cost=" + (SystemClock.uptimeMillis() - t0) + "ms, timestamp=" + SystemClock.uptimeMillis() + "ms" + ", totalPages=" + totalPages + " ★ layout_Vertical now UNBLOCKED, requestLayout posted ★");
                    }
                } catch (Throwable e) {
                    Log.e("WPLayouter", caller.concat(": error refreshListPages"), e);
                    PrintWord printWord = word.printWord;
                    if (printWord != null) {
                        APageListView listView = printWord.getListView();
                        if (listView != null) {
                            // On failure the flag is still cleared, so an error in the steps above
                            // cannot leave the list view marked as laying out.
                            listView.setLayoutInProgress(false);
                        }
                    }
                }

            }
        }
    }

    /**
     * attrs and savedAttr must be non-null, since both are dereferenced unchecked. parent and self
     * may be null after a failed model lookup.
     */
    public final void restoreEditAttributes(CharAttributes attrs, CharAttributes savedAttr, Attribute2 parent, Attribute2 self) {
        int i;
        // Highlight rule: a valid saved colour (not a sentinel, alpha nonzero) is restored only
        // while the model still has a highlight; otherwise it is cleared to -1. With no valid
        // saved colour, attrs keep their current highlight unless the model has none.
        if (savedAttr.highlightValue != Integer.MIN_VALUE && savedAttr.highlightValue != -1) {
            if ((savedAttr.highlightValue & -16777216) != 0) {
                i = AttributeUtil.getHighlight(parent, self);
                if (i != -1 && i != Integer.MIN_VALUE) {
                    attrs.highlightColor = savedAttr.highlightValue;
                    attrs.highlightValue = savedAttr.highlightValue;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "restoreEditAttributes: restored highlight (Model has highlight attribute)");
                    }
                } else {
                    attrs.highlightColor = -1;
                    attrs.highlightValue = -1;
                    if (this.debugEnabled) {
                        Log.d("WPLayouter", "restoreEditAttributes: SKIP highlight (Model has no highlight attribute)");
                    }
                }
            } else {
                attrs.highlightColor = -1;
                attrs.highlightValue = -1;
                if (this.debugEnabled) {
                    Log.w("WPLayouter", "restoreEditAttributes: SKIP invalid highlight color=" + String.format("0x%08X", savedAttr.highlightValue));
                }
            }
        } else {
            i = AttributeUtil.getHighlight(parent, self);
            // The model still has a highlight, so the current value in attrs is left as is.
            if (i == -1 || i == Integer.MIN_VALUE) {
                attrs.highlightColor = -1;
                attrs.highlightValue = -1;
            }
        }

        i = AttributeUtil.getUnderline(parent, self);
        // The underline type and width are copied only while the model reports an underline above
        // 0. Otherwise only the type is zeroed and the widths in attrs are left unchanged.
        if (i > 0) {
            attrs.underline = savedAttr.underline;
            attrs.underlineCopy = savedAttr.underlineCopy;
            attrs.underlineWidth = savedAttr.underlineWidth;
            attrs.underlineWidthCopy = savedAttr.underlineWidthCopy;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: restored underline (Model has underline attribute)");
            }
        } else {
            attrs.underline = 0;
            attrs.underlineCopy = 0;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP underline (Model has no underline attribute)");
            }
        }

        // Strike, bold and italic share one rule. If the model has the attribute and the saved
        // copy carries the edit flag, the saved value is used. If the model has it but there is no
        // edit flag, attrs stay as they are. If the model lacks it, the value is forced off.
        boolean hasStrike = AttributeUtil.hasStrike(parent, self);
        if (hasStrike) {
            if (!savedAttr.strikeEdited) {
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: keep strike from initProperty (Model has strike, source has no edit flag)");
                }
            } else {
                attrs.strike = savedAttr.strike;
                attrs.strikeEdited = savedAttr.strikeEdited;
                attrs.strikeExtra = savedAttr.strikeExtra;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored strike from edit source");
                }
            }
        } else {
            attrs.strike = false;
            attrs.strikeEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP strike (Model has no strike attribute)");
            }
        }

        boolean hasBold = AttributeUtil.hasBold(parent, self);
        if (hasBold) {
            if (!savedAttr.boldEdited) {
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: keep bold from initProperty (Model has bold, source has no edit flag)");
                }
            } else {
                attrs.bold = savedAttr.bold;
                attrs.boldEdited = savedAttr.boldEdited;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored bold from edit source");
                }
            }
        } else {
            attrs.bold = false;
            attrs.boldEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP bold (Model has no bold attribute)");
            }
        }

        boolean hasItalic = AttributeUtil.hasItalic(parent, self);
        if (hasItalic) {
            if (!savedAttr.italicEdited) {
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: keep italic from initProperty (Model has italic, source has no edit flag)");
                }
            } else {
                attrs.italic = savedAttr.italic;
                attrs.italicEdited = savedAttr.italicEdited;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored italic from edit source");
                }
            }
        } else {
            attrs.italic = false;
            attrs.italicEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: SKIP italic (Model has no italic attribute)");
            }
        }

        // A saved font colour wins only if it equals the model colour. On any mismatch the model
        // colour is used and the saved marker resets to Integer.MIN_VALUE.
        int modelFontColor = AttributeUtil.getFontColor(parent, self);
        if (savedAttr.fontColorSaved != Integer.MIN_VALUE && savedAttr.fontColorSaved != -1) {
            if (modelFontColor == savedAttr.fontColorSaved) {
                attrs.fontColor = savedAttr.fontColorSaved;
                attrs.fontColorSaved = savedAttr.fontColorSaved;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored fontColor (Model value matches saved value)");
                }
            } else {
                attrs.fontColor = modelFontColor;
                attrs.fontColorSaved = Integer.MIN_VALUE;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: SKIP fontColor (Model value=" + String.format("0x%08X", modelFontColor) + " != saved value=" + String.format("0x%08X", savedAttr.fontColorSaved) + "), using Model value");
                }
            }
        } else {
            attrs.fontColor = modelFontColor;
            attrs.fontColorSaved = Integer.MIN_VALUE;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: no saved fontColor, using Model value=" + String.format("0x%08X", modelFontColor));
            }
        }

        float modelFontSize = AttributeUtil.getFontSize(parent, self);
        // A saved size of 0 or less means nothing was saved. Within 0.01 the saved size wins:
        // model 12.0 and saved 12.005 keep 12.005. Saved 12.5 gives 12.0, and the saved marker
        // resets to -1.
        if (savedAttr.fontSizeSaved > 0.0F) {
            float diff = Math.abs(modelFontSize - savedAttr.fontSizeSaved);
            if (diff < 0.01F) {
                attrs.fontSize = savedAttr.fontSizeSaved;
                attrs.fontSizeSaved = savedAttr.fontSizeSaved;
                attrs.fontSizeEdited = savedAttr.fontSizeEdited;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: restored fontSize (Model value=" + modelFontSize + " matches saved value=" + savedAttr.fontSizeSaved + ")");
                }
            } else {
                attrs.fontSize = modelFontSize;
                attrs.fontSizeSaved = -1.0F;
                attrs.fontSizeEdited = false;
                if (this.debugEnabled) {
                    Log.d("WPLayouter", "restoreEditAttributes: SKIP fontSize (Model value=" + modelFontSize + " != saved value=" + savedAttr.fontSizeSaved + ", diff=" + diff + "), using Model value");
                }
            }
        } else {
            attrs.fontSize = modelFontSize;
            attrs.fontSizeSaved = -1.0F;
            attrs.fontSizeEdited = false;
            if (this.debugEnabled) {
                Log.d("WPLayouter", "restoreEditAttributes: no saved fontSize, using Model value=" + modelFontSize);
            }
        }

        if (this.debugEnabled) {
            Log.d("WPLayouter", "restoreEditAttributes: restored all attributes - highlight=" + String.format("0x%08X", attrs.highlightColor) + ", underline=" + attrs.underline + ", strike=" + attrs.strike + ", bold=" + attrs.bold + ", italic=" + attrs.italic + ", fontColor=" + String.format("0x%08X", attrs.fontColor) + ", fontSize=" + attrs.fontSize);
        }

    }

    /**
     * 恢复 shape 的编辑修改属性（对比 Model Attribute 决定是否恢复）
     *
     * 1. 对页面上的每个 shape，检查 Model 中是否有相应的 Attribute
     * 2. 如果 Model 中有 Attribute，恢复 shape 中保存的用户修改值
     * 3. 如果 Model 中没有 Attribute，删除 shape 中的用户修改属性
     */
    public final void restoreEditAttributesToPage(PageNode page, HashMap savedAttrs) {
        // Walks page content, then paragraphs, then lines, then line children. Only a ShapeBase
        // whose offset is in savedAttrs is changed, and an empty map does nothing.
        if (!savedAttrs.isEmpty()) {
            try {
                LayoutNode child = page.content;
                int restored = 0;
                int notFound = 0;

                while (child != null) {
                    if (child instanceof ParagraphView) {
                        ParagraphView paragraph = (ParagraphView) child;
                        LayoutNode lineNode = paragraph.firstChild;

                        while (lineNode != null) {
                            if (lineNode instanceof LineLeaf) {
                                LineLeaf line = (LineLeaf) lineNode;
                                LayoutNode lineChild = line.firstChild;

                                while (lineChild != null) {
                                    // ShapeView and BreakNode are excluded before the ShapeBase
                                    // test, so they are never restored even if they are ShapeBase
                                    // instances.
                                    if (!(lineChild instanceof ShapeView) && !(lineChild instanceof BreakNode)) {
                                        if (lineChild instanceof ShapeBase) {
                                            ShapeBase shapeBase = (ShapeBase) lineChild;
                                            long offset = shapeBase.offset;
                                            // The lookup key is the long offset boxed to Long, so
                                            // the map must be keyed by Long. A map keyed by
                                            // Integer offsets would never match here.
                                            CharAttributes savedAttr = (CharAttributes) savedAttrs.get(offset);

                                            if (savedAttr != null) {
                                                CharAttributes currentAttr = shapeBase.charAttributes;
                                                if (currentAttr != null) {
                                                    Attribute2 modelParentAttr = null;
                                                    Attribute2 modelSelfAttr = null;

                                                    try {
                                                        if (this.document != null) {
                                                            // The parent node is looked up only when the node
                                                            // itself is found. A lookup exception leaves both
                                                            // attributes null, and the restore still runs with
                                                            // them.
                                                            DocumentNode docNode = this.document.getModelNode(offset);
                                                            if (docNode != null) {
                                                                modelSelfAttr = docNode.getAttribute();
                                                                DocumentNode parentDocNode = this.document.findModelNode(offset);
                                                                if (parentDocNode != null) {
                                                                    modelParentAttr = parentDocNode.getAttribute();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        if (this.debugEnabled) {
                                                            Log.w("WPLayouter", "restoreEditAttributesToPage: failed to get model attributes at offset=" + offset + ", " + e.getMessage());
                                                        }
                                                    }

                                                    this.restoreEditAttributes(currentAttr, savedAttr, modelParentAttr, modelSelfAttr);
                                                    // A shape is relaid out only if a font size or
                                                    // colour was saved. Highlight and style restores
                                                    // alone do not trigger invalidateLayout.
                                                    if (savedAttr.fontSizeSaved > 0.0F || savedAttr.fontColorSaved != Integer.MIN_VALUE) {
                                                        shapeBase.invalidateLayout();
                                                    }

                                                    // Shapes with a saved entry but no current
                                                    // attributes are counted as neither restored nor
                                                    // notFound.
                                                    ++restored;
                                                    if (this.debugEnabled) {
                                                        Log.d("WPLayouter", "restoreEditAttributesToPage: ✓ RESTORED offset=" + offset + ", highlight=" + String.format("0x%08X", savedAttr.highlightValue) + ", fontSize=" + savedAttr.fontSizeSaved + ", bold=" + savedAttr.boldEdited);
                                                    }
                                                }
                                            } else {
                                                ++notFound;
                                                if (this.debugEnabled && offset >= 70L && offset <= 85L) {
                                                    Log.d("WPLayouter", "restoreEditAttributesToPage: ✗ NO SAVED ATTR for offset=" + offset);
                                                }
                                            }
                                        }
                                    }

                                    lineChild = lineChild.nextSibling();
                                }
                            }

                            lineNode = lineNode.nextSibling();
                        }
                    }

                    child = child.nextSibling();
                }

                if (this.debugEnabled) {
                    Log.w("WPLayouter", "restoreEditAttributesToPage: ★ SUMMARY ★ restored=" + restored + ", notFound=" + notFound + ", totalSaved=" + savedAttrs.size());
                }
            } catch (Exception e) {
                Log.e("WPLayouter", "restoreEditAttributesToPage: error restoring edit attributes", e);
            }

        }
    }

}
