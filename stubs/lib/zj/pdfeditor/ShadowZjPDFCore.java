/*
 * Keeps one PDFBox document per core object, along with the file path or byte buffer it came from,
 * the current page, a locked flag with the page count read before a password, and a flag for
 * unsaved changes. Opening loads through PDFBox; a missing password leaves the file locked but
 * counted rather than failed, and authenticating reloads it and resets the core's page count.
 * Drawing, text, search, links, outline, annotations and picture edits read or rewrite the current
 * page, and every edit sets the changed flag. Saving writes a temporary copy, renames it over the
 * path and reopens the file. Word-to-PDF pages come from createDoc and are drawn under numeric ids
 * until they are ended or abandoned.
 */
package lib.zj.pdfeditor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stand-in for the native PDF library libzjpdf, because that library cannot be had here. It is
 * a Robolectric shadow of {@link ZjPDFCore}: the natives that the app's jobs call (open a file or
 * buffer, password, page count and size, draw a page, text and search, save and save-to, ink and
 * stamp annotations, pictures (insert, list, move, delete), links, outline, merge, copy with or
 * without a password, the page writer of Word-to-PDF) hand their work to Apache PDFBox. Page units are PDF points with the origin at the page's top left, as the app
 * expects. Natives that no job calls are not implemented and return nothing. Register it with
 * {@code @Config(shadows = ShadowZjPDFCore.class)} (or a robolectric.properties shadows entry).
 */
@Implements(ZjPDFCore.class)
public class ShadowZjPDFCore {
    @RealObject
    private ZjPDFCore real;

    private PDDocument doc;
    private String path;
    private byte[] buffer;
    private int page;
    private boolean locked;
    private int lockedPages;
    private boolean changed;
    private boolean compressOnSave = true;

    /** Runs the real static initializer, then counts the library as loaded: this class stands in for it. */
    @Implementation
    protected static void __staticInitializer__() {
        Shadow.directInitialize(ZjPDFCore.class);
        ZjPDFCore.isZjpdfSoLoaded = true;
    }

    // ---- opening -------------------------------------------------------------------------

    @Implementation
    protected long openFile(String filename) {
        path = filename;
        return open(null) ? handle() : 0;
    }

    @Implementation
    protected long openBuffer(String magic) {
        buffer = ReflectionHelpers.getField(real, "fileBuffer");
        return buffer != null && open(null) ? handle() : 0;
    }

    @Implementation
    protected long createDoc() {
        doc = new PDDocument();
        return handle();
    }

    private long handle() {
        return System.identityHashCode(this) | 1L;
    }

    private boolean open(String password) {
        try {
            PDDocument opened = buffer != null
                    ? (password == null ? Loader.loadPDF(buffer) : Loader.loadPDF(buffer, password))
                    : (password == null ? Loader.loadPDF(new File(path)) : Loader.loadPDF(new File(path), password));
            close();
            doc = opened;
            locked = false;
            return true;
        } catch (InvalidPasswordException e) {
            locked = true;
            if (password == null) lockedPages = countLockedPages();
            return password == null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A locked file's page count, as the library counts it before the password: read from the page
     * tree, whose dictionaries are not encrypted. Where the tree lies in encrypted object streams it
     * cannot be read before the password, and the file counts its first page only.
     */
    private int countLockedPages() {
        try (PDDocument raw = new PDFParser(buffer != null ? new RandomAccessReadBuffer(buffer) : new RandomAccessReadBufferedFile(path)) {
            @Override
            protected void prepareDecryption() {
            }
        }.parse()) {
            return Math.max(1, raw.getNumberOfPages());
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    private void close() {
        if (doc != null) {
            try {
                doc.close();
            } catch (IOException ignored) {
            }
            doc = null;
        }
    }

    @Implementation
    protected boolean needsPasswordInternal() {
        return locked;
    }

    @Implementation
    protected boolean authenticatePasswordInternal(String password) {
        if (!locked) return true;
        boolean ok = open(password) && !locked;
        // The core counted the locked file's pages; unlocked, they are counted again.
        if (ok) ReflectionHelpers.setField(real, "numPages", -1);
        return ok;
    }

    @Implementation
    protected static int authenticateFilePasswordInternal(String path, String password) {
        try (PDDocument ignored = Loader.loadPDF(new File(path), password)) {
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected String fileFormatInternal() {
        return doc == null ? "PDF" : String.format(Locale.US, "PDF %.1f", doc.getVersion());
    }

    @Implementation
    protected boolean isUnencryptedPDFInternal() {
        return doc != null && !doc.isEncrypted();
    }

    @Implementation
    protected boolean javascriptSupported() {
        return false;
    }

    @Implementation
    protected static int setLangArray(String[] langs) {
        return langs.length;
    }

    @Implementation
    protected static boolean isPDFFontSubset(String fontName) {
        return fontName != null && fontName.matches("^[A-Z]{6}\\+.*");
    }

    @Implementation
    protected void destroying() {
        close();
    }

    @Implementation
    protected void resetNameInternal(String newName) {
        path = newName;
    }

    @Implementation
    protected void setSaveOptions(String option) {
        compressOnSave = option != null && option.contains("compress=yes");
    }

    // ---- pages ---------------------------------------------------------------------------

    @Implementation
    protected int countPagesInternal() {
        return locked ? lockedPages : doc == null ? 0 : doc.getNumberOfPages();
    }

    @Implementation
    protected void gotoPageInternal(int index) {
        page = index;
    }

    private PDPage current() {
        return doc.getPage(page);
    }

    /** The page's box as shown: turned by the page's rotation. */
    private static PointF shownSize(PDPage p) {
        PDRectangle box = p.getCropBox();
        boolean turned = p.getRotation() % 180 != 0;
        return turned ? new PointF(box.getHeight(), box.getWidth()) : new PointF(box.getWidth(), box.getHeight());
    }

    @Implementation
    protected float getPageWidth() {
        return doc == null || locked ? 0 : shownSize(current()).x;
    }

    @Implementation
    protected float getPageHeight() {
        return doc == null || locked ? 0 : shownSize(current()).y;
    }

    @Implementation
    protected int getPageRotateInternal(int pageIndex) {
        return doc == null ? 0 : doc.getPage(pageIndex).getRotation();
    }

    @Implementation
    protected boolean drawPageInternal(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int extraBitmapFlag, ZjPDFCore.Cookie cookie) {
        return render(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
    }

    @Implementation
    protected boolean updatePageInternal(Bitmap bitmap, int pageNum, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int exec, ZjPDFCore.Cookie cookie) {
        return render(bitmap, pageNum, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
    }

    /** Draws the part (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into the bitmap's top left. */
    private boolean render(Bitmap bitmap, int index, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, ZjPDFCore.Cookie cookie) {
        if (doc == null || locked || index < 0 || index >= doc.getNumberOfPages() || patchW <= 0 || patchH <= 0) {
            return false;
        }
        PointF size = shownSize(doc.getPage(index));
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // PDFBox clears the page with the background colour before drawing it: paper white.
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, patchW, patchH);
            g.translate(-patchX, -patchY);
            new PDFRenderer(doc).renderPageToGraphics(index, g, pageW / size.x, pageH / size.y);
        } catch (IOException e) {
            return false;
        } finally {
            g.dispose();
        }
        if (cookie != null && cookie.isAborted()) {
            return false;
        }
        int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
        bitmap.setPixels(pixels, 0, patchW, 0, 0, Math.min(patchW, bitmap.getWidth()), Math.min(patchH, bitmap.getHeight()));
        return true;
    }

    // ---- text ----------------------------------------------------------------------------

    /** The current page's text: one block of lines, each line split into words at spaces. */
    @Implementation
    protected TextChar[][][][] text() {
        List<TextChar[]> lines = new ArrayList<>();
        if (doc == null || locked) {
            return new TextChar[0][][][];
        }
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    List<TextChar> line = new ArrayList<>();
                    for (TextPosition p : positions) {
                        for (char c : p.getUnicode().toCharArray()) {
                            line.add(new TextChar(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                                    p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj(), c));
                        }
                    }
                    lines.add(line.toArray(new TextChar[0]));
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            stripper.getText(doc);
        } catch (IOException e) {
            return new TextChar[0][][][];
        }
        TextChar[][][] block = new TextChar[lines.size()][][];
        for (int i = 0; i < lines.size(); i++) {
            List<TextChar[]> words = new ArrayList<>();
            List<TextChar> word = new ArrayList<>();
            for (TextChar c : lines.get(i)) {
                if (Character.isWhitespace(c.c)) {
                    if (!word.isEmpty()) {
                        words.add(word.toArray(new TextChar[0]));
                        word.clear();
                    }
                } else {
                    word.add(c);
                }
            }
            if (!word.isEmpty()) {
                words.add(word.toArray(new TextChar[0]));
            }
            block[i] = words.toArray(new TextChar[0][]);
        }
        return new TextChar[][][][]{block};
    }

    /** Boxes of each hit of the text on the current page, case ignored, one box per hit and line. */
    @Implementation
    protected RectF[] searchPage(String needle) {
        List<RectF> hits = new ArrayList<>();
        if (needle == null || needle.isEmpty()) {
            return new RectF[0];
        }
        String lower = needle.toLowerCase(Locale.ROOT);
        for (TextChar[][][] block : text()) {
            for (TextChar[][] line : block) {
                List<TextChar> chars = new ArrayList<>();
                StringBuilder s = new StringBuilder();
                for (TextChar[] word : line) {
                    if (s.length() > 0) {
                        s.append(' ');
                        chars.add(null);
                    }
                    for (TextChar c : word) {
                        s.append(c.c);
                        chars.add(c);
                    }
                }
                String hay = s.toString().toLowerCase(Locale.ROOT);
                for (int at = hay.indexOf(lower); at >= 0; at = hay.indexOf(lower, at + 1)) {
                    RectF box = null;
                    for (int k = at; k < at + lower.length(); k++) {
                        TextChar c = chars.get(k);
                        if (c != null) {
                            if (box == null) box = new RectF(c); else box.union(c);
                        }
                    }
                    if (box != null) hits.add(box);
                }
            }
        }
        return hits.toArray(new RectF[0]);
    }

    // ---- links, outline, annotations -----------------------------------------------------

    /** A rectangle of PDF user space in page units (top-left origin, unrotated page). */
    private static RectF toPage(PDPage p, PDRectangle r) {
        PDRectangle box = p.getCropBox();
        return new RectF(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
                r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY());
    }

    @Implementation
    protected LinkInfo[] getPageLinksInternal(int pageIndex) {
        List<LinkInfo> links = new ArrayList<>();
        try {
            PDPage p = doc.getPage(pageIndex);
            for (PDAnnotation a : p.getAnnotations()) {
                if (a instanceof PDAnnotationLink) {
                    RectF r = toPage(p, a.getRectangle());
                    links.add(new LinkInfo(r.left, r.top, r.right, r.bottom));
                }
            }
        } catch (IOException | RuntimeException e) {
            return new LinkInfo[0];
        }
        return links.toArray(new LinkInfo[0]);
    }

    @Implementation
    protected boolean hasOutlineInternal() {
        return doc != null && doc.getDocumentCatalog().getDocumentOutline() != null
                && doc.getDocumentCatalog().getDocumentOutline().hasChildren();
    }

    @Implementation
    protected OutlineItem[] getOutlineInternal() {
        List<OutlineItem> items = new ArrayList<>();
        if (hasOutlineInternal()) {
            addOutline(items, doc.getDocumentCatalog().getDocumentOutline(), 0);
        }
        return items.toArray(new OutlineItem[0]);
    }

    private void addOutline(List<OutlineItem> items, PDOutlineNode node, int level) {
        for (PDOutlineItem item : node.children()) {
            int target = -1;
            try {
                PDPage p = item.findDestinationPage(doc);
                target = p == null ? -1 : doc.getPages().indexOf(p);
            } catch (IOException ignored) {
            }
            items.add(new OutlineItem(level, item.getTitle(), target));
            addOutline(items, item, level + 1);
        }
    }

    private static int typeOf(PDAnnotation a) {
        try {
            return Annotation.AnnotationType.valueOf(a.getSubtype().toUpperCase(Locale.ROOT)).ordinal();
        } catch (RuntimeException e) {
            return Annotation.AnnotationType.UNKNOWN.ordinal();
        }
    }

    @Implementation
    protected Annotation[] getAnnotationsInternal(int pageIndex, int flags) {
        List<Annotation> result = new ArrayList<>();
        try {
            PDPage p = doc.getPage(pageIndex);
            for (PDAnnotation a : p.getAnnotations()) {
                int type = typeOf(a);
                if (flags == -1 || (flags & (1 << type)) != 0) {
                    RectF r = toPage(p, a.getRectangle());
                    result.add(new Annotation(r.left, r.top, r.right, r.bottom, type));
                }
            }
        } catch (IOException | RuntimeException e) {
            return new Annotation[0];
        }
        return result.toArray(new Annotation[0]);
    }

    @Implementation
    protected void deleteAnnotationInternal(int annotIndex) {
        try {
            List<PDAnnotation> annots = current().getAnnotations();
            if (annotIndex >= 0 && annotIndex < annots.size()) {
                annots.remove(annotIndex);
                current().setAnnotations(annots);
                changed = true;
            }
        } catch (IOException ignored) {
        }
    }

    /** Ink strokes in page units, one colour (RGB) and opacity per stroke. */
    @Implementation
    protected void addInkAnnotationInternal(PointF[][] arcs, int[] colors, float[] alphas) {
        PDPage p = current();
        PDRectangle box = p.getCropBox();
        try {
            List<PDAnnotation> annots = p.getAnnotations();
            for (int i = 0; i < arcs.length; i++) {
                PointF[] arc = arcs[i];
                if (arc == null || arc.length == 0) continue;
                float[] path = new float[arc.length * 2];
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (int k = 0; k < arc.length; k++) {
                    float x = box.getLowerLeftX() + arc[k].x;
                    float y = box.getUpperRightY() - arc[k].y;
                    path[2 * k] = x;
                    path[2 * k + 1] = y;
                    minX = Math.min(minX, x); minY = Math.min(minY, y); maxX = Math.max(maxX, x); maxY = Math.max(maxY, y);
                }
                PDAnnotationInk ink = new PDAnnotationInk();
                ink.setInkList(new float[][]{path});
                ink.setRectangle(new PDRectangle(minX - 2, minY - 2, maxX - minX + 4, maxY - minY + 4));
                int rgb = colors != null && i < colors.length ? colors[i] : 0;
                ink.setColor(new PDColor(new float[]{((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f}, PDDeviceRGB.INSTANCE));
                ink.setConstantOpacity(alphas != null && i < alphas.length ? alphas[i] : 1f);
                ink.constructAppearances(doc);
                annots.add(ink);
            }
            p.setAnnotations(annots);
            changed = true;
        } catch (IOException ignored) {
        }
    }

    /**
     * A stamp in rect {left, top, right, bottom} (page units). With a bitmap and no text the
     * bitmap is drawn turned by {@code color} degrees (what the signature placer passes there)
     * so that it fills the rect, which bounds the turned image; text is written in the colour
     * (RGB) at fontSize.
     */
    @Implementation
    protected void addStampInternal2(float[] rect, String text, int color, int fontSize, Bitmap extraBitmap) {
        PDPage p = current();
        PDRectangle box = p.getCropBox();
        RectF r = new RectF(rect[0], rect[1], rect[2], rect[3]);
        try (PDPageContentStream cs = new PDPageContentStream(doc, p, PDPageContentStream.AppendMode.APPEND, true, true)) {
            if (extraBitmap != null && (text == null || text.isEmpty())) {
                PDImageXObject img = LosslessFactory.createFromImage(doc, toImage(extraBitmap));
                double a = Math.toRadians(color);
                float c = (float) Math.abs(Math.cos(a)), s = (float) Math.abs(Math.sin(a));
                float aspect = extraBitmap.getWidth() / (float) extraBitmap.getHeight();
                float h = r.width() / (aspect * c + s);
                float w = aspect * h;
                org.apache.pdfbox.util.Matrix m = new org.apache.pdfbox.util.Matrix();
                m.translate(box.getLowerLeftX() + r.centerX(), box.getUpperRightY() - r.centerY());
                m.rotate(-a);
                m.translate(-w / 2, -h / 2);
                m.scale(w, h);
                cs.drawImage(img, m);
            } else if (text != null && !text.isEmpty()) {
                cs.beginText();
                cs.setFont(new org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA), fontSize);
                cs.setNonStrokingColor(new Color(color & 0xffffff));
                cs.newLineAtOffset(box.getLowerLeftX() + r.left, box.getUpperRightY() - r.bottom);
                cs.showText(text);
                cs.endText();
            }
            changed = true;
        } catch (IOException ignored) {
        }
    }

    /** Puts the picture at path on the page; the matrix maps its pixels to page units (top-left origin). */
    @Implementation
    protected boolean pageInsertImgByMatrix(int pageNum, String path, float[] matrix) {
        return insertImage(pageNum, path, matrix, false);
    }

    /** Puts the picture (the app's logo) on the page; the matrix maps its pixels to page units from the page's centre. */
    @Implementation
    protected boolean withoutParsingContentInsertImgAttachMaskByMatrix(int pageNum, String path, float[] matrix) {
        return insertImage(pageNum, path, matrix, true);
    }

    private boolean insertImage(int pageNum, String path, float[] m, boolean fromCenter) {
        if (doc == null || locked || path == null || m == null || m.length < 6) {
            return false;
        }
        PDPage p = doc.getPage(pageNum);
        PDRectangle box = p.getCropBox();
        try (PDPageContentStream cs = new PDPageContentStream(doc, p, PDPageContentStream.AppendMode.APPEND, true, true)) {
            PDImageXObject img = PDImageXObject.createFromFile(path, doc);
            float iw = img.getWidth(), ih = img.getHeight();
            float cx = fromCenter ? box.getWidth() / 2 : 0, cy = fromCenter ? box.getHeight() / 2 : 0;
            // Android's (a b c / d e f) maps pixels down from the top left; the image space of PDF
            // is the unit square up from the bottom left.
            cs.drawImage(img, new org.apache.pdfbox.util.Matrix(m[0] * iw, -m[3] * iw, -m[1] * ih, m[4] * ih,
                    box.getLowerLeftX() + m[1] * ih + m[2] + cx, box.getUpperRightY() - m[4] * ih - m[5] - cy));
            changed = true;
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** A picture drawn by the page's content: where its Do stands among the tokens, and its matrix. */
    private static final class PlacedImage {
        final int token;
        final int index;
        final String name;
        final org.apache.pdfbox.util.Matrix ctm;

        PlacedImage(int token, int index, String name, org.apache.pdfbox.util.Matrix ctm) {
            this.token = token;
            this.index = index;
            this.name = name;
            this.ctm = ctm;
        }
    }

    /** Follows q, Q and cm through the page's own content and lists each picture it draws. */
    private static List<PlacedImage> placedImages(PDPage p, List<Object> tokens) throws IOException {
        List<PlacedImage> images = new ArrayList<>();
        java.util.ArrayDeque<org.apache.pdfbox.util.Matrix> stack = new java.util.ArrayDeque<>();
        org.apache.pdfbox.util.Matrix ctm = new org.apache.pdfbox.util.Matrix();
        for (int i = 0; i < tokens.size(); i++) {
            Object t = tokens.get(i);
            if (!(t instanceof org.apache.pdfbox.contentstream.operator.Operator)) continue;
            String op = ((org.apache.pdfbox.contentstream.operator.Operator) t).getName();
            if ("q".equals(op)) {
                stack.push(ctm.clone());
            } else if ("Q".equals(op) && !stack.isEmpty()) {
                ctm = stack.pop();
            } else if ("cm".equals(op) && i >= 6) {
                float[] v = new float[6];
                for (int k = 0; k < 6; k++) v[k] = ((org.apache.pdfbox.cos.COSNumber) tokens.get(i - 6 + k)).floatValue();
                ctm = new org.apache.pdfbox.util.Matrix(v[0], v[1], v[2], v[3], v[4], v[5]).multiply(ctm);
            } else if ("Do".equals(op) && i >= 1 && tokens.get(i - 1) instanceof org.apache.pdfbox.cos.COSName) {
                org.apache.pdfbox.cos.COSName name = (org.apache.pdfbox.cos.COSName) tokens.get(i - 1);
                if (p.getResources() != null && p.getResources().getXObject(name) instanceof PDImageXObject) {
                    images.add(new PlacedImage(i, images.size(), name.getName(), ctm.clone()));
                }
            }
        }
        return images;
    }

    private PlacedImage findImage(PDPage p, List<Object> tokens, int renderId, int index, String name) throws IOException {
        for (PlacedImage img : placedImages(p, tokens)) {
            if (img.token == renderId && img.index == index && img.name.equals(name)) return img;
        }
        return null;
    }

    private void writeContent(PDPage p, List<Object> tokens) throws IOException {
        org.apache.pdfbox.pdmodel.common.PDStream stream = new org.apache.pdfbox.pdmodel.common.PDStream(doc);
        try (java.io.OutputStream out = stream.createOutputStream(org.apache.pdfbox.cos.COSName.FLATE_DECODE)) {
            new org.apache.pdfbox.pdfwriter.ContentStreamWriter(out).writeTokens(tokens);
        }
        p.setContents(stream);
        changed = true;
    }

    /** The pictures of a page: their boxes in page units, the place of their drawing, their order and name. */
    @Implementation
    protected Annotation[] getPageImg(int pageNum) {
        List<Annotation> result = new ArrayList<>();
        try {
            PDPage p = doc.getPage(pageNum);
            PDRectangle box = p.getCropBox();
            for (PlacedImage img : placedImages(p, new org.apache.pdfbox.pdfparser.PDFStreamParser(p).parse())) {
                RectF r = null;
                for (float[] c : new float[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}}) {
                    java.awt.geom.Point2D.Float pt = img.ctm.transformPoint(c[0], c[1]);
                    float x = pt.x - box.getLowerLeftX(), y = box.getUpperRightY() - pt.y;
                    if (r == null) r = new RectF(x, y, x, y); else r.union(x, y);
                }
                result.add(new Annotation(r.left, r.top, r.right, r.bottom, Annotation.AnnotationType.IMAGE.ordinal(), img.token, img.index, img.name));
            }
        } catch (IOException | RuntimeException e) {
            return new Annotation[0];
        }
        return result.toArray(new Annotation[0]);
    }

    /** Removes the drawing of one picture from the page. */
    @Implementation
    protected boolean delPageImg(int pageNum, int renderId, int index, String name) {
        try {
            PDPage p = doc.getPage(pageNum);
            List<Object> tokens = new org.apache.pdfbox.pdfparser.PDFStreamParser(p).parse();
            PlacedImage img = findImage(p, tokens, renderId, index, name);
            if (img == null) return false;
            tokens.remove(img.token);
            tokens.remove(img.token - 1);
            writeContent(p, tokens);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Moves, scales or turns one picture by the matrix, which maps page units (top-left origin) to page units. */
    @Implementation
    protected boolean handleImgByMatrix(int pageNum, int renderId, int index, String name, float[] m) {
        try {
            PDPage p = doc.getPage(pageNum);
            PDRectangle box = p.getCropBox();
            List<Object> tokens = new org.apache.pdfbox.pdfparser.PDFStreamParser(p).parse();
            PlacedImage img = findImage(p, tokens, renderId, index, name);
            if (img == null || m == null || m.length < 6) return false;
            float llx = box.getLowerLeftX(), ury = box.getUpperRightY();
            // The same change in PDF user space (y up), where the picture's matrix lives.
            java.awt.geom.AffineTransform change = new java.awt.geom.AffineTransform(m[0], -m[3], -m[1], m[4],
                    llx - m[0] * llx + m[1] * ury + m[2], ury + m[3] * llx - m[4] * ury - m[5]);
            java.awt.geom.AffineTransform old = img.ctm.createAffineTransform();
            java.awt.geom.AffineTransform inserted = old.createInverse();
            inserted.concatenate(change);
            inserted.concatenate(old);
            List<Object> wrapped = new ArrayList<>();
            wrapped.add(org.apache.pdfbox.contentstream.operator.Operator.getOperator("q"));
            for (double v : new double[]{inserted.getScaleX(), inserted.getShearY(), inserted.getShearX(), inserted.getScaleY(), inserted.getTranslateX(), inserted.getTranslateY()}) {
                wrapped.add(new org.apache.pdfbox.cos.COSFloat((float) v));
            }
            wrapped.add(org.apache.pdfbox.contentstream.operator.Operator.getOperator("cm"));
            wrapped.add(tokens.get(img.token - 1));
            wrapped.add(tokens.get(img.token));
            wrapped.add(org.apache.pdfbox.contentstream.operator.Operator.getOperator("Q"));
            tokens.subList(img.token - 1, img.token + 1).clear();
            tokens.addAll(img.token - 1, wrapped);
            writeContent(p, tokens);
            return true;
        } catch (IOException | RuntimeException | java.awt.geom.NoninvertibleTransformException e) {
            return false;
        }
    }

    private static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    // ---- saving --------------------------------------------------------------------------

    @Implementation
    protected boolean hasChangesInternal() {
        return changed;
    }

    @Implementation
    protected boolean saveInternal(PDFListener listener) {
        if (path == null) {
            return false;
        }
        File target = new File(path);
        File temp = new File(target.getPath() + ".saving");
        boolean ok = saveToInternal(temp.getPath(), null) && temp.renameTo(target);
        if (ok) {
            changed = false;
            open(null);
        }
        temp.delete();
        if (listener != null) listener.onPdfEvent(0, countPagesInternal(), ok ? path : "save error");
        return ok;
    }

    @Implementation
    protected boolean saveToInternal(String target, PDFListener listener) {
        boolean ok;
        try {
            if (compressOnSave) doc.save(new File(target)); else doc.save(new File(target), org.apache.pdfbox.pdfwriter.compress.CompressParameters.NO_COMPRESSION);
            ok = true;
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        if (listener != null) listener.onPdfEvent(0, countPagesInternal(), ok ? target : "save error");
        return ok;
    }

    @Implementation
    protected boolean saveToFdInternal(FileDescriptor fd, boolean isPartial, PDFListener listener) {
        try (FileOutputStream out = new FileOutputStream(fd)) {
            doc.save(out);
            if (listener != null) listener.onPdfEvent(0, countPagesInternal(), "saved");
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    // ---- whole files ---------------------------------------------------------------------

    private static Map<String, String> options(String text) {
        Map<String, String> map = new TreeMap<>();
        for (String part : text.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        return map;
    }

    private static String opt(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    /**
     * Copies the file {@code src} to {@code dst} with the options: owner-password opens it;
     * encrypt=no drops its protection; new-user-password (or encrypt=yes with user-password)
     * protects the copy; compress-images=yes re-encodes the page images at compress-rate. 1 on
     * success (the value the compress job saves on), -1 on failure; the listener hears the written
     * file.
     */
    @Implementation
    protected static int createPdfInternal(String src, String dst, String optionText, PDFListener listener, ZjPDFCore.BaseCookie cookie) {
        Map<String, String> o = options(optionText == null ? "" : optionText);
        String password = opt(o, "owner-password");
        try (PDDocument d = password == null ? Loader.loadPDF(new File(src)) : Loader.loadPDF(new File(src), password)) {
            String newPassword = opt(o, "new-user-password");
            if ("no".equals(o.get("encrypt"))) {
                d.setAllSecurityToBeRemoved(true);
            } else if (newPassword != null || ("yes".equals(o.get("encrypt")) && password != null)) {
                String user = newPassword != null ? newPassword : password;
                String owner = opt(o, "new-owner-password") != null ? opt(o, "new-owner-password") : user;
                d.setAllSecurityToBeRemoved(true);
                StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                d.protect(policy);
            }
            int total = d.getNumberOfPages();
            String rate = opt(o, "compress-rate");
            for (int i = 0; i < total; i++) {
                if (cookie != null && cookie.isAborted()) return -1;
                if ("yes".equals(o.get("compress-images")) && rate != null) reencodeImages(d, d.getPage(i), Integer.parseInt(rate.trim()));
                if (listener != null) listener.onPdfEvent(i + 1, total, "image updated.");
            }
            d.save(new File(dst));
            if (listener != null) listener.onPdfEvent(total, total, dst);
            return 1;
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onPdfEvent(0, 0, "error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Re-encodes the page's images as JPEG at quality rate / 4 (the compress rate runs from 1, the
     * smallest, to 3); an image is replaced only where that makes it smaller. Images with a colour
     * key or stencil mask stay as they are; a soft mask is kept.
     */
    private static void reencodeImages(PDDocument d, PDPage p, int rate) throws IOException {
        org.apache.pdfbox.pdmodel.PDResources res = p.getResources();
        if (res == null || rate <= 0) return;
        for (org.apache.pdfbox.cos.COSName name : res.getXObjectNames()) {
            if (!(res.getXObject(name) instanceof PDImageXObject)) continue;
            PDImageXObject image = (PDImageXObject) res.getXObject(name);
            if (image.getCOSObject().containsKey(org.apache.pdfbox.cos.COSName.MASK)) continue;
            PDImageXObject jpeg = org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromImage(d, image.getOpaqueImage(), Math.min(rate, 4) / 4f);
            if (jpeg.getStream().getLength() >= image.getStream().getLength()) continue;
            jpeg.getCOSObject().setItem(org.apache.pdfbox.cos.COSName.SMASK, image.getCOSObject().getItem(org.apache.pdfbox.cos.COSName.SMASK));
            res.put(name, jpeg);
        }
    }

    /** Joins the files' pages (all, or the 1-based ranges "1-3,5" of pageArray) into dst. */
    @Implementation
    protected static int mergePdfInternal(String dst, String[] files, String[] pageArray, String[] passwordArray, PDFListener listener) {
        List<PDDocument> sources = new ArrayList<>();
        try (PDDocument out = new PDDocument()) {
            for (int i = 0; i < files.length; i++) {
                String pw = passwordArray != null ? passwordArray[i] : null;
                PDDocument src = pw == null || pw.isEmpty() ? Loader.loadPDF(new File(files[i])) : Loader.loadPDF(new File(files[i]), pw);
                sources.add(src);
                for (int index : pages(pageArray != null ? pageArray[i] : null, src.getNumberOfPages())) {
                    out.importPage(src.getPage(index));
                }
                // Progress names no file: the merge listener takes a ".pdf" path as the end.
                if (listener != null) listener.onPdfEvent(i + 1, files.length, "file merged.");
            }
            out.save(new File(dst));
            if (listener != null) listener.onPdfEvent(files.length, files.length, dst);
            return 0;
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onPdfEvent(0, files.length, "merge error: " + e.getMessage());
            return -1;
        } finally {
            for (PDDocument d : sources) {
                try {
                    d.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static List<Integer> pages(String ranges, int count) {
        List<Integer> list = new ArrayList<>();
        if (ranges == null || ranges.trim().isEmpty()) {
            for (int i = 0; i < count; i++) list.add(i);
            return list;
        }
        for (String part : ranges.split(",")) {
            String[] ends = part.trim().split("-");
            int from = Integer.parseInt(ends[0].trim());
            int to = ends.length > 1 ? Integer.parseInt(ends[1].trim()) : from;
            for (int p = from; p <= to && p <= count; p++) list.add(p - 1);
        }
        return list;
    }

    // The page writer (Word-to-PDF): pages of a document made by createDoc, drawn in canvas units
    // (origin top left, y down) under the app's matrices, given as Matrix.getValues numbers.

    /** A page being written: its content stream, height, and the clips still open on it. */
    private static final class WriterPage {
        final PDPage page;
        final PDPageContentStream cs;
        final float height;
        int clips;

        WriterPage(PDPage page, PDPageContentStream cs, float height) {
            this.page = page;
            this.cs = cs;
            this.height = height;
        }
    }

    private final Map<Long, WriterPage> writerPages = new TreeMap<>();
    private long nextWriterPage = 1;

    @Implementation
    protected long beginPage(float width, float height) {
        if (doc == null || width <= 0 || height <= 0) {
            return 0;
        }
        try {
            PDPage p = new PDPage(new PDRectangle(width, height));
            doc.addPage(p);
            long id = nextWriterPage++;
            writerPages.put(id, new WriterPage(p, new PDPageContentStream(doc, p), height));
            changed = true;
            return id;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected void endPage(long ctx) {
        WriterPage w = writerPages.remove(ctx);
        if (w == null) {
            return;
        }
        try {
            for (; w.clips > 0; w.clips--) {
                w.cs.restoreGraphicsState();
            }
            w.cs.close();
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected void abandonWriter(long ctx) {
        WriterPage w = writerPages.remove(ctx);
        if (w == null) {
            return;
        }
        try {
            w.cs.close();
        } catch (IOException ignored) {
        }
        doc.removePage(w.page);
    }

    @Implementation
    protected boolean pageWriteRect(long page, float x, float y, float wd, float ht, int fillColor, float lineWidth, int strokeColor, float[] matrix) {
        return paint(page, new float[]{x, y, x + wd, y, x + wd, y + ht, x, y + ht, Float.NaN, Float.NaN}, fillColor, lineWidth, strokeColor, matrix, true);
    }

    @Implementation
    protected boolean pageWriteLine(long page, float x0, float y0, float x1, float y1, float lineWidth, int strokeColor, float[] matrix) {
        return paint(page, new float[]{x0, y0, x1, y1}, 0, lineWidth, strokeColor, matrix, false);
    }

    @Implementation
    protected boolean pageWritePath(long page, float[] flatPath, int fillColor, float lineWidth, int strokeColor, float[] matrix) {
        return paint(page, flatPath, fillColor, lineWidth, strokeColor, matrix, false);
    }

    @Implementation
    protected boolean pageClipRect(long page, float x, float y, float wd, float ht, float[] matrix) {
        return clip(page, new float[]{x, y, x + wd, y, x + wd, y + ht, x, y + ht, Float.NaN, Float.NaN}, matrix);
    }

    @Implementation
    protected boolean pageClipPath(long page, float[] flatPath, float[] matrix) {
        return clip(page, flatPath, matrix);
    }

    @Implementation
    protected boolean pagePopClip(long page) {
        WriterPage w = writerPages.get(page);
        if (w == null || w.clips == 0) {
            return false;
        }
        try {
            w.cs.restoreGraphicsState();
            w.clips--;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected boolean pageWriteBmp(long page, Bitmap bmp, float x, float y, float wd, float ht, int alpha, float[] matrix, boolean interpolate) {
        WriterPage w = writerPages.get(page);
        if (w == null || bmp == null || wd == 0 || ht == 0) {
            return false;
        }
        try {
            int bw = bmp.getWidth(), bh = bmp.getHeight();
            int[] pixels = new int[bw * bh];
            bmp.getPixels(pixels, 0, bw, 0, 0, bw, bh);
            BufferedImage image = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, bw, bh, pixels, 0, bw);
            PDImageXObject img = LosslessFactory.createFromImage(doc, image);
            img.setInterpolate(interpolate);
            float[] m = values(matrix);
            float a = m[0], b = m[1], c = m[2], d = m[3], e = m[4], f = m[5];
            w.cs.saveGraphicsState();
            if (alpha < 255) {
                PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                gs.setNonStrokingAlphaConstant(Math.max(alpha, 0) / 255f);
                w.cs.setGraphicsStateParameters(gs);
            }
            // The image's unit square (up from the bottom left) onto the rectangle (down from the
            // top left), through the matrix, then flipped to PDF's upward y.
            w.cs.drawImage(img, new org.apache.pdfbox.util.Matrix(a * wd, -d * wd, -b * ht, e * ht,
                    a * x + b * (y + ht) + c, w.height - d * x - e * (y + ht) - f));
            w.cs.restoreGraphicsState();
            return true;
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }

    /** Nine Matrix.getValues numbers, identity when missing. */
    private static float[] values(float[] matrix) {
        return matrix != null && matrix.length >= 6 ? matrix : new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    }

    /** Adds the x, y pairs (a NaN pair ends a contour) mapped to PDF space; closed contours when asked. */
    private static boolean addPath(WriterPage w, float[] pts, float[] matrix, boolean close) throws IOException {
        if (pts == null) {
            return false;
        }
        float[] m = values(matrix);
        boolean open = false, any = false;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i], y = pts[i + 1];
            if (Float.isNaN(x) || Float.isNaN(y)) {
                if (open && close) {
                    w.cs.closePath();
                }
                open = false;
                continue;
            }
            float px = m[0] * x + m[1] * y + m[2];
            float py = w.height - (m[3] * x + m[4] * y + m[5]);
            if (open) {
                w.cs.lineTo(px, py);
            } else {
                w.cs.moveTo(px, py);
                open = true;
            }
            any = true;
        }
        return any;
    }

    private static void color(PDPageContentStream cs, int argb, boolean stroke) throws IOException {
        float r = ((argb >> 16) & 0xff) / 255f, g = ((argb >> 8) & 0xff) / 255f, b = (argb & 0xff) / 255f;
        if (stroke) {
            cs.setStrokingColor(r, g, b);
        } else {
            cs.setNonStrokingColor(r, g, b);
        }
    }

    /** Fills with fillColor and strokes with strokeColor; a colour of 0 (fully clear) is left out. */
    private boolean paint(long page, float[] pts, int fillColor, float lineWidth, int strokeColor, float[] matrix, boolean close) {
        WriterPage w = writerPages.get(page);
        boolean fill = fillColor != 0, stroke = strokeColor != 0;
        if (w == null || (!fill && !stroke)) {
            return w != null;
        }
        try {
            w.cs.saveGraphicsState();
            if (fill) {
                color(w.cs, fillColor, false);
            }
            if (stroke) {
                float[] m = values(matrix);
                color(w.cs, strokeColor, true);
                // Widths scale with the matrix; a width of 0 is the thinnest line.
                w.cs.setLineWidth(lineWidth * (float) Math.sqrt(Math.abs(m[0] * m[4] - m[1] * m[3])));
            }
            if (addPath(w, pts, matrix, close)) {
                if (fill && stroke) {
                    w.cs.fillAndStroke();
                } else if (fill) {
                    w.cs.fill();
                } else {
                    w.cs.stroke();
                }
            }
            w.cs.restoreGraphicsState();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Opens a clip that lasts until pagePopClip (or the page's end). */
    private boolean clip(long page, float[] pts, float[] matrix) {
        WriterPage w = writerPages.get(page);
        if (w == null) {
            return false;
        }
        try {
            w.cs.saveGraphicsState();
            w.clips++;
            if (addPath(w, pts, matrix, true)) {
                w.cs.clip();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
