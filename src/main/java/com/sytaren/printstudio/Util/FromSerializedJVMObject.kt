/*
 * Unwraps a {className, data} JSON object for subclasses, returning null for JSONObject.NULL and
 * throwing when either key is missing.
 */
package com.sytaren.printstudio.Util

import org.json.JSONObject

abstract class FromSerializedJVMObject<T> : FromJson<T>()
{

    override fun decode(obj: JSONObject): T?
    {
        if (obj.equals(JSONObject.NULL)) return null
        val className = obj.getString("className")
        val data = obj.getJSONObject("data")
        return decode(FromJson.SerializedJVMObject(className, data))
    }

    abstract fun decode(obj: FromJson.SerializedJVMObject): T?
}
