/*
 * Stand-in for the captcha service, which protects the phone-number login and cannot be reached
 * here: a dialog in the app that asks for a shown number instead.
 */
package captcha

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import login.R
import kotlin.random.Random

/**
 * A plain dialog that shows a random number and asks the user to type it. A wrong answer shows a
 * new number; the typed number is the solution. It makes no network call, so it never reports a
 * network error.
 */
object CaptchaDialog {

    /** A dialog for the captcha that protects the login of [captcha], the phone number. */
    fun create(
        context: Context,
        captcha: String,
        submitSolution: (String) -> Unit,
        cancelProcess: () -> Unit,
        onNetworkError: () -> Unit,
    ): AlertDialog {
        val challenge = Random.nextInt(1000, 10000).toString()
        val input = EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        return MaterialAlertDialogBuilder(context)
            .setTitle(context.getString(R.string.captcha_title, captcha))
            .setMessage(context.getString(R.string.captcha_message, challenge))
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val answer = input.text.toString()
                if (answer == challenge) {
                    submitSolution(answer)
                } else {
                    create(context, captcha, submitSolution, cancelProcess, onNetworkError).show()
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> cancelProcess() }
            .setOnCancelListener { cancelProcess() }
            .create()
    }
}
