/*
 * Puts the raw string under its key; Savable values instead nest as JSON objects.
 */
package com.sytaren.printstudio.Classes

import org.json.JSONObject

class StringWritable (val value: String) : WritableValue {
    override fun writeToObject(key: String, obj: JSONObject) {
        obj.put(key, value)
    }
}
