package com.sytaren.printstudio.Classes

import org.json.JSONObject

/**
 * Writes the int as a plain JSON number under the key.
 */
class IntWritable (val value: Int) : WritableValue {
    override fun writeToObject(key: String, obj: JSONObject) {
        obj.put(key, value)
    }
}
