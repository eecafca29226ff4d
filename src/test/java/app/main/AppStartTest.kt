package app.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ui.login.phone.PhoneNumberLoginFragment

/** Starts the app the way Android does, from its launcher intent, and reports the first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensThePhoneNumberLogin() {
        val context = ApplicationProvider.getApplicationContext<App>()
        val intent = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            ShadowLooper.idleMainLooper()
            scenario.onActivity { activity ->
                val texts = shownTexts(activity.window.decorView)
                println("First screen (${activity.supportFragmentManager.fragments.map { it.javaClass.simpleName }}): $texts")
                assertTrue(activity.supportFragmentManager.fragments.single() is PhoneNumberLoginFragment)
                assertTrue("Sign in with your phone number" in texts)
                assertTrue("Continue" in texts)
            }
        }
    }

    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
