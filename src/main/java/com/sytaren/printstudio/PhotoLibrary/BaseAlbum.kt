/*
 * Common root for albums. Subclasses supply the photo list and the final size, while this class
 * holds the album type and writes it to the save record. The type itself is saved as its constant
 * name.
 */
package com.sytaren.printstudio.PhotoLibrary

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

abstract class BaseAlbum(val albumType: AlbumType) : Savable {
    abstract val photos: ArrayList<out BasePhoto>
    abstract val finalAlbumSize: Int

    enum class AlbumType : Savable {
        ALBUM_TYPE_LOCAL,
        ALBUM_TYPE_INSTAGRAM;

        override fun toSaveData(): SaveData {
            val saveData = BaseSaveData("AlbumType")
            // The when covers both constants, so it is exhaustive and needs no else branch.
            return when (this) {
                ALBUM_TYPE_INSTAGRAM -> saveData.put("enumValue", "ALBUM_TYPE_INSTAGRAM")
                ALBUM_TYPE_LOCAL -> saveData.put("enumValue", "ALBUM_TYPE_LOCAL")
            }
        }
    }

    override fun toSaveData(): SaveData {
        val saveData = BaseSaveData("BaseAlbum")
        return saveData.put("albumType", albumType)
    }
}
