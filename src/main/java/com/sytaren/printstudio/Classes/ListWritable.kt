package com.sytaren.printstudio.Classes

import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes the list as a JSON array holding each element's nested save object, in list order.
 */
class ListWritable (val value: List<Savable>) : WritableValue {
    override fun writeToObject(key: String, obj: JSONObject) {
        val array = JSONArray()
        for (element in value) {
            array.put(element.toSaveJson())
        }
        obj.put(key, array)
    }
}
