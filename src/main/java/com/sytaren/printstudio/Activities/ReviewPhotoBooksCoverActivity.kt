/*
 * Lets the user pick a cover photo and title for a photobook cart item, then commits the choice to
 * the cart. The shared state is coverPrint: refresh fills it on first use, and it is replaced by
 * shuffling, by choosing a device image through ImageChooserManager, or changed by crop results
 * arriving in onActivityResult. Every change ends in loadPrintMultiThread drawing coverPrint into
 * the cover view at the fixed coverWidth by coverHeight size. Confirming from the menu writes
 * coverPrint and the title into the cart item, then either commits an edit or adds a new item
 * before opening the cart.
 */
package com.sytaren.printstudio.Activities

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.content.Intent

import com.kbeanie.imagechooser.api.ChosenImage
import com.kbeanie.imagechooser.api.ChosenImages
import com.kbeanie.imagechooser.api.ImageChooserListener
import com.kbeanie.imagechooser.api.ImageChooserManager
import com.kbeanie.imagechooser.exceptions.ChooserException
import com.rengwuxian.materialedittext.MaterialEditText
import com.sytaren.printstudio.PhotoLibrary.ChosenPhoto
import com.sytaren.printstudio.R
import com.sytaren.printstudio.ShoppingCart.PhotobookPhotoAlbumCartItem
import com.sytaren.printstudio.ShoppingCart.Print
import com.sytaren.printstudio.Util.CartSaverLoader

import java.util.Random

class ReviewPhotoBooksCoverActivity : ImageLoaderBaseActivity() {

    /**
     * Cover size in pixels, computed once in onCreate and passed to every image load so all
     * renders match.
     */
    private var coverWidth: Int = 0
    private var coverHeight: Int = 0

    /**
     * Casts the base activity's item lazily, so this screen works only with photobook items; any
     * other item type throws ClassCastException on first access.
     */
    override val currentCartItem: PhotobookPhotoAlbumCartItem by lazy {
        super.currentCartItem as PhotobookPhotoAlbumCartItem
    }

    // Print shown on the cover; replaced by shuffling, choosing an image or cropping
    private var coverPrint: Print? = null
    private var imageChooserManager: ImageChooserManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Converts 254 by 308 dp into pixels for the current screen density.
        coverWidth = pixelFromDip(254)
        coverHeight = pixelFromDip(308)

        setContentView(R.layout.activity_review_photobooks_cover)

        setSupportActionBar(findViewById<View>(R.id.reviewPhotobookCoverToolbar) as Toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title = currentCartItem.textForTitleTextView

        (findViewById<View>(R.id.shuffleButton) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val prints = currentCartItem.prints
                // nextInt(size) yields 0 to size-1; for 10 prints, an index from 0 to 9.
                val index = Random().nextInt(prints.size)

                val print = prints[index]
                coverPrint = Print(print)

                refresh()

            }
        })

        (findViewById<View>(R.id.addTitleButton) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The field becomes focusable in touch mode before focus is requested, so the soft
                // keyboard has a focused view to attach to.
                findViewById<MaterialEditText>(R.id.titleEditText)!!.setFocusableInTouchMode(true)
                findViewById<MaterialEditText>(R.id.titleEditText)!!.requestFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<MaterialEditText>(R.id.titleEditText), InputMethodManager.SHOW_IMPLICIT)
            }
        })

    findViewById<ImageView>(R.id.coverImageView)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                chooseImage()
            }
        })

        findViewById<ImageView>(R.id.coverImageView)!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Relies on coverPrint being non-null, which the refresh call at the end of
                // onCreate ensures before any click can arrive.
                startCropImage(coverPrint!!)
                return true
            }
        })


        findViewById<MaterialEditText>(R.id.titleEditText)!!.typeface = Typeface.createFromAsset(assets, "fonts/DidotLTStd-Bold.otf")

        // Show the placeholder hint only while the title is empty
        findViewById<MaterialEditText>(R.id.titleEditText)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(findViewById<MaterialEditText>(R.id.titleEditText)!!.text.toString()))
                findViewById<MaterialEditText>(R.id.titleEditText)!!.setHint("")
                else
                    findViewById<MaterialEditText>(R.id.titleEditText)!!.setHint("Your Title Here")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }

            override fun afterTextChanged(s: Editable) {


            }
        })

        // Runs after all listeners are set, so coverPrint exists before the user can shuffle, tap
        // or long-press.
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)

        val helpMenuItem = menu?.findItem(R.id.action_help)
        // The help item from the shared menu is hidden; this screen handles only the confirm
        // action itself.
        helpMenuItem?.isVisible = false


        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Any other item, such as the home-up arrow, falls through to the base handling.
        if (id != R.id.action_confirm) {
            return super.onOptionsItemSelected(item)
        }

        // The cover is stored before branching so that both the edit and the add paths save it.
        currentCartItem.setCover(coverPrint!!,findViewById<MaterialEditText>(R.id.titleEditText)!!.text.toString())

        // In edit mode the pending changes to the existing item are confirmed and the cart is
        // saved; otherwise the item is added to the cart as new.
        if (inEditMode) {
            shoppingCart.confirmEditableCartItemChanges()
            CartSaverLoader.save(this, shoppingCart)
        } else {
            app.addCartItem(currentCartItem)
        }

        // The current item is cleared before the cart screen opens.
        app.setCurrentCartItem(null)
        clearHistory()
        val intent = Intent(this, ShoppingCartActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
        return true
    }


    private fun refresh() {
        // coverPrint is null only on the first call; an existing cover wins, otherwise a new Print
        // is built from the item's first print.
        if (coverPrint == null) {
            if (currentCartItem.cover != null) {
                coverPrint = currentCartItem.cover!!.print
            } else {
                coverPrint = Print(currentCartItem.getPrintAtIndex(0)!!)
            }
        }

        // Whitespace is switched off on every refresh, including a cover restored from the cart
        // item.
        coverPrint!!.whitespaceEnabled = false
        loadPrintMultiThread(coverPrint!!, findViewById<ImageView>(R.id.coverImageView)!!, coverWidth, coverHeight)
    }


    private fun chooseImage() {
        // 291: request code for picking a picture from the device
        imageChooserManager = ImageChooserManager(this, 291)
        imageChooserManager!!.setImageChooserListener(object : ImageChooserListener {


            override fun onImageChosen(image: ChosenImage) {

                // The product of the current cover is reused so the chosen photo becomes the same
                // product, with quantity 1.
                val productItem = coverPrint!!.productItem
                val photo = ChosenPhoto(image.filePathOriginal)
                coverPrint = Print(productItem, photo, 1)
                coverPrint!!.whitespaceEnabled = false

                // Loading is posted to the UI thread because it updates the cover image view.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        loadPrintMultiThread(coverPrint!!, findViewById<ImageView>(R.id.coverImageView)!!, coverWidth, coverHeight)
                    }
                })
            }

            // Only single-image results change the cover.
            override fun onImagesChosen(images: ChosenImages) {}

            // Chooser failures are only logged, and the cover stays as it was.
            override fun onError(reason: String) {
                Log.e(TAG, reason)
            }
        })
        try {
            imageChooserManager!!.choose()
        } catch (e: ChooserException) {
            e.printStackTrace()
        }

    }



    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are dropped before dispatch, so neither the chooser nor the
        // crop branch runs.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        Log.d(TAG, "onActivityResult")

        when (requestCode) {
            // The result goes back to the chooser manager, which reports the picked file through
            // onImageChosen above.
            291 -> imageChooserManager!!.submit(requestCode, data)

            // Result of the crop screen
            REQUEST_CODE_CROP_IMAGE -> {
                // The crop rectangle, rotation angle and whitespace flag from the crop screen are
                // applied to coverPrint, then the cover is redrawn with them.
                val cropRect = data?.getParcelableExtra<RectF>("cropRect")
                val rotationAngle = data?.getSerializableExtra("rotation-angle") as Print.RotationAngle
                val whitespaceEnabled = data!!.getBooleanExtra("whitespace-enabled", false)

                coverPrint!!.normalizedCropRect = cropRect
                coverPrint!!.rotationAngle = rotationAngle
                coverPrint!!.whitespaceEnabled = whitespaceEnabled

                loadPrintMultiThread(coverPrint!!, findViewById<ImageView>(R.id.coverImageView)!!, coverWidth, coverHeight)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Stores the cover just as menu confirm does, but opens the confirmation screen instead of
     * changing the cart.
     */
    override fun completeButtonPressed(view: View) {
        currentCartItem.setCover(coverPrint!!,findViewById<MaterialEditText> (R.id.titleEditText)!!.text.toString())
        val intent = Intent(this, ConfirmCartItemActivity::class.java)
        startActivity(intent)
    }

    companion object {

        private val TAG = "ReviewPhotoBooksAct"
    }


}
