/*
 * Wraps another SaveData and adds a "className" entry to the JSON produced by the wrapped object.
 */
package com.sytaren.printstudio.Classes

import org.json.JSONException
import org.json.JSONObject

class DeriveSaveData(val className: String, val base: SaveData) : SaveData() {
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        // The base object's JSON is changed in place and returned, so any existing "className" key
        // is overwritten.
        val obj = base.toJson()
        obj.put("className", className)
        return obj
    }
}
