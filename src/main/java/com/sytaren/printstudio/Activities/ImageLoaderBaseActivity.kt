/*
 * Base for screens that show images: drawables and photos through the image loader, and prints
 * (cropped, turned, with whitespace) rendered by BitmapUtil off the main thread. A new load into an
 * image view cancels the one still pending for it, so recycled rows show their latest image.
 */
package com.sytaren.printstudio.Activities

import android.graphics.Bitmap
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.sytaren.printstudio.Classes.CartActionInterface
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.PhotoLibrary.Dimensions
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.Util.BitmapUtil
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

abstract class ImageLoaderBaseActivity(shouldSendScreenName: Boolean = true) : BaseActivity(shouldSendScreenName) {

    private val serialExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val parallelExecutor: ExecutorService = Executors.newFixedThreadPool(3)
    private val tasks = WeakHashMap<ImageView, Future<*>>()

    val screenDimension: Point
        get() {
            val size = Point()
            windowManager.defaultDisplay.getSize(size)
            return size
        }

    fun pixelFromDip(dip: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), resources.displayMetrics).toInt()

    fun pixelFromSp(sp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

    /** Called on the main thread when a load into imageView starts. */
    open fun onLoadingStarted(imageView: ImageView) {}

    /** Called on the main thread once imageView holds its new image. */
    open fun onLoadingComplete(imageView: ImageView) {}

    fun loadPhoto(drawableId: Int, imageView: ImageView) = loadUri("drawable://$drawableId", imageView)

    fun loadPhoto(photo: BasePhoto, imageView: ImageView) =
            loadUri(if (photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_LOCAL) "file://${photo.path}" else photo.path, imageView)

    private fun loadUri(uri: String, imageView: ImageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, object : SimpleImageLoadingListener() {
            override fun onLoadingStarted(imageUri: String?, view: View?) = onLoadingStarted(imageView)
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) = onLoadingComplete(imageView)
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) = onLoadingComplete(imageView)
        })
    }

    fun loadPrint(print: Print, imageView: ImageView) = loadPrint(print, imageView, viewDimensions(imageView))

    fun loadPrint(print: Print, imageView: ImageView, dimensions: Dimensions) =
            renderPrint(serialExecutor, print, imageView, dimensions.width, dimensions.height)

    fun loadPrintMultiThread(print: Print, imageView: ImageView, dimensions: Dimensions) =
            renderPrint(parallelExecutor, print, imageView, dimensions.width, dimensions.height)

    fun loadPrintMultiThread(print: Print, imageView: ImageView, width: Int, height: Int) =
            renderPrint(parallelExecutor, print, imageView, width, height)

    private fun viewDimensions(imageView: ImageView): Dimensions {
        val screen = screenDimension
        return Dimensions(if (imageView.width > 0) imageView.width else screen.x,
                if (imageView.height > 0) imageView.height else screen.y)
    }

    private fun renderPrint(executor: ExecutorService, print: Print, imageView: ImageView, width: Int, height: Int) {
        synchronized(tasks) { tasks.remove(imageView)?.cancel(true) }
        onLoadingStarted(imageView)
        val task = executor.submit {
            val bitmap = BitmapUtil.writeImageToBitmap(print, width, height, print.whitespaceEnabled, true, print.rotationAngle, true)
            if (!Thread.currentThread().isInterrupted) runOnUiThread {
                synchronized(tasks) { tasks.remove(imageView) }
                // A print that cannot be made (its photo gone) leaves the view as it was.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                    onLoadingComplete(imageView)
                }
            }
        }
        synchronized(tasks) { tasks[imageView] = task }
    }

    fun cancelAllTasks() {
        synchronized(tasks) {
            tasks.values.forEach { it.cancel(true) }
            tasks.clear()
        }
    }

    /** Confirms the current item's photos: opens the review screen that the item asks for. */
    open fun completeButtonPressed(view: View) {
        CartActionInterface(this, currentCartItem!!).review()
    }

    override fun onDestroy() {
        cancelAllTasks()
        serialExecutor.shutdownNow()
        parallelExecutor.shutdownNow()
        super.onDestroy()
    }
}
