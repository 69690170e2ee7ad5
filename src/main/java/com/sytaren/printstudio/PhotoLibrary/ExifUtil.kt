package com.sytaren.printstudio.PhotoLibrary

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log

import java.io.IOException

/**
 * Reads a photo's EXIF orientation and turns a decoded bitmap upright according to it.
 */
object ExifUtil {
    private const val TAG = "ExifUtil"

    /**
     * The EXIF orientation tag of the file at path (1 to 8). A file without the tag, or one that
     * cannot be read, counts as upright (1).
     */
    fun getExifOrientation(path: String): Int {
        return try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            Log.d(TAG, "no EXIF data for $path: $e")
            ExifInterface.ORIENTATION_NORMAL
        }
    }

    /**
     * Returns the bitmap as it should be seen for the given EXIF orientation: rotated and/or
     * mirrored. Orientation 1, unknown values and a null bitmap come back unchanged.
     */
    fun rotateBitmap(orientation: Int, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null

        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.setRotate(180f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
            else -> return bitmap
        }

        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (rotated != bitmap) {
            bitmap.recycle()
        }
        return rotated
    }
}
