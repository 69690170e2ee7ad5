/*
 * Lets the user pick a print size from the chosen product family, grouped by shape, and then moves
 * on to album selection. onCreate splits the family's products into square, rectangle and round
 * lists and puts a fresh RecyclerAdapter in the grid whenever a shape button is tapped. Tapping a
 * size row writes it to productModel.selectedProductItem and enables the confirm menu item.
 * Confirming goes through showPhotoAlbums, which may ask for storage permission and load the photo
 * library on an AsyncTask before startSelectAlbumActivity matches the app's current cart item to
 * the chosen product. The backButtonEnabled flag is cleared while the library loads, which blocks
 * back navigation and a second start of album selection.
 */
package com.sytaren.printstudio.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.sytaren.printstudio.ProductModel.ProductItemBase
import com.sytaren.printstudio.ProductModel.ProductShapeType
import com.sytaren.printstudio.R

class ProductSelectionActivity : BaseActivity() {

    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var adapter: RecyclerAdapter
    /**
     * Passed to both requestPermissions calls and matched in onRequestPermissionsResult; results
     * with any other request code go to the superclass.
     */
    private val REQUEST_CODE_ASK_PERMISSIONS = 123

    /**
     * Filled once in onCreate from the family's products; each shape button builds a new adapter
     * from one of these lists.
     */
    private var squareProducts: List<ProductItemBase> = emptyList()
    private var rectangleProducts: List<ProductItemBase> = emptyList()
    private var roundProducts: List<ProductItemBase> = emptyList()

    /**
     * Reads through to the shared product model, so a size picked in the grid is seen here at
     * once; null means no size has been picked yet.
     */
    private val currentProductInCart: ProductItemBase?
        get() = productModel.selectedProductItem

    /**
     * False while the photo library loads; it gates onBackPressed and whether showPhotoAlbums may
     * start album selection.
     */
    private var backButtonEnabled = true

    /**
     * Only assigned in onCreateOptionsMenu when nothing is selected; otherwise it stays null and
     * the row taps that enable it have no effect.
     */
    var actionConfirmButton: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_selection)
        setSupportActionBar(findViewById(R.id.productSelectionToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The size labels are laid out four per row.
        val numberOfColumns = 4
        gridLayoutManager = GridLayoutManager(this, numberOfColumns)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = gridLayoutManager

        // The non-null assertion requires a product family to be chosen before this activity
        // starts; otherwise onCreate throws.
        val selectedProductFamily = productModel.getSelectedProductFamily()!!

        findViewById<TextView>(R.id.productNameTextView).text = selectedProductFamily.name

        val familyProducts = selectedProductFamily.products

        // A product whose shape is none of these three lands in no list and is never shown.
        squareProducts = familyProducts.filter { it.shapeType == ProductShapeType.Square }
        rectangleProducts = familyProducts.filter { it.shapeType == ProductShapeType.Rectangle }
        roundProducts = familyProducts.filter { it.shapeType == ProductShapeType.Round }

        // Without round products the circle button is hidden and the rectangle button takes its margin
        if (roundProducts.isEmpty()) {
            findViewById<Button>(R.id.shapeTypeCircleButton).visibility = View.GONE
            val params = findViewById<Button>(R.id.shapeTypeRectangleButton).layoutParams as ConstraintLayout.LayoutParams
            params.rightMargin = (10 * resources.displayMetrics.density).toInt()
            findViewById<Button>(R.id.shapeTypeRectangleButton).layoutParams = params
        }
        // The header price and image come from the first square product; with no square products
        // the layout's defaults stay, while the empty square list is still shown.
        if (squareProducts.isNotEmpty()) {
            // The text is "From " followed by the string form of batchPrice, e.g. a batchPrice of
            // 4.99 shows "From 4.99".
            findViewById<TextView>(R.id.productPriceTextView).text = "From " + squareProducts.first().batchPrice
            findViewById<ImageView>(R.id.headerImageView).setImageResource(squareProducts.first().imageID)
        }

        // Square products are shown by default
        adapter = RecyclerAdapter(squareProducts)
        recyclerView.adapter = adapter
        // The selected shape button gets a BrandRed background with white text, and the other two
        // get lighter_gray with lighter_text_color; square is selected at start.
        val lighterTextColor = ContextCompat.getColor(this, R.color.lighter_text_color)
        findViewById<Button>(R.id.shapeTypeSquareButton).setBackgroundResource(R.color.BrandRed)
        findViewById<Button>(R.id.shapeTypeSquareButton).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.shapeTypeRectangleButton).setBackgroundResource(R.color.lighter_gray)
        findViewById<Button>(R.id.shapeTypeRectangleButton).setTextColor(lighterTextColor)
        findViewById<Button>(R.id.shapeTypeCircleButton).setBackgroundResource(R.color.lighter_gray)
        findViewById<Button>(R.id.shapeTypeCircleButton).setTextColor(lighterTextColor)
        // Each click builds a new adapter, so selectedPosition restarts at -1 and no row is
        // highlighted, while productModel.selectedProductItem keeps the earlier pick.
        findViewById<Button>(R.id.shapeTypeSquareButton).setOnClickListener {
            adapter = RecyclerAdapter(squareProducts)
            recyclerView.adapter = adapter
            findViewById<Button>(R.id.shapeTypeSquareButton).setBackgroundResource(R.color.BrandRed)
            findViewById<Button>(R.id.shapeTypeSquareButton).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.shapeTypeRectangleButton).setBackgroundResource(R.color.lighter_gray)
            findViewById<Button>(R.id.shapeTypeRectangleButton).setTextColor(lighterTextColor)
            findViewById<Button>(R.id.shapeTypeCircleButton).setBackgroundResource(R.color.lighter_gray)
            findViewById<Button>(R.id.shapeTypeCircleButton).setTextColor(lighterTextColor)
        }
        findViewById<Button>(R.id.shapeTypeRectangleButton).setOnClickListener {
            adapter = RecyclerAdapter(rectangleProducts)
            recyclerView.adapter = adapter
            findViewById<Button>(R.id.shapeTypeRectangleButton).setBackgroundResource(R.color.BrandRed)
            findViewById<Button>(R.id.shapeTypeRectangleButton).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.shapeTypeSquareButton).setBackgroundResource(R.color.lighter_gray)
            findViewById<Button>(R.id.shapeTypeSquareButton).setTextColor(lighterTextColor)
            findViewById<Button>(R.id.shapeTypeCircleButton).setBackgroundResource(R.color.lighter_gray)
            findViewById<Button>(R.id.shapeTypeCircleButton).setTextColor(lighterTextColor)
        }
        findViewById<Button>(R.id.shapeTypeCircleButton).setOnClickListener {
            adapter = RecyclerAdapter(roundProducts)
            recyclerView.adapter = adapter
            findViewById<Button>(R.id.shapeTypeCircleButton).setBackgroundResource(R.color.BrandRed)
            findViewById<Button>(R.id.shapeTypeCircleButton).setTextColor(Color.WHITE)
            findViewById<Button>(R.id.shapeTypeRectangleButton).setBackgroundResource(R.color.lighter_gray)
            findViewById<Button>(R.id.shapeTypeRectangleButton).setTextColor(lighterTextColor)
            findViewById<Button>(R.id.shapeTypeSquareButton).setBackgroundResource(R.color.lighter_gray)
            findViewById<Button>(R.id.shapeTypeSquareButton).setTextColor(lighterTextColor)
        }
    }

    // This gets called when the options menu button is displayed
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        // With nothing selected, confirm starts dimmed (icon alpha 133 on the 0 to 255 scale) and
        // disabled; a row tap later sets alpha 255 and enables it.
        if (currentProductInCart == null) {
            actionConfirmButton = menu?.findItem(R.id.action_confirm)
            actionConfirmButton?.icon?.alpha = 133
            actionConfirmButton?.isEnabled = false
        }
        menu?.findItem(R.id.action_help)?.isVisible = false
        return true
    }

    // This method gets called when any menu item is tapped
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_confirm -> {
                // showPhotoAlbums does not use its view argument, so null is passed.
                showPhotoAlbums(null)
                return true
            }
            // This is the default branch
            else -> {
                // The user's action isn't recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * An inner class, so it can reach the activity's productModel, findViewById and
     * actionConfirmButton; each instance keeps its own selectedPosition.
     */
    internal inner class RecyclerAdapter(val products: List<ProductItemBase>) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        /**
         * -1 means no row is selected in this adapter.
         */
        var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_product_selection_recyclerview, parent, false)
            return ViewHolder(view)
        }

        /**
         * The selected row is drawn with a BrandRed background and white text, and every other row
         * with a clear background and black text; notifyItemChanged triggers this rebind.
         */
        override fun onBindViewHolder(viewHolder: RecyclerAdapter.ViewHolder, position: Int) {
            viewHolder.textView.text = products[position].dimensionsText
            viewHolder.textView.setBackgroundResource(if (selectedPosition == position) R.color.BrandRed else R.color.clear_color)
            viewHolder.textView.setTextColor(if (selectedPosition == position) Color.WHITE else Color.BLACK)
        }

        override fun getItemCount(): Int {
            return products.size
        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            val textView: TextView = v.findViewById(R.id.printSizeTextView)

            init {
                // Both the old and the new position are notified, so the old highlight is cleared
                // and the new one drawn; moving from row 2 to row 5 rebinds only rows 2 and 5.
                textView.setOnClickListener { _ ->
                    if (adapterPosition != -1) {
                        notifyItemChanged(selectedPosition)
                        selectedPosition = adapterPosition
                        notifyItemChanged(selectedPosition)
                    }

                    // The tapped product becomes the shared selection and updates the header
                    // image, name and price; unlike onCreate, the price has no "From " prefix.
                    val productItem = products[adapterPosition]
                    productModel.selectedProductItem = productItem
                    findViewById<ImageView>(R.id.headerImageView).setImageResource(productItem.imageID)

                    findViewById<TextView>(R.id.productNameTextView).text = productItem.name
                    findViewById<TextView>(R.id.productPriceTextView).text = "${products[adapterPosition].batchPrice}"
                    // A selection exists now, so confirm is shown fully opaque and enabled.
                    actionConfirmButton?.icon?.alpha = 255
                    actionConfirmButton?.isEnabled = true
                }
            }
        }
    }

    /**
     * If there is no photo library yet, global objects are cleared, back is disabled and the
     * please-wait layout shown. It then either asks for storage permission and returns, or loads
     * the library on LoadPhotoLibraryTask, which calls startSelectAlbumActivity when done. Once
     * the library exists, album selection starts directly, but only while backButtonEnabled is
     * true.
     */
    private fun showPhotoAlbums(view: View?) {
        // Load the photo library first if it hasn't been loaded yet.
        if (app.photoLibrary == null) {
            app.clearGlobalObjects()
            backButtonsEnabled(false)
            // Check permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // When shouldShowRequestPermissionRationale returns false, the request goes
                // through an OK/Cancel dialog and only OK sends it; when true, it is sent directly
                // below.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    showMessageOKCancel("You need to allow access to Photos",
                        DialogInterface.OnClickListener { dialog, which ->
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                REQUEST_CODE_ASK_PERMISSIONS
                            )
                        })
                    // Returns before loading; the flow resumes in onRequestPermissionsResult.
                    return
                }
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_CODE_ASK_PERMISSIONS
                )
                return
            }

            LoadPhotoLibraryTask().execute()
        }
        else if (backButtonEnabled) {
            startSelectAlbumActivity()
        }
    }

    /**
     * Cancel gives the screen back: the wait panel goes and back works again.
     */
    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel") { _, _ -> backButtonsEnabled(true) }
            .create()
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // On grant, showPhotoAlbums runs again; photoLibrary is still null, so it re-enters the
        // load path and now passes the permission check.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Only one permission is requested, so only grantResults[0] is read; an interrupted
            // request gives no results and counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Granted
                showPhotoAlbums(null)
            } else { // Denied
                Toast.makeText(this, "READ_EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show()
                backButtonsEnabled(true)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Decides which cart item album selection uses. With no cart item, or one with no prints, a
     * new one is made from the selected product. If the cart item has prints for another product,
     * the user must confirm the change and the method runs again. Otherwise the existing cart item
     * is kept. It returns without doing anything when no product is selected.
     */
    private fun startSelectAlbumActivity() {
        val productItem = currentProductInCart ?: return
        val existingCartItem = app.currentCartItem
        if (existingCartItem == null) {
            Log.d("BaseActivity", "TEST: currentCartItem is null, create new cart item and startActivity")
            // The selected product must be a PrintProductItem here, as the cast requires.
            app.setCurrentCartItemWithProduct(productItem as ProductItemBase.PrintProductItem)
        }
        else if (existingCartItem.prints.size == 0) {
            Log.d("BaseActivity", "TEST: user selected other product and no photos were selected, recreate cart item and startActivity")
            app.setCurrentCartItemWithProduct(productItem as ProductItemBase.PrintProductItem)
        }
        else if (existingCartItem.productItem !== currentProductInCart) {
            // prompt user to change the product then start activity
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(null)
            alertDialogBuilder.setMessage(
                "You currently have '${existingCartItem.productItem.name}' selected. " +
                "Are you sure you want to change to '${currentProductInCart!!.name}'?"
            )
            alertDialogBuilder.setNegativeButton("No", null)
            // After Change, the cart item is replaced and the method runs again, so the checks are
            // made against the updated cart item.
            alertDialogBuilder.setPositiveButton("Change") { _, _ ->
                changeProductItem(currentProductInCart as ProductItemBase.PrintProductItem)
                startSelectAlbumActivity()
            }
            val alertDialog = alertDialogBuilder.create()
            // The dialog cannot be dismissed by touching outside or pressing back; the user must
            // pick No or Change.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setCancelable(false)
            alertDialog.show()
            return
        }
        startActivity(Intent(this, SelectAlbumActivity::class.java))
    }

    /**
     * Sets app.currentCartItem to the result of withProductItem on currentCartItem, or to null
     * when there is no current cart item.
     */
    private fun changeProductItem(productItem: ProductItemBase.PrintProductItem) {
        app.currentCartItem = currentCartItem?.withProductItem(productItem)
    }

    /**
     * Loads the photo library in the background, then opens the album selection.
     */
    private inner class LoadPhotoLibraryTask : AsyncTask<Void, Void, Boolean>() {

        /**
         * Runs on a background thread; it always returns true, and onPostExecute does not read the
         * result.
         */
        override fun doInBackground(vararg voids: Void): Boolean? {
            app.loadPhotoLibrary()
            return true
        }

        /**
         * Runs on the main thread after loading and goes straight to startSelectAlbumActivity.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            startSelectAlbumActivity()
        }
    }

    /**
     * Switches the up arrow, back-key handling and the please-wait overlay together; false shows
     * the overlay and blocks back.
     */
    private fun backButtonsEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
        backButtonEnabled = enabled;

        findViewById<LinearLayout>(R.id.pleaseWaitLayout)?.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    /**
     * Coming back to this screen (from the album screen or the permission prompt) turns back and
     * confirm on again.
     */
    override fun onResume() {
        super.onResume()
        backButtonsEnabled(true)
    }

    /**
     * Back presses are ignored while backButtonEnabled is false.
     */
    override fun onBackPressed() {
        if (backButtonEnabled) super.onBackPressed()
    }

}
