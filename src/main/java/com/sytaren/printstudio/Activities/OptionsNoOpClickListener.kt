/*
 * Empty click handler for options dialog buttons, so pressing one only closes the dialog.
 */
package com.sytaren.printstudio.Activities

import android.content.DialogInterface

/**
 * Do nothing for options dialog
 */
internal object OptionsNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
