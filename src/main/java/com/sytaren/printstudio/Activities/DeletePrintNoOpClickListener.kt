/*
 * Empty click handler for delete-print dialog buttons, so pressing one changes nothing.
 */
package com.sytaren.printstudio.Activities

import android.content.DialogInterface

/**
 * Do nothing for delete print
 */
internal object DeletePrintNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
