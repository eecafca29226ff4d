package extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged

fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

fun View.setVisible(visible: Boolean) {
    visibility = visible.toVisibility()
}

fun View.showKeyboard() {
    requestFocus()
    context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** Opens [url] in the app that views it, such as the browser. */
fun Context.openUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Calls [action] with the text once it has not changed for [delayMillis]. */
fun EditText.afterTextChangedDebounced(delayMillis: Long = 300, action: (Editable?) -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    var pending: Runnable? = null
    doAfterTextChanged { text ->
        pending?.let(handler::removeCallbacks)
        pending = Runnable { action(text) }.also { handler.postDelayed(it, delayMillis) }
    }
}
