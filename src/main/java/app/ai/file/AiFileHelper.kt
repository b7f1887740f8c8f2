/*
 * Extension helpers for AiFile pages build AI filter requests and cache keys, rotate every image
 * layer of a page by rewriting EXIF orientation, and reset group filter strengths. They also sort
 * and name pages and load the best available layer into ImageViews with Glide. Heavy bitmap and
 * file work goes to loader and task classes, on Dispatchers.Default or Dispatchers.IO, through
 * thin suspend wrappers. lastEditTime links the parts: rotateAiImage bumps it monotonically and
 * saves the page, and each Glide request below uses it as the signature, so loads after an edit
 * skip cached images of the old state. Image lookups fall back from derived layers to the raw file
 * and then to processingPicPath, whose rotation is kept in processingRotateDegree rather than in
 * EXIF.
 */
package app.ai.file

import ai.folder.AiDocument
import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.ai.filter.CropData
import app.ai.filter.RaiFilterData
import app.bridge2.ErrorLogger
import app.compat.CenterRectCrop
import app.compat.CenterRectNoRotateCrop
import app.compat.CropRatioDegree
import app.exif.ExifHelper
import app.filedata.FileDataRepo
import app.filter.AdjustType
import app.filter.FilterType
import app.filter.adjust.AdjustValueAccess
import app.filter.group.ContrastFilter
import app.filter2.SuperImage2Filter
import app.imagecrop.AdjustValue
import app.imagecrop.CropPointData
import app.imagecrop.FilterData
import app.log.Logger2
import app.pack.MonotonicClock
import app.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import watermark.WatermarkData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.utils.fileNameWithoutSuffix
import zalrorio.scan.pdf.scanner.free.utils.fileSuffix
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.Locale

/**
 * Returns a request only for AI filter types. A type that Logger2 does not support, other than
 * AUTO, gives null, and so does any type whose ordinal is not 12, 13 or 14. The crop data carries
 * the raw, crop and source paths together with the crop points and rotation.
 */
fun AiFile.createFilterParams(context: Context, filterType: FilterType): RaiFilterData? {
        if (Logger2.isSupported(filterType) || filterType == FilterType.AUTO) {
            val filterUniqueKey = createFilterCacheKey(filterType)

            // A missing layer is passed as an empty string, not null.
            val rawFilePath = if (this.hasRawFile(context)) this.getRawPath(context) else ""
            // The source name falls back from the raw path to processingPicPath and then to an
            // empty string; the elvis applies only to processingPicPath.
            val fileName =
                if (this.hasRawFile(context)) this.getRawPath(context) else this.processingPicPath
                    ?: ""
            val cropFilePath = if (this.hasCropFile(context)) this.getCropPath(context) else ""
            val cropPoints = CropPointData.getCropPointList(this)
            val rotation = this.processingRotateDegree
            val cropData = CropData(
                cropFilePath, rawFilePath, fileName, cropPoints, rotation
            )

            // The target path is picked by enum position, not by constant: ordinal 12 gives the AI
            // filter path, 13 the handwriting path and 14 the watermark-removal path. Reordering
            // the FilterType constants changes this mapping.
            val settingsParams: String?
            when (filterType.ordinal) {
                12 -> {
                    settingsParams = getAiFilterPath(context)
                }

                13 -> {
                    settingsParams = getHandwritingPath(context)
                }

                14 -> {
                    settingsParams = getRmWatermarkPath(context)
                }

                else -> {
                    settingsParams = null
                }
            }

            // A null path means no request, so callers see the same null as for an unsupported
            // type.
            return if (settingsParams != null) {
                RaiFilterData(filterUniqueKey, cropData, filterType, settingsParams)
            } else {
                null
            }
        }
        return null
}


/**
 * The key joins id, file name, type name and the string form of the crop points, then hashes it
 * for disk use. The same page and type therefore get a new key as soon as the crop points change.
 */
fun AiFile.createFilterCacheKey(filterType: FilterType): String {
        val value = "${this.id}_${this.fileName}_${filterType.name}_${CropPointData.getCropPointList(this)}"
        return FileUtils.hashKeyForDisk(value)
}

/**
 * Turns a page a quarter turn in place. Crop points are flipped when asked, the processing
 * picture's angle is adjusted, and each existing layer file gets its EXIF orientation rewritten,
 * not its pixels. The page then gets a strictly increasing lastEditTime and is saved. Any
 * throwable is logged and swallowed; steps done before it stay applied, for example files already
 * rotated while the database row is not updated.
 */
fun AiFile.rotateAiImage(context: Context, isClockwise: Boolean, isUpdateCropData: Boolean) {
    try {
        if (isClockwise) {
            if (isUpdateCropData) {
                // Crop points are flipped only when isUpdateCropData is set; otherwise they keep
                // their old orientation.
                CropPointData.flipCropData(this, true)
            }
            if (hasProcessingPic(context)) {
                val degree = processingRotateDegree
                // The angle is accumulated, never wrapped here: null becomes 90, 270 becomes 360
                // and then 450.
                processingRotateDegree = if (degree == null) 90 else degree + 90
            }

            if (hasRawFile(context)) {
                val rawFile = File(getRawPath(context))
                // Each layer is touched only when its has-check passes and the file still exists
                // on disk.
                if (rawFile.exists()) {
                    rawFile.path.rotateClockwise()
                }
            }
            if (hasSignFile(context)) {
                val signFile = File(getSignPath(context))
                if (signFile.exists()) {
                    signFile.path.rotateClockwise()
                }
            }
            if (hasSignTempFile(context)) {
                val signTempFile = File(getSignTempPath(context))
                if (signTempFile.exists()) {
                    signTempFile.path.rotateClockwise()
                }
            }
            if (hasFilterFile(context)) {
                val filterFile = File(getFilterPath(context))
                if (filterFile.exists()) {
                    filterFile.path.rotateClockwise()
                }
            }
            if (hasCropFile(context)) {
                val cropFile = File(getCropPath(context))
                if (cropFile.exists()) {
                    cropFile.path.rotateClockwise()
                }
            }
            if (hasAiFilterFile(context)) {
                val aiFilterFile = File(getAiFilterPath(context))
                if (aiFilterFile.exists()) {
                    aiFilterFile.path.rotateClockwise()
                }
            }
            if (hasHandwritingFile(context)) {
                val handwritingFile = File(getHandwritingPath(context))
                if (handwritingFile.exists()) {
                    handwritingFile.path.rotateClockwise()
                }
            }
            if (hasRmWatermarkFile(context)) {
                val rmWatermarkFile = File(getRmWatermarkPath(context))
                if (rmWatermarkFile.exists()) {
                    rmWatermarkFile.path.rotateClockwise()
                }
            }

        } else {
            // This branch mirrors the clockwise one, using the inverse EXIF mapping.
            if (isUpdateCropData) {
                CropPointData.flipCropData(this, false)
            }
            if (hasProcessingPic(context)) {
                val degree = processingRotateDegree
                // null becomes 270, 90 becomes 0 and 0 becomes -90.
                processingRotateDegree = if (degree == null) 270 else degree - 90
            }

            if (hasRawFile(context)) {
                val rawFile = File(getRawPath(context))
                if (rawFile.exists()) {
                    rawFile.path.rotateAntiClockwise()
                }
            }
            if (hasSignFile(context)) {
                val signFile = File(getSignPath(context))
                if (signFile.exists()) {
                    signFile.path.rotateAntiClockwise()
                }
            }
            if (hasSignTempFile(context)) {
                val signTempFile = File(getSignTempPath(context))
                if (signTempFile.exists()) {
                    signTempFile.path.rotateAntiClockwise()
                }
            }
            if (hasFilterFile(context)) {
                val filterFile = File(getFilterPath(context))
                if (filterFile.exists()) {
                    filterFile.path.rotateAntiClockwise()
                }
            }
            if (hasCropFile(context)) {
                val cropFile = File(getCropPath(context))
                if (cropFile.exists()) {
                    cropFile.path.rotateAntiClockwise()
                }
            }
            if (hasAiFilterFile(context)) {
                val aiFilterFile = File(getAiFilterPath(context))
                if (aiFilterFile.exists()) {
                    aiFilterFile.path.rotateAntiClockwise()
                }
            }
            if (hasHandwritingFile(context)) {
                val handwritingFile = File(getHandwritingPath(context))
                if (handwritingFile.exists()) {
                    handwritingFile.path.rotateAntiClockwise()
                }
            }
            if (hasRmWatermarkFile(context)) {
                val rmWatermarkFile = File(getRmWatermarkPath(context))
                if (rmWatermarkFile.exists()) {
                    rmWatermarkFile.path.rotateAntiClockwise()
                }
            }
        }

        // 单调递增的编辑时间
        var currentTimeMillis = System.currentTimeMillis()
        // The edit time must be greater than the last one handed out, even if the clock stands
        // still or goes back. With lastTime 1000 and a clock reading of 1000 or 990, the page gets
        // 1001. An unchanged value would let Glide reuse a cached image of the old orientation,
        // because the loaders use it as the signature.
        val lastTime = MonotonicClock.lastTime
        if (currentTimeMillis > lastTime) {
            MonotonicClock.lastTime = currentTimeMillis
        } else {
            currentTimeMillis = 1L + lastTime
            MonotonicClock.lastTime = currentTimeMillis
        }
        this.lastEditTime = currentTimeMillis
        // 更新数据库
        FileDataRepo.getInstance(context).updateAiFile(this)

    } catch (throwable: Throwable) {
        ErrorLogger.logError("jyulkw", throwable)
    }
}
  /**
   * Moves the EXIF orientation a quarter turn clockwise. Upright images cycle 1 to 6 to 3 to 8 and
   * back to 1; mirrored ones cycle 2 to 5 to 4 to 7 and back to 2, so four calls return to the
   * start. A missing tag reads as 0 and is treated like 1. Values outside 0 to 8 are written back
   * unchanged.
   */
  private fun String.rotateClockwise() {
  val exif = ExifHelper(this)
  val orientation = exif.getOrientation(0)

  val rotatedOrientation = when (orientation) {
      0, 1 -> {
          6 // ROTATE_90
      }

      2 -> {
          5 // TRANSPOSE
      }

      6 -> {
          3 // ROTATE_180
      }

      5 -> {
          4 // FLIP_VERTICAL
      }

      3 -> {
          8 // ROTATE_270
      }

      4 -> {
          7 // TRANSVERSE
      }

      8 -> {
          1 // NORMAL
      }

      7 -> {
          2 // FLIP_HORIZONTAL
      }

      else -> orientation
  }

  exif.setAttribute("Orientation", rotatedOrientation.toString())
  exif.saveAttributes()
}

  /**
   * Exact inverse of rotateClockwise: upright images go 1 to 8 to 3 to 6 and back to 1, mirrored
   * ones 2 to 7 to 4 to 5 and back to 2. One call of each leaves the tag as it was; for example, 6
   * goes to 1 here and 1 goes back to 6 there.
   */
  private fun String.rotateAntiClockwise() {
  val exif = ExifHelper(this)
  val orientation = exif.getOrientation(0)

  val rotatedOrientation = when (orientation) {
      0, 1 -> {
          8 // ROTATE_270
      }

      2 -> {
          7 // TRANSVERSE
      }

      6 -> {
          1 // NORMAL
      }

      5 -> {
          2 // FLIP_HORIZONTAL
      }

      3 -> {
          6 // ROTATE_90
      }

      4 -> {
          5 // TRANSPOSE
      }

      8 -> {
          3 // ROTATE_180
      }

      7 -> {
          4 // FLIP_VERTICAL
      }

      else -> orientation
  }

  exif.setAttribute("Orientation", rotatedOrientation.toString())
  exif.saveAttributes()
}

/**
 * Rebuilds filterData for the page's current group filter with fixed strengths. The group type
 * comes from the saved filterData, or RAW when there is none, and a fresh filter is created for
 * it. Earlier per-adjustment values are discarded. The field is set only in memory, since this
 * function makes no repository call.
 */
fun AiFile.refreshFilterStrengths(context: Context) {
    val history = this.filterData
    val filterType = (history?.groupFilterType ?: FilterType.RAW)
    val filter = Logger2.createGroupFilter(context, filterType)

    // Only these two group filter classes get tuned values; any other filter keeps the defaults
    // that createGroupFilter gives it.
    if (filter is ContrastFilter) {
        filter.filters.forEach { filterModel ->
            if (filterModel.type == AdjustType.CONTRAST) {
                (filterModel.filter as AdjustValueAccess).setValue(0.2058f)
            }
        }
    } else if (filter is SuperImage2Filter) {
        filter.filters.forEach { filterModel ->
            if (filterModel.type == AdjustType.CONTRAST) {
                (filterModel.filter as AdjustValueAccess).setValue(0.21f)
            }
            if (filterModel.type == AdjustType.BRIGHTNESS) {
                (filterModel.filter as AdjustValueAccess).setValue(0.45f)
            }
        }
    }

    // Snapshots every adjustment as its percent and actual value, keyed by AdjustType, so the
    // stored data matches the strengths set above. The casts require each filter model to
    // implement AdjustValueAccess; otherwise a ClassCastException escapes, since nothing here
    // catches it.
    val filterData = FilterData(filter.type)
    filter.filters.forEach { filterModel ->
        filterData.adjustParams[filterModel.type] = AdjustValue(
            (filterModel.filter as AdjustValueAccess).getPercent(),
            (filterModel.filter as AdjustValueAccess).getActual()
        )
    }
    this.filterData = filterData
}



/**
 * The suspend wrappers below only move work onto a dispatcher: bitmap loaders and file generation
 * run on Default and file tasks on IO. What each one reads or writes is decided inside the loader
 * or task it creates.
 */
suspend fun AiFile.resizeAiImage(
    context: Context,
    resizeWidth: Int? = null,
    resizeHeight: Int? = null
): Bitmap {
    return withContext(Dispatchers.Default) { CropBitmapLoader(this@resizeAiImage, context, resizeWidth, resizeHeight).load() }
}

/**
 * isReplaceFilter defaults to true, while applyFilterToFile's isReplace defaults to false.
 */
suspend fun AiFile.generateThumbnail(
    context: Context,
    isResize: Boolean = false,
    isReplaceFilter: Boolean = true
) {
    withContext(Dispatchers.Default) { createCropFile(context, isResize, isReplaceFilter) }
}

suspend fun AiFile.applyFilterToFile(
    context: Context,
    isReplace: Boolean = false,
    filterParams: RaiFilterData? = null,
    strength: Float? = null
) {
    withContext(Dispatchers.Default) { createFilterFile(context, isReplace, strength, filterParams) }
}

suspend fun AiFile.resizeAiImageAsync(
    context: Context,
    resizeWidth: Int? = null,
    resizeHeight: Int? = null,
    isCropTemp: Boolean = false
): Bitmap? {
    // This is the only loader wrapper with a nullable result. The first FilterBitmapLoader
    // argument is fixed to false here.
    return withContext(Dispatchers.Default) { FilterBitmapLoader(false, context, resizeWidth, resizeHeight, isCropTemp, this@resizeAiImageAsync).load() }
}

suspend fun AiFile.cropAiImageAsync(
    context: Context,
    resizeWidth: Int? = null,
    resizeHeight: Int? = null
): Bitmap {
    return withContext(Dispatchers.Default) { RawBitmapLoader(this@cropAiImageAsync, context, resizeWidth, resizeHeight).load() }
}

suspend fun AiFile.cropAiImage(
    context: Context,
    resizeWidth: Int? = null,
    resizeHeight: Int? = null,
    hasFilter: Boolean = true
): Bitmap {
    return withContext(Dispatchers.Default) { SignBitmapLoader(this@cropAiImage, context, hasFilter, resizeWidth, resizeHeight).load() }
}

/**
 * @param eDocEditActivity  文件的上下文
 * @param watermark 水印
 * @param bitmap 图片
 */
suspend fun AiFile.applyEditToBitmap(
    eDocEditActivity: BatchEditAiDocumentActivity,
    watermark: WatermarkData?,
    bitmap: Bitmap
): Bitmap {
    return withContext(Dispatchers.Default) { WatermarkBitmapTask(bitmap, watermark, this@applyEditToBitmap, eDocEditActivity).run() }
}

/**
 * @param context    context
 * @param watermark 水印
 * @param bitmap 图片
 */
suspend fun AiFile.saveEditedBitmap(
    context: Context,
    watermark: WatermarkData?,
    bitmap: Bitmap?
) {
    withContext(Dispatchers.Default) { WatermarkFileTask(this@saveEditedBitmap, watermark, context, bitmap).run() }
}

suspend fun AiFile.deleteAiFileCache(context: Context) {
    withContext(Dispatchers.IO) { createRawFile(this@deleteAiFileCache, context) }
}

suspend fun AiFile.saveAiFileImage(context: Context) {
    // Each task object is built first and then passed to withContext as its suspend block, so its
    // work runs on Dispatchers.IO.
    val task = DeleteCropPicFileCoroutine(this, context)
    withContext(Dispatchers.IO, task)
}

suspend fun AiFile.restoreAiFileImage(context: Context) {
    val task = DeleteFilterPicFileCoroutine(this, context)
    withContext(Dispatchers.IO, task)
}

suspend fun AiFile.rebuildAiFileCache(context: Context) {
    val task = DeleteNetFilterPicFileCoroutine(this, context)
    withContext(Dispatchers.IO, task)
}

suspend fun AiFile.clearAiFileImage(context: Context) {
    val task = DeleteSignPicFileCoroutine(this, context)
    withContext(Dispatchers.IO, task)
}

/** Writes [bitmap] as the page's signature layer (sign_temp.png); a null one deletes the layer. */
suspend fun AiFile.createTempSignFile(context: Context, bitmap: Bitmap?) {
    // The cast selects the withContext overload that takes a suspend CoroutineScope block. The
    // last task argument is always null from this helper.
    val task = CreateTempSignFileCoroutine(this, context, bitmap, null)
    withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Unit)
}

/**
 * 排序AiFile列表
 * @param ascending 是否升序，true为升序（旧的在前），false为降序（新的在前）
 */
fun List<AiFile>.sortedAiFiles(ascending: Boolean = false): ArrayList<AiFile> {
    // An empty input returns a new empty list. Every other path also returns a new list, so the
    // receiver is never reordered.
    if (isEmpty()) {
        return arrayListOf()
    }
    val retList: ArrayList<AiFile> = ArrayList<AiFile>(this)
    try {
        // The sort is ascending by lastEditTime and stable, so equal times keep their input order
        // until the reversal below flips them too. If sorting throws, the error is logged and the
        // copy is returned in whatever order it then has.
        retList.sortWith(Comparator { aiFile1, aiFile2 ->
            aiFile1.lastEditTime.compareTo(aiFile2.lastEditTime)
        })
    } catch (e: Exception) {
        ErrorLogger.logError("sfgrtng", e)
    }
    // Descending is the default, so the most recently edited pages come first.
    if (!ascending) {
        Collections.reverse(retList)
    }
    return retList
}

/**
 * 目录中已有同名文件时，在文件名后追加序号；文件名为空时用当前时间
 */
fun getUniqueFileName(folderPath: String, mFileName: String): String {
    // A name without a dot is returned as given, without looking at the folder. A missing folder
    // also returns the name unchanged.
    try {
        if (mFileName.isEmpty()) {
            // An empty name becomes the current time in the pattern shown, with no extension and
            // no clash check.
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
        }
        if (!mFileName.contains(".")) {
            return mFileName
        }
        val folder = File(folderPath)
        if (folder.exists()) {
            // Only regular files count as clashes; a subfolder with the same name does not.
            val nameSet = HashSet<String>()
            val files = folder.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isFile) {
                        nameSet.add(file.name)
                    }
                }
            }
            var index = 2
            var newName = mFileName
            // Base name and suffix are taken from the original name on each pass, so the numbers
            // replace each other rather than stack: "scan.jpg" becomes "scan(n).jpg", never
            // "scan(n)(m).jpg". The index grows until no listed file has the candidate name.
            while (nameSet.contains(newName)) {
                index++
                newName = mFileName.fileNameWithoutSuffix() + "(" + index + ")" + mFileName.fileSuffix()
            }
            return newName
        }
        return mFileName
    } catch (e: Exception) {
        // On any failure the original name is returned as given, clash or not.
        ErrorLogger.logError("sfrnimg", e)
        return mFileName
    }
}

/**
 * 页面图片名：无显示名时用文档名加两位页码
 * @param parentAiDocument 所属文档
 * @return String
 */
fun AiFile.getPageImageName(parentAiDocument: AiDocument): String {
    // An explicit displayName wins. Otherwise the name is the document's displayName plus the
    // page's 1-based position in getFileListSorted, padded to two digits.
    var pageName = displayName
    if (pageName.isEmpty()) {
        val aiFileList = parentAiDocument.getFileListSorted()
        var position = 0
        for (i in aiFileList.indices) {
            val file = aiFileList[i]
            if (id != file.id) {
                continue
            }
            position = i;
            break
        }
        // Position is 0-based up to here, and a page missing from the list stays at 0, so it is
        // named as page 01. Index 2 gives "Doc-03.jpg", index 11 gives "-12" and index 99 gives
        // "-100".
        position++
        val number: String? =
            if (position < 10) {
                "0$position"
            } else {
                position.toString()
            }
        pageName = "${parentAiDocument.displayName}-$number"
    }
    return "$pageName.jpg"
}

/**
 * Shows the most finished layer: sign, then filter, then crop, then raw, taking the first one that
 * exists on disk.
 */
fun ImageView.loadAiFileImage(context: Context, aiFile: AiFile) {
    try {
        var file: File? = File(aiFile.getSignPath(context)).takeIf { it.exists() }
        if (file == null) {
            val filterFile = File(aiFile.getFilterPath(context))
            if (filterFile.exists()) {
                file = filterFile
            }
        }
        if (file == null) {
            val cropFile = File(aiFile.getCropPath(context))
            if (cropFile.exists()) {
                file = cropFile
            }
        }
        if (file == null) {
            val rawFile = File(aiFile.getRawPath(context))
            if (rawFile.exists()) {
                file = rawFile
            }
        }
        // Using lastEditTime as the signature makes Glide treat each edit as a new image, although
        // the path stays the same.
        if (file != null) {
            Glide.with(context).load(file)
                .signature(ObjectKey(aiFile.lastEditTime))
                .into(this)
        } else if (aiFile.processingPicPath != null) {
            // Only the processing picture is turned by a Glide transform, because its angle lives
            // in processingRotateDegree. Layer files carry their turn in EXIF, which Glide applies
            // when it decodes a file.
            if (aiFile.processingRotateDegree != null) {
                Glide.with(context).load(aiFile.processingPicPath)
                    .signature(ObjectKey(aiFile.lastEditTime))
                    .transform(Rotate(aiFile.processingRotateDegree!!))
                    .into(this)
            } else {
                Glide.with(context).load(aiFile.processingPicPath)
                    .signature(ObjectKey(aiFile.lastEditTime))
                    .into(this)
            }
        }
    } catch (e: Throwable) {
        ErrorLogger.logError("nbrgwxw", e)
    }
}

/**
 * Thumbnails ignore the sign and filter layers. They use the crop image if present, else the raw
 * file, else processingPicPath, center-cropped to cropRatio at size by size without animation.
 * processingRotateDegree is not applied here.
 */
fun ImageView.loadAiFileThumbnail(context: Context, aiFile: AiFile, size: Int, cropRatio: CropRatioDegree) {
    try {
        val rawFile = File(aiFile.getRawPath(context))
        val cropFile = File(aiFile.getCropPath(context)).takeIf { it.exists() }
        // 优先用矫正图，没有时用原图
        val file = if (cropFile != null || !rawFile.exists()) cropFile else rawFile
        if (file != null) {
            Glide.with(context).load(file)
                .apply(RequestOptions.bitmapTransform(CenterRectCrop(cropRatio)))
                .override(size, size)
                .dontAnimate()
                .signature(ObjectKey(aiFile.lastEditTime))
                .into(this)
        } else if (aiFile.processingPicPath != null) {
            Glide.with(context).load(aiFile.processingPicPath)
                .apply(RequestOptions.bitmapTransform(CenterRectCrop(cropRatio)))
                .override(size, size)
                .dontAnimate()
                .signature(ObjectKey(aiFile.lastEditTime))
                .into(this)
        }
    } catch (e: Throwable) {
        ErrorLogger.logError("rgrganh", e)
    }
}

/**
 * Uses the same source choice as the thumbnail, at full size with disk caching off, and attaches
 * AiFileImageListener to whichever request starts.
 */
fun ImageView.loadAiFileCropImage(context: Context, aiFile: AiFile, cropRatio: CropRatioDegree) {
    try {
        val rawFile = File(aiFile.getRawPath(context))
        val cropFile = File(aiFile.getCropPath(context)).takeIf { it.exists() }
        // 优先用矫正图，没有时用原图
        val file = if (cropFile != null || !rawFile.exists()) cropFile else rawFile
        val listener = AiFileImageListener()
        if (file != null) {
            Glide.with(context).load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(CenterRectCrop(cropRatio)))
                .signature(ObjectKey(aiFile.lastEditTime))
                .listener(listener)
                .into(this)
        } else if (aiFile.processingPicPath != null) {
            Glide.with(context).load(aiFile.processingPicPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(CenterRectCrop(cropRatio)))
                .signature(ObjectKey(aiFile.lastEditTime))
                .listener(listener)
                .into(this)
        }
    } catch (e: Throwable) {
        ErrorLogger.logError("rgrgdfgh", e)
    }
}

/**
 * Loads only the raw file, or processingPicPath when that file is missing, with
 * CenterRectNoRotateCrop and no disk cache. onComplete runs on success or failure of the request.
 * If neither source exists, or setup throws, no request starts and onComplete is never called.
 */
fun ImageView.loadRawImage(
    context: Context,
    aiFile: AiFile,
    cropRatio: CropRatioDegree,
    onComplete: () -> Unit
) {
    try {
        val file = File(aiFile.getRawPath(context)).takeIf { it.exists() }
        // 加载成功或失败都回调
        val listener = object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onComplete.invoke()
                // Returning false leaves the result unhandled, so Glide still puts the image or
                // error drawable into the view.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                onComplete.invoke()
                return false
            }
        }
        if (file != null) {
            Glide.with(context).load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(CenterRectNoRotateCrop(cropRatio)))
                .signature(ObjectKey(aiFile.lastEditTime))
                .listener(listener)
                .into(this)
        } else if (aiFile.processingPicPath != null) {
            Glide.with(context).load(aiFile.processingPicPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.bitmapTransform(CenterRectNoRotateCrop(cropRatio)))
                .signature(ObjectKey(aiFile.lastEditTime))
                .listener(listener)
                .into(this)
        }
    } catch (e: Throwable) {
        ErrorLogger.logError("rgrgdfgh", e)
    }
}
