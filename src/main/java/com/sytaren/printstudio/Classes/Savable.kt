package com.sytaren.printstudio.Classes

import org.json.JSONObject

// a value that turns itself into SaveData and is written as a nested JSON object
interface Savable : WritableValue {
    fun toSaveData(): SaveData

    fun toSaveJson(): JSONObject {
        return toSaveData().toJson()
    }

    /**
     * Nests the whole SaveData under the key instead of flattening its fields into obj.
     */
    override fun writeToObject(key: String, obj: JSONObject) {
        obj.put(key, toSaveJson())
    }
}
