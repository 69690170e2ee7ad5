/*
 * A locally chosen photo, always typed PHOTO_TYPE_LOCAL. Its save record wraps the base record and
 * writes "path" again at this level.
 */
package com.sytaren.printstudio.PhotoLibrary

import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

class ChosenPhoto(path: String) : BasePhoto(BasePhoto.PhotoType.PHOTO_TYPE_LOCAL, path), Savable {
    override fun toSaveData(): SaveData {
        val saveData = DeriveSaveData("ChosenPhoto", super.toSaveData())
        return saveData.put("path", path)
    }
}
