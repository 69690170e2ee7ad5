package com.sytaren.printstudio.Activities

import android.content.Context
import android.support.annotation.IdRes
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sytaren.printstudio.Util.BitmapUtil

/**
 * A BaseActivity that contains an ImageLoader which loads to a ViewPager.
 */

abstract class ViewPagerBaseActivity(@IdRes val viewPagerId: Int)
    : ImageLoaderBaseActivity() {

    /*****************************************************
     * Variables
     *****************************************************/

    private val viewPager: ViewPager by lazy {
        // Resolved lazily on first use, after the layout is set; touching viewPager before
        // setContentView would find no view.
        findViewById<ViewPager>(viewPagerId)
    }

    // The last shown position. This is used to help the ViewPager
    // load the current image synchronously.
    private var lastPosition = 0

    /*****************************************************
     * Public methods
     *****************************************************/

    override fun onStop() {
        // The current item is read after super.onStop, while the ViewPager still holds it, so the
        // next instantiateItem for that page loads it synchronously.
        super.onStop()

        // Store the last viewed position for future reloads.
        lastPosition = viewPager.currentItem
    }

    /*****************************************************
     * Inner classes
     *****************************************************/

    /**
     * A pager adapter that handles using the ImageLoaderBaseActivity to instantiate a photo.
     */
    inner class ImagePagerAdapter(
            private val context: Context,
            private val mImages: IntArray
    ) : PagerAdapter() {

        /*****************************************************
         * Public methods
         *****************************************************/

        override fun getCount(): Int = mImages.size

        /**
         * Each page's key object is the ImageView returned by instantiateItem, so identity
         * comparison is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        /*****************************************************
         * Instantiate methods
         *****************************************************/

        /**
         * Instantiate the item
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)

            // CENTER_CROP fills the page, cropping the bitmap edges rather than letterboxing it.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            // Only the first page built for lastPosition is decoded on the calling thread, so it
            // shows at once with no placeholder; neighbouring pages go through loadPhoto.
            if (position == lastPosition) {
                // Synchronously load the desired position
                lastPosition = -1
                // Resetting to -1 first makes this synchronous decode happen once; later rebuilds
                // of the same page take the asynchronous path until onStop records a position
                // again.
                imageView.setImageBitmap(
                    BitmapUtil.decodeSampledBitmapFromResource(
                        resources,
                        mImages[position],
                        displayWidth,
                        displayHeight
                    )
                )
            } else {
                // Off-screen pages load through the activity's image loader instead of blocking
                // page creation.
                loadPhoto(mImages[position], imageView)
            }

            // Index 0 puts the new page beneath existing children; the pager positions pages
            // itself, so the order only affects drawing.
            container.addView(imageView, 0)
            return imageView
        }

        /*****************************************************
         * Destroy methods
         *****************************************************/

        /**
         * Destroy the item
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast holds because instantiateItem only ever returns an ImageView.
            container.removeView(`object` as ImageView)
        }
    }
}
