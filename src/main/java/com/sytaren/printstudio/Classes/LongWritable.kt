package com.sytaren.printstudio.Classes

import org.json.JSONObject

/**
 * Writes the long as a plain JSON number under the key.
 */
class LongWritable (val value: Long) : WritableValue {
    override fun writeToObject(key: String, obj: JSONObject) {
        obj.put(key, value)
    }
}
