/*
 * Reads the first system locale from Android's system resource configuration.
 */
package app.api

import android.content.res.Resources
import java.util.Locale

class DeviceLocaleProvider {

    fun getDeviceLocale(): Locale =
        Resources.getSystem().configuration.locales.get(0)
}
