package com.sytaren.printstudio.Classes

import org.json.JSONObject

/**
 * Writes JSON null under the key, so the key is present but holds no value.
 */
object NullWritable : WritableValue {
    override fun writeToObject(key: String, obj: JSONObject) {
        obj.put(key, JSONObject.NULL)
    }
}
