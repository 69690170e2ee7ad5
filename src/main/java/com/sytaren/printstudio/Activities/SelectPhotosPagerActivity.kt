/*
 * Shows the current product's album photos one per page in a swipeable pager and lets the user
 * select, deselect and change print quantities for the photo on screen. Every edit goes to
 * currentCartItem, and then updateGUI redraws the check icon, the quantity labels and the confirm
 * button from the cart for the pager's current position. The pager adapter is built in onStart and
 * dropped in onStop, with the pager's saved state carried between them in state. A local broadcast
 * with the companion action makes the live adapter refresh its pages.
 */
package com.sytaren.printstudio.Activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.Print

class SelectPhotosPagerActivity : SelectPhotosBaseActivity() {
    /**
     * Page to open first, read from the launching intent; defaults to the first photo.
     */
    private var firstPagerPosition: Int = 0

    private val imageLoader= ImageLoader.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo_pager)

        val myToolbar = findViewById<Toolbar>(R.id.selectPhotoPagerToolbar)
        setSupportActionBar(myToolbar)

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        firstPagerPosition = intent.getIntExtra("select_photos_selected_image_position", 0)

        // Swiping to another page changes which photo the buttons act on, so the labels and icons
        // are redrawn for it.
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                updateGUI()
            }
        })

        // Strip and photobook products hide the quantity controls, leaving only the select toggle.
        if (currentCartItem.productFamilyCategory == ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_STRIPS || currentCartItem.productFamilyCategory == ProductFamily.ProductFamilyCategory.PRODUCT_FAMILY_CATEGORY_PHOTOBOOKS) {
            val quantityTextView = findViewById<TextView>(R.id.quantityTextView)
            quantityTextView.visibility = View.GONE
            val incrementButton = findViewById<ImageButton>(R.id.incrementButton)
            incrementButton.visibility = View.GONE
            val decrementButton = findViewById<ImageButton>(R.id.decrementButton)
            decrementButton.visibility = View.GONE
        }

        // Runs before onStart attaches the adapter, so the pager's current item is still 0 here
        // and the album needs at least one photo.
        updateGUI()
    }

    override fun onStart() {
        super.onStart()

        // The adapter is rebuilt on every start and is backed by photoAlbum.photos, the same list
        // updateGUI and the button handlers index by pager position.
        findViewById<ViewPager>(R.id.pager).adapter = ImagePagerAdapter(photoAlbum.photos)
        findViewById<ViewPager>(R.id.pager).currentItem = firstPagerPosition
        // When coming back from a stop, the pager state saved in onStop replaces the intent's
        // starting page.
        if (state != null) {
            findViewById<ViewPager>(R.id.pager).onRestoreInstanceState(state)
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter(BROADCAST_MESSAGE_NOTIFY_DATASET_CHANGED))
    }

    override fun onStop() {
        super.onStop()

        // The pager state is saved before the adapter is cleared, so the current page is captured
        // while the pages still exist.
        this.state = findViewById<ViewPager>(R.id.pager).onSaveInstanceState()
        findViewById<ViewPager>(R.id.pager).adapter = null
        // onStart registers the receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)

        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu, menu)
        menu?.findItem(R.id.action_help)?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.action_confirm -> return true
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each page object is its own inflated layout. The adapter keeps no state of its own because
     * the position is restored through the pager's saved state.
     */
    private inner class ImagePagerAdapter(private val photos: ArrayList<out BasePhoto>) : PagerAdapter() {
        private val inflater: LayoutInflater

        init {
            inflater = layoutInflater
        }

        override fun getCount(): Int {
            return photos.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The page key returned by instantiateItem is the page view itself.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.item_pager_image, view, false)
            val photoView = imageLayout.findViewById<ImageView>(R.id.image)
            val spinner = imageLayout.findViewById<ProgressBar>(R.id.loading)


            val photo = photos[position]
            var url: String? = null
            if (photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_LOCAL) {
                url = "file://" + photo.path
            } else {
                url = photo.path
            }
            // The spinner shows while the loader fetches the image and hides once the load
            // completes or fails.
            imageLoader.displayImage(url,
                    photoView,
                    null, object : SimpleImageLoadingListener() {
                override fun onLoadingStarted(imageUri: String?,
                                              view: View?) {
                    spinner.setVisibility(View.VISIBLE)
                }

                override fun onLoadingFailed(imageUri: String?,
                                             view: View?, failReason: FailReason?) {
                    spinner.setVisibility(View.GONE)
                }

                override fun onLoadingComplete(imageUri: String?,
                                               view: View?, loadedImage: Bitmap?) {
                    spinner.setVisibility(View.GONE)
                }
            })


            // The page is added at index 0 of the container, and the same view is returned as this
            // page's key.
            view.addView(imageLayout, 0)
            return imageLayout
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        override fun saveState(): Parcelable? {
            return null
        }
    }

    /**
     * Tells the attached adapter to refresh its pages. Between onStop and the next onStart the
     * adapter is null, so nothing happens. Any exception is logged and swallowed.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val adapter = findViewById<ViewPager>(R.id.pager).adapter
                adapter?.notifyDataSetChanged()

                Log.d("BaseActivity", "notifyDataSetChanged!")
            } catch (ex: Exception) {
                Log.d("BaseActivity", "Exception in BroadCastReceiver: " + ex.message)
            }
        }
    }

    /**
     * Reads the cart for the photo at the pager's current position and sets the icon and labels
     * from it. For example, if Print.quantity gives 3, the empty colored check is shown with "3"
     * beside it and "x 3". With no prints the icon is grayed, "x 0" is shown and the count label
     * is blank.
     */
    private fun updateGUI() {
        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = currentCartItem.textForTitleTextView

        val pager = findViewById<ViewPager>(R.id.pager)
        val pagerPosition = pager.currentItem
        val photo = photoAlbum.photos[pagerPosition]

        val prints = currentCartItem.printsWithPhoto(photo)

        if (prints.isEmpty()) {
            findViewById<ImageButton>(R.id.imageButton).setImageResource(R.drawable.circle_check_grayedout)

            val quantityTextView = findViewById<TextView>(R.id.quantityTextView)
            quantityTextView.text = "x 0"

            val quantityTextView2 = findViewById<TextView>(R.id.quantityTextView2)
            quantityTextView2.text = ""
        } else {
            val quantity = Print.quantity(prints)
            if (quantity > 1) {
                findViewById<ImageButton>(R.id.imageButton).setImageResource(R.drawable.circle_check_color_empty)

                val quantityTextView2 = findViewById<TextView>(R.id.quantityTextView2)
                quantityTextView2.text = quantity.toString()
            } else {
                findViewById<ImageButton>(R.id.imageButton).setImageResource(R.drawable.circle_check_color)

                val quantityTextView2 = findViewById<TextView>(R.id.quantityTextView2)
                quantityTextView2.text = ""
            }

            val quantityTextView = findViewById<TextView>(R.id.quantityTextView)
            quantityTextView.text = "x $quantity"
        }

        val confirmButton = findViewById<ImageButton>(R.id.confirmButton)
        // The confirm button follows the cart item's own readiness check, so it updates after
        // every selection change.
        confirmButton.isEnabled = currentCartItem.canMoveToReview()

    }

    fun imageButtonPressed(view: View) {
        togglePhotoSelected()
    }

    /**
     * A photo already in the cart has all its prints removed. Otherwise canAddPhoto decides: Ok
     * adds one print, and Error shows its message and leaves the cart unchanged.
     */
    fun togglePhotoSelected() {
        val pager = findViewById<ViewPager>(R.id.pager)
        val pagerPosition = pager.currentItem
        val photo = photoAlbum.photos[pagerPosition]

        if (currentCartItem.containsPhoto(photo)) {
            currentCartItem.removePrintsWithPhoto(photo)
        } else {
            val result = canAddPhoto(photo)
            when (result) {
                is SelectPhotosBaseActivity.CanAddPhotoResult.Ok -> currentCartItem.addPrintWithPhoto(photo)
                is SelectPhotosBaseActivity.CanAddPhotoResult.Error -> displayErrorAlert(null, result.message, null)
            }
        }


        updateGUI()
    }

    fun decrementButtonPressed(view: View) {
        val pager = findViewById<ViewPager>(R.id.pager)
        val pagerPosition = pager.currentItem
        val photo = photoAlbum.photos[pagerPosition]

        // Only the last print for the photo is changed. For example, quantity 2 becomes 1, and a
        // print at quantity 1 is removed outright.
        if (currentCartItem.containsPhoto(photo)) {
            val prints = currentCartItem.printsWithPhoto(photo)

            val lastPrint = prints[prints.size - 1]
            if (lastPrint.quantity == 1) {
                currentCartItem.removePrint(lastPrint)
            } else {
                lastPrint.quantity = lastPrint.quantity - 1
            }
        }

        updateGUI()
    }

    fun incrementButtonPressed(view: View) {
        val pager = findViewById<ViewPager>(R.id.pager)
        val pagerPosition = pager.currentItem
        val photo = photoAlbum.photos[pagerPosition]

        // Raises the quantity of the photo's last print. A photo not yet in the cart goes through
        // the same canAddPhoto check as the toggle.
        if (currentCartItem.containsPhoto(photo)) {
            val prints = currentCartItem.printsWithPhoto(photo)
            val lastPrint = prints[prints.size - 1]
            lastPrint.quantity = lastPrint.quantity + 1
        } else {
            val result = canAddPhoto(photo)
            when (result) {
                is SelectPhotosBaseActivity.CanAddPhotoResult.Ok -> currentCartItem.addPrintWithPhoto(photo)
                is SelectPhotosBaseActivity.CanAddPhotoResult.Error -> displayErrorAlert(null, result.message, null)
            }
        }

        updateGUI()
    }

    companion object {

        /**
         * Action name for local broadcasts that make this screen's pager refresh its pages.
         */
        val BROADCAST_MESSAGE_NOTIFY_DATASET_CHANGED = "SelectPhotosActivity-notifyDataSetChanged"
    }
}
