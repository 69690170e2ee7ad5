/*
 * Shows the information screen: onCreate builds a list of section names, and the inner InfoAdapter
 * turns each into a row that either expands a detail panel in place or opens another screen. The
 * adapter's row indices must match the order onCreate adds the section names, including the Logout
 * row that is inserted only when logged in. The Account and Logout rows change login state, and
 * onActivityResult or the logout handler then call recreate so the list and its indices are
 * rebuilt. The share and contact handlers pass a fixed type to the base activity's startShareType
 * or startContactType.
 */
package com.sytaren.printstudio.Activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.sytaren.printstudio.Classes.WebViewCache
import com.sytaren.printstudio.R

class InfoActivity : ShareBaseActivity() {

    companion object {
        private val INFO_SECTION_ACCOUNT = "Account"
        private val INFO_SECTION_LOGOUT = "Logout"
        private val SPACER = ""
        private val INFO_SECTION_THE_PRINTS = "The Prints"
        private val INFO_SECTION_SHIPPING = "Shipping"
        private val INFO_SECTION_SHARE_YOUR_LOVE = "Share Your Love"
        private val INFO_SECTION_CONTACT = "Contact"
        /**
         * The two request codes differ so onActivityResult can tell a return from the account
         * screen apart from a return from the login/signup screen.
         */
        private val ACCOUNT_REQUEST = 2
        private val LOGIN_REQUEST = 1
    } 

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_info)

        val toolbar = findViewById(R.id.infoToolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_cross)

        val listView = findViewById(R.id.infoListView) as ListView
        listView.isClickable = true

        // InfoAdapter assumes this order: Account 0, spacer 1, The Prints 2, Shipping 3, Share
        // Your Love 4, Contact 5.
        val array = ArrayList<String>()
        array.add(INFO_SECTION_ACCOUNT)
        array.add(SPACER)
        array.add(INFO_SECTION_THE_PRINTS)
        array.add(INFO_SECTION_SHIPPING)
        array.add(INFO_SECTION_SHARE_YOUR_LOVE)
        array.add(INFO_SECTION_CONTACT)
        if (loggedIn())
            // Inserting at 1 puts Logout right after Account and pushes every later entry down by
            // one. The adapter constructor makes the same shift when loggedIn() is true.
            array.add(1, INFO_SECTION_LOGOUT)

        val adapter = InfoAdapter(this, R.layout.row_info, array)

        listView.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Calling overridePendingTransition right after finish applies the slide animation to this
        // screen's exit.
        if (item.itemId == android.R.id.home)
        {
            finish()
            overridePendingTransition(R.animator.slide_from_top, R.animator.slide_to_bottom)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps each list position to a section by fixed indices rather than by the strings in the
     * list, so these indices and the list order in onCreate must stay in step.
     */
    inner class InfoAdapter : ArrayAdapter<String> {
        var accountIndex: Int
        var logoutIndex: Int
        private var spacerIndex: Int
        private var printsIndex: Int
        private var shippingIndex: Int
        private var shareIndex: Int
        private var contactIndex: Int

        constructor(context: Context, textViewResourceId: Int, sections: ArrayList<String>) : super(context, textViewResourceId, sections) {
            accountIndex = 0
            // logoutIndex stays -1 when logged out; positions start at 0, so it never matches a
            // row.
            logoutIndex = -1
            spacerIndex = 1
            printsIndex = 2
            shippingIndex = 3
            shareIndex = 4
            contactIndex = 5
            // Logged in, the rows become Account 0, Logout 1, spacer 2, The Prints 3, Shipping 4,
            // Share 5, Contact 6.
            if (loggedIn()) {
                logoutIndex = 1
                spacerIndex++
                printsIndex++
                shippingIndex++
                shareIndex++
                contactIndex++
            }
        }

        /**
         * Builds each row from the section its position maps to. Prints and Shipping load a web
         * page into a hidden detail panel, Share and Contact use their own layouts, and the spacer
         * returns early with no listener or arrow.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val type = getItemViewType(position)
            var view = convertView
            
            var layout: ViewGroup? = null

            var sectionTextView: TextView? = null
            var arrowImageView: ImageView? = null
            var drawable: Drawable? = null

            // A row is inflated only when no recycled view is passed in. The view type equals the
            // position, so a recycled view can only come from the same row.
            if (view == null) {
                if (type == accountIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_prints, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    sectionTextView.text = INFO_SECTION_ACCOUNT
                } else if (type == logoutIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_prints, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    sectionTextView.text = INFO_SECTION_LOGOUT
                } else if (type == spacerIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_prints, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    sectionTextView.text = SPACER
                    sectionTextView.background = null // get rid of the selector
                    arrowImageView = view.findViewById(R.id.arrowImageView) as ImageView?
                    arrowImageView!!.visibility = View.GONE
                    // Returning here leaves the spacer with no click listener, so tapping it does
                    // nothing.
                    return view
                } else if (type == printsIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_prints, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    sectionTextView.text = INFO_SECTION_THE_PRINTS
                    layout = view.findViewById(R.id.detailLayout) as WebView
                    (layout as WebView).loadUrl(WebViewCache.infoPrintsUrl)
                } else if (type == shippingIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_prints, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    sectionTextView.text = INFO_SECTION_SHIPPING
                    layout = view.findViewById(R.id.detailLayout) as WebView
                    (layout as WebView).loadUrl(WebViewCache.infoShippingUrl)
                } else if (type == shareIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_share, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    layout = view.findViewById(R.id.detailLayout) as ConstraintLayout
                } else if (type == contactIndex) {
                    view = layoutInflater.inflate(R.layout.row_info_contact, null)!!
                    sectionTextView = view.findViewById(R.id.sectionNameTextView) as TextView
                    layout = view.findViewById(R.id.detailLayout) as ConstraintLayout
                }
            }

            // Only the expandable rows look up the arrow, which the click listener below animates.
            if (type == printsIndex || type == shippingIndex || type == shareIndex || type == contactIndex) {
                arrowImageView = view?.findViewById(R.id.arrowImageView) as ImageView
            }

            // layout is set only for rows with a detail panel. The panel starts hidden, and each
            // tap on the section name toggles it, then sets and starts a fresh animated arrow
            // drawable, one for opening and another for closing.
            if (layout != null) {
                layout.visibility = View.GONE
                drawable = ContextCompat.getDrawable(this@InfoActivity, R.drawable.avd_anim_start_with_color)

                sectionTextView?.setOnClickListener {
                    if (layout!!.visibility == View.VISIBLE) {
                        layout!!.visibility = View.GONE
                        drawable = ContextCompat.getDrawable(this@InfoActivity, R.drawable.avd_anim_with_color)
                    } else {
                        layout!!.visibility = View.VISIBLE
                        drawable = ContextCompat.getDrawable(this@InfoActivity, R.drawable.avd_anim_start_with_color)
                    }
                    arrowImageView?.setImageDrawable(drawable)
                    (arrowImageView?.drawable as Animatable).start()
                }
            } else {
                // Rows without a panel act on tap. Account opens the account screen or the
                // login/signup screen depending on the current login state, each with its own
                // request code so onActivityResult knows which one returned.
                sectionTextView?.setOnClickListener {
                    if (type == accountIndex) {
                        if (loggedIn()) {
                            val intent = Intent(this@InfoActivity, AccountActivity::class.java)
                            startActivityForResult(intent, ACCOUNT_REQUEST)
                        } else {
                            val intent = Intent(this@InfoActivity, LoginSignupActivity::class.java)
                            startActivityForResult(intent, LOGIN_REQUEST)
                        }
                        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left)
                    } else if (type == logoutIndex) {
                        // recreate rebuilds the list so the Logout row disappears and the
                        // adapter's indices shift back.
                        logout()
                        recreate()
                    }
                }
            }

            return view!!
        }

        /**
         * getItemViewType returns the position, so the count must cover every position: 7 types
         * when logged in (contactIndex 6) and 6 when logged out.
         */
        override fun getViewTypeCount(): Int {
            return contactIndex + 1
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    /**
     * The unused View parameter gives these handlers the signature Android requires for a layout
     * onClick attribute.
     */
    fun shareTweetButtonPressed(view: View) {
        startShareType(ShareBaseActivity.ShareType.SHARE_TYPE_TWITTER)
    }

    fun shareFacebookButtonPressed(view: View) {
        startShareType(ShareBaseActivity.ShareType.SHARE_TYPE_FACEBOOK)
    }

    fun shareEmailButtonPressed(view: View) {
        startShareType(ShareBaseActivity.ShareType.SHARE_TYPE_EMAIL)
    }

    fun shareMessageButtonPressed(view: View) {
        startShareType(ShareBaseActivity.ShareType.SHARE_TYPE_SMS)
    }

    fun shareInstagramButtonPressed(view: View) {
        startShareType(ShareBaseActivity.ShareType.SHARE_TYPE_INSTAGRAM)
    }

    fun instagramButtonPressed(view: View) {
        startContactType(ShareBaseActivity.ContactType.CONTACT_TYPE_INSTAGRAM)
    }

    fun facebookButtonPressed(view: View) {
        startContactType(ShareBaseActivity.ContactType.CONTACT_TYPE_FACEBOOK)
    }

    fun twitterButtonPressed(view: View) {
        startContactType(ShareBaseActivity.ContactType.CONTACT_TYPE_TWITTER)
    }

    fun emailButtonPressed(view: View) {
        startContactType(ShareBaseActivity.ContactType.CONTACT_TYPE_EMAIL)
    }

    fun websiteButtonPressed(view: View) {
        startContactType(ShareBaseActivity.ContactType.CONTACT_TYPE_WEBSITE)
    }

    /**
     * Recreates only when login state changed during the trip: the user logged out from the
     * account screen, or logged in through login or signup. Other returns leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACCOUNT_REQUEST && !loggedIn() || requestCode == LOGIN_REQUEST && loggedIn())
            recreate()
    }
}
