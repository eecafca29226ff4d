package environment

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import extensions.setVisible
import java.util.Optional
import login.R

/**
 * The backend the app talks to: the base URL chosen with the environment switch, else the one of
 * the `api.baseUrl` setting (a system property), else [DEFAULT_BASE_URL].
 */
object Environment {

    const val DEFAULT_BASE_URL = "https://api.example/"

    private const val BASE_URL = "base_url"

    fun baseUrl(context: Context): String =
        preferences(context).getString(BASE_URL, null) ?: System.getProperty("api.baseUrl", DEFAULT_BASE_URL)

    /** The base URL when it is not the default one, to show which backend the app uses. */
    fun name(context: Context): Optional<String> = Optional.of(baseUrl(context)).filter { it != DEFAULT_BASE_URL }

    /** Chooses the backend from the app's next start on; a blank [baseUrl] goes back to the setting. */
    fun choose(context: Context, baseUrl: String) {
        preferences(context).edit().putString(BASE_URL, baseUrl.trim().ifBlank { null }).apply()
    }

    private fun preferences(context: Context) = context.getSharedPreferences("environment", Context.MODE_PRIVATE)
}

/** Lets a click on the view choose the backend's base URL; the choice takes effect at the app's next start. */
fun View.setupEnvironmentSwitch(fragment: Fragment) {
    setVisible(true)
    setOnClickListener {
        val context = fragment.requireContext()
        val input = EditText(context).apply { setText(Environment.baseUrl(context)) }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.environment_switch)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> Environment.choose(context, input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
