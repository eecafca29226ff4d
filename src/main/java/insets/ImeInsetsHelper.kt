package insets

import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** A side of the window whose inset a view takes. */
enum class InsetsType : InsetsFit {
    Top, Bottom, Left, Right;

    override val sides get() = setOf(this)
}

/** How a view takes the window's insets: as padding on [sides]. */
sealed interface InsetsFit {
    val sides: Set<InsetsType>

    data object All : InsetsFit {
        override val sides = InsetsType.entries.toSet()
    }

    class Padding private constructor(override val sides: Set<InsetsType>) : InsetsFit {
        companion object {
            fun of(fit: InsetsFit) = Padding(fit.sides)
        }
    }
}

/**
 * Lets the window draw behind the system bars and the keyboard, and pads each fitted view by the
 * insets of the bars and the keyboard on its sides, on top of its own padding.
 */
class ImeInsetsHelper(private val window: Window) {

    private val fits = mutableListOf<Pair<View, InsetsFit>>()

    fun fit(view: View, fit: () -> InsetsFit) {
        fits += view to fit()
    }

    fun install() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        for ((view, fit) in fits) {
            val left = view.paddingLeft
            val top = view.paddingTop
            val right = view.paddingRight
            val bottom = view.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
                v.updatePadding(
                    left = left + if (InsetsType.Left in fit.sides) insets.left else 0,
                    top = top + if (InsetsType.Top in fit.sides) insets.top else 0,
                    right = right + if (InsetsType.Right in fit.sides) insets.right else 0,
                    bottom = bottom + if (InsetsType.Bottom in fit.sides) insets.bottom else 0,
                )
                windowInsets
            }
            ViewCompat.requestApplyInsets(view)
        }
    }

    fun start() = install()
}
