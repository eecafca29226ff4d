package fragment

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.annotation.StringRes
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/** Fades the view in from transparent. */
fun View.fadeIn(): ViewPropertyAnimator {
    alpha = 0f
    return animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
}

/** Whether the system plays animations: false when the animator duration scale is off. */
fun Activity.isAnimatorScaleEnabled(): Boolean =
    Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

/** Makes accessibility services announce the view as [role], such as "link". */
fun View.setAccessibilityRole(@StringRes role: Int) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.roleDescription = host.context.getString(role)
        }
    })
}
