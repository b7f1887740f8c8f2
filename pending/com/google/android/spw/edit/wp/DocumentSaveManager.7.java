package com.google.android.spw.edit.wp;

import model.EditOperation;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 文档保存管理器
 */
public class DocumentSaveManager {
    private static final String TAG;
    // 调试日志开关
    private final boolean enableLog;

    /**
     * 在段落的指定位置插入文本，新文本放入独立的run并继承相邻run的格式
     */
    private void processInsertText(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation operation, Integer insertPosition) {
        String text = operation.insertText;
        if (enableLog) {
            Log.d(TAG, "processInsertText insertText = " + text);
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        
        // 检测纯换行插入（Enter键）
        String textWithoutSpaces = text.replace(" ", "").replace("\t", "");
        if ("\n".equals(textWithoutSpaces) || "\r\n".equals(textWithoutSpaces) || "\r".equals(textWithoutSpaces)) {
                        if (enableLog) {
                Log.d(TAG, "processInsertText: detected newline insert (with " + (text.length() - textWithoutSpaces.length()) + " whitespace chars), " +
                      "delegating");
            }
            // paragraphSplit标志为true时分割段落
            if (operation.paragraphSplit) {
                if (enableLog) {
                    Log.w("BugTrace","processInsertText: paragraphSplit=true, invoke processParagraphSplit");
                }
                processParagraphSplit(paragraph, runs, operation, insertPosition);
            } else {
                // 普通换行插入：在段落内部插入<w:br/>
                processNewlineInsert(paragraph, runs, operation, insertPosition);
            }
            return;
        }
        
        // 优先使用预计算的插入位置
        int insertPosition_;
        if (insertPosition != null) {
            insertPosition_ = insertPosition;
            if (enableLog) {
                Log.d(TAG, "processInsertText: using precomputed insertPosition = " + insertPosition_);
            }
        } else {
            // 回退到findInsertPositionByAnchor
            insertPosition_ = findInsertPositionByAnchor(paragraph, runs, operation);
        }
        
        if (enableLog) {
            Log.d("BugTrace", "processInsertText insertPosition = " + insertPosition_ + ", runs.size = " + runs.size());
            // Compact correlation log by text prefix + hint + paragraph idx
            try {
                int rbefore = paragraph.getDocument()!=null ? paragraph.getDocument().getParagraphs().size() : -1;
                String tp = text.length()>8? text.substring(0,8): text;
                tp = tp.replace("\n","\\n");
                Log.w("BugTrace", "processInsertText SAVE_INSERT text='"+tp+"' hintIdx="+operation.hintIndex+
                        " paraIdxForPoi="+operation.paragraphIndex+" pos="+insertPosition_+" poiParaSize="+rbefore);
            } catch (Throwable ignore) {}
        }

        // 位置无效时不追加，直接抛出异常
        if (insertPosition_ < 0) {
            if (enableLog) {
                Log.w("BugTrace", "processInsertText: INVALID insert position (" + insertPosition_ + ") at paraIndex=" + operation.paragraphIndex + 
                      ", insertText='" + (text.length() > 30 ? text.substring(0, 30) + "..." : text) + "', " +
                      "beforeText='" + (operation.beforeText != null ? (operation.beforeText.length() > 20 ? operation.beforeText.substring(0, 20) + "..." : operation.beforeText) : "null") + "', " +
                      "afterText='" + (operation.afterText != null ? (operation.afterText.length() > 20 ? operation.afterText.substring(0, 20) + "..." : operation.afterText) : "null") + "'");
            }
            throw new IllegalStateException("INSERT cannot locate position in POI paragraph (insertPosition=" + insertPosition_ + ")");
        }

        if (runs.isEmpty()) {
            if (enableLog) {
                Log.d(TAG, "processInsertText: paragraph has no runs, creating new run");
            }
            XWPFRun newRun = paragraph.createRun();
            newRun.setText(text, 0);
            applyDefaultAttributes(newRun, operation);
            return;
        }
        // 计算可见长度，drawing/picture run计为1
        long totalVisibleLen = 0L;
        boolean allEmpty = true;
        for (XWPFRun r : runs) {
            if (isDrawingOrPictureRun(r)) {
                totalVisibleLen += 1; // 增加1个占位长度
                allEmpty = false;
                continue;
            }
            String t = r.text();
            if (t != null && !t.isEmpty()) {
                allEmpty = false;
                totalVisibleLen += t.length();
            }
        }
        if (allEmpty) {
            if (enableLog) {
                Log.d(TAG, "processInsertText: all runs are empty, inserting in first run");
            }
            XWPFRun firstRun = runs.get(0);
            firstRun.setText(text, 0);
            applyDefaultAttributes(firstRun, operation);
            return;
        }

        // 如果超出总长度，追加至末尾
        if (insertPosition_ >= totalVisibleLen) {
            if (enableLog) {
                Log.d(TAG, "processInsertText: insert position beyond paragraph length, appending at end");
            }
            if (!runs.isEmpty()) {
                XWPFRun lastRun = runs.get(runs.size() - 1);
                String lastRunText = lastRun.text();
                if (lastRunText != null && !lastRunText.isEmpty()) {
                    char lastChar = lastRunText.charAt(lastRunText.length() - 1);
                    // 最后一个run以换行结尾时，在换行之前插入新run
                    if (lastChar == '\n' || lastChar == '\r' || lastChar == '\u000B') {
                        if (enableLog) {
                            Log.w(TAG, "processInsertText: last run ends with newline, splitting run to preserve attributes");
                        }
                        
                        // 1. 从lastRun中移除换行符
                        String textWithoutNewline = lastRunText.substring(0, lastRunText.length() - 1);
                        lastRun.setText(textWithoutNewline, 0);
                        
                        // 2. 创建插入的文本run
                        XWPFRun insertRun = paragraph.createRun();
                        insertRun.setText(text, 0);
                        
                        // 继承lastRun的格式
                        applyPreferredAttributes(lastRun, insertRun, operation);
                        
                        // 3. 在insertRun之后创建新的换行run
                        XWPFRun newlineRun = paragraph.createRun();
                        newlineRun.setText(String.valueOf(lastChar), 0);
                        // 换行run复制lastRun的属性
                        copyRunAttributes(lastRun, newlineRun);
                        
                        if (enableLog) {
                            Log.d(TAG, "processInsertText: split into 3 runs - lastRun(text), insertRun('" + text + "'), newlineRun(newline)");
                        }
                        return;
                    }
                }
            }
            // 在末尾新建run
            XWPFRun newRun = paragraph.createRun();
            newRun.setText(text, 0);
            
            // 优先使用操作携带的attributes
            if (operation.attributes != null && operation.hasAttributes) {
                applyTextAttributes(newRun, operation.attributes);
                if (enableLog) {
                    Log.d(TAG, "processInsertText: applied attributes from editBean to new run at end");
                }
            } else {
                // 回退到复制上一run的样式
                XWPFRun lastRun2Style = runs.get(runs.size() - 1);
                applyPreferredAttributes(lastRun2Style, newRun, operation);
                if (enableLog) {
                    Log.d(TAG, "processInsertText: copied attributes from last run to new run at end");
                }
            }
            return;
        }

        // 定位插入位置所在的run，drawing/picture run按1个字符计
        long totalLen = 0;
        for (int i = 0; i < runs.size(); i++) {
            XWPFRun r = runs.get(i);
            // 非文本run
            if (isDrawingOrPictureRun(r)) {
                totalLen++;  // 1个占位符计数
                // 非文本run也要检查是否到达插入位置
                if (totalLen > insertPosition_) {
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting BEFORE drawing/picture run[" + i + "]"); }
                    XWPFRun newRun = paragraph.insertNewRun(i);
                    newRun.setText(text, 0);
                    // 在drawing前插入时，优先继承前一个run的格式
                    XWPFRun textRunForStyle = null;
                    if (i > 0) {
                        textRunForStyle = runs.get(i - 1);
                    }
                    if (textRunForStyle!=null) {
                        applyPreferredAttributes(textRunForStyle, newRun, operation);
                    } else {
                        applyDefaultAttributes(newRun, operation);
                    }
                    return;
                } else if (enableLog) {
                    Log.d(TAG, "processInsertText: run[" + i + "] is drawing/picture, totalLen=" + totalLen);
                }
                continue;
            }
            String t = r.text();
            if (t == null) { t = ""; }
            if (enableLog) {
                Log.d(TAG, "processInsertText: run[" + i + "] text='" + t + "', length=" + t.length());
            }
            if (totalLen + t.length() > insertPosition_) {
                // 找到目标run
                int posInRun = (int) (insertPosition_ - totalLen);
                if (enableLog) { Log.d(TAG, "processInsertText: found insert position at run["+i+"], posInRun="+posInRun); }
                
                if (posInRun == 0 && i == 0) {
                    // 插入位置在第一个run的开头，插入到第一个run之前
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting at beginning of first run"); }
                    XWPFRun newRun = paragraph.insertNewRun(0);
                    newRun.setText(text, 0);
                    // 继承当前run的格式
                    applyPreferredAttributes(runs.get(0), newRun, operation);
                    return;
                } else if (posInRun == 0) {
                    // 插入位置在当前run的开头，插入到当前run之前
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting at beginning of run["+i+"]"); }
                    XWPFRun newRun = paragraph.insertNewRun(i);
                    newRun.setText(text, 0);
                    XWPFRun leftRun = findLeftStyleRun(runs, i - 1);
                    // 继承左侧run的格式，找不到时继承当前run
                    applyPreferredAttributes(leftRun != null ? leftRun : runs.get(i), newRun, operation);
                    return;
                } else if (posInRun >= t.length()) {
                    // 插入位置在当前run的末尾，插入到当前run之后
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting new run after run["+i+"] (end of run)"); }
                    XWPFRun newRun = paragraph.insertNewRun(i + 1);
                    newRun.setText(text, 0);
                    // 继承当前run的格式
                    applyPreferredAttributes(runs.get(i), newRun, operation);
                    return;
                }
                
                // 检查插入点是否指向换行符，以及beforeText是否以换行结尾
                boolean isNewline = posInRun < t.length() && (t.charAt(posInRun) == '\n' || t.charAt(posInRun) == '\r');
                boolean beforeEndsWithNewline = false;
                if (operation.beforeText != null && !operation.beforeText.isEmpty()) {
                    char lastChar = operation.beforeText.charAt(operation.beforeText.length() - 1);
                    beforeEndsWithNewline = (lastChar == '\n' || lastChar == '\r');
                }
                
                // posInRun指向换行符但beforeText不以换行结尾时特殊处理
                if (isNewline && !beforeEndsWithNewline) {
                    if (enableLog) {
                        Log.w(TAG, "processInsertText: ✓ posInRun points to newline, but beforeText doesn't end with newline");
                        Log.w(TAG, "processInsertText: text[" + posInRun + "]='" + t.charAt(posInRun) + "' (newline)");
                    }
                    
                    if (i > 0) {
                        // 前一个run存在，在之后插入新run
                        if (enableLog) { Log.w(TAG, "processInsertText: inserting new run after run[" + (i - 1) + "]"); }
                        XWPFRun prevRun = runs.get(i - 1);
                        XWPFRun newRun = paragraph.insertNewRun(i);
                        newRun.setText(text, 0);
                        applyPreferredAttributes(prevRun, newRun, operation);
                        
                        if (enableLog) {
                            Log.d(TAG, "processInsertText: inserted '" + text + "' as new run after run[" + (i - 1) + "]");
                        }
                        return;
                    } else {
                        // 第一个run：拆分为三段
                        if (enableLog) { Log.w(TAG, "processInsertText: APPENDING to beforeText of run[0]"); }
                        String beforePart = t.substring(0, posInRun);
                        String afterPart = t.substring(posInRun);
                        
                        // 把beforePart末尾的换行符移到afterPart开头
                        int trimEnd = beforePart.length();
                        while (trimEnd > 0 && (beforePart.charAt(trimEnd - 1) == '\n' || beforePart.charAt(trimEnd - 1) == '\r')) {
                            trimEnd--;
                        }
                        if (trimEnd < beforePart.length()) {
                            String newlinesToMove = beforePart.substring(trimEnd);
                            beforePart = beforePart.substring(0, trimEnd);
                            afterPart = newlinesToMove + afterPart;
                            if (enableLog) {
                                Log.w(TAG, "processInsertText: ✓ moved " + newlinesToMove.length() + " trailing newlines from beforePart to afterPart");
                                Log.w(TAG, "processInsertText: beforePart='" + beforePart.replace("\n", "\\n") + "', afterPart='" + afterPart.replace("\n", "\\n") + "'");
                            }
                        }
                        
                        runs.get(i).setText(beforePart, 0);
                        
                        XWPFRun newRun = paragraph.insertNewRun(i + 1);
                        newRun.setText(text, 0);
                        applyPreferredAttributes(runs.get(i), newRun, operation);
                        
                        XWPFRun afterRun = paragraph.insertNewRun(i + 2);
                        afterRun.setText(afterPart, 0);
                        copyRunAttributes(runs.get(i), afterRun);
                        
                        if (enableLog) {
                            Log.d(TAG, "processInsertText: split run[0] into 3 parts with proper attributes");
                        }
                        return;
                    }
                }
                
                // 正常拆分:在posInRun处拆分run
                if (enableLog) { Log.d(TAG, "processInsertText: splitting run["+i+"] at position "+posInRun); }

                // run含<w:br/>时按getText(0)拆分，并把<w:br/>移到afterRun
                int brCountA3 = countBrElements(runs.get(i));
                if (brCountA3 > 0) {
                    String pureTextA3 = runs.get(i).getText(0);
                    if (pureTextA3==null) pureTextA3="";
                    int posInPure = Math.min(posInRun, pureTextA3.length());
                    String beforePartA3 = pureTextA3.substring(0, posInPure);
                    String afterPartA3 = pureTextA3.substring(posInPure);

                    if (enableLog) {
                        Log.d(TAG,"processInsertText: run has "+brCountA3+" <w:br/> elements, pureText='"
                              +pureTextA3.replace("\n","\\n")+"', textPosInRun="+posInPure);
                    }

                    // 原run只保留文字(不含<w:br/>)
                    runs.get(i).setText(beforePartA3, 0);
                    removeAllBrElements(runs.get(i));

                    // 插入新文本run
                    XWPFRun insertRunA3 = paragraph.insertNewRun(i+1);
                    insertRunA3.setText(text, 0);
                    applyPreferredAttributes(runs.get(i), insertRunA3, operation);

                    // afterRun:复制样式并补回<w:br/>元素
                    XWPFRun afterRunA3 = paragraph.insertNewRun(i+2);
                    afterRunA3.setText(afterPartA3, 0);
                    copyRunAttributes(runs.get(i), afterRunA3);
                    for (int j=0; j<brCountA3; j++) { afterRunA3.addBreak(); }

                    if (enableLog) {
                        Log.d(TAG,"processInsertText: split with <w:br/> handling - before='"+beforePartA3
                              +"', insert='"+text+"', after='"+afterPartA3+"' + "+brCountA3+" <w:br/>");
                    }
                    return;
                }

                // 常规拆分：before/insert/after三个run
                String beforePart = t.substring(0, posInRun);
                String afterPart = t.substring(posInRun);

                // 原run保留beforePart
                runs.get(i).setText(beforePart, 0);

                // 插入新文本run，继承原run的样式
                XWPFRun insertRun = paragraph.insertNewRun(i+1);
                insertRun.setText(text, 0);
                applyPreferredAttributes(runs.get(i), insertRun, operation);

                // 创建新run保存afterPart并复制样式
                XWPFRun afterRun = paragraph.insertNewRun(i+2);
                afterRun.setText(afterPart, 0);
                copyRunAttributes(runs.get(i), afterRun);
                return;
            }
            totalLen += t.length();
        }
        // 兜底：如果没有找到位置，追加到末尾
        if (enableLog) {
            Log.w(TAG, "processInsertText: failed to find insert position, appending at end");
        }
        XWPFRun newRun = paragraph.createRun();
        newRun.setText(text, 0);
        applyDefaultAttributes(newRun, operation);
    }

    /**
     * 处理普通换行插入（在段落内部）
     * 当用户在段落内按Enter插入换行但没有触发段落分割时调用
     */
    private void processNewlineInsert(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation operation, Integer insertPosition) {
        int insertPosition_ = (insertPosition != null) ? insertPosition : findInsertPositionByAnchor(paragraph, runs, operation);
        
        if (enableLog) {
            Log.d(TAG, "processNewlineInsert: insertPosition=" + insertPosition_ + ", runs.size=" + runs.size());
        }
        
        if (insertPosition_ < 0) {
            if (enableLog) {
                Log.e(TAG, "processNewlineInsert: INVALID position, skipping");
            }
            return;
        }
        
        if (runs.isEmpty()) {
            paragraph.createRun().addBreak();
            if (enableLog) {
                try {
                    int rbr = paragraph.getDocument()!=null ? paragraph.getDocument().getParagraphs().size() : -1;
                    Log.w("BugTrace", "processNewlineInsert SAVE_SPLIT_BR(empty) hintIdx="+operation.hintIndex+" poiParaSize="+rbr);
                } catch (Throwable ignore) {}
                Log.d("BugTrace", "processNewlineInsert: added <w:br/> to new run (empty paragraph)");
            }
            return;
        }
        
        // 计算段落总文本长度
        long totalVisibleLen = 0L;
        for (XWPFRun r : runs) {
            String t = r.text();
            if (t != null) {
                totalVisibleLen += t.length();
            }
        }
        
        // 如果位置超出范围，追加到末尾
        if (insertPosition_ >= totalVisibleLen) {
            runs.get(runs.size() - 1).addBreak();
            if (enableLog) {
                Log.d(TAG, "processNewlineInsert: appended <w:br/> to last run");
            }
            return;
        }
        
        // 定位插入位置所在的run
        long totalLen = 0L;
        for (int i = 0; i < runs.size(); i++) {
            XWPFRun r = runs.get(i);
            String t = r.text();
            if (t == null) t = "";
            
            if (totalLen + t.length() > insertPosition_) {
                // 找到目标run
                int posInRun = (int) (insertPosition_ - totalLen);
                
                if (posInRun == 0 && i > 0) {
                    // 插入位置在当前run的开头，在前一个run末尾添加<w:br/>
                    runs.get(i - 1).addBreak();
                } else if (posInRun >= t.length()) {
                    // 插入位置在当前run的末尾，在当前run末尾添加<w:br/>
                    runs.get(i).addBreak();
                } else {
                    // run含<w:br/>时保留原有break的数量
                    int brCount = countBrElements(runs.get(i));
                    if (brCount > 0) {
                        // run包含已存在的<w:br/>,需要保留它们并在正确位置添加新break
                        String textInRun = runs.get(i).getText(0);  // 用getText(0)获取文本
                        if (textInRun==null) textInRun="";
                        
                        // 计算哪一部分文字在这run
                        int textPosInRun = Math.min(posInRun, textInRun.length());
                        String beforePart = textInRun.substring(0, textPosInRun);
                        String afterPart = textInRun.substring(textPosInRun);
                        
                        // 原run:保留beforePart,清除原<w:br/>,添加新break
                        runs.get(i).setText(beforePart, 0);
                        removeAllBrElements(runs.get(i));
                        runs.get(i).addBreak();
                        
                        // afterRun:插入afterPart,复制格式,并添加原有的<w:br/>
                        XWPFRun afterRun = paragraph.insertNewRun(i + 1);
                        afterRun.setText(afterPart, 0);
                        copyRunAttributes(runs.get(i), afterRun);
                        for (int j = 0; j < brCount; j++) {
                            // 复制原有的<w:br/>换行结构
                            afterRun.addBreak();
                        }
                        
                        if (enableLog) {
                            Log.d(TAG, "processNewlineInsert: split with <w:br/> handling - before='" + beforePart + "', after='" + afterPart + "' + " + brCount + " existing <w:br/> migrated to afterRun");
                        }
                    } else {
                    // 普通拆分(无<w:br/>)
                    // 需要拆分并添加<w:br/>
                    String textInRun = t;
                    String beforePart = textInRun.substring(0, posInRun);
                    String afterPart = textInRun.substring(posInRun);
                    
                    // 原run：保留beforePart，添加<w:br/>
                    runs.get(i).setText(beforePart, 0);
                    runs.get(i).addBreak();
                    
                    // 创建新run保存afterPart
                    XWPFRun newRun = paragraph.insertNewRun(i + 1);
                    newRun.setText(afterPart, 0);
                    copyRunAttributes(runs.get(i), newRun);
                    }
                }
                
                if (enableLog) {
                    Log.d(TAG, "processNewlineInsert: inserted <w:br/> at run[" + i + "], posInRun=" + posInRun);
                }
                return;
            }
            totalLen += t.length();
        }
        
        // 兜底：追加到末尾
        if (!runs.isEmpty()) {
            runs.get(runs.size() - 1).addBreak();
            if (enableLog) {
                Log.d(TAG, "processNewlineInsert: fallback - appended <w:br/> to last run");
            }
        }
    }

}
