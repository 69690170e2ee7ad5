/*
 * An Instagram album that fetches the token owner's recent media. requestPhotos stores a listener
 * and starts a background task that downloads one page of media JSON and loads each full-size
 * image to learn its size. Back on the main thread, the collected records become InstagramPhoto
 * objects that are added unless their id is already present. The listener is then told whether the
 * request succeeded or failed. Only the token is written beyond the base save record.
 */
package com.sytaren.printstudio.PhotoLibrary

import android.os.AsyncTask
import android.util.Log
import com.nostra13.universalimageloader.core.ImageLoader
import com.sytaren.printstudio.Classes.DeriveSaveData
import com.sytaren.printstudio.Classes.Savable
import com.sytaren.printstudio.Classes.SaveData
import com.sytaren.printstudio.Interfaces.InstagramRequestPhotosListener
import com.sytaren.printstudio.Util.HttpUtil

class InstagramAlbum(val token: String?) : BaseAlbum(BaseAlbum.AlbumType.ALBUM_TYPE_INSTAGRAM), Savable {
    private var listener: InstagramRequestPhotosListener? = null
    var username: String? = null
    var userId: String? = null
    var profilePictureUrl: String? = null
    override var finalAlbumSize: Int = 0
        get() = field
    override val photos: ArrayList<InstagramPhoto>

    override fun toSaveData(): SaveData {
        val saveData = DeriveSaveData("InstagramAlbum", super.toSaveData())
        return saveData.putNullable("token", this.token)
    }

    init {
        photos = ArrayList()
    }

    /**
     * Pass a null maxId for the newest page, or an id to add max_id to the query. Each call
     * replaces the stored listener, so overlapping requests all report to the most recent
     * listener.
     */
    fun requestPhotos(maxId: String?, listener: InstagramRequestPhotosListener) {
        this.listener = listener
        RequestPhotosAsyncTask().execute(maxId)
    }

    /**
     * This is true only when the token and all three profile fields are set. finalAlbumSize starts
     * at 0, so its check passes unless the size has been set negative.
     */
    fun userDataRetrieved(): Boolean {
        return this.token != null && this.userId != null && this.username != null && this.profilePictureUrl != null && finalAlbumSize >= 0
    }

    /**
     * Duplicates are found by instagramId with a linear scan, so fetching the same page twice adds
     * no photo twice.
     */
    fun addPhotoIfNotExists(photo: InstagramPhoto) {
        if (!photos.any { photo.instagramId == it.instagramId }) {
            photos.add(photo)
        }
    }

    private inner class RequestPhotosTaskResult {
        val photoDataArray: ArrayList<InstagramPhotoData>
        var exceptionMessage: String? = null

        init {
            photoDataArray = ArrayList()
        }
    }

    private inner class RequestPhotosAsyncTask : AsyncTask<String, Void, RequestPhotosTaskResult>() {
        override fun doInBackground(vararg maxIds: String?): RequestPhotosTaskResult {
            var result = RequestPhotosTaskResult()
            try {
                val maxId = maxIds[0]
                val path = if (maxId == null) "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + token else "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + token + "&max_id=" + maxId
                val data = HttpUtil.getJson(path)
                val array = data.getJSONArray("data")

                // For an empty data array the range 0..-1 is empty, so nothing is added and
                // success is still reported.
                for (i in 0..(array.length()-1)) {
                    val thumbnailData = array.getJSONObject(i).getJSONObject("images").getJSONObject("thumbnail")
                    val standardResolutionData = array.getJSONObject(i).getJSONObject("images").getJSONObject("standard_resolution")

                    val id = array.getJSONObject(i).getString("id")

                    val thumbnailUrl=  thumbnailData.getString("url")
                    val standardResolutionUrl = standardResolutionData.getString("url")
                    // The full image is loaded synchronously on the background thread only to read
                    // its width and height. If the loader returns null, reading width throws and
                    // the whole page fails.
                    val standardResolutionBitmap = ImageLoader.getInstance().loadImageSync(standardResolutionUrl)

                    result.photoDataArray.add(InstagramPhotoData(id, thumbnailUrl, standardResolutionUrl, standardResolutionBitmap.width, standardResolutionBitmap.height))
                }
            } catch (e: Exception) {
                // On any failure the message is kept, using toString when there is no message.
                // onPostExecute then ignores any items parsed before the error.
                result.exceptionMessage = e.message ?: e.toString()
            }

            return result
        }

        override fun onPostExecute(result: RequestPhotosTaskResult) {
            if (result.exceptionMessage == null) {
                Log.d(TAG, "numPhotosReceived: " + result.photoDataArray.size)
                for (photo : InstagramPhotoData in result.photoDataArray){
                    addPhotoIfNotExists(photo.toPhoto)
                }

                // requestPhotos sets the listener before execute, so it is non-null once the task
                // finishes.
                listener!!.onRequestPhotosComplete()
            } else {
                Log.d(TAG, "There was a Problem Requesting Instagram Photos: " + result.exceptionMessage!!)
                listener!!.onRequestPhotosFailed()
            }

            super.onPostExecute(result)
        }
    }

    private inner class InstagramPhotoData(val id: String, val thumbnailUrl: String, val standardResolutionUrl: String, internal val width : Int, internal val height : Int) {
        val toPhoto : InstagramPhoto
            get() = InstagramPhoto(this@InstagramAlbum, id, thumbnailUrl, standardResolutionUrl, width, height)
    }

    companion object {
        private val TAG = "InstagramAlbum"
    }
}
