package com.sytaren.printstudio.Classes

import org.json.JSONObject

/**
 * A class that wraps a boolean value for writing into a JSONObject.
 */

class BooleanWritable(
        val value: Boolean
) : WritableValue {
    // Write to an [obj].
    override fun writeToObject(key: String, obj: JSONObject) {
        // Overwrites any existing value under key in obj.
        obj.put(key, value)
    }
}
