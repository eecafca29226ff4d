package dialogs

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Builds the app's alert dialogs. */
class DialogBuilder(context: Context) : MaterialAlertDialogBuilder(context)
