package com.google.android.spw.edit.wp;

import android.util.Log;
import editing.EditOperation;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 文档保存管理器
 */
public class DocumentSaveManager {
	
	private static final String TAG;
	/** 是否输出调试日志 */
	private final boolean enableLog;

	/**
	 * 处理文本编辑操作（在段落内）
	 */
	private void processTextEditInParagraph(XWPFParagraph contextParagraph, EditOperation op) {
		// 插入操作（16384，非段落分割）：先用 beforeText/afterText 在整个文档中定位插入锚点段
		if (op.getOperationType() == 16384 && op.hasRange() && !op.paragraphSplit) {
		    try {
		        XWPFDocument tempDoc = contextParagraph.getDocument();
		        if (tempDoc != null) {
		            String beforeText = op.getBeforeText();
		            String afterText = op.getAfterText();
		            if (enableLog) {
		                Log.w("BugTrace",
		                        "processTextEditInParagraph: before= "+beforeText+", after = "+afterText);
		            }
		            final boolean beforeBlank = (beforeText == null || beforeText.isEmpty());
		            final boolean afterBlank = (afterText == null || afterText.isEmpty());
		            final boolean crossParaAnchor = !beforeBlank && beforeText.endsWith("\n");
		            final String crossPrev = crossParaAnchor ? beforeText.substring(0, beforeText.length() - 1) : "";
		            String nCrossPrev = crossParaAnchor ? normalizeText(crossPrev) : "";
		            String nBefore = beforeBlank ? "" : normalizeText(beforeText);
		            String nAfter = afterBlank ? "" : normalizeText(afterText);
		            String sCrossPrev;
		            String sBefore;
		            String sAfter;
		            XWPFParagraph insertAnchor = null;
		            int insertSameParaPos = -1; // 锚点段内的插入位置；-1 表示未定位
		            if (enableLog) {
		                Log.w("BugTrace",
		                        "processTextEditInParagraph: nCrossPrev= "+nCrossPrev
		                        +", nBefore = "+nBefore+", nAfter = "+nAfter);
		            }
		            // ---- 计算 sCrossPrev / sBefore / sAfter（规范化后去掉换行）----
		            sBefore = beforeBlank ? "" : stripLineBreaks(nBefore);
		            sAfter = afterBlank ? "" : stripLineBreaks(nAfter);
		            sCrossPrev = crossParaAnchor ? stripLineBreaks(nCrossPrev) : "";
		            if (enableLog) {
		                Log.w("BugTrace",
		                        "processTextEditInParagraph: sCrossPrev= "+sCrossPrev+", sBefore = "+sBefore+", sAfter = "+sAfter+", crossParaAnchor = "+crossParaAnchor);
		            }
		            List<IBodyElement> locBodyElems = tempDoc.getBodyElements();
		            // ---------- 路径 A：跨段——找以 sCrossPrev 结尾的段，插在其后一段的段首 ----------
		            //  跨段时不再走后续路径
		            if (crossParaAnchor) {
		                for (int p = 0; p + 1 < locBodyElems.size(); p++) {
		                    if (!(locBodyElems.get(p) instanceof XWPFParagraph)) continue;
		                    String prevPlain = ((XWPFParagraph) locBodyElems.get(p)).getText();
		                    if (prevPlain == null) prevPlain = "";
		                    if (prevPlain.isEmpty()) continue;
		                    // endsWith 用 strip 后的形式，与 sCrossPrev 比较（去掉行内换行）
		                    String stripped = stripLineBreaks(normalizeText(prevPlain));
		                    if (stripped.endsWith(sCrossPrev)
		                            && locBodyElems.get(p + 1) instanceof XWPFParagraph) {
		                        insertAnchor = (XWPFParagraph) locBodyElems.get(p + 1);
		                        insertSameParaPos = 0;
		                        if (enableLog) {
		                            try {
		                                String nextPlain = insertAnchor.getText();
		                                int nRuns = insertAnchor.getRuns().size();
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: crossPara matched prev body[" + p
		                                        + "] endsWith sCrossPrev(" + sCrossPrev + "), hit body[" + (p + 1)
		                                        + "] runCount=" + nRuns + ", nextText='"
		                                        + (nextPlain == null ? "null"
		                                        : (nextPlain.length() > 30 ? nextPlain.substring(0, 30).replace("\n", "\\n") + "..." : nextPlain.replace("\n", "\\n")))
		                                        + "'");
		                            } catch (Throwable ignored) {
		                            }
		                        }
		                        break;
		                    }
		                }
		            }

		            // ---------- 先直接检查 hintIndex 处的段，命中则不再做全文档扫描 ----------
		            if (!crossParaAnchor && op.hintIndex >= 0) {
		                List<XWPFParagraph> poiParas = tempDoc.getParagraphs();
		                if (op.hintIndex < poiParas.size()) {
		                    XWPFParagraph hp = poiParas.get(op.hintIndex);
		                    String hpText = hp.getText();
		                    if (hpText == null) hpText = "";
		                    String hsText = stripLineBreaks(normalizeText(hpText));
		                    if (enableLog) {
		                        Log.w("BugTrace",
		                                "processTextEditInParagraph: hsText = "+hsText);
		                    }
		                    boolean hit = false;
		                    int hpInsertPos = -1;
		                    if (!beforeBlank && !afterBlank) {
		                        if (hsText.equals(sBefore + sAfter)) {
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText.equals(sBefore + sAfter) !!!");
		                            }
		                            hpInsertPos = mapStrippedIndexToOriginal(normalizeText(hpText), sBefore.length());
		                        }
		                    } else if (beforeBlank) {
		                        // before 为空：目标段 plain == sAfter，插在段首 (pos=0)
		                        if (!hsText.isEmpty() && hsText.equals(sAfter)) {
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText is not empty, hsText.equals(sAfter) !!!");
		                            }
		                            hpInsertPos = 0;
		                        } else if (hsText.isEmpty() && sAfter.isEmpty()) {
		                            // hint 段为空且 sAfter 也为空：视为命中，插在段首
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText & sAfter are both empty !!!");
		                            }
		                            hpInsertPos = 0;
		                        }
		                    } else {
		                        // after 为空、before 有内容：目标段 plain == sBefore，插在段尾；空段不算命中
		                        if (!hsText.isEmpty() && hsText.equals(sBefore)) {
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText is not empty, hsText.equals(sBefore) !!!");
		                            }
		                            hpInsertPos = hpText.length();
		                        }
		                    }
		                    if (hit) {
		                        insertAnchor = hp;
		                        insertSameParaPos = hpInsertPos;
		                        if (enableLog) {
		                            Log.w("BugTrace",
		                                    "processTextEditInParagraph: insertAnchor HINT-SHORTCUT hit, hintIdx="
		                                    + op.hintIndex + ", pos=" + insertSameParaPos);
		                        }
		                    }
		                    // 未命中则继续走 equals 全文档扫描
		                }
		            }

		            // ---------- 路径 B：EQUALS 扫描——整段文本与 sBefore/sAfter 相等，多个命中时按 hintIndex 选取 ----------
		            if (!crossParaAnchor && insertAnchor == null) {
		                List<XWPFParagraph> equalsCands = new java.util.ArrayList<>();
		                List<Integer> equalsCandIdx = new java.util.ArrayList<>();
		                List<Integer> equalsCandPos = new java.util.ArrayList<>();
		                int pIdxEq = -1;
		                for (IBodyElement be : tempDoc.getBodyElements()) {
		                    if (!(be instanceof XWPFParagraph)) continue;
		                    pIdxEq++;
		                    XWPFParagraph bp = (XWPFParagraph) be;
		                    String bpText = bp.getText();
		                    if (bpText == null) bpText = "";
		                    String bpText2 = stripLineBreaks(normalizeText(bpText));
		                    if (!beforeBlank && !afterBlank) {
		                        if (bpText2.equals(sBefore + sAfter)) {
		                            equalsCands.add(bp);
		                            equalsCandIdx.add(pIdxEq);
		                            equalsCandPos.add(mapStrippedIndexToOriginal(normalizeText(bpText), sBefore.length()));
		                        }
		                    } else if (beforeBlank) {
		                        if (!bpText2.isEmpty() && bpText2.equals(sAfter)) {
		                            equalsCands.add(bp);
		                            equalsCandIdx.add(pIdxEq);
		                            equalsCandPos.add(0);
		                        }
		                    } else {
		                        if (!bpText2.isEmpty() && bpText2.equals(sBefore)) {
		                            equalsCands.add(bp);
		                            equalsCandIdx.add(pIdxEq);
		                            equalsCandPos.add(bpText.length());
		                        }
		                    }
		                }
		                int bestE = pickBestByHint(equalsCandIdx, op.hintIndex);
		                if (bestE >= 0) {
		                    insertAnchor = equalsCands.get(bestE);
		                    insertSameParaPos = equalsCandPos.get(bestE);
		                    if (enableLog) {
		                        Log.w("BugTrace",
		                                "processTextEditInParagraph: insertAnchor EQUALS hit, pos="
		                                + insertSameParaPos + ", equalsCount=" + equalsCands.size()
		                                + ", hintIdx=" + op.hintIndex + ", pickedPoiIdx=" + equalsCandIdx.get(bestE));
		                    }
		                }
		            }

		            // ---------- 路径 C：FUZZY 兜底 ----------
		            //   都不空→contains(sBefore+sAfter)；beforeText 空→startsWith(sAfter)；
		            //   afterText 空→endsWith(sBefore)。两者都空时不走此路径。
		            if (!crossParaAnchor && insertAnchor == null && (!beforeBlank || !afterBlank)) {
		                List<XWPFParagraph> fuzzyCands = new java.util.ArrayList<>();
		                List<Integer> fuzzyCandIdx = new java.util.ArrayList<>();
		                List<Integer> fuzzyCandPos = new java.util.ArrayList<>();
		                int pIdxF = -1;
		                for (IBodyElement be : tempDoc.getBodyElements()) {
		                    if (!(be instanceof XWPFParagraph)) continue;
		                    pIdxF++;
		                    XWPFParagraph bp = (XWPFParagraph) be;
		                    String bpText = bp.getText();
		                    if (bpText == null) bpText = "";
		                    String nb = normalizeText(bpText);
		                    String sb = stripLineBreaks(nb);
		                    if (!beforeBlank && !afterBlank) {
		                        int key = sb.indexOf(sBefore + sAfter);
		                        if (key >= 0) {
		                            fuzzyCands.add(bp);
		                            fuzzyCandIdx.add(pIdxF);
		                            fuzzyCandPos.add(mapStrippedIndexToOriginal(nb, key + sBefore.length()));
		                        }
		                    } else if (beforeBlank) {
		                        if (!sb.isEmpty() && sb.startsWith(sAfter)) {
		                            fuzzyCands.add(bp);
		                            fuzzyCandIdx.add(pIdxF);
		                            fuzzyCandPos.add(0);
		                        }
		                    } else {
		                        if (!sb.isEmpty() && sb.endsWith(sBefore)) {
		                            fuzzyCands.add(bp);
		                            fuzzyCandIdx.add(pIdxF);
		                            fuzzyCandPos.add(bpText.length());
		                        }
		                    }
		                }
		                int bestF = pickBestByHint(fuzzyCandIdx, op.hintIndex);
		                if (bestF >= 0) {
		                    insertAnchor = fuzzyCands.get(bestF);
		                    insertSameParaPos = fuzzyCandPos.get(bestF);
		                    if (enableLog) {
		                        Log.w("BugTrace",
		                                "processTextEditInParagraph: insertAnchor FUZZY hit, pos="
		                                + insertSameParaPos + ", fuzzyCount=" + fuzzyCands.size()
		                                + ", hintIdx=" + op.hintIndex + ", pickedPoiIdx=" + fuzzyCandIdx.get(bestF));
		                    }
		                }
		            }

		            // ---------- 定位成功：在 insertAnchor 段的 insertSameParaPos 处插入 ----------
		            if (insertAnchor != null) {
		                if (enableLog) {
		                    Log.w("BugTrace",
		                            "processTextEditInParagraph: insertAnchor HIT, samePara=" + (insertAnchor == contextParagraph)
		                            + ", pos=" + insertSameParaPos + ", beforeEmpty=" + beforeBlank + ", afterEmpty=" + afterBlank);
		                }
		              	if (op.getDeleteText() != null && !op.getDeleteText().isEmpty()) {
		              		contextParagraph = insertAnchor; // 有删除文本：改在锚点段上走后续的删除+插入流程
		              	} else {
		              		List<XWPFRun> anchorRuns = insertAnchor.getRuns();
		              		processInsertText(insertAnchor, anchorRuns, op, insertSameParaPos);
		              		return;
		              	}
		            } else {
		                // ---------- 未定位到锚点段：继续用当前段处理 ----------
		                if (enableLog) {
		                    Log.w("BugTrace",
		                            "processTextEditInParagraph: insertAnchor MISS before='"
		                            + (beforeText == null ? "" : beforeText.replace("\n", "\\n"))
		                            + "', after='" + (afterText == null ? "" : afterText.replace("\n", "\\n")) + "'");
		                }
		            }
		        }
		    } catch (Throwable t) {
		        if (enableLog) {
		            Log.w("BugTrace", "processTextEditInParagraph: insertAnchor locate failed", t);
		        }
		    }
		}

		List<XWPFRun> runs = contextParagraph.getRuns();
		if (enableLog) {
			Log.w(TAG, "processTextEditInParagraph: ENTRY - operationType=" + (int) op.getOperationType()
					+ ", paragraphEndOffset=0, selectEndOffset=" + op.getSelectEnd());
		}
		short operationType = op.getOperationType();
		if (operationType == 16384) {
			// 插入操作：有删除文本时先删除
			if (op.getDeleteText() != null && !op.getDeleteText().isEmpty()) {
				runs = deleteTextBeforeInsert(contextParagraph, op, runs);
			}
			String insertText = op.getInsertText();
			String compactText = insertText != null ? insertText.replace(" ", "").replace("\t", "") : "";
			if (!"\n".equals(compactText) && !"\r\n".equals(compactText) && !"\r".equals(compactText)) {
				int insertPosition = findInsertPositionByAnchor(contextParagraph, runs, op);
				if (insertPosition == Integer.MAX_VALUE) {
					// 特殊标记：插入到上一段末尾
					if (enableLog) {
						Log.w(TAG, "processTextEditInParagraph: detected SPECIAL_MARKER, inserting at previous paragraph end");
					}
					XWPFDocument document = contextParagraph.getDocument();
					if (document != null) {
						List<IBodyElement> bodyElements = document.getBodyElements();
						int paraIndex = -1;
						for (int k = 0; k < bodyElements.size(); k++) {
							if (bodyElements.get(k) == contextParagraph) {
								paraIndex = k;
								break;
							}
						}
						if (paraIndex > 0) {
							int prevIndex = paraIndex - 1;
							IBodyElement element = bodyElements.get(prevIndex);
							if (element instanceof XWPFParagraph) {
								XWPFParagraph prevParagraph = (XWPFParagraph) element;
								List<XWPFRun> prevRuns = prevParagraph.getRuns();
								if (enableLog) {
									Log.w(TAG, "processTextEditInParagraph: inserting at previous paragraph[" + prevIndex + "] end");
								}
								if (!prevRuns.isEmpty()) {
									XWPFRun lastRun = prevRuns.get(prevRuns.size() - 1);
									String lastText = lastRun.text();
									if (lastText != null && !lastText.isEmpty()) {
										char lastChar = lastText.charAt(lastText.length() - 1);
										// 上一段以换行结尾：把新文本插在换行符之前
										if (lastChar == '\n' || lastChar == '\r' || lastChar == '\u000b') {
											lastRun.setText(lastText.substring(0, lastText.length() - 1), 0);
											XWPFRun insertedRun = prevParagraph.createRun();
											insertedRun.setText(op.getInsertText(), 0);
											if (op.getTextAttributes() != null && op.useTextAttributes) {
												applyTextAttributes(insertedRun, op.getTextAttributes());
											} else {
												copyRunAttributes(lastRun, insertedRun);
											}
											XWPFRun breakRun = prevParagraph.createRun();
											breakRun.setText(String.valueOf(lastChar), 0);
											copyRunAttributes(lastRun, breakRun);
											return;
										}
									}
								}
								XWPFRun newRun = prevParagraph.createRun();
								newRun.setText(op.getInsertText(), 0);
								if (op.getTextAttributes() != null && op.useTextAttributes) {
									applyTextAttributes(newRun, op.getTextAttributes());
								} else if (!prevRuns.isEmpty()) {
									applyPreferredAttributes(prevRuns.get(prevRuns.size() - 1), newRun, op);
								}
								return;
							}
						}
					}
					if (enableLog) {
						Log.w(TAG, "processTextEditInParagraph: failed to get previous paragraph, falling back to current paragraph end");
					}
				}
				if (insertPosition == Integer.MAX_VALUE) {
					if (enableLog) {
						Log.w(TAG, "processTextEditInParagraph: insertPosition is still Integer.MAX_VALUE, this should not happen");
					}
				} else {
					processInsertText(contextParagraph, runs, op, insertPosition);
				}
			} else {
				// 插入的是单独的换行
				int position = (int) (op.getStartOffset() - op.getParaStartOffset());
				if (position < 0) {
					position = 0;
				}
				if (enableLog) {
					Log.d(TAG, "processTextEditInParagraph: newline insert - using offset position=" + position
							+ " (startOffset=" + op.getStartOffset() + ", paraStartOffset=" + op.getParaStartOffset() + ")");
				}
				if (op.paragraphSplit) {
					if (enableLog) {
						Log.w("BugTrace", "processTextEditInParagraph: paragraphSplit=true, invoke processParagraphSplit");
					}
					processParagraphSplit(contextParagraph, runs, op, position);
				} else {
					processNewlineInsert(contextParagraph, runs, op, position);
				}
			}
		} else if (operationType == 16385) {
			// 删除操作
			if (op.paragraphMerge) {
				if (enableLog) {
					Log.w("BugTrace", "processTextEditInParagraph: paragraphMerge=true, invoke processParagraphMergeByAnchor");
				}
				if (processParagraphMergeByAnchor(contextParagraph, op)) {
					return;
				}
				if (enableLog) {
					Log.w("BugTrace", "processTextEditInParagraph: paragraphMerge anchor miss, fallback to legacy");
				}
			}
			if (!op.hasRange() || op.paragraphMerge || op.getDeleteText() == null || op.getDeleteText().isEmpty()
					|| isParagraphBreakDeletion(contextParagraph, op) || isSoftBreakDeletion(op)
					|| !tryProcessDeleteByAnchor(contextParagraph, op)) {
				if (isParagraphBreakDeletion(contextParagraph, op)) {
					processParagraphBreakDelete(contextParagraph, op);
				} else if (isSoftBreakDeletion(op)) {
					processSoftBreakDelete(contextParagraph, runs, op);
				} else {
					processDeleteText(contextParagraph, runs, op);
				}
			}
		}
	}
}
