/*
 * Represents one on-device image by its media id and file path, linked to its album, and can be
 * saved.
 */
package com.sytaren.printstudio.PhotoLibrary

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

class LocalPhoto(album: LocalAlbum, val imageId: Long, val imagePath: String) : AlbumPhoto(BasePhoto.PhotoType.PHOTO_TYPE_LOCAL, album, imagePath), Savable {

	override fun toSaveData(): SaveData {
		return DeriveSaveData("LocalPhoto", super.toSaveData()).put("imageId", imageId)
	}

	/**
	 * Equality depends only on the image id, so path and album are ignored.
	 */
	override fun equals(other: Any?): Boolean {
		return other is LocalPhoto && other.imageId == this.imageId
	}
}
