/*
 * Moves font files between the device and a DOCX package through Apache POI's package-part API,
 * with FontCatalog as the lookup from font name to file path. When embedding, embedAllCustomFonts
 * walks every run in body paragraphs and in the cells of body tables, keeps the families
 * FontCatalog returns a path for, and copies each file into a part named /word/fonts/<name><ext>.
 * When extracting, extractEmbeddedFonts writes every part under /word/fonts/ into a directory and
 * registers it with FontCatalog under its file name minus the extension. That shared naming rule
 * is what getEmbeddedFontNames and isFontEmbedded read back. The only shared state is the
 * singleton instance.
 */
package com.google.android.spw.edit.wp;

import fonts.FontCatalog;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.openxml4j.exceptions.PartAlreadyExistsException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 统一字体管理器
 *
 * 职责：
 * 1. 从 DOCX 提取字体
 * 2. 嵌入字体到 DOCX
 * 3. 在 FontCatalog 中注册字体
 * 4. 管理字体文件路径
 */
public class FontEmbedManager {

    private static final String TAG = "FontEmbedManager";
    /**
     * A compile-time false constant, so every log guarded by it is skipped; errors inside catch
     * blocks still go out through Log.e.
     */
    private static final boolean DEBUG = false;

    // 单例模式
    private static FontEmbedManager sInstance;

    private FontEmbedManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The instance holds no
     * per-document fields, so one object serves every document.
     */
    public static synchronized FontEmbedManager getInstance() {
        if (sInstance == null) {
            sInstance = new FontEmbedManager();
        }
        return sInstance;
    }

    /**
     * 收集文档中使用的自定义字体（包括段落和表格）
     */
    private Set<String> collectUsedCustomFonts(XWPFDocument document) {
        // A set, so a family used in many runs is kept once and later embedded once.
        Set<String> embeddedFonts = new HashSet<>();

        // Any exception ends the walk early but keeps the fonts found so far, so the caller may
        // get a partial set rather than an error.
        try {
            // 收集段落中的字体
            List<XWPFParagraph> paragraphs = document.getParagraphs();
            for (XWPFParagraph paragraph : paragraphs) {
                List<XWPFRun> runs = paragraph.getRuns();
                for (XWPFRun run : runs) {
                    String fontFamily = run.getFontFamily();
                    // isEmpty treats a run with no family set, whether null or empty, as having no
                    // font. isCustomFont then asks FontCatalog for a path.
                    if (!TextUtils.isEmpty(fontFamily) && isCustomFont(fontFamily)) {
                        embeddedFonts.add(fontFamily);
                    }
                }
            }

            // 收集表格中的字体
            List<XWPFTable> tables = document.getTables();
            for (XWPFTable table : tables) {
                for (XWPFTableRow row : table.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        for (XWPFParagraph paragraph : cell.getParagraphs()) {
                            for (XWPFRun run : paragraph.getRuns()) {
                                String fontFamily = run.getFontFamily();
                                if (!TextUtils.isEmpty(fontFamily) && isCustomFont(fontFamily)) {
                                    embeddedFonts.add(fontFamily);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "collectUsedCustomFonts: ERROR", e);
        }

        return embeddedFonts;
    }

    /**
     * 嵌入单个字体
     * 只嵌入字体文件，不修改 XML 配置
     */
    private boolean embedFont(XWPFDocument document, String fontName) {
        if (document == null || TextUtils.isEmpty(fontName)) {
            return false;
        }

        try {
            // 1. 获取字体文件路径
            String fontPath = getFontFilePath(fontName);
            // A name FontCatalog has no path for returns false, and the caller counts it as a
            // failure.
            if (TextUtils.isEmpty(fontPath)) {
                if (DEBUG) Log.w(TAG, "embedFont: font path not found for " + fontName);
                return false;
            }

            File fontFile = new File(fontPath);
            if (!fontFile.exists()) {
                if (DEBUG) Log.w(TAG, "embedFont: font file not exists - " + fontPath);
                return false;
            }

            // 2. 根据文件扩展名判断字体类型
            String fontFileExt = getFontFileExtension(fontPath);
            // Only .ttf, .otf and .ttc paths pass; a path ending in any other suffix stops here.
            if (fontFileExt == null) {
                if (DEBUG) Log.w(TAG, "embedFont: unsupported font file type - " + fontPath);
                return false;
            }

            // 3. 构造OPC包路径
            String partName = "/word/fonts/" + fontName + fontFileExt;
            // The part name takes the family name as given, plus the lower-cased extension of the
            // file. For example, family Kai stored at /x/kai.TTF becomes /word/fonts/Kai.ttf. A
            // name that is not a valid part URI throws, and the generic catch returns false.
            PackagePartName relPartName = PackagingURIHelper.createPartName(partName);

            // An existing part counts as success, so embedding the same document again adds no
            // duplicates, and the caller's count includes fonts that were already there.
            OPCPackage pkg = document.getPackage();

            // 4. 检查是否已存在
            if (pkg.containPart(relPartName)) {
                if (DEBUG) {
                    Log.d(TAG, "embedFont: font already exists, skipping - " + fontName
                            + ", partName=" + partName);
                }
                return true; // 已存在也算成功
            }

            // 5. 创建 Part 并写入字体文件
            String contentType = getContentType(fontFileExt);
            // The content type depends only on the extension; .ttc shares the TrueType type.
            PackagePart part = pkg.createPart(relPartName, contentType);

            // Both streams are closed even if copying fails. An IOException reaches the generic
            // catch and returns false.
            try (InputStream is = new FileInputStream(fontFile);
                 OutputStream os = part.getOutputStream()) {

                // The file is copied in 8192-byte chunks. totalBytes feeds only the debug log.
                byte[] buffer = new byte[8192];
                int bytesRead;
                long totalBytes = 0;

                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                }

                if (DEBUG) {
                    Log.d(TAG, "embedFont: SUCCESS - font=" + fontName
                            + ", path=" + fontPath
                            + ", size=" + totalBytes + " bytes"
                            + ", partName=" + partName);
                }
                return true;
            }

        } catch (PartAlreadyExistsException e) {
            // Handled like the containPart check: the part exists, so the font counts as embedded.
            if (DEBUG) {
                Log.w(TAG, "embedFont: font already exists (race condition?) - " + fontName);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "embedFont: FAILED - font=" + fontName, e);
            return false;
        }
    }

    /**
     * 获取Content-Type（MIME类型）
     */
    private String getContentType(String extension) {
        // The extension must be non-null, because a switch on a null String throws
        // NullPointerException. embedFont only passes values returned by getFontFileExtension.
        switch (extension) {
            case ".ttf":
            case ".ttc":
                return "application/x-font-ttf";
            case ".otf":
                return "application/x-font-opentype";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * 根据文件路径获取字体文件扩展名
     */
    private String getFontFileExtension(String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }

        // Matching ignores case, so a path ending in .OTF yields .otf.
        String lowerPath = fontPath.toLowerCase();
        if (lowerPath.endsWith(".ttf")) {
            return ".ttf";
        } else if (lowerPath.endsWith(".otf")) {
            return ".otf";
        } else if (lowerPath.endsWith(".ttc")) {
            return ".ttc";
        }
        return null;
    }

    /**
     * 获取字体文件路径
     */
    private String getFontFilePath(String fontName) {
        FontCatalog manager = FontCatalog.getInstance();
        return manager.getFontPath(fontName);
    }

    /**
     * 嵌入所有自定义字体
     */
    public int embedAllCustomFonts(XWPFDocument document) {
        // Returns how many used custom fonts are present in the package after the call, counting
        // ones already there. It returns 0 for a null document, when no custom font is used, or on
        // an unexpected error.
        if (document == null) {
            Log.e(TAG, "embedAllCustomFonts: document is null");
            return 0;
        }

        try {

            if (DEBUG) {
                android.util.Log.d(TAG, "embedAllCustomFonts: ========== START ==========");
            }

            // 1. 收集文档中所有使用的字体
            Set<String> usedFonts = collectUsedCustomFonts(document);

            if (usedFonts.isEmpty()) {
                if (DEBUG) {
                    android.util.Log.d(TAG, "embedAllCustomFonts: no custom fonts used in document");
                }
                return 0;
            }

            if (DEBUG) {
                android.util.Log.d(TAG, "embedAllCustomFonts: found " + usedFonts.size()
                        + " custom fonts: " + usedFonts);
            }

            // 2. 逐个嵌入字体
            int successCount = 0;
            // Each font is tried independently. For example, if three fonts are used and one has
            // no file on disk, the result is 2.
            for (String fontName : usedFonts) {
                if (embedFont(document, fontName)) {
                    successCount++;
                }
            }

            if (DEBUG) {
                android.util.Log.d(TAG, "embedAllCustomFonts: ========== END ========== embedded "
                        + successCount + "/" + usedFonts.size() + " fonts");
            }
            return successCount;

        } catch (Exception e) {
            android.util.Log.e(TAG, "embedAllCustomFonts: ERROR", e);
            return 0;
        }
    }

    /**
     * 从 DOCX 提取字体
     * 字体从 word/fonts/ 目录提取并注册到 FontCatalog
     */
    public int extractEmbeddedFonts(XWPFDocument document, File outputDir) {
        if (document == null || outputDir == null) {
            Log.e(TAG, "extractEmbeddedFonts: invalid params");
            return 0;
        }

        try {
            // 1. 确保输出目录存在
            if (!outputDir.exists()) {
                // The mkdirs result is ignored. If the directory cannot be made, each
                // FileOutputStream throws, the per-font catch logs it, and that font is not
                // counted.
                outputDir.mkdirs();
            }

            if (DEBUG) {
                Log.d(TAG, "extractEmbeddedFonts: ========== START ==========");
                Log.d(TAG, "extractEmbeddedFonts: outputDir=" + outputDir.getAbsolutePath());
            }

            int extractedCount = 0;

            // 2. 遍历 DOCX 包中的所有部分，查找字体文件
            org.apache.poi.openxml4j.opc.OPCPackage pkg = document.getPackage();

            // Every part under /word/fonts/ is taken, whatever its extension or content type.
            for (org.apache.poi.openxml4j.opc.PackagePart part : pkg.getParts()) {
                String partName = part.getPartName().getName();

                // 检查是否是字体文件（在 /word/fonts/ 目录下）
                if (partName.startsWith("/word/fonts/")) {
                    // 提取字体文件名
                    String fileName = partName.substring("/word/fonts/".length());
                    // The file name is the rest of the part name, so /word/fonts/Kai.ttf becomes
                    // Kai.ttf in outputDir. An existing file of that name is overwritten.
                    File outputFile = new File(outputDir, fileName);

                    // 提取字体文件
                    try (java.io.InputStream is = part.getInputStream();
                         java.io.FileOutputStream fos = new java.io.FileOutputStream(outputFile)) {

                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        long totalBytes = 0;

                        while ((bytesRead = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                            totalBytes += bytesRead;
                        }

                        if (DEBUG) {
                            Log.d(TAG, "extractEmbeddedFonts: extracted font - name=" + fileName
                                    + ", size=" + totalBytes + " bytes"
                                    + ", output=" + outputFile.getAbsolutePath());
                        }

                        // 注册到 FontCatalog
                        // 字体名为去掉扩展名的文件名
                        String fontName = removeFileExtension(fileName);
                        // Registration runs only after a full copy, so an IOException skips both
                        // registration and the count.
                        FontCatalog fontManager = FontCatalog.getInstance();
                        fontManager.registerFont(fontName, outputFile.getAbsolutePath());

                        extractedCount++;
                    } catch (java.io.IOException e) {
                        // One failed font is logged and the loop moves on to the remaining parts.
                        Log.e(TAG, "extractEmbeddedFonts: failed to extract font - " + fileName, e);
                    }
                }
            }

            if (DEBUG) {
                Log.d(TAG, "extractEmbeddedFonts: ========== END ========== extracted " + extractedCount + " fonts");
            }

            return extractedCount;

        } catch (Exception e) {
            Log.e(TAG, "extractEmbeddedFonts: ERROR", e);
            return 0;
        }
    }

    /**
     * 获取文档中已嵌入的字体列表
     */
    public Set<String> getEmbeddedFontNames(XWPFDocument document) {
        Set<String> embeddedFonts = new HashSet<>();

        if (document == null) {
            return embeddedFonts;
        }

        try {
            org.apache.poi.openxml4j.opc.OPCPackage pkg = document.getPackage();
            for (org.apache.poi.openxml4j.opc.PackagePart part : pkg.getParts()) {
                String partName = part.getPartName().getName();
                if (partName.startsWith("/word/fonts/")) {
                    String fileName = partName.substring("/word/fonts/".length());
                    // Names are reduced the same way as on extraction, so Kai.ttf and Kai.otf
                    // collapse into one entry, Kai.
                    String fontName = removeFileExtension(fileName);
                    embeddedFonts.add(fontName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getEmbeddedFontNames: ERROR", e);
        }

        return embeddedFonts;
    }

    /**
     * 检查字体是否已嵌入
     */
    public boolean isFontEmbedded(XWPFDocument document, String fontName) {
        if (document == null || TextUtils.isEmpty(fontName)) {
            return false;
        }

        try {
            // 检查 .ttf、.otf 或 .ttc 格式
            String[] extensions = {".ttf", ".otf", ".ttc"};
            // Probes the three part names embedFont can create, in order, and stops at the first
            // match. The family name must match the part name exactly, including case.
            for (String ext : extensions) {
                String partName = "/word/fonts/" + fontName + ext;
                PackagePartName partNameObj = PackagingURIHelper.createPartName(partName);
                if (document.getPackage().containPart(partNameObj)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isFontEmbedded: ERROR", e);
        }

        return false;
    }

    /**
     * 去掉文件扩展名
     */
    private String removeFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        int lastDot = fileName.lastIndexOf('.');
        // A dot at index 0 is not treated as a separator, so .ttf comes back unchanged. Only the
        // last dot counts, so a.b.ttf becomes a.b.
        if (lastDot > 0) {
            return fileName.substring(0, lastDot);
        }
        return fileName;
    }

    /**
     * 判断是否是自定义字体（已在 FontCatalog 中注册）
     */
    private boolean isCustomFont(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return false;
        }

        // 检查是否在 FontCatalog 中注册
        String fontPath = FontCatalog.getInstance().getFontPath(fontName);
        // Registered means only that FontCatalog returns a non-empty path. Whether the file exists
        // is checked later in embedFont.
        return !TextUtils.isEmpty(fontPath);
    }
}
