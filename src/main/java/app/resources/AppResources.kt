package app.resources

import android.content.res.Resources
import app.AppComponentHolder

/** The resources of the running app. */
fun appResources(): Resources = AppComponentHolder.get().context().resources
