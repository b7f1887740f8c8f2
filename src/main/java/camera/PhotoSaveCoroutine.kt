/*
 * Writes a captured JPEG to a .tmp sibling of filePath and stamps an EXIF orientation when sensor
 * plus display rotation is nonzero. It then renames the temp file onto filePath and calls
 * helper.processAndSave, whose transform goes into the SaveResult. A failed rename deletes the
 * temp file and returns no transform with isStorageError false. Any throw deletes both files and
 * sets isStorageError only when the exception is an IOException.
 */
package camera

import android.media.ExifInterface
import app.bridge2.ErrorLogger
import app.geometry.AspectRatio
import sensor.OrientationManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PhotoSaveCoroutine(
    private val filePath: String,
    private val helper: CameraHelper,
    private val jpegData: ByteArray,
    private val cameraId: Int,
    private val displayRotation: Int,
    private val previewRect: AspectRatio,
    private val pictureRect: AspectRatio,
    private val cropRect: AspectRatio,
    private val zoomLevel: Int,
) {
    fun save(): SaveResult {
        val targetFile= File(filePath)
            val tempFile=File(filePath+".tmp")

        //写入临时文件
        var fos:FileOutputStream?=null
        // fos is nulled after a successful close, so the catch closes it only when writing failed
        // partway.
        return try {
            helper.prepareFile(tempFile.absolutePath)
            fos= FileOutputStream(tempFile)
            fos.write(jpegData)
            fos.flush()
            fos.close()
            fos=null
            val sensorOrientation=OrientationManager.getSensorOrientation(helper.context,cameraId)
            // E.g. sensor 90 with displayRotation 270 gives 0 and skips the EXIF write; 90 with 90
            // gives 180.
            val exifRotation=(sensorOrientation+displayRotation)%360
            if(exifRotation!=0) {
                writeOrientation(tempFile.absolutePath, exifRotation)
            }
            if(targetFile.exists()){
                targetFile.delete()
            }
            val renamed=tempFile.renameTo(targetFile)
            if(!renamed){
                tempFile.delete()
                return SaveResult(
                    null,
                    false  // 不是存储满错误
                )
            }
            // processAndSave receives the in-memory bytes and capture geometry, not the renamed
            // file. Its exceptions also reach the catch, which deletes the target already in
            // place.
            val transform=helper.processAndSave(
                jpegData=jpegData,
                cameraId=cameraId,
                displayRotation=displayRotation,
                previewRect=previewRect,
                pictureRect=pictureRect,
                cropRect=cropRect,
                zoomLevel=zoomLevel,
            )
            SaveResult(transform,false)
        }
        catch (e:Throwable){
            ErrorLogger.logError("chsr",e)
            try {
                fos?.close()
            }
            catch (e:Throwable){}
            tempFile.delete()
            targetFile.delete()
            val isStorageFull = e is IOException

            SaveResult(null, isStorageFull)
        }
    }
    @Throws(IOException::class)
     private fun writeOrientation(filePath: String, rotation: Int){
        //根据旋转计算EXIF值
         val orientation=when(rotation%360){
             0 ->ExifInterface.ORIENTATION_NORMAL
             90 ->ExifInterface.ORIENTATION_ROTATE_90
             180 ->ExifInterface.ORIENTATION_ROTATE_180
             270 ->ExifInterface.ORIENTATION_ROTATE_270
             else -> ExifInterface.ORIENTATION_UNDEFINED
         }
         val file=File(filePath)
        // A missing file skips the write silently. ExifInterface's IOException propagates to
        // save's catch and is reported as a storage error.
        if(file.exists()){
            val ei=ExifInterface(filePath)
            ei.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            ei.saveAttributes()
        }
    }
}
