/*
 * Base for photos that belong to an album. Its save record wraps the photo's own record and adds
 * the owning album under "album".
 */
package com.sytaren.printstudio.PhotoLibrary

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

abstract class AlbumPhoto(photoType: BasePhoto.PhotoType, val album: BaseAlbum, path: String) :
    BasePhoto(photoType, path), Savable {
    override fun toSaveData(): SaveData {
        val saveData = DeriveSaveData("AlbumPhoto", super.toSaveData())
        return saveData.put("album", album)
    }
}
