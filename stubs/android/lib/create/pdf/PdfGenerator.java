package android.lib.create.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's native PDF page writer (android.lib.create.pdf), because that native
 * library cannot be had here. It builds the PDF with Apache PDFBox: one page per picture, of the
 * chosen size in points, turned by the layout (0 auto: as the picture, 1 portrait, 2 landscape),
 * the picture fitted and centred; a signed page also gets the signature logo in its lower right
 * corner; compress re-encodes the picture as JPEG. Handles are numbers of open documents.
 */
public final class PdfGenerator {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Job> JOBS = new ConcurrentHashMap<>();

    private static final class Job {
        final PDDocument doc = new PDDocument();
        final String outputPath;
        final float width;
        final float height;
        final String signaturePath;

        Job(String outputPath, float width, float height, String signaturePath) {
            this.outputPath = outputPath;
            this.width = width;
            this.height = height;
            this.signaturePath = signaturePath;
        }
    }

    private PdfGenerator() {
    }

    /** Opens a new document to be written to outputPath; 0 when the arguments cannot make one. */
    public static long createPdfDocument(String outputPath, int width, int height, String signaturePath, String fontPath, String creator) {
        if (outputPath == null || width <= 0 || height <= 0) {
            return 0L;
        }
        Job job = new Job(outputPath, width, height, signaturePath);
        job.doc.getDocumentInformation().setCreator(creator);
        long handle = NEXT.getAndIncrement();
        JOBS.put(handle, job);
        return handle;
    }

    /** Adds one page holding the picture at imagePath. */
    public static boolean addImageToPdf(long handle, String imagePath, boolean isSigned, int layoutMode, boolean compress) {
        Job job = JOBS.get(handle);
        if (job == null || imagePath == null || !new File(imagePath).isFile()) {
            return false;
        }
        try {
            PDImageXObject image = compress
                    ? JPEGFactory.createFromImage(job.doc, ImageIO.read(new File(imagePath)), 0.75f)
                    : PDImageXObject.createFromFile(imagePath, job.doc);
            boolean wide = image.getWidth() > image.getHeight();
            boolean landscape = layoutMode == 2 || (layoutMode == 0 && wide);
            float pageW = landscape ? Math.max(job.width, job.height) : Math.min(job.width, job.height);
            float pageH = landscape ? Math.min(job.width, job.height) : Math.max(job.width, job.height);
            PDPage page = new PDPage(new PDRectangle(pageW, pageH));
            job.doc.addPage(page);
            float scale = Math.min(pageW / image.getWidth(), pageH / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            try (PDPageContentStream cs = new PDPageContentStream(job.doc, page)) {
                cs.drawImage(image, (pageW - w) / 2, (pageH - h) / 2, w, h);
                if (isSigned && job.signaturePath != null && new File(job.signaturePath).isFile()) {
                    PDImageXObject logo = PDImageXObject.createFromFile(job.signaturePath, job.doc);
                    float logoH = Math.min(pageH, pageW) * 0.05f;
                    float logoW = logoH * logo.getWidth() / logo.getHeight();
                    float margin = logoH / 2;
                    cs.drawImage(logo, pageW - logoW - margin, margin, logoW, logoH);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Writes the document to its path and forgets the handle. */
    public static boolean closePdfDocument(long handle) {
        Job job = JOBS.remove(handle);
        if (job == null) {
            return false;
        }
        try (PDDocument doc = job.doc) {
            if (doc.getNumberOfPages() == 0) {
                return false;
            }
            doc.save(new File(job.outputPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
