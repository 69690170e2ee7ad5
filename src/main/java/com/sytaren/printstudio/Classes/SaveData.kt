/*
 * Builds save data as a chain: every put wraps the value as a WritableValue or Savable and returns
 * a new PutSaveData made from the key, that value and the SaveData it was called on, so calls link
 * as put(a).put(b); subclasses supply toJson.
 */
package com.sytaren.printstudio.Classes

import android.graphics.RectF
import org.json.JSONObject

abstract class SaveData {
    abstract fun toJson(): JSONObject

    fun put (key: String, value: Int): SaveData {
        return PutSaveData(key, IntWritable(value), this)
    }

    fun put (key: String, value: Long): SaveData {
        return PutSaveData(key, LongWritable(value), this)
    }

    fun put (key: String, value: Boolean): SaveData {
        return PutSaveData(key, BooleanWritable(value), this)
    }

    fun put (key: String, value: String): SaveData {
        return PutSaveData(key, StringWritable(value), this)
    }

    /**
     * A null value is not skipped: the key is still written, as NullWritable via putNull.
     */
    fun putNullable (key: String, value: String?): SaveData {
        return if (value != null) put (key, value) else putNull(key)
    }

    fun put (key: String, value: Float): SaveData {
        return PutSaveData(key, FloatWritable(value), this)
    }

    fun put (key: String, value: List<Savable>): SaveData {
        return PutSaveData(key, ListWritable(value), this)
    }

    /**
     * A RectF goes through RectFSavable, so it is written as a nested object, not a flat value.
     */
    fun put (key: String, value: RectF): SaveData {
        return PutSaveData(key, RectFSavable(value), this)
    }

    fun putNullable (key: String, value: RectF?): SaveData {
        return if (value != null) put (key, value) else putNull(key)
    }

    fun put (key: String, value: Savable): SaveData {
        return PutSaveData(key, value, this)
    }

    fun putNullable (key: String, value: Savable?): SaveData {
        return if (value != null) put (key, value) else putNull(key)
    }

    fun putNull (key: String): SaveData {
        return PutSaveData(key, NullWritable, this)
    }
}
