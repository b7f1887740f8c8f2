package lib.zj.pdfeditor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Keep;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import editstate.StateListener;
import pdfedit.PdfEditAction;
import pdfedit.PdfEditCallback;
import pdfedit.PdfEditTextManager;
import texteditor.TextEditorExecutor;
import texteditor.TextEditorTask;
import zalrorio.scan.pdf.scanner.free.R;

public class ZjPDFCore
{
    public static final int STX_FILL_SIGN = 1;

    private volatile long globals;
    private int numPages = -1;
    private float pageWidth;
    private float pageHeight;
    private String fileName = "null";
    private AtomicBoolean isDestroying = new AtomicBoolean(false);
    private volatile boolean destroyCalled;
    private final boolean wasOpenedFromBuffer;
    private byte[] fileBuffer;
    private volatile Boolean isJavascriptSupported = null;
    Map<Integer, Pair<Float, Float>> pageSizeCache = Collections.synchronizedMap(new HashMap<Integer, Pair<Float, Float>>());
    private DocumentRepository repository;
    private String file_format;
    private boolean isUnencryptedPDF;
    private PdfEditManager pdfEditManager;
    private PdfEditTextManager pdfEditTextManager;
    private static Integer maxUndoCount = null;
    private volatile StateListener listener;
    private final TextEditorExecutor textEditorExecutor = new TextEditorExecutor();
    public static String LOGO_PATH = "logo_ace_scanner.png";
    public static boolean isZjpdfSoLoaded = false;
    public static String MSG_ERROR = "System.loadLibrary(zjpdf) error";

    static
    {
        try
        {
            PrintStream out = System.out;
            out.println("Loading dll");
            System.loadLibrary("zjpdf");
            isZjpdfSoLoaded = true;
            out.println("Loaded dll");
        }
        catch (Throwable e)
        {
            isZjpdfSoLoaded = false;
            e.printStackTrace();
        }
    }

    public static final class Cookie extends BaseCookie{}

    public static class BaseCookie
    {
        public volatile long cookiePtr = 0;
        public volatile boolean aborted = false;

        @Keep
        public synchronized boolean isAborted()
        {
            return aborted;
        }

        @Keep
        public synchronized void setCookiePtr(long cookiePtr)
        {
            this.cookiePtr = cookiePtr;
        }
    }

    public static float[] convertHolderPath(float[] path)
    {
        return holderPathToPdfPath(path);
    }

    public static boolean pageWriteRectOf(ZjPDFCore core, long page, float x, float y, float w, float h, int color, float lineWidth, int strokeColor, float [] matrix)
    {
        return core.pageWriteRect(page, x, y, w, h, color, lineWidth, strokeColor, matrix);
    }

    public static boolean pageWriteLineOf(ZjPDFCore core, long page, float x0, float y0, float x1, float y1, float lineWidth, int color, float [] matrix)
    {
        return core.pageWriteLine(page, x0, y0, x1, y1, lineWidth, color, matrix);
    }

    public static boolean pageWritePathOf(ZjPDFCore core, long page, float [] path, int color, float lineWidth, int stroke, float [] matrix)
    {
        return core.pageWritePath(page, path, color, lineWidth, stroke, matrix);
    }

    public static boolean pageClipRectOf(ZjPDFCore core, long page, float x, float y, float w, float h, float [] matrix)
    {
        return core.pageClipRect(page, x, y, w, h, matrix);
    }

    public static boolean pageClipPathOf(ZjPDFCore core, long page, float [] path, float [] matrix)
    {
        return core.pageClipPath(page, path, matrix);
    }

    public static boolean pagePopClipOf(ZjPDFCore core, long page)
    {
        return core.pagePopClip(page);
    }

    public static boolean pageWriteBmpOf(ZjPDFCore core, long page, Bitmap bmp, float x, float y, float w, float h, int alpha, float [] matrix, boolean interpolate)
    {
        return core.pageWriteBmp(page, bmp, x, y, w, h, alpha, matrix, interpolate);
    }

    public static void abortWriterOf(ZjPDFCore core, long page)
    {
        core.abandonWriter(page);
    }

    public static void endPageOf(ZjPDFCore core, long page)
    {
        core.endPage(page);
    }

    public final class PageHandle implements Closeable
    {
        public long pagePtr;

        public PageHandle(long pagePtr)
        {
            this.pagePtr = pagePtr;
        }

        @Override
        public final void close()
        {
            long ptr = pagePtr;
            if (ptr != 0)
            {
                endPageOf(ZjPDFCore.this, ptr);
                pagePtr = 0;
            }
        }
    }

    public PageHandle createPage(float w, float h)
    {
        return new PageHandle(this.beginPage(w, h));
    }

    public static RectF buildRectF(float centerX, float centerY, float width, float height, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.setTranslate(centerX, centerY);
        matrix.preRotate(degrees);
        RectF rect = new RectF(-width / 2.0f, -height / 2.0f, width / 2.0f, height / 2.0f);
        matrix.mapRect(rect);
        return rect;
    }

    public static RectF buildRectF2(float centerX, float centerY, float width, float height, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.setTranslate(centerX, centerY);
        matrix.preRotate(-degrees);
        RectF rect = new RectF(-width / 2.0f, -height / 2.0f, width / 2.0f, height / 2.0f);
        matrix.mapRect(rect);
        return rect;
    }

    private native long createDoc();
    private native long openFile(String filename);
    private native long openBuffer(String magic);
    public static native String getPixelsHash(Bitmap part);

    private native long beginPage(float width, float height);
    private native void endPage(long ctx);
    private native void abandonWriter(long ctx);

    private native boolean drawPageInternal(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int extraBitmapFlag, Cookie cookie);
    private native boolean updatePageInternal(Bitmap bitmap, int pageNum, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int exec, Cookie cookie);
    private native int countPagesInternal();
    private native void gotoPageInternal(int localActionPageNum);
    private native float getPageWidth();
    private native float getPageHeight();
    private native TextChar[][][][] text();
    private native boolean hasOutlineInternal();
    private native OutlineItem [] getOutlineInternal();
    private native boolean needsPasswordInternal();
    private native boolean authenticatePasswordInternal(String password);
    private native boolean hasChangesInternal();
    private native boolean saveInternal(PDFListener action);
    private native boolean saveToInternal(String path, PDFListener action);
    private native RectF [] searchPage(String text);
    private native int getPageRotateInternal(int pageIndex);
    private native boolean saveToFdInternal(FileDescriptor fd, boolean isPartial, PDFListener listener);
    private native LinkInfo[] getPageLinksInternal(int pageIndex);
    private native RectF [] getWidgetAreasInternal(int page);
    private native RectF editorSelectWordInternal();
    private native String fileFormatInternal();
    private native byte[] textAsHtml();
    private native boolean isUnencryptedPDFInternal();
    private native SelectInfo editorGetSelectInfoInternal();
    private native int editorDeleteCharInternal(int direction);
    private native int editorDeleteNCharsInternal(int direction, int num);
    private native int editorDeleteSelectCharsInternal(int index);
    private native void editorSelectSetFontStyleInternal(int index, String name, String path, int type, int color, float size, int bold, int italic, int underline, int strikeout);
    private native String editorSelectToStringInternal();
    private native RectF[] editorSelectBlockInternal(int index, int offset, boolean flag);
    private native int editorSetAvailableFontsInternal(String [] availableFonts);
    private static native int setLangArray(String [] langs);
    private native Annotation [] getAnnotationsInternal(int page, int index);
    private native void deleteAnnotationInternal(int annotIndex);
    private native int deleteAnnotationsInternal(int[] annotIndexes, int flags);
    private static native int createPdfInternal(String fileUrl, String text0, String text1, PDFListener dialogAction, BaseCookie progressCookie);
    private static native int drawPdfInternal(String [] strings, PDFListener dialogAction, BaseCookie progressCookie);
    private static native void abortCookie(long cookieId);
    private static native int mergePdfInternal(String dst, String [] files, String [] pageArray, String [] passwordArray, PDFListener dialogAction);
    private native void editorSelectSetFontStyleExactInternal(int index, String name, String path, int type, int color, float size, int bold, int italic, int underline, int strikeout);
    private native boolean editorPageEditableInternal(int index);
    private native void editorSaveContentInternal(int index);
    private native void editorSaveContentWithoutUnderlinereInternal(int index);
    private native void editorDirectSaveContentInternal(int offset);

    private native int editorAdjustBlockBoundsInternal(int index, int offset, float x, float y, float z);
    private native int editorSetFontInternal(FontInfo fontInfo);
    private native void destroying();

    private native RectF[] editorSelectInternal(int index, int offset, float x, float y, float x1, float y1);

    private native int editorTranslateBlockInternal(int index, int offset, float x, float y);
    private native int editorDeleteBlockInternal(int index, int offset);
    private native int editorMakeBlockInternal(int index, float x, float y, int segMode);
    private native int editorBlockFlagsInternal(int index, int offset);
    private native boolean editorIsEmptyBlockInternal(int index, int offset);
    private native int editorGetBlockLenInternal(int index);
    private native RectF editorGetBlockBoxInternal(int index, int offset);
    private native int editorGetBlockAlignmentInternal(int index, int offset);
    private native boolean editorIsBlockVerticalInternal(int index, int offset);
    private native int editorBlockSetAlignmentInternal(int index, int offset, int newAlignment);
    private native PDFAlertInternal waitForAlertInternal();
    private native void replyToAlertInternal(PDFAlertInternal alert);
    private native void startAlertsInternal();
    private native void stopAlertsInternal();
    private native void resetNameInternal(String newName);
    private native boolean pageWriteRect(long page, float x, float y, float wd, float ht, int fillColor, float lineWidth, int strokeColor, float[] matrix);
    private native boolean pageWriteLine(long page, float x0, float y0, float x1, float y1, float lineWidth, int strokeColor, float [] matrix);
    private native boolean pagePopClip(long page);
    private native boolean pageClipRect(long page, float x, float y, float wd, float ht, float[] matrix);

    private native String checkFocusedSignatureInternal();
    private native boolean signFocusedSignatureInternal(String keyFile, String password);

    private native boolean pageWritePath(long page, float[] flatPath, int fillColor, float lineWidth, int strokeColor, float [] matrix);
    private native boolean pageWriteBmp(long page, Bitmap bmp, float x, float y, float wd, float ht, int alpha, float [] matrix, boolean interpolate);
    private native boolean setUndoRedoMaxCount(int maxCount);
    private native Annotation [] getPageImg(int page);//获取页面图片信息

    private native boolean pageClipPath(long page, float[] flatPath, float[] matrix);
    private native void initTextEditorHandleInternal(int index);
    private native int editorInputUcsInternal(int index, int [] ucsList);
    private native int editorCanRedoInternal();
    private native int editorCanUndoInternal();
    private native boolean editorRedoInternal();
    private native boolean editorUndoInternal();
    private native boolean hasDroppedUndoInternal();

    private native DotInfo editorGetDotInfoInternal();
    private native RectF[] editorGetSelectAreaInternal();
    private native int editorFocusLastCharInternal(int index, int offset);
    private native int editorInsertCharInternal(int index, int offset);
    private native int editorNewlineInternal(int index);
    private native FontInfo editorGetFontInfoInternal();
    private native RectF locateCharFromPointInternal(int pageNum, PointF point, int clickType);
    private native String getFocusedWidgetTextInternal();
    private native int getFocusedWidgetTypeInternal();
    private native int getFocusedWidgetSignatureState();
    private native String [] getFocusedWidgetChoiceOptions();
    private native String [] getFocusedWidgetChoiceSelected();
    private native void setFocusedWidgetChoiceSelectedInternal(String [] text);

    private native int setFocusedWidgetTextInternal(String text);
    private native boolean handleImgByMatrix(int pageNum, int renderObjId, int imgIndex, String imgName, float[] matrix);
    private native boolean delPageImg(int pageNum, int renderObjId, int imgIndex, String imgName);//删除页面图片
    private native boolean pageInsertImgByMatrix(int pageNum, String path, float[] matrix);
    private native boolean pageInsertImgAttachMaskByMatrix(int pageNum, String path, float[] matrix);
    private native void addMarkupAnnotationInternal(PointF[] quadPoints, int type);
    private native int removeMarkupAnnotationInternal(PointF[] quadPoints, int type, boolean unset);
    private native void addTextAnnotationInternal(float[] pageExpandScale, String text, int color, float size);
    private native void addTextAnnotationInternal2(float[] pageExpandScale, String text, int color, float size, Bitmap ico, int alpha);
    private native int passClickEventInternal(int pageNum, float x, float y);
    private native void setSaveOptions(String option);
    private native int controlSepOnPageInternal(int pageNum, int sep, boolean hide);
    private native int getNumSepsOnPageInternal(int pageNum);
    private native Separation getSepInternal(int pageNum, int sep);

    public native void addStampInternal(float[] pageExpandScale, String text, int color, int fontSize);

    public native void addStampInternal2(float[] pageExpandScale, String text, int color, int fontSize, Bitmap extraBitmap);

    public native int updateOneStampInternal(int stampIndex, float[] pageExpandScale, String text, Integer color, Integer fontSize, Bitmap extraBitmap);

    public native int updateEndClearCache();

    public ZjPDFCore(Context context, byte[] buffer, String magic) throws Exception
    {
        updateLocale(context);

        // Store buftemp so that it won't be GC'd. We need a reference
        // to an objTemp in scope to stop Java from GC-ing it.
        fileBuffer = buffer;
        if (magic == null)
        {
            magic = "";
        }

        globals = openBuffer(magic);
        if (globals == 0)
        {
            throw new Exception(context.getString(R.string.error_open_document));
        }

        destroyCalled = false;
        this.file_format = fileFormatInternal();
        this.isUnencryptedPDF = isUnencryptedPDFInternal();
        isJavascriptSupported = javascriptSupported();
        wasOpenedFromBuffer = true;
    }

    public native boolean javascriptSupported();

    public ZjPDFCore(Context ctx) throws Exception
    {
        if (!isZjpdfSoLoaded)
        {
            throw new Exception(MSG_ERROR);
        }

        this.fileName = "created";
        globals = createDoc();
        if (globals == 0)
        {
            throw new Exception("Cannot create new document");
        }

        destroyCalled = false;
        this.file_format = fileFormatInternal();
        this.isUnencryptedPDF = isUnencryptedPDFInternal();
        isJavascriptSupported = javascriptSupported();
        wasOpenedFromBuffer = true;
    }

    public ZjPDFCore(Context context, String filePath)
    {
        try
        {
            if (!isZjpdfSoLoaded || TextUtils.isEmpty(filePath))
            {
                throw new Exception(MSG_ERROR);
            }

            updateLocale(context);

            this.globals = openFile(filePath);
            if (globals == 0)
            {
                throw new Exception(String.format(context.getString(R.string.error_open_file), filePath));
            }

            destroyCalled = false;
            this.file_format = fileFormatInternal();
            this.isUnencryptedPDF = isUnencryptedPDFInternal();
            isJavascriptSupported = javascriptSupported();
            wasOpenedFromBuffer = false;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public void saveWaterLogoToPDFFile(Context context, String logoPath)
    {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(logoPath, op);

        // 为每一页添加图片水印.
        for (int i = 0; i < countPages(); i ++)
        {
            if (isDestroyed())
            {
                return;
            }

            gotoPage(i);
            PointF pageSize = getPageSize(i);
            float logoHeight = getLogoHeight(context) * 0.5f;
            float targetHeight = logoHeight;
            float targetWidth = targetHeight / op.outHeight * op.outWidth;
            Matrix transformMatrix = new Matrix();
            float scale = targetHeight / op.outHeight;
            transformMatrix.setScale(scale, scale);
            float logoMargin = getLogoMargin(context) * 0.5f;
            transformMatrix.postTranslate(pageSize.x / 2 - targetWidth - logoMargin, pageSize.y / 2 - targetHeight - logoMargin);

            float[] mp = new float[9];
            transformMatrix.getValues(mp);
            withoutParsingContentInsertImgAttachMaskByMatrix(i, logoPath, mp);
        }
    }

    private native boolean withoutParsingContentInsertImgAttachMaskByMatrix(int pageNum, String path, float[] ctm6);

    private boolean isDestroyed()
    {
        return globals == 0 || destroyCalled || !isZjpdfSoLoaded;
    }

    private synchronized int countPagesSynchronized()
    {
        return isDestroyed() ? 0 : countPagesInternal();
    }

    // 每次gotopage将重新求值pagewidth及height.
    private void gotoPage(int localActionPageNum)
    {
        if (localActionPageNum > numPages-1)
        {
            localActionPageNum = numPages-1;
        }
        else if (localActionPageNum < 0)
        {
            localActionPageNum = 0;
        }

        if (!isDestroyed())
        {
            gotoPageInternal(localActionPageNum);
            pageWidth = getPageWidth();
            pageHeight = getPageHeight();
            pageSizeCache.put(localActionPageNum, new Pair<>(pageWidth, pageHeight));
        }
    }

    private static int rgb2argb(int inColor)
    {
        return inColor | 0xff000000;
    }

    public static int toArgb(int color)
    {
        return rgb2argb(color);
    }

    public static int makeAnnotFlag(Annotation.AnnotationType t)
    {
        return (1 << t.ordinal());
    }

    public int makeAnnotsFlag(Annotation.AnnotationType...types)
    {
        int flags = 0;
        for (Annotation.AnnotationType t: types)
        {
            flags |= (1 << t.ordinal());
        }
        return flags;
    }

    @Keep
    public Bitmap getBitmapARGB(int w, int h)
    {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Keep
    public enum Alignment {
        ALIGN_NONE(0),
        ALIGN_LEFT(1),
        ALIGN_CENTER(2),
        ALIGN_RIGHT(4),
        ALIGN_JUSTIFY(8);

        private final int align;

        private Alignment(int align) {
            this.align = align;
        }

        public int getAlign() {
            return align;
        }

        public static Alignment fromAlign(int align) {
            for (Alignment val: Alignment.values()) {
                if (val.align == align) {
                    return val;
                }
            }
            return ALIGN_NONE;
        }
    }

    public synchronized ClickResult passClickEvent(int pageNum, float x, float y)
    {
        boolean changed = passClickEventInternal(pageNum, x, y) != 0;

        int widgetType = WidgetType.values()[getFocusedWidgetTypeInternal()].ordinal();

        switch(widgetType)
        {
            case 1:
                String t = getFocusedWidgetTextInternal();
                return new TextClickResult(changed, t);

            case 2:
            case 3:
                String [] list = getFocusedWidgetChoiceOptions();
                getFocusedWidgetChoiceSelected();
                return new ChoiceClickResult(list, changed);

            case 4:
                int state = getFocusedWidgetSignatureState();
                return new SignatureClickResult(changed, state);

            default:
                return new ClickResult(changed);
        }
    }

    public synchronized void addMarkupAnnotation(int pageNum, PointF[] points, Annotation.AnnotationType type)
    {
        gotoPage(pageNum);
        addMarkupAnnotationInternal(points, type.ordinal());
    }

    public synchronized int removeMarkupAnnotation(int pageNum, PointF[] points, Annotation.AnnotationType type, boolean unset)
    {
        if (isDestroyed())
        {
            return 0;
        }
        gotoPage(pageNum);
        return removeMarkupAnnotationInternal(points, type.ordinal(), unset);
    }

    public synchronized void addTextAnnotation(int pageNum, RectF rect, String text, int alpha, float size)
    {
        gotoPage(pageNum);
        float[] arr = {rect.left, rect.top, rect.right, rect.bottom};
        addTextAnnotationInternal(arr, text, alpha, size);
    }

    public synchronized void addTextAnnotation2(int pageNum, RectF rect, String text, int color, float size, Bitmap ico)
    {
        gotoPage(pageNum);
        float[] arr = {rect.left,rect.top, rect.right, rect.bottom};
        addTextAnnotationInternal2(arr, text, color, size, ico, 0);
    }

    public synchronized void addStamp2(int pageNum, RectF rect, String text, int color, int fontSize, Bitmap extraBitmap)
    {
        if (isDestroyed())
        {
            return;
        }
        gotoPage(pageNum);
        float[] arr = {rect.left, rect.top, rect.right, rect.bottom};
        addStampInternal2(arr, text, color, fontSize, extraBitmap);
    }

    public synchronized int updateOneStamp(int pageNum, int stampIndex, RectF rect, String text, Integer color, Integer fontSize, Bitmap extraBitmap)
    {
        if (isDestroyed())
        {
            return -1;
        }
        gotoPage(pageNum);
        float[] arr = {rect.left, rect.top, rect.right, rect.bottom};
        return updateOneStampInternal(stampIndex, arr, text, color, fontSize, extraBitmap);
    }

    public synchronized void addInkAnnotation(int pageNum, PointF[][] arcs, int [] colors, float [] alphas)
    {
        gotoPage(pageNum);
        addInkAnnotationInternal(arcs, colors, alphas);
    }

    private native void addInkAnnotationInternal(PointF[][] arcs, int [] colors, float [] alphas);

    public synchronized Annotation [] getAnnotations(int pageNum, int flags)
    {
        return isDestroyed() ? null : getAnnotationsInternal(pageNum, flags);
    }

    public synchronized Annotation [] getAnnotations(int pageNum)
    {
        return getAnnotations(pageNum, -1);
    }

    public synchronized void deleteAnnotation(int pageNum, int annotIndex)
    {
        if (isDestroyed())
        {
            return;
        }
        gotoPage(pageNum);
        deleteAnnotationInternal(annotIndex);
    }

    public synchronized int deleteAnnotations(int pageNum, int[] annotIndexes, int flags)
    {
        if (isDestroyed())
        {
            return -1;
        }
        gotoPage(pageNum);
        return deleteAnnotationsInternal(annotIndexes, flags);
    }

    public synchronized Annotation[] getPageImageInfo(int pageNum)
    {
        if (isDestroyed())
        {
            return null;
        }
        gotoPage(pageNum);
        return getPageImg(pageNum);
    }

    public synchronized boolean delPageImageInfo(int pageNum, Annotation annotation)
    {
        if (annotation != null && !isDestroyed())
        {
            gotoPage(pageNum);
            return delPageImg(pageNum, annotation.getImgRenderObjID(), annotation.getImgIndex(), annotation.getImgName());
        }
        return false;
    }

    public synchronized boolean handleImageByMatrix(int pageNum, Annotation annotation, float[] matrix)
    {
        if (annotation != null && !isDestroyed())
        {
            gotoPage(pageNum);
            return handleImgByMatrix(pageNum, annotation.getImgRenderObjID(), annotation.getImgIndex(), annotation.getImgName(), matrix);
        }
        return false;
    }

    public synchronized boolean insertImgToPageByMatrix(int pageNum, String path, float[] matrix)
    {
        if (isDestroyed())
        {
            return false;
        }
        gotoPage(pageNum);
        return pageInsertImgByMatrix(pageNum, path, matrix);
    }

    public synchronized int controlSepOnPage(int pageNum, int sep, boolean hide)
    {
        return controlSepOnPageInternal(pageNum, sep, hide);
    }

    public synchronized int getNumSepsOnPage(int pageNum)
    {
        return getNumSepsOnPageInternal(pageNum);
    }

    public synchronized Separation getSep(int pageNum, int sep)
    {
        return getSepInternal(pageNum, sep);
    }

    @Keep
    public String getStringFromBytes(byte[] bytes)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        final String[] encodings = new String[] {
                "UTF-8",         // Unicode
                "GB18030",       // 中文
                "Big5",          // 繁体中文
                "EUC-JP",        // 日文
                "Shift_JIS",     // 日文
                "EUC-KR",        // 韩文
                "ISO-8859-1",    // 西欧
                "windows-1252",  // 西欧
                "windows-1251",  // 西里尔文
        };
        for (String encoding: encodings) {
            try {
                CharsetDecoder decoder = Charset.forName(encoding).newDecoder();
                return decoder.decode(buffer).toString();
            } catch (CharacterCodingException e) {
                ((Buffer) buffer).rewind();
            }
        }
        return "";
    }

    public boolean hasChanges()
    {
        return hasChangesInternal();
    }

    public String fileFormat()
    {
        return file_format;
    }

    public boolean isUnencryptedPDF()
    {
        return isUnencryptedPDF;
    }

    public boolean wasOpenedFromBuffer()
    {
        return wasOpenedFromBuffer;
    }

    public boolean isJavascriptSupported()
    {
        if (isJavascriptSupported == null)
        {
            synchronized (this)
            {
                if (isJavascriptSupported == null)
                {
                    if (isDestroyed())
                    {
                        return false;
                    }
                    isJavascriptSupported = javascriptSupported();
                }
            }
        }
        return isJavascriptSupported;
    }

    public PdfEditManager getPdfEditManager()
    {
        if (pdfEditManager == null)
        {
            PdfEditManager manager = new PdfEditManager();
            manager.actions = new ArrayList<>();
            pdfEditManager = manager;
        }
        return pdfEditManager;
    }

    public PdfEditTextManager getPdfEditTextManager()
    {
        if (pdfEditTextManager == null)
        {
            pdfEditTextManager = new PdfEditTextManager();
        }
        return pdfEditTextManager;
    }

   public synchronized void setStateListener( StateListener listener)
   {
       this.listener = listener;
   }

    public synchronized PdfEditAction recordEditorTextOrImageAction(int pageNum, PdfEditCallback callback)
    {
        if (isDestroyed() || !pageIndexLegal(pageNum))
        {
            return null;
        }

        PdfEditTextManager editManager = getPdfEditTextManager();
        if (null == editManager)
        {
            return null;
        }

        PdfEditAction pdfEditAction = new PdfEditAction();
        pdfEditAction.pageIndex = pageNum;
        ConcurrentLinkedDeque<PdfEditAction> undoStack = editManager.undoStack;
        try
        {
            undoStack.push(pdfEditAction);
            editManager.redoStack.clear();
            while(undoStack.size() > 512)
            {
                undoStack.pollLast();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if( listener != null)
        {
            listener.onStateChanged(!editManager.undoStack.isEmpty(), !editManager.redoStack.isEmpty());
        }

        return pdfEditAction;
    }

    public PdfEditAction undoEditText()
    {
        if(isDestroyed())
        {
            return null;
        }

        int ucount = editorCanUndo();
        if (ucount > 0)
        {
            PdfEditTextManager editManager = getPdfEditTextManager();
            editManager.undoCount.set(ucount);
            boolean ret = editorUndo();
            PdfEditAction lastPdfEditAction = null;

            if (ret)
            {
                try
                {
                    lastPdfEditAction = editManager.undoStack.pop();
                    editManager.redoStack.push(lastPdfEditAction);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                if( listener != null)
                {
                    listener.onStateChanged(!editManager.undoStack.isEmpty(), !editManager.redoStack.isEmpty());
                }
            }

            return lastPdfEditAction;
        }

        return null;
    }

    public PdfEditAction redoEditText()
    {
        if (isDestroyed())
        {
            return null;
        }

        int ucount = editorCanRedo();

        if (ucount > 0)
        {
            PdfEditTextManager editManager = getPdfEditTextManager();
            editManager.redoCount.set(ucount);
            boolean ret = editorRedo();
            PdfEditAction lastPdfEditAction = null;

            if (ret)
            {
                try
                {
                    lastPdfEditAction = editManager.redoStack.pop();
                    editManager.undoStack.push(lastPdfEditAction);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                if( listener != null)
                {
                    listener.onStateChanged(!editManager.undoStack.isEmpty(), !editManager.redoStack.isEmpty() );
                }
            }

            return lastPdfEditAction;
        }

        return null;
    }

    public synchronized void onDestroy()
    {
        destroyCalled = true;
        destroying();
        globals = 0;
    }

    public synchronized void setDestroyStatus(boolean destroyCalled)
    {
        this.destroyCalled = destroyCalled;
    }

    public void openPdfFile(String filePath)
    {
        openFile(filePath);
    }

    private synchronized boolean pageIndexLegal(int pageIndex)
    {
        return pageIndex >= 0 && pageIndex <= numPages - 1;
    }

    private boolean pageSizeLegal(Bitmap pageBitmapResult, int srcPageWidth, int srcPageHeight, int patchX, int patchY, int patchWidth, int patchHeight)
    {
        return ((srcPageWidth >= patchX + patchWidth) && (srcPageHeight >= patchY + patchHeight) && (pageBitmapResult.getWidth() >= patchWidth) && (pageBitmapResult.getHeight() >= patchHeight));
    }

    public synchronized void drawPage(Bitmap pageBitmapResult, int pageIndex, int srcPageWidth, int srcPageHeight, int patchX, int patchY, int patchWidth, int patchHeight, Cookie cookie)
    {
        drawPage(pageBitmapResult, pageIndex, srcPageWidth, srcPageHeight, patchX, patchY, patchWidth, patchHeight, -1, cookie);
    }

    public synchronized void drawPage(Bitmap pageBitmapResult, int pageIndex, int srcPageWidth, int srcPageHeight, int patchX, int patchY, int patchWidth, int patchHeight, int extraBitmapFlag, Cookie cookie)
    {
        if(isDestroyed())
        {
            return;
        }

        if(pageSizeLegal(pageBitmapResult, srcPageWidth, srcPageHeight, patchX, patchY, patchWidth, patchHeight))
        {
            gotoPage(pageIndex);
            drawPageInternal(pageBitmapResult, srcPageWidth, srcPageHeight, patchX, patchY, patchWidth, patchHeight, extraBitmapFlag, cookie);
        }
    }

    public synchronized void updatePage(Bitmap pageBitmapResult, int pageNum, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie)
    {
        updatePage(pageBitmapResult, pageNum, pageW, pageH, patchX, patchY, patchW, patchH, -1, cookie);
    }

    public synchronized void updatePage(Bitmap pageBitmapResult, int pageNum, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int exec, Cookie cookie)
    {
        if(isDestroyed())
        {
            return;
        }

        if(pageSizeLegal(pageBitmapResult, pageW, pageH, patchX, patchY, patchW, patchH))
        {
            updatePageInternal(pageBitmapResult, pageNum, pageW, pageH, patchX, patchY, patchW, patchH, exec, cookie);
        }
    }

    public PointF getPageSize(int pageNum)
    {
        if (isDestroyed())
        {
            return new PointF(1080, 1080);
        }

        Pair<Float, Float> pair = pageSizeCache.get(pageNum);
        if (pair != null)
        {
            return new PointF(pair.first, pair.second);
        }

        synchronized (this)
        {
            gotoPage(pageNum);
            return new PointF(pageWidth, pageHeight);
        }
    }

    public synchronized void initTextEditorHandle(int index)
    {
        if(isDestroyed())
        {
            return;
        }
        initTextEditorHandleInternal(index);
    }

    public synchronized int editorInputUcs(int pageNum, int[] ucsList)
    {
        return isDestroyed() ? -1 : editorInputUcsInternal(pageNum, ucsList);
    }

    public synchronized int editorCanRedo()
    {
        return isDestroyed() ? 0 : editorCanRedoInternal();
    }

    public synchronized int editorCanUndo()
    {
        return isDestroyed() ? 0 : editorCanUndoInternal();
    }

    public synchronized boolean editorRedo()
    {
        return !isDestroyed() && editorRedoInternal();
    }

    public synchronized boolean editorUndo()
    {
        return !isDestroyed() && editorUndoInternal();
    }

    public synchronized boolean hasDroppedUndo()
    {
        return !isDestroyed() && hasDroppedUndoInternal();
    }

    public synchronized RectF[] editorSelect(int pageNum, int offset, float x, float y, float x1, float y1)
    {
        return isDestroyed() ? null : editorSelectInternal(pageNum, offset, x, y, x1, y1);
    }

    public synchronized boolean editorIsEmptyBlock(int index, int offset)
    {
        return isDestroyed() ? false : editorIsEmptyBlockInternal(index, offset);
    }

    public synchronized int editorGetBlockLen(int index)
    {
        return isDestroyed() ? 0 : editorGetBlockLenInternal(index);
    }

    public synchronized RectF editorGetBlockBox(int index, int offset)
    {
        return isDestroyed() ? null : editorGetBlockBoxInternal(index, offset);
    }

    public synchronized int editorBlockFlags(int index, int offset)
    {
        return isDestroyed() ? 0 : editorBlockFlagsInternal(index, offset);
    }

    public synchronized int editorGetBlockAlignment(int index, int offset)
    {
        return isDestroyed() ? Alignment.ALIGN_NONE.getAlign() : editorGetBlockAlignmentInternal(index, offset);
    }

    public synchronized boolean editorIsBlockVertical(int index, int offset)
    {
        return isDestroyed() ? false : editorIsBlockVerticalInternal(index, offset);
    }

    public synchronized int editorBlockSetAlignment(int index, int offset, int newAlignment)
    {
        return isDestroyed() ? 0 : editorBlockSetAlignmentInternal(index, offset, newAlignment);
    }

    public static void abortPdfCookie(long cookieId)
    {
        abortCookie(cookieId);
    }

    public synchronized int editorDeleteSelectChars(int index)
    {
        return isDestroyed() ? - 1 : editorDeleteSelectCharsInternal(index);
    }

    public synchronized int editorAdjustBlockBounds(int index, int offset, float x, final float y, float z)
    {
        synchronized (this)
        {
            return isDestroyed() ? -1 : editorAdjustBlockBoundsInternal(index, offset, x, y, z);
        }
    }

    public synchronized int editorAdjustBlockBoundsAndSave(int index, int offset, float x, final float y, float z)
    {
        if(isDestroyed())
        {
            return -1;
        }

        int result = editorAdjustBlockBoundsInternal(index, offset, x, y, z);

        if(result == 0)
        {
            editorSaveContentInternal(index);
        }

        return result;
    }

    public synchronized int editorFocusLastChar(int index, int offset)
    {
        return isDestroyed() ? -1 : editorFocusLastCharInternal(index, offset);
    }

    public synchronized int editorDeleteChar(int direction)
    {
        synchronized ( this )
        {
            return isDestroyed() ? -1: editorDeleteCharInternal( direction );
        }
    }

    public synchronized int editorDeleteCharAndSave(int localActionPageNum)
    {
        if( isDestroyed() )
        {
            return -1;
        }

        int result = editorDeleteCharInternal(localActionPageNum);

        if(result >= 0)
        {
            editorSaveContentInternal(localActionPageNum);
        }

        return result;
    }

    public synchronized int editorDeleteNChars(int direction, int num)
    {
        synchronized (this)
        {
            return isDestroyed() ? -1: editorDeleteNCharsInternal(direction, num);
        }
    }

    public synchronized int editorDeleteSelectCharsAndSave(int index)
    {
        synchronized (this)
        {
            if( !isDestroyed() )
            {
                int result = editorDeleteSelectCharsInternal( index );
                if (result == 0)
                {
                    editorSaveContentInternal( index );
                }
                return result;
            }
            return -1;
        }
    }

    public synchronized int editorTranslateBlockAndSave(int index, int offset, float srcX, float srcY)
    {
        if( isDestroyed() )
        {
            return -1;
        }

        int result = editorTranslateBlockInternal(index, offset, srcX, srcY);

        if(result == 0)
        {
            editorSaveContentInternal(index);
        }

        return result;
    }

    public synchronized int editorDeleteBlockAndSave(int index, int localActionPageNum)
    {
        if( isDestroyed() )
        {
            return -1;
        }

        int result = editorDeleteBlockInternal(index, localActionPageNum);

        if(result == 0)
        {
            editorSaveContentInternal(index);
        }

        return result;
    }

    public synchronized int editorInsertCharAndSave(int index, int localActionPageNum)
    {
        if( isDestroyed() )
        {
            return -1;
        }

        int result = editorInsertCharInternal(index, localActionPageNum);

        if(result == 0)
        {
            editorSaveContentInternal(index);
        }

        return result;
    }

    public boolean isPDFEditChanged()
    {
        if( isDestroyed() )
        {
            return false;
        }

        int count = editorCanUndo();
        return count > 0 ? true : false;
    }

    public synchronized int editorMakeBlockAndSave(int localActionPageNum, float x, float y, int segMode)
    {
        if( isDestroyed() )
        {
            return -1;
        }

        int result = editorMakeBlockInternal(localActionPageNum, x, y, segMode);

        if(result == 0)
        {
            editorSaveContentInternal(localActionPageNum);
        }

        return result;
    }

    public synchronized int editorNewline(int index)
    {
        return isDestroyed() ? -1 : editorNewlineInternal(index);
    }

    public synchronized int editorNewlineAndSave(int index)
    {
        if( isDestroyed() )
        {
            return -1;
        }

        int result = editorNewlineInternal(index);

        if(result == 0)
        {
            editorSaveContentInternal(index);
        }

        return result;
    }

    public synchronized boolean editorPageEditable(int index)
    {
        return isDestroyed() ? false : editorPageEditableInternal(index);
   }

    public synchronized int editorSetFont(FontInfo fontInfo)
    {
        return isDestroyed() ? - 1: editorSetFontInternal(fontInfo);
    }

    public synchronized int editorSetAvailableFonts(String[] availableFonts)
    {
        return isDestroyed() ? 0 : editorSetAvailableFontsInternal(availableFonts);
    }

    public synchronized void editorSaveContent(int index)
    {
        if( isDestroyed() )
        {
            return;
        }
        editorSaveContentInternal(index);
    }

    public synchronized int editorDeleteBlock(int index, int offset)
    {
        return isDestroyed() ? -1 : editorDeleteBlockInternal(index, offset);
    }

    public synchronized int editorInsertChar(int index, int offset)
    {
        return isDestroyed() ? -1 : editorInsertCharInternal(index, offset);
    }

    public synchronized int editorTranslateBlock(int index, int offset, float x, float y)
    {
        return isDestroyed() ? -1: editorTranslateBlockInternal(index, offset, x, y);
    }

    public synchronized RectF[] editorSelectBlock(int index, int offset, boolean flag)
    {
        return isDestroyed() ? null : editorSelectBlockInternal(index, offset, flag);
    }

    public synchronized SelectInfo editorSelectBlockWithInfo(int index, int offset)
    {
        RectF[] area = editorSelectBlock(index, offset, false);
        if( area != null)
        {
            SelectInfo selectInfo = editorGetSelectInfo();
            selectInfo.area = area;
            return selectInfo;
        }
        return null;
    }

    public synchronized SelectInfo editorSelectWithInfo(int index, int offset, float x, float y, float x1, float y1)
    {
        RectF [] area = editorSelect(index, offset, x, y, x1, y1);
        if( area != null)
        {
            SelectInfo selectInfo = editorGetSelectInfo();
            selectInfo.area = area;
            return selectInfo;
        }
        return null;
    }

    public synchronized RectF editorSelectWord()
    {
        return isDestroyed() ? null : editorSelectWordInternal();
    }

    public synchronized SelectInfo editorSelectWordWithInfo()
    {
        RectF area = editorSelectWord();
        if( area != null)
        {
            SelectInfo selectInfo = editorGetSelectInfo();
            selectInfo.area = new RectF[]{area};
            return selectInfo;
        }

        return null;
    }


    public void replyToAlert(Alert alert)
    {
        if (isDestroyed())
        {
            return;
        }
        replyToAlertInternal(new PDFAlertInternal(alert));
    }

    public void startAlerts()
    {
        if (isDestroyed())
        {
            return;
        }
        startAlertsInternal();
    }

    public void stopAlerts()
    {
        stopAlertsInternal();
    }

    public Alert waitForAlert()
    {
        if (isDestroyed()) {
            return null;
        }
        PDFAlertInternal _alert = waitForAlertInternal();
        return _alert != null ? _alert.toAlert() : null;
    }

    public synchronized void resetName(String newName)
    {
        resetNameInternal(newName);
    }


    public synchronized boolean signFocusedSignature(String keyFile, String password)
    {
        return signFocusedSignatureInternal(keyFile, password);
    }

    public synchronized String checkFocusedSignature()
    {
        return checkFocusedSignatureInternal();
    }

    public synchronized boolean setFocusedWidgetText(int pageNum, String text)
    {
        gotoPage(pageNum);
        return setFocusedWidgetTextInternal(text) != 0;
    }

    public synchronized void setFocusedWidgetChoiceSelected(String [] text)
    {
        setFocusedWidgetChoiceSelectedInternal(text);
    }

    public synchronized RectF[] getWidgetAreas(int page)
    {
        return getWidgetAreasInternal(page);
    }

    public synchronized FontInfo editorGetFontInfo()
    {
        return isDestroyed() ? null : editorGetFontInfoInternal();
    }

    public synchronized SelectInfo editorGetSelectInfo()
    {
        return isDestroyed() ? null : editorGetSelectInfoInternal();
    }

    public synchronized DotInfo editorGetDotInfo()
    {
        return isDestroyed() ? null : editorGetDotInfoInternal();
    }

    public synchronized RectF[] editorGetSelectArea()
    {
        return isDestroyed() ? null : editorGetSelectAreaInternal();
    }

    public synchronized String editorSelectToString()
    {
        if(isDestroyed())
        {
            return null;
        }
        return editorSelectToStringInternal();
    }

    public void updateLocale(Context context)
    {
        ArrayList<Locale> locales = new ArrayList<>();

        Configuration configuration = context.getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = configuration.getLocales();
            for (int i = 0; i < localeList.size(); ++i)
            {
                locales.add(localeList.get(i));
            }
        }
        else
        {
            locales.add(configuration.locale);
        }

        ArrayList<String> langs = new ArrayList<>();
        for(Locale locale: locales)
        {
            String lang = locale.getLanguage();
            switch(lang)
            {
                case "ja":
                case "ko":
                    langs.add(lang);
                    break;

                case "zh":
                    if ("Hans".equals(locale.getScript()))
                    {
                        langs.add("zh_Hans");
                    }
                    else
                    {
                        if ("CN".equals(locale.getCountry()))
                        {
                            langs.add("zh_Hans");
                        }
                        else
                            langs.add("zh_Hant");
                    }
                    break;
            }
        }

        setLangArray(langs.toArray(new String[langs.size()]));
    }

    public synchronized void editorSelectSetFontStyleExactAndSave(int localActionPageNum, final SelectInfo selectInfo)
    {
        if( isDestroyed())
        {
            return;
        }

        editorSelectSetFontStyleExactInternal(localActionPageNum, selectInfo.name, selectInfo.path, selectInfo.index, selectInfo.color, selectInfo.targetSize,
                selectInfo.boldState, selectInfo.italicState, selectInfo.underlineState, selectInfo.strikeoutState);

        editorSaveContentInternal(localActionPageNum);
    }

    public synchronized void editorSelectSetFontStyleAndSave(int localActionPageNum, final SelectInfo selectInfo)
    {
        if( isDestroyed())
        {
            return;
        }

        editorSelectSetFontStyleInternal(localActionPageNum, selectInfo.name, selectInfo.path, selectInfo.index, selectInfo.color, selectInfo.targetSize,
                selectInfo.boldState, selectInfo.italicState, selectInfo.underlineState, selectInfo.strikeoutState);
        editorSaveContentInternal(localActionPageNum);
    }

    public synchronized void editorSelectSetFontStyleAndDirectSave(int localActionPageNum, final SelectInfo selectInfo)
    {
        if( isDestroyed() )
        {
            return;
        }

        editorSelectSetFontStyleInternal(localActionPageNum, selectInfo.name, selectInfo.path, selectInfo.index, selectInfo.color, selectInfo.targetSize,
                selectInfo.boldState, selectInfo.italicState, selectInfo.underlineState, selectInfo.strikeoutState);
        editorDirectSaveContentInternal(localActionPageNum);
    }

    public synchronized boolean save(PDFListener dialogAction)
    {
        return saveInternal(dialogAction);
    }

    public synchronized boolean saveToFd(FileDescriptor fd, boolean isPartial, PDFListener listener)
    {
        return isDestroyed() ? false : saveToFdInternal(fd, isPartial, listener);
    }

    public synchronized boolean saveTo(String path, PDFListener listener)
    {
        return isDestroyed() ? false : saveToInternal(path, listener);
    }

    public void setDocSaveOptions(boolean compress)
    {
        if (isDestroyed())
        {
            return;
        }

        StringBuilder builder = new StringBuilder();
        if (compress)
        {
            builder.append("compress=yes,compress-fonts=yes,compress-images=yes");
        }
        setSaveOptions(builder.toString());
    }

    public synchronized RectF[] searchPage(int pageIndex, String text)
    {
        gotoPage(pageIndex);
        return searchPage(text );
    }

    public synchronized boolean needsPassword()
    {
        return needsPasswordInternal();
    }

    public synchronized  boolean authenticatePassword(String password)
    {
        if (!authenticatePasswordInternal(password))
        {
            return authenticatePasswordInternal(getAcceptedPassword(password));
        }
        return true;
    }

    /**
     * 有的pdf的密码是用常规字符编码的, 有的是用ISO8859 Latin字符编码的
     * 对于后者的情形,如果用户输入是中文字,
     * android会用UTF-8编码字符,必须转成ISO8859 Latin才能被正确校验.
     */
    private static String getAcceptedPassword(String password)
    {
        Charset charset = StandardCharsets.ISO_8859_1;
        byte[] ba = password.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.wrap(ba);
        try
        {
            String ret = charset.decode(buffer).toString();
            if (!password.equals(ret))
            {
                Log.d("SIMMS_TAG", "pass were trans");
            }
            return ret;
        }
        catch (Exception e)
        {
            return password;
        }
    }

    public int countPages()
    {
        if (numPages < 0)
        {
            numPages = countPagesSynchronized();
        }

        return numPages;
    }

    public synchronized  TextChar[][][][] getText(int pageIndex)
    {
        if(isDestroyed())
        {
            return null;
        }
        gotoPage(pageIndex);
        return text();
    }

    public static native boolean isPDFFontSubset(String fontName);

    public static String getBetterFontName(String fontName)
    {
        if (!TextUtils.isEmpty(fontName))
        {
            return isPDFFontSubset(fontName) ? fontName.substring(7) : fontName;
        }
        else
        {
            return "";
        }
    }

    public static float getLogoMargin(Context context)
    {
        return context.getResources().getDimension(R.dimen.margin_logo);
    }

    public String getFormatPassword(String password)
    {
        return authenticatePasswordInternal(password) ? password : getAcceptedPassword(password);
    }

    public static float getLogoHeight(Context context)
    {
        return context.getResources().getDimension(R.dimen.logo_h);
    }

    public synchronized RectF locateCharFromPoint(int pageNum, PointF point)
    {
        return isDestroyed() ? null : locateCharFromPointInternal(pageNum, point, -1);
    }

    public synchronized RectF locateCharFromPoint(int pageNum, PointF point, int clickTypeType)
    {
        return isDestroyed() ? null : locateCharFromPointInternal(pageNum, point, clickTypeType);
    }

    public synchronized LinkInfo[] getPageLinks(int pageNum)
    {
        return isDestroyed() ?  null: getPageLinksInternal(pageNum);
    }

    public synchronized int getPageRotate(int pageNum)
    {
        return isDestroyed() ? 0 : getPageRotateInternal(pageNum);
    }

    public synchronized boolean hasOutline()
    {
        return hasOutlineInternal();
    }

    public synchronized OutlineItem[] getOutline()
    {
        return getOutlineInternal();
    }

    public synchronized byte [] html(int pageIndex)
    {
        gotoPage(pageIndex);
        return textAsHtml();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        //noinspection ConstantConditions
        throw (T) e;
    }

    private TextChar[][] filterPageText(TextChar[][] textLines)
    {
        ArrayList<TextChar[]> result = new ArrayList<>();
        if (textLines != null)
        {
            for (TextChar[] line : textLines)
            {
                // 与已保留的某行字符完全相同的行视为重复行
                boolean duplicated = false;
                for (TextChar[] existing : result)
                {
                    if (Arrays.equals(existing, line))
                    {
                        duplicated = true;
                        for (int k = 0; k < existing.length; k++)
                        {
                            if (existing[k].c != line[k].c)
                            {
                                duplicated = false;
                                break;
                            }
                        }
                    }
                }

                // 同一行内位置重叠的相同字符标记为无效
                if (line != null)
                {
                    for (int i = 0; i < line.length; i++)
                    {
                        TextChar tc = line[i];
                        if (!tc.isInvalid)
                        {
                            for (int j = i + 1; j < line.length; j++)
                            {
                                TextChar other = line[j];
                                float charWidth = Math.abs(other.left - other.right);
                                if (String.valueOf(tc.c).equals(String.valueOf(other.c))
                                        && Math.abs(tc.left - other.left) < charWidth
                                        && Float.compare(tc.top, other.top) == 0
                                        && Math.abs(tc.right - other.right) < charWidth
                                        && Float.compare(tc.bottom, other.bottom) == 0)
                                {
                                    other.isInvalid = true;
                                }
                            }
                        }
                    }
                }

                if (!duplicated)
                {
                    result.add(line);
                }
            }
        }
        return result.toArray(new TextChar[result.size()][]);
    }

    public synchronized TextChar[][] textLines(int index)
    {
        if (isDestroyed() || !pageIndexLegal(index))
        {
            return new TextChar[0][];
        }

        gotoPage(index);

        TextChar [][][][] allText = text();
        ArrayList<TextChar[]> textList = new ArrayList<>();

        for(TextChar [][][] block : allText)
        {
            if (block != null)
            {
                for(TextChar [][]line : block)
                {
                    ArrayList<TextChar> lineList = new ArrayList<>();
                    for(TextChar []word : line)
                    {
                        lineList.addAll(Arrays.asList(word));
                    }

                    if(lineList.size() > 0)
                    {
                        textList.add(lineList.toArray(new TextChar[lineList.size()]));
                    }
                }
            }
        }

        return this.filterPageText(textList.toArray(new TextChar[textList.size()][]));
    }

    public TextGroup textGroup(int index)
    {
        if (isDestroyed())
        {
            return null;
        }

        TextGroup result = new TextGroup();

        TextChar[][][][] text = getText(index);

        //==================TextGroup的第一步:初始化======================
        result.headChar = new TextChar(-1, -1, -1, -1, '\u0000');
        result.tailChar = new TextChar(-1, -1, -1, -1, '\u0000');
        result.lines = new ArrayList<>();
        result.blocks = new ArrayList<>();
        result.currentLine = null;

        ArrayList<TextGroup.TextBlock> blocks = result.blocks;
        ArrayList<TextGroup.TextBlock> tempBlocks = new ArrayList<>();

        for (TextChar [][][] lines : text)
        {
            if (lines != null)
            {
                for (TextChar[][] line : lines)
                {
                    for (TextChar[] words : line)
                    {
                        if (!result.lines.isEmpty())
                        {
                            if (null == result.currentLine)
                            {
                                //==================TextGroup的第七步:把每个letter尝试添加到已有的line======================
                                if (!result.lines.get(result.lines.size() - 1).tryAppend(words))
                                {
                                    result.currentLine = new TextGroup.TextLine();
                                    result.currentLine.tryAppend(words);
                                }
                            }
                            else
                            {
                                if (!result.currentLine.tryAppend(words))
                                {
                                    result.flushCurrentLine();
                                    result.currentLine = new TextGroup.TextLine();
                                    result.currentLine.tryAppend(words);
                                }
                            }
                        }
                        else
                        {
                            //==================TextGroup的第二步:把第一个letter加到第一个line======================
                            TextGroup.TextLine l = new TextGroup.TextLine();
                            l.tryAppend(words);
                            l.initialBounds = l.bounds;
                            result.lines.add(l);
                        }
                    }
                }
            }
        }

        if (result.currentLine != null)
        {
            result.flushCurrentLine();
        }

        //==================TextGroup的第三步:把每个line尝试添加到已有的block里======================
        for (int i = 0; i < result.lines.size(); i ++)
        {
            // 为每个LINE找一个适合的BLOCK容它
            if (blocks.isEmpty())
            {
                TextGroup.TextBlock tb = new TextGroup.TextBlock();
                tb.lines.add(result.lines.get(i));
                tb.updateBounds();
                blocks.add(tb);
            }
            else
            {
                int flag = 0;

                int bi = blocks.size() - 1;
                int li = blocks.get(bi).lines.size() - 1;

                RectF mostRightTopRect1 = blocks.get(bi).lines.get(li).bounds;
                float height1 = blocks.get(bi).lines.get(li).stringBounds.height();
                RectF mostRightTopRect2 = result.lines.get(i).bounds;
                float height2 = result.lines.get(i).stringBounds.height();

                float shortSide = Math.min(mostRightTopRect1.width(), mostRightTopRect2.width());
                float longSide = Math.max(mostRightTopRect1.width(), mostRightTopRect2.width());

                float shortHeight = Math.min(mostRightTopRect1.height(), mostRightTopRect2.height());
                float longHeight = Math.max(mostRightTopRect1.height(), mostRightTopRect2.height());

                float distanceX = Math.abs(mostRightTopRect1.centerX() - mostRightTopRect2.centerX());

                boolean isInsideY = !(mostRightTopRect1.top > mostRightTopRect2.bottom || mostRightTopRect2.top > mostRightTopRect1.bottom);

                if (shortSide / longSide > 0.9 && isInsideY)
                {
                    //判断左对齐或右对齐
                    if (mostRightTopRect1.right < mostRightTopRect2.left ||
                            mostRightTopRect2.right < mostRightTopRect1.left ||
                            (mostRightTopRect1.right > mostRightTopRect2.left && mostRightTopRect1.left < mostRightTopRect2.left) ||
                            (mostRightTopRect1.right > mostRightTopRect2.right && mostRightTopRect2.right > mostRightTopRect1.left))
                    {
                        if (distanceX < shortSide * 1.5)
                        {
                            flag = 1;
                        }
                    }
                }

                //判断为左右对齐且上下对齐，让相同高度的块在一起。
                if (shortSide / longSide > 0.9 && shortHeight / longHeight > 0.9 && isInsideY
                        && (mostRightTopRect1.right < mostRightTopRect2.left || mostRightTopRect1.left > mostRightTopRect2.right))
                {
                    if (distanceX < shortSide * 1.5)
                    {
                        flag = 1;
                    }
                }

                //上对齐或下对齐且不相交时，字体相同则合并块.
                boolean isIntersected = RectF.intersects(mostRightTopRect1, mostRightTopRect2);

                if ((Math.abs(mostRightTopRect1.top - mostRightTopRect2.top) < 10 || Math.abs(mostRightTopRect1.bottom - mostRightTopRect2.bottom) < 10) && !isIntersected)
                {
                    //判断左对齐或右对齐
                    if (mostRightTopRect1.right < mostRightTopRect2.left ||
                            mostRightTopRect2.right < mostRightTopRect1.left ||
                            (mostRightTopRect1.right > mostRightTopRect2.left && mostRightTopRect1.left < mostRightTopRect2.left) ||
                            (mostRightTopRect1.right > mostRightTopRect2.right && mostRightTopRect2.right > mostRightTopRect1.left))
                    {
                        TextGroup.TextBlock t = blocks.get(bi);
                        if (t.lines.get(li).font == result.lines.get(i).font)
                        {
                            if (distanceX < longSide * 1.5 && Math.abs(height2 - height1) < 1)
                            {
                                flag = 1;
                            }
                        }
                    }
                }

                // 判断上下两块是否合并
                // 如果两个块重叠宽度超过最小块80%，再按照间隔对齐规律合并
                if (mostRightTopRect1.top < mostRightTopRect2.bottom || mostRightTopRect1.bottom > mostRightTopRect2.top)
                {
                    //两块水平位置是否重合大于短边80%
                    float flpOver = Math.min(mostRightTopRect1.right, mostRightTopRect2.right)
                            - Math.max(mostRightTopRect1.left, mostRightTopRect2.left);

                    RectF mostRightTopRect3 = blocks.get(bi).lines.get(li).startBounds;

                    float shortStringW = Math.min(blocks.get(bi).lines.get(li).stringBounds.width(), result.lines.get(i).stringBounds.width());
                    float shortWordW = Math.min(blocks.get(bi).lines.get(li).wordBounds.width(), result.lines.get(i).wordBounds.width());
                    float longWordW = Math.max(blocks.get(bi).lines.get(li).wordBounds.width(), result.lines.get(i).wordBounds.width());

                    if (Math.abs(mostRightTopRect3.left - mostRightTopRect2.left) < shortStringW * 2 + 5
                            && shortWordW / longWordW > 0.35
                            && distanceX < longSide / 3)
                    {
                        if (result.lines.get(i).bounds.height() > result.lines.get(i).wordBounds.height() + 1)
                        {
                            if (shortSide / longSide > 0.9)
                            {
                                flag = 1;
                            }
                        }
                        else
                        {
                            if (flpOver / shortSide > 0.8)
                            {
                                flag = 1;
                            }
                        }
                    }
                    RectF tempRange = new RectF();
                    if (mostRightTopRect1.top < mostRightTopRect2.top)
                    {
                        tempRange.top = mostRightTopRect1.bottom;
                        tempRange.bottom = mostRightTopRect2.top;
                    }
                    else
                    {
                        tempRange.top = mostRightTopRect2.bottom;
                        tempRange.bottom = mostRightTopRect1.top;
                    }
                    tempRange.left = Math.min(mostRightTopRect1.left, mostRightTopRect2.left);

                    tempRange.right = Math.max(mostRightTopRect1.right, mostRightTopRect2.right);

                    for (int k = 0; k < result.lines.size(); k++)
                    {
                        if (RectF.intersects(tempRange, result.lines.get(k).bounds))
                        {
                            flag = 0;
                            break;
                        }
                    }
                }

                int mergeMode = flag == 1 ? 1 : -1;
                boolean checkOverlap = false;
                boolean merge = false;

                if (mergeMode == 2)
                {
                    checkOverlap = true;
                    merge = true;
                }
                else if (mergeMode == 1)
                {
                    merge = true;
                }

                int last = blocks.size() - 1;
                if (checkOverlap)
                {
                    RectF blockRect = blocks.get(last).bounds;
                    RectF lineRect = result.lines.get(i).bounds;
                    RectF range = new RectF();
                    range.left = Math.min(blockRect.left, lineRect.left) + 10;
                    range.top = Math.min(blockRect.top, lineRect.top) + 10;
                    range.right = Math.max(blockRect.right, lineRect.right) - 10;
                    range.bottom = Math.max(blockRect.bottom, lineRect.bottom) - 10;
                    for (int k = i + 1; k < result.lines.size(); k++)
                    {
                        RectF next = new RectF(result.lines.get(k).bounds);
                        next.left += 10;
                        next.top += 10;
                        next.right -= 10;
                        next.bottom -= 10;
                        if (RectF.intersects(range, next))
                        {
                            merge = blockRect.left < lineRect.left && blockRect.right > lineRect.right;
                        }
                    }
                }

                if (merge)
                {
                    // 合进最后一个block
                    blocks.get(last).lines.add(result.lines.get(i));
                    blocks.get(last).updateBounds();
                    result.refreshBlock(last);
                    result.lines.get(i).getClass();
                }
                else
                {
                    TextGroup.TextBlock tb = new TextGroup.TextBlock();
                    tb.lines.add(result.lines.get(i));
                    tb.updateBounds();
                    blocks.add(tb);
                }
            }
        }

        //==================TextGroup的第三步:把已有的line尝试合并到临近block中======================

        Collections.sort(blocks, new BlockTopComparator());
        //block合并, tempBlocks存储被合并掉的block
        for (int i = 0; i < blocks.size(); i ++)
        {
            if (!blocks.get(i).merged)
            {
                // 对于每一个block，查找和它物理位置相邻的其它block，然后据机合并
                for (int m = blocks.size() - 1; m >= 0 && !blocks.get(i).merged; m --)
                {
                    if (i != m && !blocks.get(m).merged)
                    {
                        if (blocks.get(i).lines.size() <= 1)
                        {
                            RectF reci = new RectF(blocks.get(i).bounds);
                            RectF recj = new RectF(blocks.get(m).bounds);

                            if (RectF.intersects(reci, recj))
                            {
                                boolean isCrossBlock = false;

                                // 一个矩形完全包含另一个矩形
                                if ((reci.left < recj.left && reci.top < recj.top && reci.right > recj.right && reci.bottom > recj.bottom)
                                        || (recj.left < reci.left && recj.top < reci.top && recj.right > reci.right && recj.bottom > reci.bottom))
                                {
                                    isCrossBlock = true;
                                }

                                float reciArea = reci.width() * reci.height();
                                float recjArea = recj.width() * recj.height();

                                float smallArea = Math.min(reciArea, recjArea);
                                float largeArea = Math.max(reciArea, recjArea);

                                if ((smallArea / largeArea < 0.1))
                                {
                                    isCrossBlock = true;
                                }

                                for (int j = 0; j < blocks.get(m).lines.size(); j ++)
                                {
                                    RectF recLine = new RectF(blocks.get(m).lines.get(j).bounds);

                                    float reciW = reci.width();

                                    float range = Math.min(reci.right, recLine.right) - Math.max(reci.left, recLine.left);
                                    if ((range > 0) && (Math.abs(range - reciW) < 30))
                                    {
                                        if (blocks.get(i).lines.get(0).font == blocks.get(m).lines.get(j).font || isCrossBlock)
                                        {
                                            if (!isCrossBlock || reci.centerX() > blocks.get(m).lines.get(j).bounds.left && reci.centerX() < blocks.get(m).lines.get(j).bounds.right)
                                            {
                                                float distance = 0.0f;
                                                if (blocks.get(i).bounds.top > recLine.bottom)
                                                {
                                                    distance = blocks.get(i).bounds.top - recLine.bottom;
                                                    if (distance > 5 * blocks.get(i).lines.get(0).wordBounds.height())
                                                    {
                                                        continue;
                                                    }
                                                }
                                                else if (blocks.get(i).bounds.bottom < recLine.top)
                                                {
                                                    distance = recLine.top - blocks.get(i).bounds.bottom;
                                                    if (distance > 5 * blocks.get(i).lines.get(0).wordBounds.height())
                                                    {
                                                        continue;
                                                    }
                                                }

                                                for (int n = 0; n < blocks.get(i).lines.size(); n ++)
                                                {
                                                    for (int k = 0; k < blocks.get(i).lines.get(n).chars.size(); k ++)
                                                    {
                                                        blocks.get(m).lines.get(j).chars.add(blocks.get(i).lines.get(n).chars.get(k));
                                                    }

                                                    TextGroup.TextLine curLine = blocks.get(m).lines.get(j);
                                                    TextGroup.TextLine nowLine = blocks.get(i).lines.get(n);

                                                    curLine.bounds.left = Math.min(curLine.bounds.left, nowLine.bounds.left);
                                                    curLine.bounds.top = Math.min(curLine.bounds.top, nowLine.bounds.top);
                                                    curLine.bounds.right = Math.max(curLine.bounds.right, nowLine.bounds.right);
                                                    curLine.bounds.bottom = Math.max(curLine.bounds.bottom, nowLine.bounds.bottom);

                                                    blocks.get(m).updateBounds();
                                                }
                                                blocks.get(i).merged = true;
                                                tempBlocks.add(blocks.get(i));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!tempBlocks.isEmpty())
        {
            blocks.removeAll(tempBlocks);
        }

        for (int i = 0; i < blocks.size(); i++)
        {
            blocks.get(i).getClass();
        }

        Collections.sort(blocks, new BlockLeftComparator());
        Collections.sort(blocks, new BlockSizeComparator());

        for (int i = 0; i < blocks.size(); i++)
        {
            blocks.get(i).lineCount = blocks.get(i).lines.size();
        }

        tempBlocks.clear();

        for (int m = 0; m < blocks.size(); m++)
        {
            if(blocks.get(m).merged)
            {
                continue;
            }

            // 对于每一个block，查找和它物理位置相邻的另一个进行合并
            for (int i = 0; i < blocks.size(); i++)
            {
                if(blocks.get(m).merged || blocks.get(i).merged )
                {
                    continue;
                }

                if (m < i)
                {
                    TextGroup.TextBlock mblock = blocks.get(m);
                    RectF mrec = blocks.get(m).bounds;
                    if (mrec.top > mrec.bottom)
                    {
                        float tmp = mrec.top;
                        mrec.top = mrec.bottom;
                        mrec.bottom = tmp;
                    }
                    if (mrec.left > mrec.right)
                    {
                        float tmp = mrec.left;
                        mrec.left = mrec.right;
                        mrec.right = tmp;
                    }

                    TextGroup.TextBlock iblock = blocks.get(i);
                    RectF irec = blocks.get(i).bounds;
                    if (irec.top > irec.bottom)
                    {
                        float tmp = irec.top;
                        irec.top = irec.bottom;
                        irec.bottom = tmp;
                    }
                    if (irec.left > irec.right)
                    {
                        float tmp = irec.left;
                        irec.left = irec.right;
                        irec.right = tmp;
                    }

                    // 合并行数一样的Block
                    if (mblock.lineCount == iblock.lineCount && iblock.lineCount <= 1)
                    {
                        // 长宽相差不大，收尾相交
                        if ((mrec.left < irec.left && mrec.right > irec.right)
                                || (irec.left < mrec.left && irec.right > mrec.right)
                                || (Math.abs(mrec.left - irec.left) < 20)
                                || (Math.abs(mrec.right - irec.right) < 20))
                        {
                            RectF combine_rec = new RectF();
                            combine_rec.left = Math.min(mrec.left, irec.left);
                            combine_rec.top = Math.min(mrec.top, irec.top);
                            combine_rec.right = Math.max(mrec.right, irec.right);
                            combine_rec.bottom = Math.max(mrec.bottom, irec.bottom);

                            boolean candidate = true;
                            RectF crossrec = new RectF();
                            crossrec.left = combine_rec.left;
                            crossrec.right = combine_rec.right;
                            if (mrec.top < irec.top)
                            {
                                crossrec.top = mrec.bottom + 1;
                                crossrec.bottom = irec.top - 1;
                            }
                            else
                            {
                                crossrec.top = irec.bottom + 1;
                                crossrec.bottom = mrec.top - 1;
                            }

                            RectF rec_all = new RectF();
                            rec_all.left = Math.min(blocks.get(m).bounds.left, blocks.get(i).bounds.left);
                            rec_all.top = Math.min(blocks.get(m).bounds.top, blocks.get(i).bounds.top);
                            rec_all.right = Math.max(blocks.get(m).bounds.right, blocks.get(i).bounds.right);
                            rec_all.bottom = Math.max(blocks.get(m).bounds.bottom, blocks.get(i).bounds.bottom);

                            // 检查是否有交叉的新块
                            for (int j = 0; j < blocks.size(); j++)
                            {
                                if(!blocks.get(j).merged && j != m && j != i)
                                {
                                    RectF recj = new RectF(blocks.get(j).bounds);

                                    if (RectF.intersects(crossrec, recj) || RectF.intersects(rec_all, recj))
                                    {
                                        candidate = false;
                                        break;
                                    }
                                }
                            }

                            // 两个块的首行字体需相同
                            if (candidate && blocks.get(m).lines.get(0).font == blocks.get(i).lines.get(0).font)
                            {
                                // 每一行进行单独合并，并注意合并的范围调整
                                for (int j = 0; j < blocks.get(i).lines.size(); j++)
                                {
                                    blocks.get(m).lines.add(blocks.get(i).lines.get(j));
                                }

                                // adjust mrec
                                blocks.get(m).bounds.left = Math.min(blocks.get(m).bounds.left,blocks.get(i).bounds.left);
                                blocks.get(m).bounds.top = Math.min(blocks.get(m).bounds.top,blocks.get(i).bounds.top);
                                blocks.get(m).bounds.right = Math.max(blocks.get(m).bounds.right,blocks.get(i).bounds.right);
                                blocks.get(m).bounds.bottom = Math.max(blocks.get(m).bounds.bottom,blocks.get(i).bounds.bottom);
                                blocks.get(i).merged = true;
                                tempBlocks.add(blocks.get(i));
                            }
                        }
                    }
                }
            }
        }

        if (!tempBlocks.isEmpty())
        {
            blocks.removeAll(tempBlocks);
        }

        tempBlocks.clear();

        //==================TextGroup的第四步:最后刷新一下block======================
        result.refreshBlock(-1);

        result.alignLines();

        result.addBounds();// 加边界
        return result;
    }

    public void pauseAddTextExecutor()
    {
        textEditorExecutor.paused = true;
    }

    public void resumeTextExecutor()
    {
        textEditorExecutor.paused = false;
    }

    public void startTextExecutor()
    {
        if(isDestroyed())
        {
            return;
        }
        textEditorExecutor.start();
    }

    public void stopTextExecutor()
    {
        TextEditorExecutor executor = this.textEditorExecutor;
        if (executor.running)
        {
            executor.running = false;
            TextEditorExecutor.workerStarted = false;
            TextEditorExecutor.taskQueue.clear();
            executor.handler.removeCallbacksAndMessages(null);
            Object lock = TextEditorExecutor.lock;
            synchronized (lock)
            {
                lock.notifyAll();
            }
        }
    }

    public void notifyTask(TextEditorTask task)
    {
        if(isDestroyed())
        {
            return;
        }

        TextEditorExecutor executor = this.textEditorExecutor;
        if (!executor.paused)
        {
            if (!TextEditorExecutor.workerStarted)
            {
                executor.start();
            }
            TextEditorExecutor.taskQueue.offer(task);
            Object lock = TextEditorExecutor.lock;
            synchronized (lock)
            {
                lock.notifyAll();
            }
        }
    }

    public static native boolean isReflowEnabled();

    public static native int savePixelsToFile(Bitmap pageBitmapResult, String coreFile);

    public static native int loadPixelsFromFile(Bitmap pageBitmapResult, String coreFile);

    public static boolean pageWriteTextOf( ZjPDFCore core, long p, String txt, float x, float y, float sz, int color, String sans, boolean bel, boolean ita, float [] matrix)
    {
        return core.pageWriteText(p, txt, x, y, sz, color, sans, bel, ita, matrix);
    }

    private native boolean pageWriteText(long p, String txt, float x, float y, float sz, int color, String sans, boolean bel, boolean ita, float [] matrix);

    private static native float [] holderPathToPdfPath(float [] path);

    public static native boolean isCompressEnabled();

    @Keep
    public static class FontInfo
    {
        public String name;
        public String path;
        public int index;
        public float size;
        public boolean serif;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean strikeout;
        public int color;
        public int colorWithAlpha;

        public FontInfo(float size, int color)
        {
            this.size = size;
            this.color = color;
        }

        @Override
        public String toString()
        {
            return "FontInfo{" +
                    "name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", index=" + index +
                    ", size=" + size +
                    ", serif=" + serif +
                    ", bold=" + bold +
                    ", italic=" + italic +
                    ", color=" + color +
                    ", colorWithAlpha=" + colorWithAlpha +
                    '}';
        }

        public FontInfo(String name, float size, boolean serif, boolean bold, boolean italic, int color, boolean underline, boolean strikeout)
        {
            this.name = name;
            this.size = size;
            this.serif = serif;
            this.bold = bold;
            this.italic = italic;
            this.color = color;
            this.colorWithAlpha = this.color != -1 ? ZjPDFCore.toArgb(this.color) : 0;
            this.underline = underline;
            this.strikeout = strikeout;
        }
    }

    @Keep
    public static class DotInfo
    {
        public static final int DIR_BACK = -1;
        public static final int DIR_FORWARD = 1;
        public static final int DIR_CURR = 0;

        public RectF box;
        public int direction;

        public DotInfo(float left, float top, float right, float bottom, int direction)
        {
            this.box = new RectF();
            this.box.left = left;
            this.box.top = top;
            this.box.right = right;
            this.box.bottom = bottom;

            this.direction = direction;
        }
    }

    @Keep
    public static class SelectInfo
    {
        public String name;
        public String path;
        public int index;
        public float maxSize;
        public float minSize;
        public float targetSize;
        public boolean bold;
        public int boldState = -1;
        public boolean italic;
        public int italicState = -1;
        public boolean underline;
        public int underlineState = -1;
        public boolean strikeout;
        public int strikeoutState = -1;
        public int color;
        public int colorWithAlpha;
        public RectF[] area;
        public boolean tempSaveFontChanged = false;
        public int tempSaveColor;

        public SelectInfo(String name, float maxSize, float minSize, boolean bold, boolean italic, int color, boolean underline, boolean strikeout)
        {
            this.name = name;
            this.maxSize = maxSize;
            this.minSize = minSize;
            this.bold = bold;
            this.italic = italic;
            this.color = color;
            this.colorWithAlpha = this.color != -1 ? ZjPDFCore.toArgb(this.color) : 0;
            this.underline = underline;
            this.strikeout = strikeout;
        }

        @Override
        public String toString()
        {
            return "SelectInfo{" +
                    "name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", index=" + index +
                    ", maxSize=" + maxSize +
                    ", minSize=" + minSize +
                    ", targetSize=" + targetSize +
                    ", bold=" + bold +
                    ", boldState=" + boldState +
                    ", italic=" + italic +
                    ", italicState=" + italicState +
                    ", underline=" + underline +
                    ", underlineState=" + underlineState +
                    ", color=" + color +
                    ", colorWithAlpha=" + colorWithAlpha +
                    ", area=" + Arrays.toString(area) +
                    '}';
        }
    }

    public static int compressPdf(String path, String savePath, String ownerPassword, int rate, final PDFListener dialogAction)
    {
        return compressPdf(path, savePath, ownerPassword, rate, dialogAction, null);
    }

    public static int compressPdf(String path, String savePath, String ownerPassword,
                                  int rate, final PDFListener dialogAction,
                                  final BaseCookie cookie)
    {
        String options = "encrypt=no,garbage=2,compress=" + (rate > 0 ? "yes" : "no") + ",compress-fonts=" + (rate > 0 ? "yes" : "no") + ",compress-images=" + (rate > 0 ? "yes" : "no") + ",compress-rate=" + rate
                + ",owner-password=" + ownerPassword + ",user-password=" + ownerPassword;
        return createPdfInternal(path, savePath, options, dialogAction, cookie);
    }


    public static int createPdf(String newFile, String optPassword, String oldPassword, boolean keepEncrypt, PDFListener dialogAction)
    {
        String options = "encrypt=" + (keepEncrypt ? "yes" : "no") + ",owner-password=" + oldPassword + ",user-password=" + oldPassword;
        return createPdfInternal(newFile, optPassword, options, dialogAction, null);
    }

    public static int resetPdfPassword(String newFile, String optPassword, String oldPassword, String confirmPassword, PDFListener dialogAction)
    {
        String options = "encrypt=yes,owner-password=" + oldPassword + ",user-password=" + oldPassword + ",new-owner-password=" + confirmPassword + ",new-user-password=" + confirmPassword;
        return createPdfInternal(newFile, optPassword, options, dialogAction, null);
    }

    public static int mergePdf(String dstFile, String[] files, PDFListener dialogAction)
    {
        return mergePdf(dstFile, files, null, null, dialogAction);
    }

    public static int mergePdf(String dstFile, String[] files, String[] pageList, PDFListener dialogAction)
    {
        return mergePdf(dstFile, files, pageList, null, dialogAction);
    }

    public static int mergePdf(String dstFile, String[] files, String[] pageList, String[] passwordList, PDFListener dialogAction)
    {
        if (pageList != null && pageList.length != files.length)
        {
            pageList = null;
        }
        if (passwordList != null && passwordList.length != files.length)
        {
            passwordList = null;
        }
        if (passwordList != null)
        {
            for (int i = 0; i < passwordList.length; ++i)
            {
                String s = passwordList[i];
                String f = files[i];
                if (authenticateFilePasswordInternal(f, s) == 0)
                {
                    String accepted = getAcceptedPassword(s);
                    if (authenticateFilePasswordInternal(f, accepted) > 0)
                    {
                        passwordList[i] = accepted;
                    }
                }
            }
        }

        File outputFile = new File(dstFile);
        dstFile = outputFile.getAbsolutePath();

        return mergePdfInternal(dstFile, files, pageList, passwordList, dialogAction);
    }

    public static int drawPdf(String saveFile, String filePath, List<Integer> pageList, String password, PDFListener dialogAction, final BaseCookie progressCookie)
    {
        ArrayList<String> argv = new ArrayList<>();
        argv.add("draw");

        argv.add("-o");
        argv.add(saveFile);

        argv.add("-r 216");

        argv.add("-p");
        argv.add(getAcceptedPassword(password));

        argv.add(filePath);

        StringBuilder builder= new StringBuilder();
        for (Integer page: pageList)
        {
            if (builder.length() > 0)
            {
                builder.append(",");
            }
            builder.append(page);
        }
        argv.add(builder.toString());

        return drawPdfInternal(argv.toArray(new String[argv.size()]), dialogAction, progressCookie);
    }

    private static native int authenticateFilePasswordInternal(String path, String password);
}
