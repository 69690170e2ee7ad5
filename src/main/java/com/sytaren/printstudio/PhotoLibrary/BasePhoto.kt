/*
 * A photo backed by a path that lazily reads its pixel size from the image header and its
 * orientation from EXIF. Width and height swap for rotated images, and subclasses may override
 * both lazy values. The type and path go into the save record.
 */
package com.sytaren.printstudio.PhotoLibrary

import android.graphics.BitmapFactory
import android.media.ExifInterface
import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

abstract class BasePhoto(photoType: PhotoType, val path: String) : Savable {
    val photoType: PhotoType

    open val uncroppedDimensions: Dimensions by lazy {
        val options = BitmapFactory.Options()
        // Only the bounds are decoded, so no bitmap is allocated and the size comes from outWidth
        // and outHeight. These stay -1 when the file cannot be decoded.
        options.inJustDecodeBounds = true
        options.inScaled = false
        BitmapFactory.decodeFile(path, options)
        val orientation = exifOrientation
        // EXIF orientations 6 and 8 are rotated by 90 degrees, so width and height swap
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
            Dimensions(options.outHeight, options.outWidth)
        else
            Dimensions(options.outWidth, options.outHeight)
    }

    /**
     * This is computed on first access and then cached. uncroppedDimensions reads it, so the EXIF
     * lookup runs at most once per photo.
     */
    open val exifOrientation: Int by lazy {
        ExifUtil.getExifOrientation(path)
    }

    enum class PhotoType : Savable {
        PHOTO_TYPE_LOCAL,
        PHOTO_TYPE_INSTAGRAM;

        override fun toSaveData(): SaveData {
            if (this === PHOTO_TYPE_LOCAL) {
                val saveData = BaseSaveData("PhotoType")
                return saveData.put("enumValue", "PHOTO_TYPE_LOCAL")
            } else {
                val saveData = BaseSaveData("PhotoType")
                return saveData.put("enumValue", "PHOTO_TYPE_INSTAGRAM")
            }
        }
    }

    init {
        this.photoType = photoType
    }

    override fun toSaveData(): SaveData {
        val saveData = BaseSaveData("BasePhoto")
        return saveData.put("photoType", photoType).put("path", path)
    }
}
