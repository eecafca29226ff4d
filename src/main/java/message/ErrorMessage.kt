package message

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * A text for the UI that is resolved against a [Context] only when it is shown: a plain text, a
 * string resource or a format string with their arguments, or a key that names a string resource.
 * Arguments that are themselves messages are resolved first; other arguments are used as they are.
 */
sealed class ErrorMessage : Parcelable {

    /** The text of this message in the context's language. */
    abstract fun resolve(context: Context): String

    fun asString(context: Context): String = resolve(context)

    fun toText(context: Context): String = resolve(context)

    /** The empty text. */
    data object None : ErrorMessage() {
        override fun resolve(context: Context): String = ""
    }

    private data class Text(val text: String) : ErrorMessage() {
        override fun resolve(context: Context): String = text
    }

    private data class Resource(val resId: Int, val args: List<Any?>) : ErrorMessage() {
        override fun resolve(context: Context): String =
            if (args.isEmpty()) context.getString(resId) else context.getString(resId, *resolveArgs(args, context))
    }

    private data class Format(val format: String, val args: List<Any?>) : ErrorMessage() {
        override fun resolve(context: Context): String = String.format(format, *resolveArgs(args, context))
    }

    /** Resolves to the string resource named by the key, or to the key itself when there is none. */
    private data class Key(val key: String) : ErrorMessage() {
        override fun resolve(context: Context): String {
            val resId = context.resources.getIdentifier(key, "string", context.packageName)
            return if (resId != 0) context.getString(resId) else key
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        when (this) {
            None -> dest.writeInt(KIND_NONE)
            is Text -> {
                dest.writeInt(KIND_TEXT)
                dest.writeString(text)
            }
            is Resource -> {
                dest.writeInt(KIND_RESOURCE)
                dest.writeInt(resId)
                dest.writeList(args)
            }
            is Format -> {
                dest.writeInt(KIND_FORMAT)
                dest.writeString(format)
                dest.writeList(args)
            }
            is Key -> {
                dest.writeInt(KIND_KEY)
                dest.writeString(key)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ErrorMessage> {
        private const val KIND_NONE = 0
        private const val KIND_TEXT = 1
        private const val KIND_RESOURCE = 2
        private const val KIND_FORMAT = 3
        private const val KIND_KEY = 4

        val EMPTY: ErrorMessage = None

        fun of(text: String): ErrorMessage = Text(text)

        fun of(@StringRes resId: Int, vararg args: Any?): ErrorMessage = Resource(resId, args.toList())

        fun ofText(text: String): ErrorMessage = Text(text)

        fun ofResource(@StringRes resId: Int, vararg args: Any?): ErrorMessage = Resource(resId, args.toList())

        fun fromText(text: String): ErrorMessage = Text(text)

        fun fromString(text: String): ErrorMessage = Text(text)

        /** A [String.format] pattern; message arguments are resolved before formatting. */
        fun fromString(format: String, vararg args: Any?): ErrorMessage = Format(format, args.toList())

        fun fromRes(@StringRes resId: Int): ErrorMessage = Resource(resId, emptyList())

        fun fromResource(@StringRes resId: Int, vararg args: Any?): ErrorMessage = Resource(resId, args.toList())

        /** A message code is the id of its string resource. */
        fun fromCode(@StringRes code: Int): ErrorMessage = Resource(code, emptyList())

        /** A key (such as an API error message) shows the string resource of that name, else the key itself. */
        fun fromKey(key: String): ErrorMessage = Key(key)

        override fun createFromParcel(source: Parcel): ErrorMessage {
            val loader = ErrorMessage::class.java.classLoader
            return when (val kind = source.readInt()) {
                KIND_NONE -> None
                KIND_TEXT -> Text(source.readString().orEmpty())
                KIND_RESOURCE -> Resource(source.readInt(), readArgs(source, loader))
                KIND_FORMAT -> Format(source.readString().orEmpty(), readArgs(source, loader))
                KIND_KEY -> Key(source.readString().orEmpty())
                else -> throw IllegalArgumentException("Unknown message kind $kind")
            }
        }

        override fun newArray(size: Int): Array<ErrorMessage?> = arrayOfNulls(size)

        private fun readArgs(source: Parcel, loader: ClassLoader?): List<Any?> =
            ArrayList<Any?>().also { source.readList(it, loader) }

        private fun resolveArgs(args: List<Any?>, context: Context): Array<Any?> =
            args.map { if (it is ErrorMessage) it.resolve(context) else it }.toTypedArray()
    }
}

/** Resolves [message] against the composition's context. */
@Composable
fun stringOf(message: ErrorMessage): String = message.resolve(LocalContext.current)
