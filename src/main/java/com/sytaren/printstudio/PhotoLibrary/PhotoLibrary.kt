/*
 * Collects the app's photo albums. Construction scans the device image store into local albums
 * grouped by bucket name and adds one Instagram album per token. buildInstagramAlbums adds albums
 * for new tokens. For those lacking profile data, it fetches the data on an AsyncTask and tells
 * the stored listener when loading starts and ends. Fetched data passes from doInBackground to
 * onPostExecute in a result holder before it is copied onto the albums.
 */
package com.sytaren.printstudio.PhotoLibrary

import android.content.ContentResolver
import android.database.Cursor
import android.os.AsyncTask
import android.provider.MediaStore
import android.util.Log

import com.sytaren.printstudio.Interfaces.AlbumLoadingListener
import com.sytaren.printstudio.Util.HttpUtil

import java.io.File

class PhotoLibrary(contentResolver: ContentResolver, tokens: ArrayList<String>) {

	var photoAlbums: ArrayList<LocalAlbum> = ArrayList()
	val instagramAlbums: ArrayList<InstagramAlbum> = ArrayList()
	private var instagramListener: AlbumLoadingListener? = null
	var currentlyViewedAlbum: BaseAlbum? = null

	/**
	 * Local albums load synchronously here, so constructing this object queries the media store on
	 * the calling thread.
	 */
	init {
		loadPhotoAlbums(contentResolver)
		for (token in tokens) {
			instagramAlbums.add(InstagramAlbum(token))
		}
	}

	fun getPhotoAlbumByName(name: String): LocalAlbum? {
		return photoAlbums.firstOrNull { it -> it.name == name }
	}

	fun getPhotoAlbumByToken(token: String): InstagramAlbum? {
		return instagramAlbums.firstOrNull { it -> it.token == token }
	}

	private fun loadPhotoAlbums(contentResolver: ContentResolver) {
		val uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
		val orderBy = android.provider.MediaStore.Images.Media.DATE_TAKEN + " DESC"
		// Rows come newest first by date taken, so each album's photos keep that order. A null
		// cursor leaves the album list empty.
		val cursor: Cursor? = contentResolver.query(uri, null, null, null, orderBy)
		cursor?.let {
			if (cursor.moveToFirst()) {
				val bucketColumn = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
				val dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
				val idColumn = cursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID)
				do {
					val bucketName = cursor.getString(bucketColumn)
					val data = cursor.getString(dataColumn)
					val file = File(data)
					// Rows whose file is missing on disk are logged and skipped, so albums form
					// only from existing files.
					if (file.exists()) {
						val photoId = cursor.getLong(idColumn)
						// Reuses the first album with this bucket name, or creates and registers a
						// new one. For example, three photos in one bucket give a single album
						// holding three photos.
						val album = photoAlbums.firstOrNull { album -> album.name == bucketName }
						?: {
							val newAlbum = LocalAlbum(bucketName, ArrayList())
							photoAlbums.add(newAlbum)
							newAlbum
						}()
						val photo = LocalPhoto(album, photoId, data)
						album.photos.add(photo)
					} else {
						Log.d(TAG, data + " does not exist")
					}
				} while (cursor.moveToNext())
			}
			cursor.close()
		}

	}

	fun buildInstagramAlbums(tokens: ArrayList<String>, listener: AlbumLoadingListener) {
		instagramListener = listener
		Log.d(TAG, "buildInstagramAlbums")
		for (token in tokens) {
			val album = instagramAlbums.find { it -> it.token == token }
			// Adds an album only for tokens not already present, so a repeated token creates one
			// album.
			album ?: instagramAlbums.add(InstagramAlbum(token))
		}
		val albumsToProcess = ArrayList<InstagramAlbum>()
		for (album in instagramAlbums) {
			if (!album.userDataRetrieved()) {
				albumsToProcess.add(album)
			}
		}
		// When nothing needs fetching, neither listener callback fires.
		if (albumsToProcess.size > 0) {
			instagramListener!!.onAlbumLoadingStarted()
			val asyncTask = CreateInstagramAlbumAsyncTask(albumsToProcess)
			asyncTask.execute()
		}
	}

	/**
	 * Holds one album's fetch outcome. On a failed request or parse, exceptionMessage is set and
	 * numberOfPhotos may stay -1.
	 */
	private class InstagramUserData {
		internal var album: InstagramAlbum? = null
		internal var userId: String? = null
		internal var username: String? = null
		internal var profilePictureUrl: String? = null
		internal var numberOfPhotos: Int = -1
		internal var exceptionMessage: String? = null
	}


	private inner class CreateInstagramAlbumAsyncTask(internal val albums: ArrayList<InstagramAlbum>) : AsyncTask<Void, Void, RequestAlbumsTaskResult>() {

		override fun doInBackground(vararg voids: Void): RequestAlbumsTaskResult {
			val result = RequestAlbumsTaskResult()
			for (album in albums) {
				val userData = InstagramUserData()
				// The record is added before the request, so a failing album still appears in the
				// result.
				result.userDataArray.add(userData)
				try {
					val json = HttpUtil.getJson("https://api.instagram.com/v1/users/self/?access_token=" + album.token)
					val data = json.getJSONObject("data")
					val counts = data.getJSONObject("counts")
					userData.album = album
					userData.userId = data.getString("id")
					userData.username = data.getString("username")
					userData.profilePictureUrl = data.getString("profile_picture")
					userData.numberOfPhotos = counts.getInt("media")
				} catch (e: Exception) {
					userData.exceptionMessage = e.message
				}

			}
			return result
		}

		override fun onPostExecute(result: RequestAlbumsTaskResult) {
			for (userData in result.userDataArray) {
				// Only records with every field filled and no exception update their album. Others
				// are logged and left unchanged.
				if (userData.album != null && userData.userId != null && userData.username != null && userData.profilePictureUrl != null && userData.numberOfPhotos >= 0 && userData.exceptionMessage == null) {
					userData.album?.userId = userData.userId
					userData.album?.username = userData.username
					userData.album?.profilePictureUrl = userData.profilePictureUrl
					userData.album?.finalAlbumSize = userData.numberOfPhotos
				} else {
					Log.d(TAG, "There was a Problem Creating Instagram Album: " + userData.exceptionMessage)
				}

			}
			// Completion is reported even when every album failed.
			instagramListener!!.onAlbumLoadingComplete()
			super.onPostExecute(result)
		}
	}

	private class RequestAlbumsTaskResult {
		val userDataArray = ArrayList<InstagramUserData>()
	}

	companion object {

		private val TAG = "PhotoLibrary"
	}
}
