/*
 * Declares a single callback for receivers of a back-press notification.
 */
package com.torsavex.awesome.uc.ui.cylavik

interface BackPressListener {

    fun onBackPressed()
}
