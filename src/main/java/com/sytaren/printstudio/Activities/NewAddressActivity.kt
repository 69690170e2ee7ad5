/*
 * Sets up the new-address screen with a toolbar and Up navigation, and registers the activity as
 * an updatable on a shared singleton that is both an Agera observable and a text watcher. Any
 * finished text change on a field using that watcher triggers updateFunction, which currently does
 * nothing.
 */
package com.sytaren.printstudio.Activities

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher

import com.google.android.agera.BaseObservable
import com.sytaren.printstudio.R

class NewAddressActivity : UpdatableActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_address)
        val toolbar = findViewById<Toolbar>(R.id.newAddressToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        TextWatcherObservable.addUpdatable(this)
    }

    override fun onDestroy() {
        TextWatcherObservable.removeUpdatable(this)
        super.onDestroy()
    }

    override fun updateFunction() {
        // Used by the observable. Do nothing for now.
    }

    object TextWatcherObservable : BaseObservable(), TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Fires after every edit, so each registered updatable is notified once per change.
            dispatchUpdate()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
}
