/*
 * A cover made of one print and its text, saved as a "Cover" record holding both.
 */
package com.sytaren.printstudio.ShoppingCart

import com.sytaren.printstudio.Classes.BaseSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData

class Cover(val print: Print, val text: String): Savable {
    override fun toSaveData(): SaveData {
        return BaseSaveData("Cover")
            .put("print", print)
            .put("text", text)
    }
}
