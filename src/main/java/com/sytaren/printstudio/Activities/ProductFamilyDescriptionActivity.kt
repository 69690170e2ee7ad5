/*
 * Shows the product family currently selected in productModel: a title-cased name, three banner
 * facts with icons, hero and summary text, two image pagers, and a continue button. onCreate fills
 * the fixed views and wires the listeners. onResume rebuilds both pager adapters each time the
 * screen returns and then applies any inherited pager state. A page-change listener on the top
 * pager keeps the hero text in step with the page being shown.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sytaren.printstudio.ProductModel.ProductFamily
import com.sytaren.printstudio.R

class ProductFamilyDescriptionActivity : ViewPagerBaseActivity(R.id.familyDetailsTopViewPager) {

    /**
     * Read from productModel on every access and throws if no family is selected, so a selection
     * must exist before this activity starts.
     */
    private val productFamily : ProductFamily
        get() = productModel.getSelectedProductFamily()!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_family_description)

        val toolbar = findViewById<Toolbar>(R.id.familyDescriptionToolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Title-cases the name, e.g. "WALL ART" becomes "wall art", splits into "wall" and "art",
        // then becomes "Wall Art".
        supportActionBar?.title =  productFamily.name!!.toLowerCase().split(" ").joinToString(" ") { it.capitalize() }
        // Each of numOfSizes, materialType and uniqueFeature must be present, or the !! below
        // throws; a missing inner "info" entry shows as the text "null".
        val bannerInfoDict = productFamily.bannerInfoDict!!
        val numOfSizesTextView = findViewById<TextView>(R.id.numOfSizesTextView)
        numOfSizesTextView.text = bannerInfoDict["numOfSizes"]!!["info"].toString()
        val materialTextView = findViewById<TextView>(R.id.materialTextView)
        materialTextView.text = bannerInfoDict["materialType"]!!["info"].toString()
        val uniqueFeatureTextView = findViewById<TextView>(R.id.uniqueFeatureTextView)
        uniqueFeatureTextView.text = bannerInfoDict["uniqueFeature"]!!["info"].toString()
        // Finds a drawable in this package by the name stored in the banner entry;
        // Resources.getIdentifier returns 0 when no drawable has that name.
        val numOfSizesImageId = resources.getIdentifier(
                bannerInfoDict["numOfSizes"]!!["imageName"].toString(),
                "drawable", packageName
        )
        val materialImageId = resources.getIdentifier(
                bannerInfoDict["materialType"]!!["imageName"].toString(),
                "drawable", packageName
        )
        val uniqueFeatureImageId = resources.getIdentifier(
                bannerInfoDict["uniqueFeature"]!!["imageName"].toString(),
                "drawable", packageName
        )
        findViewById<ImageView>(R.id.numOfSizesImageView).setImageResource(numOfSizesImageId)
        findViewById<ImageView>(R.id.materialImageView).setImageResource(materialImageId)
        findViewById<ImageView>(R.id.uniqueFeatureImageView).setImageResource(uniqueFeatureImageId)

        val heroTextView = findViewById<TextView>(R.id.heroTextView)
        // Starts on the first info entry to match the top pager's first page; an empty list makes
        // first() throw, while a null list leaves the text empty.
        heroTextView.text = productFamily.infoArray?.first()

        val summaryTextView = findViewById<TextView>(R.id.summaryTextView)
        summaryTextView.text = productFamily.summary

        val viewPager = findViewById<ViewPager>(R.id.familyDetailsTopViewPager)
        viewPager.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageSelected(position: Int) {
                        val heroTextView = findViewById<TextView>(R.id.heroTextView)
                        // The page position indexes infoArray directly, so it needs at least as
                        // many entries as there are hero images.
                        heroTextView.text = productFamily.infoArray?.get(position)
                    }
                }
        )

        val buttonOrnaments = findViewById<Button>(R.id.continueButtonOrnaments)
        buttonOrnaments.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Only ornament families go to OrnamentsDetailsActivity; every other type
                        // goes to ProductSelectionActivity.
                        if (productFamily.productFamilyType == ProductFamily.ProductFamilyType.PRODUCT_FAMILY_TYPE_ORNAMENTS) {
                            val intent = Intent(this@ProductFamilyDescriptionActivity, OrnamentsDetailsActivity::class.java)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@ProductFamilyDescriptionActivity, ProductSelectionActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
        )
    }

    /*
    onResume() Called after onStart()
    Called after paused activity is back in front again (become part of activity stack again) and you need to reset view
     */
    override fun onResume() {
        super.onResume()

        // Pages come from the family type rather than the family itself, and both lists must be
        // non-null.
        val topPages = productFamily.productFamilyType.heroImages!!
        val bottomPages = productFamily.productFamilyType.featureImages!!

        val topViewPager =
                findViewById<ViewPager>(R.id.familyDetailsTopViewPager)
        // A new adapter is built on every resume, so the pagers start from scratch unless saved
        // state is applied below.
        topViewPager.adapter =
                ImagePagerAdapter(this@ProductFamilyDescriptionActivity, topPages)
        val bottomViewPager =
                findViewById<ViewPager>(R.id.familyDetailsBottomViewPager)
        bottomViewPager.adapter =
                ImagePagerAdapter(this@ProductFamilyDescriptionActivity, bottomPages)

        // Setup Pager to previous state
        if (state != null) {
            // The same inherited state is applied to both pagers, after the adapters are set, so
            // the restored page has content.
            topViewPager.onRestoreInstanceState(state)
            bottomViewPager.onRestoreInstanceState(state)
        }
        // The new adapter may change the page without a page-selected call.
        findViewById<TextView>(R.id.heroTextView).text = productFamily.infoArray?.get(topViewPager.currentItem)
    }

}
