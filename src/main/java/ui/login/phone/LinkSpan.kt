package ui.login.phone

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View

/** An underlined text in the theme's accent colour that calls [onClick] when tapped. */
class LinkSpan(context: Context, private val onClick: () -> Unit) : ClickableSpan() {

    private val color = TypedValue().also { context.theme.resolveAttribute(android.R.attr.colorAccent, it, true) }.data

    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        paint.color = color
    }
}
