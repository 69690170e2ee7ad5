/*
 * Shows the photos of the currently viewed album in a three-column grid, where tapping a thumbnail
 * or its check button adds or removes prints of that photo in the current cart item. Instagram
 * albums are paged in: onCreate fetches the first set when the album is empty, and binding the
 * last photo cell fetches the next set. The loadingPhotos and loadingPhotosFailed flags are shared
 * between the request callbacks and getView. The adapter is attached in onStart and detached in
 * onStop, with the grid's scroll state saved and restored around it.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.sytaren.printstudio.Interfaces.InstagramRequestPhotosListener
import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.BasePhoto
import com.sytaren.printstudio.PhotoLibrary.InstagramAlbum
import com.sytaren.printstudio.PhotoLibrary.InstagramPhoto
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.Print

class SelectPhotosActivity : SelectPhotosBaseActivity() {

    //view stuff
    private val imageLoader = ImageLoader.getInstance()
    /**
     * Set in onCreateOptionsMenu and null until then, so the safe call in updateImageCount skips
     * it before the menu exists.
     */
    private var menuConfirmButton: MenuItem? = null
    /**
     * Side length of every grid cell in pixels, computed once in onCreate and used as photo height
     * and as spacer height and width.
     */
    private var imageViewHeight: Int = 0
    /**
     * True from requestMorePhotos until either callback fires; it shows the spinner and stops
     * getView from starting a second request.
     */
    private var loadingPhotos: Boolean = false
    /**
     * Set by a failed request; the next bind of the last photo clears it instead of requesting, so
     * the retry waits for a later bind.
     */
    private var loadingPhotosFailed: Boolean = false


    //Activity methods

    override fun  onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_photos)

        //TOOLBAR
        val toolbar = this.findViewById<Toolbar>(R.id.selectPhotosToolbar)
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only an empty Instagram album fetches here, with a null maxId for the first set.
        if(this.photoAlbum.albumType == BaseAlbum.AlbumType.ALBUM_TYPE_INSTAGRAM) {
            if(this.photoAlbum.photos.size == 0) {
                requestMorePhotos(null)
            }
        }

        val horizontalSpacing = resources.getDimensionPixelSize(R.dimen.image_thumbnail_spacing)

        findViewById<GridView>(R.id.gridView).numColumns = 3
        findViewById<GridView>(R.id.gridView).horizontalSpacing = horizontalSpacing
        findViewById<GridView>(R.id.gridView).verticalSpacing = horizontalSpacing
        findViewById<GridView>(R.id.gridView).setPadding(0, horizontalSpacing, 0, 0)

        // Each of the three columns loses one spacing, e.g. displayWidth 1080 and spacing 6 give
        // 1080 / 3 - 6 = 354.
        this.imageViewHeight = Math.round(this.displayWidth.toFloat() / 3 - horizontalSpacing)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu, menu)
        // Kept so updateImageCount can enable or disable confirm as the selection changes.
        this.menuConfirmButton = menu?.findItem(R.id.action_confirm)
        // onStart ran before the menu existed, so confirm gets its state here.
        this.updateImageCount()
        menu?.findItem(R.id.action_help)?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected( item:MenuItem): Boolean {
        if(item.itemId == R.id.action_confirm) {
            val confirmBtn = this.findViewById<View>(R.id.action_confirm)
            this.completeButtonPressed(confirmBtn)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the title and confirm state reflect cart changes made while the
        // activity was stopped.
        this.updateImageCount()

        // The adapter holds the album's own list, so photos appended by a request appear after
        // notifyDataSetChanged.
        val imageAdapter = ImageAdapter(this.photoAlbum.photos)
        findViewById<GridView>(R.id.gridView).adapter = imageAdapter

        // state was saved in onStop; restoring it after the new adapter is set keeps the scroll
        // position.
        if(this.state != null) {
            findViewById<GridView>(R.id.gridView).onRestoreInstanceState(this.state)
        }

        // With no photo cell to page from, a failed first request is made again when the grid
        // shows again.
        if(loadingPhotosFailed && this.photoAlbum.photos.isEmpty()) {
            requestMorePhotos(null)
        }
    }

    override fun onStop() {
        super.onStop()

        state = findViewById<GridView>(R.id.gridView).onSaveInstanceState()

        // With the adapter detached, a request finishing while stopped only broadcasts, because
        // the safe cast in safelyNotifyDataSetChanged yields null.
        findViewById<GridView>(R.id.gridView).adapter = null
    }

    //Methods

    fun updateImageCount() {
        // Both values come from the cart item; this is called on start and after every toggle in
        // the grid.
        supportActionBar?.title = this.currentCartItem.textForTitleTextView
        menuConfirmButton?.isEnabled = this.currentCartItem.canMoveToReview()
    }

    private fun requestMorePhotos(maxId:String?) {
        Log.d(TAG, "requestMorePhotos")

        this.loadingPhotos = true

        // maxId goes to the album's request: null for the first set, then the id of the last shown
        // photo.
        val instagramAlbum = this.photoAlbum as InstagramAlbum? ?: return

        // Both callbacks clear loadingPhotos and refresh the grid; only failure sets the flag that
        // getView checks before paging again.
        instagramAlbum.requestPhotos(maxId, object: InstagramRequestPhotosListener {
            override fun onRequestPhotosFailed() {
                loadingPhotos = false
                loadingPhotosFailed = true

                safelyNotifyDataSetChanged()
            }

            override fun onRequestPhotosComplete() {
                loadingPhotos = false
                loadingPhotosFailed = false

                safelyNotifyDataSetChanged()
            }
        })
    }

    /**
     * The notify runs only while an ImageAdapter is attached; the local broadcast is sent either
     * way.
     */
    private fun safelyNotifyDataSetChanged() {
        (findViewById<GridView>(R.id.gridView).adapter as? ImageAdapter)?.notifyDataSetChanged()

        val intent = Intent(SelectPhotosPagerActivity.BROADCAST_MESSAGE_NOTIFY_DATASET_CHANGED)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    inner class ImageAdapter(internal val photos:ArrayList<out BasePhoto>) : BaseAdapter() {

        override fun getCount(): Int {
            if(this@SelectPhotosActivity.photoAlbum.albumType == BaseAlbum.AlbumType.ALBUM_TYPE_INSTAGRAM) {
                // Instagram grids get four spacer cells after the photos, e.g. 10 photos give a
                // count of 14 with spacers at positions 10 to 13.
                return this.photos.size + 4
            }
            return this.photos.size
        }

        override fun getItem(position: Int): Any? {
            return this.photos[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getViewTypeCount(): Int {
            // Two types keep the recycler from handing a spinner layout to a photo cell or the
            // reverse.
            return 2
        }

        /**
         * Every position at or past photos.size is a spacer cell.
         */
        override fun getItemViewType(position: Int)  = if(position >= this.photos.size) {
            ITEM_VIEW_TYPE_PROGRESS_BAR
        } else {
            ITEM_VIEW_TYPE_PHOTO
        }

        /* Instagram albums get extra cells after the last photo. These spacer cells fill out or collapse
        the rows below the photos, and while the next set of photos is being downloaded from Instagram
        a spinner is shown in one of them. Reaching the last photo thumbnail requests the next set of
        photos, unless the album is already complete.
         */
        override fun getView(position: Int, oldView: View?,
                             parent: ViewGroup): View {

            // A recycled view is reused as is; the view type count guarantees it has the matching
            // layout.
            val view = oldView ?: if(getItemViewType(position) == ITEM_VIEW_TYPE_PROGRESS_BAR) {
                this@SelectPhotosActivity.layoutInflater.inflate(R.layout.row_gridview_spinner_item, null)
            } else {
                this@SelectPhotosActivity.layoutInflater.inflate(R.layout.row_multiphoto_item, null)
            }

            val finalAlbumSize = photoAlbum.finalAlbumSize
            // The album counts as full once the loaded list reaches finalAlbumSize.
            val isAlbumFull = this.photos.size == finalAlbumSize

            if(this.getItemViewType(position) == ITEM_VIEW_TYPE_PROGRESS_BAR) {
                val imageView = view.findViewById<ImageView>(R.id.view)
                val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)

                // The spinner sits in a middle-column spacer that is not the first spacer, e.g.
                // with 10 photos only position 13 shows it.
                if(position % 3 == 1 && !isAlbumFull && loadingPhotos && position != this.photos.size) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }

                val params = imageView.layoutParams
                var hasPictureToDisplay = true

                // A full album keeps only the spacers that finish the last photo row: 10 photos
                // keep 10 and 11 and collapse 12 and 13; 11 photos keep 11 and collapse 12 to 14;
                // a multiple of three collapses all four.
                if(isAlbumFull) {
                    if(this.photos.size % 3 == 1 && position > this.photos.size + 1) {
                        hasPictureToDisplay = false
                    } else if(this.photos.size % 3 == 2 && position > this.photos.size) {
                        hasPictureToDisplay = false
                    } else if (this.photos.size % 3 == 0) {
                        hasPictureToDisplay = false
                    }
                } else {
                    // While loading, only a first-column spacer at photos.size + 3 collapses, e.g.
                    // 9 photos keep spacers 9 to 11 and collapse 12, which would start a row
                    // alone.
                    val firstColumnInBottomRow = position % 3 == 0 && position > this.photos.size

                    if(firstColumnInBottomRow) {
                        //Album not complete yet: the first column cell at photos.size + 3
                        //is collapsed
                        if(position == this.photos.size + 3) {
                            hasPictureToDisplay = false
                        }
                    }
                }

                params.height = if(hasPictureToDisplay) {
                    imageViewHeight
                } else {
                    0
                }
                // Spacers are square whatever their height, so a collapsed cell still keeps its
                // column width.
                params.width = imageViewHeight
                imageView.layoutParams = params

                return view
            }

            //view is a photo.

            val checkBox = view.findViewById<ImageButton>(R.id.imageButton1)
            val imageView = view.findViewById<ImageView>(R.id.imageView1)
            val quantityTextView = view.findViewById<TextView>(R.id.quantityTextView)

            val params = imageView.layoutParams
            // Photo cells only need their height set; the grid's column width sets the rest.
            params.height = imageViewHeight
            imageView.layoutParams = params

            val photo = this.photos[position]

            if(photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_LOCAL) {
                imageLoader.displayImage("file://" + photo.path, imageView, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {

                    }
                })
            } else if(photo.photoType == BasePhoto.PhotoType.PHOTO_TYPE_INSTAGRAM) {

                val instagramPhoto = this.photos[position] as InstagramPhoto

                // Reloads when the cell is new, shows a different photo, or its last load failed;
                // rebinding the same photo skips the download.
                if (view.tag == null || view.tag != instagramPhoto.instagramId || quantityTextView.tag != null) {
                    imageLoader.displayImage(instagramPhoto.thumbnailUrl, imageView, null,
                            object : SimpleImageLoadingListener() {
                                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                                    // marks the cell so the thumbnail is requested again on the next bind
                                    quantityTextView.tag = "failed"
                                }
                            })

                    checkBox.tag = position
                    checkBox.setImageResource(R.drawable.circle_check_grayedout)
                    quantityTextView.text = ""
                    view.tag = instagramPhoto.instagramId
                    quantityTextView.tag = null
                }

                // Pages only from the last photo cell, while the album is incomplete and no
                // request is running; a pending failure consumes this one bind.
                if(position == this.photos.size - 1 && !isAlbumFull && !loadingPhotos) {
                    if(loadingPhotosFailed) {
                        loadingPhotosFailed = false
                    } else {
                        requestMorePhotos(instagramPhoto.instagramId)
                    }
                }
            }

            checkBox.tag = position

            // One listener serves the check button and the thumbnail, acting on the photo and
            // views of this bind.
            val listener = object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // Removing drops every print that uses the photo, whatever its quantity.
                    if(currentCartItem.containsPhoto(photo)) {
                        currentCartItem.removePrintsWithPhoto(photo)
                        checkBox.setImageResource(R.drawable.circle_check_grayedout)
                    } else {
                        // A rejected photo shows the error message and leaves the cart and check
                        // icon as they were.
                        val canAdd = canAddPhoto(photo)

                        if(canAdd is CanAddPhotoResult.Ok) {
                            currentCartItem.addPrintWithPhoto(photo)
                            checkBox.setImageResource(R.drawable.circle_check_color)
                        } else if(canAdd is CanAddPhotoResult.Error){
                            displayErrorAlert(null, canAdd.message, null)
                        }
                    }

                    // After a toggle the photo has no prints or one, so the quantity label is
                    // always empty.
                    quantityTextView.text = ""
                    updateImageCount()
                }
            }

            checkBox.setOnClickListener(listener)

            // Check state is rebuilt from the cart on every bind because cells are recycled
            // between photos.
            val prints = currentCartItem.printsWithPhoto(photo)

            if (!prints.isEmpty()) {
                // Several prints of one photo, e.g. a total of 3, show the empty colored check
                // with "3"; a single print shows the plain colored check.
                val totalQuantity = Print.quantity(prints)

                if (totalQuantity > 1) {
                    checkBox.setImageResource(R.drawable.circle_check_color_empty)
                    quantityTextView.text = "$totalQuantity"
                } else {
                    checkBox.setImageResource(R.drawable.circle_check_color)
                    quantityTextView.text = ""
                }
            } else {
                checkBox.setImageResource(R.drawable.circle_check_grayedout)
                quantityTextView.text = ""
            }

            imageView.tag = position
            imageView.isClickable = true
            imageView.setOnClickListener(listener)
            // A long press opens the photo in the pager, where its quantity can be set.
            imageView.setOnLongClickListener {
                val intent = Intent(this@SelectPhotosActivity, SelectPhotosPagerActivity::class.java)
                intent.putExtra("select_photos_selected_image_position", position)
                startActivity(intent)
                true
            }

            return view
        }
    }

    companion object {
        private val TAG = "SelectPhotosActivity"
        /**
         * View types must stay below getViewTypeCount, which is 2.
         */
        private const val ITEM_VIEW_TYPE_PHOTO = 0
        private const val ITEM_VIEW_TYPE_PROGRESS_BAR = 1
    }
}
