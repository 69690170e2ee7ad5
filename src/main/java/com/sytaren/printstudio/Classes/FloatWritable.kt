package com.sytaren.printstudio.Classes

import org.json.JSONObject

/**
 * Writes the float as a plain JSON number under the key.
 */
class FloatWritable (val value: Float) : WritableValue {
    override fun writeToObject(key: String, obj: JSONObject) {
        obj.put(key, value)
    }
}
