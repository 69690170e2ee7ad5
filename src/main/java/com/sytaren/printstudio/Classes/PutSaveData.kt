package com.sytaren.printstudio.Classes

import org.json.JSONException
import org.json.JSONObject

/**
 * One link of a put chain: the base's JSON with value written under key in its "data" object.
 * The base is left unchanged; a later put of the same key overwrites an earlier one.
 */
class PutSaveData(val key: String, val value: WritableValue, val base: SaveData) : SaveData() {
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val obj = base.toJson()
        value.writeToObject(key, obj.getJSONObject("data"))
        return obj
    }
}
