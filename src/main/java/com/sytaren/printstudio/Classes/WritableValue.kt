package com.sytaren.printstudio.Classes

import org.json.JSONObject

// a value that writes itself into a JSONObject under the given key
interface WritableValue {
    /**
     * Implementations put their value into obj under key, replacing any value already there.
     */
    fun writeToObject (key: String, obj: JSONObject)
}
