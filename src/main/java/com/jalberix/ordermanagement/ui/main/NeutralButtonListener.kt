/*
 * Runs the callback only when the clicked dialog button is the neutral one, ignoring every other
 * button.
 */
package com.jalberix.ordermanagement.ui.main

import android.content.DialogInterface

class NeutralButtonListener(private val callback: () -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            callback()
        }
    }
}
