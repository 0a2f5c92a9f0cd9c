/*
 * Shows messages through one reused Toast built from the application context, so each new message
 * replaces the text and duration of that same Toast instead of creating another.
 */
package app.util

import android.annotation.SuppressLint
import android.widget.Toast

object ToastUtils {

    private var toast: Toast? = null

    @JvmStatic
    fun show(message: String) {
        showWithDuration(message, Toast.LENGTH_SHORT)
    }

    @SuppressLint("ShowToast")
    fun showWithDuration(message: String, duration: Int) {
        // Any exception while creating or showing the Toast is caught and dropped, so a failure
        // simply shows nothing.
        try {
            if (toast == null) {
                toast = Toast.makeText(AppContextHolder.getAppContext(), message, duration)
            } else {
                toast?.setText(message)
                toast?.setDuration(duration)
            }
            toast?.show()
        } catch (e: Exception) {

        }
    }
}
