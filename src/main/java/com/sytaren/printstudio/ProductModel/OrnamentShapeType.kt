/*
 * Ornament shapes that can save themselves: each constant writes its own name under the
 * "enumValue" key of an "OrnamentShapeType" save record.
 */
package com.sytaren.printstudio.ProductModel

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

enum class OrnamentShapeType: Savable {
    Circle,
    Heart,
    Hexagon,
    Star;

    /**
     * The record returned is whatever put gives back from the matching when branch.
     */
    override fun toSaveData(): SaveData {
        val saveData = BaseSaveData("OrnamentShapeType")
        return when (this) {
            Circle -> saveData.put("enumValue", "Circle")
            Heart -> saveData.put("enumValue", "Heart")
            Hexagon -> saveData.put("enumValue", "Hexagon")
            Star -> saveData.put("enumValue", "Star")
        }
    }
}
