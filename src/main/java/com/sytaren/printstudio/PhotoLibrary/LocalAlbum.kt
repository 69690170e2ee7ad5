/*
 * Represents a named album of on-device photos, whose size is its photo count, and can be saved.
 */
package com.sytaren.printstudio.PhotoLibrary

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

class LocalAlbum(val name: String, override val photos: ArrayList<LocalPhoto>) : BaseAlbum(AlbumType.ALBUM_TYPE_LOCAL), Savable {
	override val finalAlbumSize: Int
		get() = photos.size

	override fun toSaveData(): SaveData {
		// Wraps the base album's save data under the LocalAlbum tag and adds the album name.
		return DeriveSaveData("LocalAlbum", super.toSaveData()).put("name", name)
	}
}
