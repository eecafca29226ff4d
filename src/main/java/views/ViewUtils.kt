package views

import android.view.View

object ViewUtils {

    /** Shows the view, or removes it from the layout. */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
