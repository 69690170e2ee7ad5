/*
 * Address book screen whose only action opens NewAddressActivity to add a shipping address; since
 * BaseActivity overrides startActivity, that launch gets the forward slide.
 */
package com.sytaren.printstudio.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

class AddressBookActivity : BaseActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.sytaren.printstudio.R.layout.activity_address_book)

        setSupportActionBar(findViewById<android.support.v7.widget.Toolbar>(com.sytaren.printstudio.R.id.addressbookToolbar))
        // The up arrow is handled by BaseActivity.onOptionsItemSelected, which finishes with the
        // exit slide.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(com.sytaren.printstudio.R.id.addShippingAddressButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@AddressBookActivity, NewAddressActivity::class.java))
            }
        })
    }
}
