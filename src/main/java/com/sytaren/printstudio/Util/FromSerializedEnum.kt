/*
 * Reads the "enumValue" string from a serialized wrapper's data and passes it to the subclass's
 * name-to-enum mapping.
 */
package com.sytaren.printstudio.Util

abstract class FromSerializedEnum<T> : FromSerializedJVMObject<T>()
{
    override fun decode(obj: FromJson.SerializedJVMObject): T?
    {
        val enumValue = obj.data.getString("enumValue")
        return decode(enumValue)
    }

    protected abstract fun decode(enumValue: String): T?
}
