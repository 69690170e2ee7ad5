/*
 * Shows the current cart item's prints as vertical strips of four photos each. refresh() rebuilds
 * the strips from scratch. The confirm menu action either commits edits to an existing cart item
 * or adds the item as new. It then clears the current item and opens the shopping cart.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.support.v7.widget.Toolbar

import com.sytaren.printstudio.PhotoLibrary.Dimensions
import com.sytaren.printstudio.R
import com.sytaren.printstudio.Util.CartSaverLoader

/**
 * Review photostrips
 */
class ReviewPhotostripsActivity : ReviewPhotosBaseActivity() {
    /**
     * The same fixed square size is returned for every print.
     */
    override fun loadPrintDimensions(): Dimensions = Dimensions(292, 292)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_review_photostrips)
        // The toolbar is cast as nullable, so a missing view gives null instead of throwing.
        val toolbar = findViewById(R.id.reviewPhotostripsToolbar) as Toolbar?
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            // currentCartItem must already be set, or the !! throws here.
            actionBar.title = currentCartItem!!.textForTitleTextView
        }

        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        // The shared menu's help entry is hidden on this screen.
        val menuItem = menu?.findItem(R.id.action_help)
        menuItem?.isVisible = false

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_confirm -> {
                // In edit mode, the changes are confirmed and the cart is saved. Otherwise, the
                // item is added to the cart as new.
                when (inEditMode) {
                    true -> {
                        shoppingCart.confirmEditableCartItemChanges()
                        CartSaverLoader.save(this, shoppingCart)
                    }
                    false -> app.addCartItem(currentCartItem!!)
                }
                // The current item is cleared on both paths, before the history is cleared and the
                // cart screen opens.
                app.currentCartItem = null
                clearHistory()
                startActivity(Intent(this, ShoppingCartActivity::class.java))
                this.overridePendingTransition(R.animator.slide_from_bottom, R.animator.slide_to_top)
                true
            }
            else -> {
                // Other items, such as home/up, are handled by the base class.
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun newStripLayout(): LinearLayout {
        val stripLayout = LinearLayout(this)
        // Each strip is 90dp wide and grows in height with its photos.
        stripLayout.layoutParams = ViewGroup.LayoutParams(pixelFromDip(90), LinearLayout.LayoutParams.WRAP_CONTENT)
        stripLayout.setPadding(pixelFromDip(5), pixelFromDip(0), pixelFromDip(5), pixelFromDip(5))
        stripLayout.orientation = LinearLayout.VERTICAL
        stripLayout.setBackgroundResource(R.drawable.border_shadow)
        return stripLayout
    }

    private fun newPhotoLayout(): LinearLayout {
        val photoLayout = LinearLayout(this)
        val linearLayoutParams = LinearLayout.LayoutParams(pixelFromDip(80), pixelFromDip(80))
        linearLayoutParams.setMargins(5, pixelFromDip(5), 5, 5)
        photoLayout.layoutParams = linearLayoutParams
        return photoLayout
    }

    private fun refresh() {
        // This placeholder is never attached, because index 0 always starts a new strip.
        var stripLayout = LinearLayout(this)
        (findViewById(R.id.stripsContainerLayout) as LinearLayout).removeAllViews()
        for ((photoCount, print) in currentCartItem!!.prints.withIndex()) {
            // new strip every 4 photos
            if (photoCount % 4 == 0) {
                stripLayout = newStripLayout()
                (findViewById(R.id.stripsContainerLayout) as LinearLayout).addView(stripLayout)
            }
            // individual photo
            val photoLayout = newPhotoLayout()
            // The image fills its 80dp frame, with a 3dp inset on each side.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(pixelFromDip(3), pixelFromDip(3), pixelFromDip(3), pixelFromDip(3))
            val imageView = newImageView(photoCount, params)
            photoLayout.addView(imageView)
            stripLayout.addView(photoLayout)
            // Views are kept in imageViewArray in the same order as the prints.
            imageViewArray.add(imageView)
            loadPrintWithCorrectSize(print, imageView)
        }
    }

    /**
     * The complete button moves on to the confirm screen instead of committing here.
     */
    override fun completeButtonPressed(view: View) {
        startActivity(Intent(this, ConfirmCartItemActivity::class.java))
    }
}
