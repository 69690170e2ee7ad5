/*
 * Sets up device photos for the picking tests. It writes each Photo as a solid-colour JPEG in the
 * cache directory, records one MediaStore row per file, registers Provider under the MediaStore
 * authority, and grants or denies storage read permission. Provider and install share the rows
 * list, and install clears it, so each call replaces the photos of any earlier call.
 */
package com.sytaren.printstudio

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part of photo picking: JPEG files on the device, their MediaStore rows, and the
 * granted storage permission. Call [install] at the start of a test.
 */
object DevicePhotos {
    class Photo(val album: String, val width: Int, val height: Int, val color: Int = Color.rgb(40, 90, 200))

    /**
     * Each row holds id, album, file path and date taken, in the column order Provider declares.
     */
    private val rows = ArrayList<Array<Any>>()

    fun install(vararg photos: Photo, grant: Boolean = true): List<File> {
        val app = RuntimeEnvironment.getApplication()
        rows.clear()
        val files = photos.mapIndexed { i, photo ->
            val file = File(app.cacheDir, "photo$i.jpg")
            val bitmap = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(photo.color)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Ids start at 1, and date taken falls by one per index (1,000,000, 999,999, ...), so
            // earlier photos count as newer.
            rows.add(arrayOf(i + 1L, photo.album, file.path, 1_000_000L - i))
            file
        }
        Robolectric.setupContentProvider(Provider::class.java, MediaStore.AUTHORITY)
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        else shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return files
    }

    class Provider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns all rows; projection, selection, arguments and sort order are
         * ignored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN))
            rows.forEach { cursor.addRow(it) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
