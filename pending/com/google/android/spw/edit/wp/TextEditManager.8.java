package com.google.android.spw.edit.wp;

import app.misc.TextEditor;
import docmodel.AttributeUtil;
import docmodel.DocumentNode;
import docmodel.ElementList;
import docmodel.Paragraph;
import docmodel.TextLeaf;
import wpdocument.Document;
import wpdocument.TableElement;
import android.util.Log;

/**
 * 文本编辑管理器。
 * <p>
 * 说明： - 这里的 offset 为文档字符偏移（与 DocumentNode 的 start/end 同坐标系）。
 */
public class TextEditManager implements TextEditor {

	/**
	 * This flag gates only debug logging. Errors caught in catch blocks are always logged.
	 */
	private final boolean enableLog;
	private Document document;
	/**
	 * When true, removeParagraph skips markLayoutDirty.
	 */
	private boolean suppressMarkLayoutDirty = false;

	/**
	 * 重新计算受影响段落的 offset（删除后调用）
	 * 
	 * @param startParaIndex
	 *            受影响的第一个段落索引
	 * @param deleteStart
	 *            删除范围的起始位置
	 * @param deleteLength
	 *            删除范围的长度
	 */
	private void recalculateAffectedParagraphOffsets(int startParaIndex, long deleteStart, long deleteLength) {
		// Any exception is logged and swallowed. Offsets updated before the failure stay changed.
		try {
			if (enableLog) {
				Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: recalculating from index " + startParaIndex);
			}

			// The count is read once. Paragraphs added or removed during the pass are not seen.
			int paraCount = document.getParagraphCount(0L);

			// 获取起始段落的前一个段落的 end（如果存在）
			long lastEnd = 0;
			// Offsets restart from the end of the previous paragraph, so the recalculated
			// paragraphs stay contiguous with the untouched ones. Index 0 starts at 0.
			if (startParaIndex > 0) {
				DocumentNode prevPara = document.getNodeAt(startParaIndex - 1, 0L);
				if (prevPara != null) {
					lastEnd = prevPara.getEnd();
				}
			}

			// 重新计算从起始段落到最后一个段落的所有 offset
			for (int i = startParaIndex; i < paraCount; i++) {
				DocumentNode node = document.getNodeAt(i, 0L);
				if (node == null || !(node instanceof Paragraph)) {
					continue;
				}

				Paragraph paraElem = (Paragraph) node;

				// 重新计算段落的 [start, end]
				paraElem.start = lastEnd;

				// 重新计算段落内所有 leaves 的 offset
				ElementList leaves = paraElem.leaves;
				// Leaves are laid end to end from the paragraph start, so no gap survives inside a
				// paragraph.
				long leafStart = lastEnd;

				for (int j = 0; j < leaves.size; j++) {
					DocumentNode leaf = paraElem.getLeaf(j);
					if (leaf == null || !(leaf instanceof TextLeaf)) {
						continue;
					}

					TextLeaf textLeaf = (TextLeaf) leaf;

					// 检查特殊节点标志（13）
					boolean isSpecialNode = AttributeUtil.INSTANCE.isFlagSet(textLeaf.attribute, (short) 13);

					if (isSpecialNode) {
						// 特殊节点保持原长度（至少为 1），不依赖文本内容
						long specialLength = (textLeaf.end > textLeaf.start) ? (textLeaf.end - textLeaf.start) : 1;
						textLeaf.start = leafStart;
						leafStart += specialLength;
						textLeaf.end = leafStart;
					} else {
						// 普通文本节点：使用 leaf.getText()，而不是字符缓冲区
						String text = textLeaf.getText();
						if (text != null) {
							int textLen = text.length();
							textLeaf.start = leafStart;
							leafStart += textLen;
							textLeaf.end = leafStart;
						}
					}
				}

				// The paragraph end is the end of its last counted leaf. A paragraph with no text
				// leaves gets end == start.
				paraElem.end = leafStart;
				lastEnd = leafStart;

				// 手动标记 leaves 为 dirty，确保不会从缓存获取
				leaves.cacheState = -1;

				if (enableLog) {
					Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: para " + i + " updated to ["
							+ paraElem.start + ", " + paraElem.end + "]");
				}
			}

			// 重新计算表格的 offset
			Document wpDoc = document;
			// The field is already typed Document, so this test fails only when it is null.
			if (!(wpDoc instanceof Document)) {
				return;
			}

			// 手动标记段落集合为 dirty，确保不会从缓存获取
			ElementList paraCollection = wpDoc.getParagraphs(0L);
			if (paraCollection != null) {
				paraCollection.cacheState = -1;
				if (enableLog) {
					Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: invalidated paragraph collection cache");
				}
			}

			ElementList tables = wpDoc.getTables(0L);
			if (tables == null) {
				return;
			}

			int tableCount = tables.size;
			if (enableLog) {
				Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: recalculating " + tableCount
						+ " tables, deleteStart=" + deleteStart + ", deleteLength=" + deleteLength);
			}

			for (int i = 0; i < tableCount; i++) {
				DocumentNode table = tables.get(i);
				if (table == null) {
					continue;
				}

				long oldTableStart = table.getStart();
				long oldTableEnd = table.getEnd();
				long newTableStart = oldTableStart;
				long newTableEnd = oldTableEnd;

				// 如果删除范围在表格之前或之中，需要调整表格的 offset
				if (deleteLength > 0) {
					// A table wholly after the deleted range shifts left by the deleted length.
					// For example, deleting [10,15) moves a table at [20,30] to [15,25].
					if (oldTableStart >= deleteStart + deleteLength) {
						// 表格完全在删除范围之后，表格的 offset 减少 deleteLength
						newTableStart = oldTableStart - deleteLength;
						newTableEnd = oldTableEnd - deleteLength;
						if (enableLog) {
							Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
									+ "] is after delete range, offset decreased by " + deleteLength);
						}
					} else if (oldTableEnd > deleteStart) {
						// 删除范围与表格重叠，需要从段落重新计算
						if (enableLog) {
							Log.w("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
									+ "] overlaps with delete range, recalculating from paragraphs");
						}
						// Long.MAX_VALUE marks the table for a rebuild from paragraphs.
						// newTableEnd is reset to 0 so the rebuild can grow it from the first
						// table paragraph it finds.
						newTableStart = Long.MAX_VALUE; // 标记为需要重新计算
						newTableEnd = 0;
					} else {
						// 删除范围在表格之前，表格的 offset 不变
						if (enableLog) {
							Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
									+ "] is before delete range, offset unchanged");
						}
					}
				}

				// 需要重新计算时，从段落重新计算表格范围
				int paraInTableCount = 0;
				// The scan starts at paragraph 0 and takes the first contiguous run of paragraphs
				// with level >= 0. Paragraphs before that run are skipped.
				if (newTableStart == Long.MAX_VALUE) {
					// 找到所有属于该表格的段落（通过 level）
					// 增加容错：允许段落之间存在少量空隙
					long maxGap = 100; // 最大允许的间隙（字符数）

					for (int j = 0; j < paraCount; j++) {
						DocumentNode para = document.getNodeAt(j, 0L);
						if (para == null) {
							continue;
						}

						int paraLevel = AttributeUtil.INSTANCE.getLevel(para.getAttribute());
						long paraStart = para.getStart();
						long paraEnd = para.getEnd();

						// 检查是否是表格内的段落（level >= 0）
						if (paraLevel < 0) {
							// 如果已经找到表格了，遇到非表格段落应该停止
							if (newTableStart != Long.MAX_VALUE) {
								if (enableLog) {
									Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
											+ "] stopping at index " + j + ", found non-table para, range=["
											+ paraStart + "," + paraEnd + "]");
								}
								break;
							}
							continue;
						}

						// 第一次找到表格段落
						if (newTableStart == Long.MAX_VALUE) {
							newTableStart = paraStart;
							newTableEnd = paraEnd;
							paraInTableCount++;
							if (enableLog) {
								Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
										+ "] first para at index " + j + ", level=" + paraLevel + ", range=["
										+ paraStart + "," + paraEnd + "]");
							}
						} else {
							// 检查是否连续（允许小的间隙）
							if (paraStart == newTableEnd) {
								// 完全连续，直接扩展 end
								newTableEnd = paraEnd;
								paraInTableCount++;
							} else if (paraStart <= newTableEnd + maxGap) {
								// 存在小的间隙，但段落的start在合理范围内，仍然包含
								if (paraEnd > newTableEnd) {
									newTableEnd = paraEnd;
								}
								paraInTableCount++;
							} else {
								// 间隙太大，停止处理
								if (enableLog) {
									Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
											+ "] stopping at index " + j + ", gap too large: paraStart=" + paraStart
											+ ", newTableEnd=" + newTableEnd);
								}
								break;
							}
						}
					}
				}

				// Nothing is written only when the range is unchanged. paraInTableCount stays 0
				// outside the rebuild, so an unmoved table always ends up here.
				if (newTableStart == oldTableStart && newTableEnd == oldTableEnd
						&& (newTableStart == Long.MAX_VALUE || newTableEnd <= 0 || paraInTableCount <= 0)) {
					if (enableLog) {
						Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
								+ "] offset unchanged [" + oldTableStart + "," + oldTableEnd + "]");
					}
				} else {
					// 计算 offset 偏移量（在更新范围之前计算）
					long offsetChange = oldTableStart - newTableStart;

					// 更新表格范围
					table.setStart(newTableStart);
					table.setEnd(newTableEnd);
					// 更新表格内部元素的 offset
					if (table instanceof TableElement) {
						// offsetChange is only logged. Inner elements are shifted from the delete
						// range itself.
						updateTableInternalElementOffsets((TableElement) table, deleteStart, deleteLength, false);
					}
					if (enableLog) {
						Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i + "] updated from ["
								+ oldTableStart + "," + oldTableEnd + "] to [" + newTableStart + "," + newTableEnd
								+ "]" + ", offsetChange=" + offsetChange + ", contains " + paraInTableCount
								+ " paragraphs");
					}
				}
			}

			// 手动标记表格集合为 dirty，确保不会从缓存获取
			tables.cacheState = -1;
			if (enableLog) {
				Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: invalidated table collection cache");
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "recalculateAffectedParagraphOffsets: error recalculating offsets", e);
		}
	}

	/**
	 * 若删除起点落在含图片/表格等 shape leaf 的段落上（或紧邻的短段落），则重定向为安全光标左侧的 1 字符删除范围，
	 * 防止误删结构 sentinel。未命中时返回 null。
	 */
	private long[] redirectDeleteIfShapeParagraph(long docStart, long docEnd) {
		// Any failure returns null, so the caller keeps the original delete range.
		try {
			DocumentNode node = document.findNode(docStart);
			if (node == null || !(node instanceof Paragraph))
				return null;

			DocumentNode target = null;
			boolean isShapePara = false;
			if (paragraphContainsShapeLeaf((Paragraph) node)) {
				isShapePara = true;
				target = (DocumentNode) node;
			}
			if (!isShapePara) {
				long paraEnd = node.getEnd();
				// The forward probe runs only when the delete starts on the last character of the
				// paragraph. For example, with the paragraph at [0,10], docStart must be 9.
				if (docStart == paraEnd - 1) {
					long docLength = document.getLength();
					for (int i = 0; i < 3 && paraEnd < docLength; i++) {
						DocumentNode next = document.findNode(paraEnd);
						// A node with the same start as the current paragraph means findNode made
						// no progress, so the walk stops.
						if (next == null || next.getStart() == node.getStart())
							break;
						if (next instanceof Paragraph && paragraphContainsShapeLeaf((Paragraph) next)) {
							isShapePara = true;
							target = next;
							break;
						}
						long len2 = next.getEnd() - next.getStart();
						// Only paragraphs of at most 2 characters are stepped over, and at most 3
						// of them, before giving up.
						if (len2 > 2)
							break;
						paraEnd = next.getEnd();
					}
				}
			}
			if (!isShapePara) {
				long paraStart = node.getStart();
				if (docStart == paraStart && docStart > 0) {
					long pos = docStart - 1;
					// pos > 0 means offset 0 is never probed when walking back.
					for (int i = 0; i < 3 && pos > 0; i++) {
						DocumentNode prev = document.findNode(pos);
						if (prev == null || prev.getStart() == node.getStart())
							break;
						if (prev instanceof Paragraph && paragraphContainsShapeLeaf((Paragraph) prev)) {
							isShapePara = true;
							target = prev;
							break;
						}
						long len3 = prev.getEnd() - prev.getStart();
						if (len3 > 2)
							break;
						pos = prev.getStart() - 1;
					}
				}
			}

			if (!isShapePara || target == null || target.getStart() < 0)
				return null;
			// 计算安全光标，直接把原删除压缩为 1 字符（光标左侧）
			long safeCursor = findSafeCursorBeforeShapeParagraphs(target.getStart());
			// The delete shrinks to the one character left of the safe cursor. A cursor of 42
			// gives [41,42]. A cursor of 0 or less keeps the original range.
			if (safeCursor <= 0)
				return null;
			long newStart = safeCursor - 1;
			long newEnd = safeCursor;
			if (newStart < 0)
				return null;
			if (enableLog) {
				Log.d("TextEditManager", "redirectDeleteIfShapeParagraph: REDIRECT [" + docStart + "," + docEnd
						+ "] -> [" + newStart + "," + newEnd + "]");
			}
			return new long[] { newStart, newEnd };
		} catch (Exception e) {
			Log.w("TextEditManager", "redirectDeleteIfShapeParagraph: check failed", e);
			return null;
		}
	}

	/**
	 * 删除空的或无效的 leaves（start >= end 或空文本节点）
	 */
	private void removeEmptyOrInvalidLeaves(Paragraph paragraph) {
		if (paragraph == null) {
			return;
		}

		// 从后往前遍历，避免删除元素后索引变化
		int leafCount = getLeafCount(paragraph);
		// Walking from the last index down keeps the indexes still to visit valid after a removal.
		for (int i = leafCount - 1; i >= 0; i--) {
			DocumentNode leaf = paragraph.getLeaf(i);
			if (leaf == null) {
				continue;
			}

			// 使用 isShapeLeaf 统一检测，图片/shape leaf 不删除
			if (isShapeLeaf(leaf)) {
				if (enableLog) {
					Log.d("TextEditManager", new StringBuilder()
							.append("removeEmptyOrInvalidLeaves: skipping shape/image leaf at index=").append(i)
							.append(", range=[").append(leaf.getStart()).append(",").append(leaf.getEnd()).append("]")
							.toString());
				}
				continue;
			}

			long leafStart = leaf.getStart();
			long leafEnd = leaf.getEnd();

			// 检查 start >= end（无效范围）
			boolean invalidRange = leafStart >= leafEnd;
			// 检查文本节点是否为空文本
			boolean emptyText = false;
			if (leaf instanceof TextLeaf) {
				// A getText failure leaves emptyText false, so such a leaf is removed only for an
				// invalid range.
				try {
					String t = leaf.getText();
					if (t == null || t.length() == 0) {
						emptyText = true;
					}
				} catch (Throwable ignore) {
				}
			}

			if (invalidRange || emptyText) {
				if (enableLog) {
					Log.w("TextEditManager", new StringBuilder()
							.append("removeEmptyOrInvalidLeaves: removing leaf at index=").append(i)
							.append(", start=").append(leafStart).append(", end=").append(leafEnd)
							.append(", emptyText=").append(emptyText).toString());
				}
				removeLeafAtIndex(paragraph, i);
			}
		}

		// 删除后更新段落的 end
		updateParagraphEndOffsetAfterDelete(paragraph);
	}

	/**
	 * 删除指定索引的 leaf
	 */
	private void removeLeafAtIndex(Paragraph paragraph, int index) {
		if (paragraph == null || index < 0) {
			if (enableLog) {
				Log.w("TextEditManager", "removeLeafAtIndex: invalid parameters");
			}
			return;
		}

		try {
			ElementList leafCollection = paragraph.leaves;
			if (leafCollection == null) {
				if (enableLog && enableLog) {
					Log.e("TextEditManager", "removeLeafAtIndex: ParagraphElement leaf collection is null, cannot remove");
				}
				return;
			}

			int leafCount = leafCollection.size;
			if (index >= leafCount) {
				if (enableLog) {
					Log.e("TextEditManager",
							"removeLeafAtIndex: index out of bounds, index=" + index + ", size=" + leafCount);
				}
				return;
			}

			if (enableLog) {
				DocumentNode leaf = leafCollection.get(index);
				String leafText = leaf != null ? leaf.getText() : "null";
				Log.d("TextEditManager", "removeLeafAtIndex: removing leaf '" + leafText + "' at index " + index
						+ ", before size=" + leafCount + ", paraElem.hashCode=" + paragraph.hashCode());
			}

			// Only the leaf list shrinks. The paragraph's start and end are left for the caller to
			// fix.
			leafCollection.remove(index);

			if (enableLog) {
				int afterSize = leafCollection.size;
				if (afterSize < leafCount) {
					Log.d("TextEditManager", "removeLeafAtIndex: successfully removed leaf, new size=" + afterSize);
				} else {
					Log.e("TextEditManager", "removeLeafAtIndex: failed to remove leaf, size unchanged: " + leafCount
							+ " -> " + afterSize);
				}
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "removeLeafAtIndex: error removing leaf", e);
		}
	}

	/**
	 * 从文档中删除段落
	 */
	private void removeParagraph(Paragraph paragraph) {
		if (paragraph == null || document == null) {
			return;
		}

		try {
			if (enableLog) {
				Log.d("TextEditManager", "removeParagraph: attempting to remove paragraph with range "
						+ paragraph.start + "-" + paragraph.end);
			}

			// 找到段落在文档中的索引
			int paraIndex = document.indexOfParagraph(paragraph.start);
			if (paraIndex < 0) {
				Log.e("TextEditManager", "removeParagraph: cannot find paragraph index");
				return;
			}

			// 记录段落的范围，用于 markLayoutDirty
			long paraStart = paragraph.start;

			Document wpDoc = document;
			if (!(wpDoc instanceof Document)) {
				if (enableLog) {
					Log.e("TextEditManager", "removeParagraph: document is not WPDocument");
				}
				return;
			}

			ElementList paraCollection = wpDoc.getParagraphs(0L);
			if (paraCollection != null) {
				int size = paraCollection.size;
				if (enableLog) {
					Log.d("TextEditManager", "removeParagraph: paraIndex=" + paraIndex + ", collection size=" + size);
				}
				if (paraIndex >= 0 && paraIndex < size) {
					paraCollection.remove(paraIndex);
					if (enableLog) {
						Log.d("TextEditManager", "removeParagraph: successfully removed paragraph at index " + paraIndex
								+ ", new collection size=" + paraCollection.size);
					}
					// In batch mode the caller is expected to mark layout dirty once for the whole
					// range.
					if (!suppressMarkLayoutDirty) {
						markLayoutDirty(paraStart, 0L);
					} else {
						if (enableLog) {
							Log.d("TextEditManager", "removeParagraph: skipping markLayoutDirty (in batch mode)");
						}
					}
				} else {
					if (enableLog) {
						Log.e("TextEditManager",
								"removeParagraph: invalid paraIndex=" + paraIndex + ", collection size=" + size);
					}
				}
			} else {
				if (enableLog) {
					Log.e("TextEditManager", "removeParagraph: paraCollection is null");
				}
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "removeParagraph: error removing paragraph", e);
		}
	}

	/**
	 * 通过索引删除段落
	 */
	private void removeParagraphByIndex(int paraIndex) {
		if (document == null || paraIndex < 0) {
			if (enableLog) {
				Log.e("TextEditManager", "removeParagraphByIndex: invalid parameters");
			}
			return;
		}

		try {
			ElementList paraCollection = document.getParagraphs(0L);
			if (paraCollection != null) {
				int size = paraCollection.size;
				if (enableLog) {
					Log.d("TextEditManager",
							"removeParagraphByIndex: removing paraIndex=" + paraIndex + ", collection size=" + size);
				}
				if (paraIndex >= 0 && paraIndex < size) {
					if (enableLog) {
						DocumentNode para = document.getNodeAt(paraIndex, 0L);
						if (para != null) {
							Log.d("TextEditManager", "removeParagraphByIndex: removing paragraph range="
									+ para.getStart() + "-" + para.getEnd());
						}
					}
					// No layout marking or offset update happens here, unlike removeParagraph.
					paraCollection.remove(paraIndex);
					if (enableLog) {
						Log.d("TextEditManager", "removeParagraphByIndex: successfully removed paragraph at index "
								+ paraIndex + ", new collection size=" + paraCollection.size);
					}
				} else {
					if (enableLog) {
						Log.e("TextEditManager", "removeParagraphByIndex: invalid paraIndex=" + paraIndex
								+ ", collection size=" + size);
					}
				}
			} else {
				if (enableLog) {
					Log.e("TextEditManager", "removeParagraphByIndex: paraCollection is null");
				}
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "removeParagraphByIndex: error removing paragraph", e);
		}
	}

	/**
	 * 校正 pos 所在段落与相邻段落的范围：先基于 leaves 重算三段的结束位置，
	 * 再把重叠的 end 夹到下一段的 start；段落顺序错乱时只记录日志，不做修复。
	 */
	private void repairAdjacentParagraphRanges(long pos) {
		if (document == null)
			return;
		try {
			// Ends of all three paragraphs are rebuilt from leaves before any overlap check, so
			// the comparisons use fresh values.
			int paraIndex = document.indexOfParagraph(pos);
			DocumentNode nodeElem = document.getNodeAt(paraIndex, 0L);
			Paragraph cur = null;
			if (nodeElem instanceof Paragraph) {
				cur = (Paragraph) nodeElem;
				// 重新计算当前段落的结束位置，基于 leaves
				recalcParagraphEndFromLeaves(cur);
			}

			Paragraph prev = null;
			if (paraIndex > 0) {
				DocumentNode prevElem = document.getNodeAt(paraIndex - 1, 0L);
				if (prevElem instanceof Paragraph) {
					prev = (Paragraph) prevElem;
					// 重新计算前一段落的结束位置，基于 leaves
					recalcParagraphEndFromLeaves(prev);
				}
			}

			Paragraph next = null;
			if (paraIndex < document.getParagraphCount(0L) - 1) {
				DocumentNode nextElem = document.getNodeAt(paraIndex + 1, 0L);
				if (nextElem instanceof Paragraph) {
					next = (Paragraph) nextElem;
					// 重新计算后一段落的结束位置，基于 leaves
					recalcParagraphEndFromLeaves(next);
				}
			}

			// 调整 prev.end 以不压过 cur.start
			if (prev != null && cur != null && prev != cur) {
				boolean overlap = prev.end > cur.start;
				if (overlap) {
					// 安全性检查
					if (prev.start < cur.start) {
						// 这才是真正的重叠 - 修复
						if (enableLog)
							Log.w("TextEditManager", "[PARA-CHECK] overlap(prev,curr): prev=" + prev.start + "-"
									+ prev.end + ", currStart=" + cur.start + ", clamp prev.end to curr.start");
						prev.end = cur.start;
					} else {
						// 这是严重错误！prev 和 cur 的顺序反了
						if (enableLog) {
							Log.e("TextEditManager", "[PARA-CHECK] ❌ CRITICAL: invalid paragraph order detected!");
							Log.e("TextEditManager", "[PARA-CHECK]   prev: index=" + (paraIndex - 1) + ", range=["
									+ prev.start + "," + prev.end + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   curr: index=" + paraIndex + ", range=["
									+ cur.start + "," + cur.end + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   Problem: prev.start=" + prev.start
									+ " >= curr.start=" + cur.start);
							Log.e("TextEditManager", "[PARA-CHECK]   This indicates severe paragraph structure corruption!");
							Log.e("TextEditManager", "[PARA-CHECK]   Skipping repair to avoid further corruption");
						}
						// 不进行修复，避免进一步破坏
					}
				}
			}

			// 调整 cur.end 以不压过 next.start
			if (cur != null && next != null && cur != next) {
				boolean overlap = cur.end > next.start;
				if (overlap) {
					// 先检查 cur.start 是否也在 next.start 之后（更严重的问题）
					if (cur.start < next.start) {
						// 只有 end 越界，这是正常的重叠，可以修复
						if (enableLog)
							Log.w("TextEditManager", "[PARA-CHECK] overlap(curr,next): curr=" + cur.start + "-"
									+ cur.end + ", nextStart=" + next.start + ", clamp curr.end to next.start");
						cur.end = next.start;
					} else {
						// cur.start >= next.start，这是严重错误！cur 和 next 的顺序反了
						if (enableLog) {
							Log.e("TextEditManager", "[PARA-CHECK] ❌ CRITICAL: invalid paragraph order detected!");
							Log.e("TextEditManager", "[PARA-CHECK]   curr: index=" + paraIndex + ", range=["
									+ cur.start + "," + cur.end + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   next: index=" + (paraIndex + 1) + ", range=["
									+ next.start + "," + next.end + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   Problem: curr.start=" + cur.start
									+ " >= next.start=" + next.start);
							Log.e("TextEditManager", "[PARA-CHECK]   This indicates severe paragraph structure corruption!");
							Log.e("TextEditManager", "[PARA-CHECK]   Skipping repair to avoid further corruption");
						}
						// 不进行修复，避免进一步破坏
					}
				}
			}
		} catch (Throwable t) {
			Log.w("TextEditManager", "repairAdjacentParagraphRanges failed", t);
		}
	}

}
