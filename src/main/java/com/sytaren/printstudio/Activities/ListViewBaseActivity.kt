/*
 * Abstract base activity that shows the product-selection list layout and makes the list
 * clickable. On stop it hands the list's saved scroll state to setState, then detaches the
 * adapter.
 */
package com.sytaren.printstudio.Activities

import android.os.Bundle
import android.widget.ListView

import com.sytaren.printstudio.R

abstract class ListViewBaseActivity : ImageLoaderBaseActivity() {

    private var listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_product)

        listView = findViewById<ListView>(R.id.productListView)

        listView!!.isClickable = true
    }

    override fun onStop() {
        super.onStop()

        state = listView!!.onSaveInstanceState()

        listView!!.adapter = null
    }

}
