package com.sytaren.printstudio.Util

import java.io.InputStream

/**
 * Helpers for reading streams, such as assets and private files.
 */
object Stream {
    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    @JvmStatic
    fun toString(inputStream: InputStream): String {
        return inputStream.use { it.bufferedReader(Charsets.UTF_8).readText() }
    }
}
