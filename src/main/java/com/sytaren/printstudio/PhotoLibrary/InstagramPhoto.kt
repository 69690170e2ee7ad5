/*
 * A photo from an Instagram album whose path is its standard-resolution URL. It reports normal
 * orientation and the size measured when it was fetched. It saves its id, thumbnail URL and size,
 * and equals any InstagramPhoto with the same id.
 */
package com.sytaren.printstudio.PhotoLibrary

import android.media.ExifInterface
import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

class InstagramPhoto(album: InstagramAlbum, val instagramId: String, val thumbnailUrl: String, standardResolutionUrl: String, private val width : Int, private val height : Int) : AlbumPhoto(
    BasePhoto.PhotoType.PHOTO_TYPE_INSTAGRAM, album, standardResolutionUrl), Savable {
    override fun toSaveData(): SaveData {
        val saveData = DeriveSaveData("InstagramPhoto", super.toSaveData())
        return saveData.put("instagramId", this.instagramId)
            .put("thumbnailUrl", this.thumbnailUrl)
            .put("width", this.width)
            .put("height", this.height)
    }

    /**
     * Fixed values replace the base class's lazy file decoding, because the path here is a URL
     * rather than a local file.
     */
    override val exifOrientation: Int
        get() = ExifInterface.ORIENTATION_NORMAL

    override val uncroppedDimensions: Dimensions
        get() = Dimensions(width, height)

    override fun equals(other : Any?): Boolean {
        return other is InstagramPhoto && other.instagramId.equals(instagramId)
    }
}
