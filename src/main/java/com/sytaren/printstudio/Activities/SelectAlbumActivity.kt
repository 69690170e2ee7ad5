/*
 * Lets the user pick an album of photos for the cart item being edited. The album list can show
 * either device albums or Instagram accounts. A ListView with one header row shows the albums
 * through SelectAlbumAdapter. The photoSource field decides which list in app.photoLibrary both
 * the adapter and the item click handler use, so the two must stay in step. Tapping an album marks
 * it as the currently viewed album and opens SelectPhotosActivity. In Instagram mode a footer with
 * a login button is added, a successful login rebuilds the albums, and swiping an account row open
 * removes that account and its saved token.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.nostra13.universalimageloader.core.ImageLoader
import com.sytaren.printstudio.Interfaces.AlbumLoadingListener
import com.sytaren.printstudio.PhotoLibrary.BaseAlbum
import com.sytaren.printstudio.PhotoLibrary.InstagramAlbum
import com.sytaren.printstudio.PhotoLibrary.LocalAlbum
import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.R

class SelectAlbumActivity : ImageLoaderBaseActivity() {

    /**
     * Which album list is on screen; set only through updateListView, and local is the default.
     */
    enum class PhotoSource {
        PHOTO_SOURCE_LOCAL, PHOTO_SOURCE_INSTAGRAM
    }

    /**
     * Inflated once in onCreate and reused, so updateListView can remove and re-add the same
     * footer instance; loginButton lives inside it.
     */
    private lateinit var footerView :View
    private lateinit var loginButton :Button
    private var menuConfirmButton :MenuItem? = null
    /**
     * Kept across onStop and onStart, so the list reopens on the same source it last showed.
     */
    private var photoSource = PhotoSource.PHOTO_SOURCE_LOCAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_album)
        val toolbar = this.findViewById(R.id.selectAlbumToolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Inflated without a parent and attached only while the Instagram source is shown.
        footerView = layoutInflater.inflate(R.layout.listview_footer_select_album, null)
        loginButton = footerView.findViewById(R.id.instagramLoginButton) as Button

        // The header and the footer are not selectable, so a tap on them never reaches the item
        // click handler, which only indexes album rows.
        (findViewById(R.id.albumListView) as ListView).addHeaderView(layoutInflater.inflate(R.layout.listview_header_select_album, null), null, false)
        (findViewById(R.id.albumListView) as ListView).isClickable = true
        (findViewById(R.id.albumListView) as ListView).setOnItemClickListener { adapter: AdapterView<*>, view: View, i: Int, l: Long ->
            // list positions include the header row, album indices do not
            if (photoSource == PhotoSource.PHOTO_SOURCE_LOCAL) {
                // Example: with one header row, tapping list position 3 selects album index 2 of
                // the list matching photoSource.
                app.photoLibrary!!.currentlyViewedAlbum = app.photoLibrary!!.photoAlbums[i - (findViewById(R.id.albumListView) as ListView).headerViewsCount]
            } else if (photoSource == PhotoSource.PHOTO_SOURCE_INSTAGRAM) {
                app.photoLibrary!!.currentlyViewedAlbum = app.photoLibrary!!.instagramAlbums[i - (findViewById(R.id.albumListView) as ListView).headerViewsCount]
            }
            // Opens the photo picker for the album just set as currently viewed.
            val intent = Intent(this, SelectPhotosActivity::class.java)
            startActivity(intent)
        }

        // A cart item must already be chosen before this screen opens; the !! throws if it is
        // null.
        val editedItem = currentCartItem!!
        val productItem = editedItem.productItem
        // For these product types the Instagram button and its divider line are hidden, so only
        // local albums can be chosen.
        if (productItem.productType == ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X8 ||
                productItem.productType == ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_8X10 ||
                productItem.productType == ProductItemBase.ProductType.PRODUCT_TYPE_METAL_PRINTS_16X20 ||
                productItem.productType == ProductItemBase.ProductType.PRODUCT_TYPE_PHOTO_STRIPS_GIANT) {
            (findViewById(R.id.lineView) as TextView).visibility = View.GONE
            (findViewById(R.id.instagramButton) as Button).visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        // The adapter is rebuilt on every start because onStop clears it.
        updateListView(photoSource)

        // Restores the scroll position that onStop saved, after the adapter is back in place.
        if (state != null) {
            (findViewById(R.id.albumListView) as ListView).onRestoreInstanceState(state)
        }

        val actionBar = supportActionBar
        actionBar?.title = currentCartItem!!.textForTitleTextView
    }

    override fun onStop() {
        super.onStop()
        // Saves the list position first, then detaches the adapter; onStart reattaches a fresh one
        // and restores this state.
        state = (findViewById(R.id.albumListView) as ListView).onSaveInstanceState()
        (findViewById(R.id.albumListView) as ListView).adapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // While editing, leaving this screen needs confirmation, because the edits would be
            // discarded.
            if (inEditMode) {
                displayCancelEditAlert()
            } else {
                this.finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {
        if (inEditMode) {
            displayCancelEditAlert()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The dialog cannot be dismissed by a touch outside it or by Back, so the user must choose No
     * or Discard; Discard drops the cart item's changes and closes the screen.
     */
    private fun displayCancelEditAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(null)
        builder.setMessage("Are you sure you want to discard changes?")
        builder.setNegativeButton("No", null)
        builder.setPositiveButton("Discard") { _: DialogInterface, _: Int ->
            app.shoppingCart.discardEditableCartItemChanges()
            finish()
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun albumsButtonPressed(view :View) {
        // Does nothing if local albums are already shown, which avoids rebuilding the adapter.
        if (photoSource != PhotoSource.PHOTO_SOURCE_LOCAL) {
            updateListView(PhotoSource.PHOTO_SOURCE_LOCAL)
        }
    }

    fun instagramButtonPressed(view :View) {
        // Switching to Instagram also starts building its albums; this is skipped if Instagram is
        // already shown.
        if (photoSource != PhotoSource.PHOTO_SOURCE_INSTAGRAM) {
            updateListView(PhotoSource.PHOTO_SOURCE_INSTAGRAM)
        }
    }

    fun loginButtonPressed(view: View) {
        val instagramLoginIntent = Intent(this, WebviewActivity::class.java)
        // The request code lets onActivityResult recognise the return from the login screen.
        startActivityForResult(instagramLoginIntent, REQUEST_CODE_INSTAGRAM_LOGIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed login is ignored, and super is not called in that case either.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_INSTAGRAM_LOGIN -> {
                Log.d(TAG, "successfully returned from instagram login!")
                // Rebuilds the Instagram albums from the stored token list, which now includes the
                // new login.
                startBuildingInstagramAlbums()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun updateListView(photoSource: PhotoSource) {
        // The source is stored first so the click handler indexes the same list the new adapter
        // shows.
        this.photoSource =   photoSource
        when (photoSource) {
            PhotoSource.PHOTO_SOURCE_LOCAL -> {
                (findViewById(R.id.albumListView) as ListView).removeFooterView(footerView)
                (findViewById(R.id.albumListView) as ListView).adapter = SelectAlbumAdapter(app.photoLibrary!!.photoAlbums)
            }

            PhotoSource.PHOTO_SOURCE_INSTAGRAM -> {
                // The check stops the footer being added twice, for example when onStart calls
                // this again while Instagram is still the source.
                if ((findViewById(R.id.albumListView) as ListView).footerViewsCount == 0) {
                    (findViewById(R.id.albumListView) as ListView).addFooterView(footerView, null, false)
                }
                (findViewById(R.id.albumListView) as ListView).adapter = SelectAlbumAdapter(app.photoLibrary!!.instagramAlbums)
                // The adapter is set first so the existing accounts appear at once; the build
                // replaces the adapter when it finishes.
                startBuildingInstagramAlbums()
                // The label comes from the account count at this moment, before the build
                // completes; the build's end and a swiped-away account set it again.
                updateLoginButtonText()
            }
        }
    }

    // Zero accounts gives "Log In", otherwise "Add Account".
    private fun updateLoginButtonText() {
        loginButton.text = if (app.photoLibrary!!.instagramAlbums.size == 0) "Log In" else "Add Account"
    }

    private fun startBuildingInstagramAlbums() {
        // If photoLibrary is null, nothing happens and no loading dialog appears. While the build
        // runs, a loading dialog covers the root layout. When it completes, a new adapter replaces
        // the old one so the list shows the rebuilt instagramAlbums.
        app.photoLibrary?.buildInstagramAlbums(customerDetails.instagramUserTokens, object : AlbumLoadingListener {
            override fun onAlbumLoadingStarted() {
                Log.d(TAG, "onAlbumLoadingStarted")
                showLoadingDialog(findViewById(R.id.layout) as RelativeLayout)
            }

            override fun onAlbumLoadingComplete() {
                Log.d(TAG, "onAlbumLoadingComplete")
                (findViewById(R.id.albumListView) as ListView).adapter = SelectAlbumAdapter(app.photoLibrary!!.instagramAlbums)
                updateLoginButtonText()
                dismissLoadingDialog(findViewById(R.id.layout) as RelativeLayout)
            }
        })
    }

    /**
     * Shows one album list. getItem returns null, so rows are identified only by position, and the
     * position is also used as the item id.
     */
    inner class SelectAlbumAdapter(private val photoAlbums: ArrayList<out BaseAlbum>) :BaseAdapter() {

        private val rowResourceId = R.layout.select_album_row

        override fun getCount(): Int {
            return photoAlbums.size
        }

        override fun getItem(i: Int): Any? {
            return null
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
            val layoutInflater = this@SelectAlbumActivity.layoutInflater
            // A new row is inflated on every call and the recycled view is never reused, so the
            // swipe listeners added below never pile up on one row.
            val cellView = layoutInflater.inflate(rowResourceId, null)
            val swipeLayout = cellView as SwipeLayout
            // PullOut makes the hidden bottom view slide in beside the row as it is swiped.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)

            val albumNameTextView = cellView.findViewById(R.id.albumNameTextView) as TextView
            val albumCountTextView = cellView.findViewById(R.id.albumCountTextView) as TextView
            val selectedPhotosCountTextView = cellView.findViewById(R.id.selectedPhotosCountTextView) as TextView
            val currentAlbum = photoAlbums[position]


            // Local album rows cannot be swiped. The selected label stays blank at zero; with
            // three selected photos it reads "3 SELECTED".
            if (currentAlbum.albumType === BaseAlbum.AlbumType.ALBUM_TYPE_LOCAL) {
                swipeLayout.setSwipeEnabled(false)
                val localAlbum = currentAlbum as LocalAlbum
                albumNameTextView.text = (localAlbum).name
                albumCountTextView.text = localAlbum.photos.size.toString() + " PHOTOS"
                selectedPhotosCountTextView.text = if (this@SelectAlbumActivity.currentCartItem!!.getNumSelectedPhotosInAlbum(localAlbum) > 0) this@SelectAlbumActivity.currentCartItem!!.getNumSelectedPhotosInAlbum(localAlbum).toString() + " SELECTED" else ""

                val albumCoverImageView = cellView.findViewById(R.id.albumCoverImageView) as ImageView
                albumCoverImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // The album's first photo is used as its cover.
                this@SelectAlbumActivity.loadPhoto(localAlbum.photos[0], albumCoverImageView)

            } else if (currentAlbum.albumType === BaseAlbum.AlbumType.ALBUM_TYPE_INSTAGRAM) {
                val currentInstagramAlbum = currentAlbum as InstagramAlbum
                // The listener captures this row's album and token, so an open swipe removes
                // exactly this account.
                swipeLayout.addSwipeListener(object : SwipeLayout.SwipeListener {
                    override fun onStartOpen(layout: SwipeLayout) {}

                    override fun onOpen(layout: SwipeLayout) {
                        // swiping an Instagram account open removes it and its stored token
                        app.photoLibrary?.instagramAlbums?.remove(currentAlbum)
                        // The token is removed and the token list saved, so the account does not
                        // return on the next build.
                        customerDetails.instagramUserTokens.remove(currentInstagramAlbum.token)
                        customerDetails.saveInstagramDetails(PreferenceManager.getDefaultSharedPreferences(applicationContext))
                        // The adapter was built from the instagramAlbums list, so the removal
                        // above shows up when the rows are redrawn.
                        this@SelectAlbumAdapter.notifyDataSetChanged()
                        updateLoginButtonText()
                    }

                    override fun onClose(layout: SwipeLayout) {
                        //when the SurfaceView totally cover the BottomView.
                    }

                    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                        //you are swiping.
                    }

                    override fun onStartClose(layout: SwipeLayout) {}

                    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                        //when user's hand released.
                    }
                })



                // Until the account's user data arrives the row stays blank; the adapter swap at
                // the end of the build redraws it with the data.
                if (currentInstagramAlbum.userDataRetrieved()) {
                    albumNameTextView.text = (currentInstagramAlbum).username
                    albumCountTextView.text = currentInstagramAlbum.finalAlbumSize.toString() + " PHOTOS"
                    selectedPhotosCountTextView.text = if (this@SelectAlbumActivity.currentCartItem!!.getNumSelectedPhotosInAlbum(currentInstagramAlbum) > 0) this@SelectAlbumActivity.currentCartItem!!.getNumSelectedPhotosInAlbum(currentInstagramAlbum).toString() + " SELECTED" else ""
                    val albumCoverImageView = cellView.findViewById(R.id.albumCoverImageView) as ImageView
                    albumCoverImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The account's profile picture is used as the cover and is loaded through the
                    // shared ImageLoader instance.
                    ImageLoader.getInstance().displayImage(currentInstagramAlbum.profilePictureUrl, albumCoverImageView, null, null)
                } else {
                    albumNameTextView.text = ""
                    albumCountTextView.text = ""
                    selectedPhotosCountTextView.text = ""
                }
            }

            // The SwipeLayout is the root of the row layout, so it is what the list displays.
            return swipeLayout
        }
    }

    companion object {
        /**
         * The only request code this screen handles; it marks the return from the Instagram login
         * screen.
         */
        private const val REQUEST_CODE_INSTAGRAM_LOGIN = 1
        private val TAG = "SelectAlbumActivity"
    }

}
