package com.google.android.spw.edit.wp;

import app.misc.TextEditor;

import attr.Attribute2;

import java.util.ArrayList;

/**
 * 文本编辑管理器
 */
public class TextEditManager implements TextEditor {

  /**
   * 文本编辑专用异常类
   */
  public static class TextEditException extends Exception {
    private final ErrorType errorType;
    private final long startOffset;
    private final long endOffset;

    public enum ErrorType {
      INVALID_PARAMETERS,         // 参数无效
      DOCUMENT_NOT_READY,         // 文档未就绪
      INVALID_DELETE_RANGE,       // 无效的删除范围
      MODEL_UPDATE_FAILED,        // 模型更新失败
      CONSISTENCY_VALIDATION_FAILED, // 一致性验证失败
      OFFSET_UPDATE_FAILED,       // 偏移量更新失败
      LAYOUT_UPDATE_FAILED,
    }

    public TextEditException(ErrorType errorType, String message, long startOffset, long endOffset) {
      super(message);
      this.errorType = errorType;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
    }

    /**
     * Keeps the underlying failure reachable through getCause().
     */
    public TextEditException(ErrorType errorType, String message, long startOffset, long endOffset, Throwable cause) {
      super(message, cause);
      this.errorType = errorType;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
    }

    public ErrorType getErrorType() { return errorType; }
    public long getStartOffset() { return startOffset; }
    public long getEndOffset() { return endOffset; }

    @Override
    public String getMessage() {
      // Uses super.getMessage() so the plain text is wrapped only once; calling getMessage() here
      // would recurse without end. Example: "TextEditException[INVALID_DELETE_RANGE]: bad (range:
      // 5-3)".
      return String.format("TextEditException[%s]: %s (range: %d-%d)",
              errorType.name(), super.getMessage(), startOffset, endOffset);
    }
  }

  public static final class DeleteRange {
    public final long start;
    public final long end;
    /**
     * The list reference is fixed, but entries can still be added. Each range starts with its own
     * empty list.
     */
    public final ArrayList changes = new ArrayList<>();
    public DeleteRange(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }

  public static final class LeafState {
    public final String text;
    public final long startOffset;
    public final long endOffset;
    public final Attribute2 attributes;

    public LeafState(String text, long startOffset, long endOffset, Attribute2 attributes) {
      this.text = text;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
      this.attributes = attributes;
    }
  }

  /**
   * Fields are mutable and start as false and 0 until set.
   */
  public static final class EditState {
    public boolean inTable;
    public int startIndex;
    public int endIndex;
  }
}
