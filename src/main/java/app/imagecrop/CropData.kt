/*
 * Stores a page's crop corners as two optional lists of eight normalized floats, one auto-detected
 * and one manual, plus an auto-captured flag, and its companion reads and changes them on an
 * AiFile. Every reader that picks a list prefers a manual list of exactly eight values, then an
 * auto list of eight, then the full-image corners. Setters create cropData on demand before
 * assigning, so callers never need to set it up first. Rotation returns a new list, while flipping
 * rewrites the stored lists in place. The JSON helpers convert to and from an object keyed
 * auto_list, manual_list and is_auto_captured.
 */
package app.imagecrop

import ai.folder.AiFile
import android.graphics.Point
import app.bridge2.ErrorLogger
import org.json.JSONArray
import org.json.JSONObject

// Point lists hold four corners as normalized (x, y) pairs in the range 0..1.
data class CropData(
    var autoCropPointList: ArrayList<Float>? = null,
    var manualCropPointList: ArrayList<Float>? = null,
    var isAutoCaptured: Boolean = false
) {
    /**
     * Deep copy: both lists are duplicated, so editing the copy's points leaves this instance
     * unchanged.
     */
    fun copy(): CropData {
        val copy = CropData()
        autoCropPointList?.let { copy.autoCropPointList = ArrayList(it) }
        manualCropPointList?.let { copy.manualCropPointList = ArrayList(it) }
        copy.isAutoCaptured = isAutoCaptured
        return copy
    }

    companion object {
        /**
         * Corners in x,y order (0,0), (1,0), (0,1), (1,1); this is one shared mutable list, while
         * defaultPoints hands out a fresh copy on each read.
         */
        val DEFAULT_POINTS = arrayListOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        /** The whole-picture corners under the name most callers use; a new list each time. */
        val defaultPoints: ArrayList<Float> get() = ArrayList(DEFAULT_POINTS)

    // The crop-point helpers, called as CropData's (CropDataHelper is their other name).

    // Manual points win over auto points; falls back to the full image.
    fun getCropPointList(aiFile: AiFile): ArrayList<Float> {
        val manual = aiFile.cropData?.manualCropPointList
        // Returns the stored list itself, not a copy; a list whose size is not 8 is skipped, so a
        // 6-value manual list falls through to the auto list.
        if (manual != null && manual.size == 8) return manual
        val auto = aiFile.cropData?.autoCropPointList
        if (auto != null && auto.size == 8) return auto
        return arrayListOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
    }

    /**
     * Scales each normalized pair by the image size and truncates toward zero, e.g. width 1000,
     * height 800 and a point (0.3337, 0.5) give Point(333, 400).
     */
    fun toPixelPoints(aiFile: AiFile, width: Int, height: Int): ArrayList<Point> {
        val cropPoints = getCropPointList(aiFile)
        val points = ArrayList<Point>()
        val w = width.toFloat()
        val h = height.toFloat()
        points.add(Point((cropPoints[0] * w).toInt(), (cropPoints[1] * h).toInt()))
        points.add(Point((cropPoints[2] * w).toInt(), (cropPoints[3] * h).toInt()))
        points.add(Point((cropPoints[4] * w).toInt(), (cropPoints[5] * h).toInt()))
        points.add(Point((cropPoints[6] * w).toInt(), (cropPoints[7] * h).toInt()))
        return points
    }

    /**
     * True as soon as either list is non-null, whatever its size, so it can be true while
     * getCropPointList still falls back to the full image.
     */
    fun hasCropData(aiFile: AiFile): Boolean {
        return aiFile.cropData != null &&
            (aiFile.cropData?.autoCropPointList != null ||
             aiFile.cropData?.manualCropPointList != null)
    }

    /** Keeps the corners the user set as the page's manual points (null clears them). */
    fun putCropPoints(aiFile: AiFile, cropPoints: List<Float>?) {
        if (aiFile.cropData == null) aiFile.cropData = CropData()
        // The list is copied, so later changes by the caller don't reach the stored points;
        // clearing lets getCropPointList fall back to the auto list.
        aiFile.cropData?.manualCropPointList = cropPoints?.let { ArrayList(it) }
    }

    fun hasAutoCropPoints(aiFile: AiFile): Boolean {
        // Checks only for presence, not for eight values.
        return aiFile.cropData?.autoCropPointList != null
    }

    /**
     * True exactly when getCropPointList would return the auto list.
     */
    fun isAutoOnly(aiFile: AiFile): Boolean {
        val manual = aiFile.cropData?.manualCropPointList
        if (manual != null && manual.size == 8) return false
        val auto = aiFile.cropData?.autoCropPointList
        return auto != null && auto.size == 8
    }

    fun rotatePoints(cropPoints: ArrayList<Float>, angle: Int): ArrayList<Float> {
        // A list of any other size is returned as an unrotated copy.
        if (cropPoints.size != 8) return ArrayList(cropPoints)

        val rotated = arrayListOf<Float>()
        val src = ArrayList(cropPoints)

        // Folds any angle into 0..359, e.g. -90 becomes 270 and 450 becomes 90; angles that are
        // not a multiple of 90, such as 45, reach the else branch and leave the points unchanged.
        val clampedAngle = ((angle % 360) + 360) % 360

        when (clampedAngle) {
            90 -> {
                // Each point maps (x, y) to (1 - y, x) and the slots are reordered, so the
                // full-image list comes back as itself; a slot-0 point (0.1, 0.2) lands in slot 1
                // as (0.8, 0.1).
                rotated.add(1 - src[5]); rotated.add(src[4])
                rotated.add(1 - src[1]); rotated.add(src[0])
                rotated.add(1 - src[7]); rotated.add(src[6])
                rotated.add(1 - src[3]); rotated.add(src[2])
            }
            180 -> {
                // Each point maps (x, y) to (1 - x, 1 - y) and slot order is reversed, so slot 0
                // at (0.1, 0.2) becomes slot 3 at (0.9, 0.8).
                rotated.add(1 - src[6]); rotated.add(1 - src[7])
                rotated.add(1 - src[4]); rotated.add(1 - src[5])
                rotated.add(1 - src[2]); rotated.add(1 - src[3])
                rotated.add(1 - src[0]); rotated.add(1 - src[1])
            }
            270 -> {
                // Each point maps (x, y) to (y, 1 - x), with slot 0 filled from source slot 1.
                rotated.add(src[3]); rotated.add(1 - src[2])
                rotated.add(src[7]); rotated.add(1 - src[6])
                rotated.add(src[1]); rotated.add(1 - src[0])
                rotated.add(src[5]); rotated.add(1 - src[4])
            }
            else -> rotated.addAll(src)
        }

        // The 1 - v terms leave 0..1 when the input is outside it, e.g. 1.2 gives -0.2, which is
        // then clamped to 0.
        for (i in rotated.indices) {
            if (rotated[i] < 0f) rotated[i] = 0f
            if (rotated[i] > 1f) rotated[i] = 1f
        }
        return rotated
    }

    // Transforms the points in place: a quarter turn one way when isH is true, the other way otherwise.
    fun flipPoints(cropPoints: ArrayList<Float>, isH: Boolean) {
        // The true branch uses the same index mapping as rotatePoints at 90 and the false branch
        // the one at 270, but these write into the caller's list and do not clamp.
        if (isH) {
            if (cropPoints.size != 8) return
            // Snapshot needed because the writes overwrite slots that later lines read; without it
            // cropPoints[3] = src[0] would read the already replaced slot 0.
            val src = ArrayList(cropPoints)
            cropPoints[0] = 1 - src[5]; cropPoints[1] = src[4]
            cropPoints[2] = 1 - src[1]; cropPoints[3] = src[0]
            cropPoints[4] = 1 - src[7]; cropPoints[5] = src[6]
            cropPoints[6] = 1 - src[3]; cropPoints[7] = src[2]
        } else {
            if (cropPoints.size != 8) return
            val src = ArrayList(cropPoints)
            cropPoints[0] = src[3]; cropPoints[1] = 1 - src[2]
            cropPoints[2] = src[7]; cropPoints[3] = 1 - src[6]
            cropPoints[4] = src[1]; cropPoints[5] = 1 - src[0]
            cropPoints[6] = src[5]; cropPoints[7] = 1 - src[4]
        }
    }

    /**
     * Both stored lists are changed in place; a list whose size is not 8 is left as it was.
     */
    fun flipCropData(aiFile: AiFile, isH: Boolean) {
        if (isH) {
            val auto = aiFile.cropData?.autoCropPointList
            if (auto != null && auto.size == 8) flipPoints(auto, true)
            val manual = aiFile.cropData?.manualCropPointList
            if (manual != null && manual.size == 8) flipPoints(manual, true)
        } else {
            val auto = aiFile.cropData?.autoCropPointList
            if (auto != null && auto.size == 8) flipPoints(auto, false)
            val manual = aiFile.cropData?.manualCropPointList
            if (manual != null && manual.size == 8) flipPoints(manual, false)
        }
        // Clamping afterwards touches the auto list alone, including one whose size was not 8;
        // manual values stay as flipPoints left them.
        val auto = aiFile.cropData?.autoCropPointList
        if (auto != null) {
            for (i in auto.indices) {
                if (auto[i] < 0f) auto[i] = 0f
                if (auto[i] > 1f) auto[i] = 1f
            }
        }
    }

    fun setAutoCropPoints(aiFile: AiFile, cropPoints: ArrayList<Float>?, isAutoCaptured: Boolean) {
        if (aiFile.cropData == null) aiFile.cropData = CropData()
        // Stores the given list itself, so later edits to it by the caller change the page's auto
        // points.
        aiFile.cropData?.autoCropPointList = cropPoints
        aiFile.cropData?.isAutoCaptured = isAutoCaptured
    }

    fun setManualCropPoints(aiFile: AiFile, cropPoints: ArrayList<Float>) {
        if (aiFile.cropData == null) aiFile.cropData = CropData()
        // Stores the given list itself, unlike putCropPoints, which copies.
        aiFile.cropData?.manualCropPointList = cropPoints
    }

    fun fromJson(json: String): CropData? {
        // Empty input means no crop data, matching toJson's empty output for null.
        if (json.isEmpty()) return null
        val cropData = CropData()
        try {
            val obj = JSONObject(json)
            if (obj.has("auto_list")) {
                val list = ArrayList<Float>()
                val jsonArray = obj.getJSONArray("auto_list")
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.getDouble(i).toFloat())
                }
                cropData.autoCropPointList = list
            }
            if (obj.has("manual_list")) {
                val list = ArrayList<Float>()
                val jsonArray = obj.getJSONArray("manual_list")
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.getDouble(i).toFloat())
                }
                cropData.manualCropPointList = list
            }
            if (obj.has("is_auto_captured")) {
                cropData.isAutoCaptured = obj.getBoolean("is_auto_captured")
            }
        } catch (e: Exception) {
            // On a parse error the partly filled CropData is returned, not null, e.g. malformed
            // text yields one with both lists null and the flag false.
            ErrorLogger.logException("wdsgsw", e)
        }
        return cropData
    }

    fun toJson(cropData: CropData?): String {
        if (cropData == null) return ""
        val json = JSONObject()
        // Values are written as doubles, e.g. 0.1f becomes 0.10000000149011612, and fromJson's
        // toFloat turns that back into 0.1f.
        if (cropData.autoCropPointList != null) {
            val jsonArray = JSONArray()
            cropData.autoCropPointList?.let { list ->
                for (f in list) jsonArray.put(f.toDouble())
            }
            json.put("auto_list", jsonArray)
        }
        if (cropData.manualCropPointList != null) {
            val jsonArray = JSONArray()
            cropData.manualCropPointList?.let { list ->
                for (f in list) jsonArray.put(f.toDouble())
            }
            json.put("manual_list", jsonArray)
        }
        // The flag is always written, so a round trip keeps it even when both lists are absent.
        json.put("is_auto_captured", cropData.isAutoCaptured)
        return json.toString()
    }
}
}

typealias CropDataHelper = CropData.Companion
