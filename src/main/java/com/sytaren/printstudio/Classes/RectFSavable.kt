/*
 * Wraps a RectF so it saves as data tagged "RectF" that carries its left, top, right and bottom
 * edges.
 */
package com.sytaren.printstudio.Classes

import android.graphics.RectF

class RectFSavable (val value: RectF) : Savable {
    override fun toSaveData(): SaveData {
        return BaseSaveData("RectF")
            .put("left", value.left)
            .put("top", value.top)
            .put("right", value.right)
            .put("bottom", value.bottom)
    }
}
