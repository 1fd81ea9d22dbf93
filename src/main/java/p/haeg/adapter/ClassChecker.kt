/*
 * Shared helpers that hold no state apart from a lazily made main-thread Handler. The thread
 * helpers send work through runSafely, so exceptions are logged instead of thrown. The text
 * helpers pull URLs out of any value and turn strings into gzipped Base64 and back. The type and
 * field filters decide what a reflection walk skips.
 */
package p.haeg.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.appharbr.sdk.engine.AdSdk
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * The engine's small shared helpers: class presence, main-thread posting, safe runs, URL scanning
 * and the reflection walk's type filters.
 */
object ClassChecker {
    /**
     * Created on the first post from a background thread, not when the object loads.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * A URL ends at whitespace, a quote, an angle bracket or a backslash, so it stops where the
     * surrounding markup begins.
     */
    private val urlPattern = Pattern.compile("https?://[^\\s\"'<>\\\\]+")
    /**
     * Matched by exact class, so a Context subclass such as an Activity is not excluded by this
     * set.
     */
    private val excludedTypes = setOf<Class<*>>(
        java.lang.Boolean::class.java, java.lang.Byte::class.java, java.lang.Character::class.java,
        java.lang.Short::class.java, java.lang.Integer::class.java, java.lang.Long::class.java,
        java.lang.Float::class.java, java.lang.Double::class.java, java.lang.Class::class.java,
        Context::class.java,
    )

    /** True when the named class can be loaded, i.e. the SDK that owns it is integrated. */
    @JvmStatic
    fun isClassAvailable(className: String?): Boolean {
        if (className.isNullOrEmpty()) return false
        return try {
            // forName also initialises the class, and any Throwable, including a linkage error,
            // gives false.
            Class.forName(className)
            true
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs at once on the main thread, or posts there from any other thread. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (isMainThread()) {
            runSafely(runnable)
        } else {
            mainHandler.post { runSafely(runnable) }
        }
    }

    /** Runs the block; an exception is logged, not rethrown. */
    @JvmStatic
    fun runSafely(runnable: Runnable) {
        try {
            runnable.run()
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }
    }

    @JvmStatic
    fun stackTraceToString(throwable: Throwable?): String = throwable?.stackTraceToString() ?: ""

    /** A substring clamped to the string's bounds; null gives "". */
    @JvmStatic
    fun safeSubstring(text: String?, start: Int, end: Int): String {
        if (text == null) return ""
        // "hello" with 3 and 99 gives "lo", with -2 and 2 gives "he", and an end below the start
        // gives "".
        val from = start.coerceIn(0, text.length)
        val to = end.coerceIn(from, text.length)
        return text.substring(from, to)
    }

    /** Every http(s) URL found in the value's text. */
    @JvmStatic
    fun extractUrls(value: Any?): MutableSet<String> {
        val urls = LinkedHashSet<String>()
        val text = value?.toString() ?: return urls
        // JSON-escaped "\/" sequences are turned back into "/" first, so URLs inside serialized
        // JSON still match.
        val matcher = urlPattern.matcher(text.replace("\\/", "/"))
        while (matcher.find()) {
            // The LinkedHashSet keeps first-seen order and drops repeated URLs.
            urls.add(matcher.group())
        }
        return urls
    }

    @JvmStatic
    fun isVerifiableUrl(url: String?): Boolean =
        url != null && (url.startsWith("http://") || url.startsWith("https://")) && url.length > 10

    /**
     * True for types the reflection walk does not enter: primitives and boxed values, unless the
     * type is one of the given allowed types.
     */
    @JvmStatic
    fun isExcludedType(type: Class<*>?, vararg allowed: Class<*>): Boolean {
        if (type == null) return true
        // An allowed type overrides both rules, so passing Integer lets boxed integers be walked.
        if (allowed.any { it == type }) return false
        return type.isPrimitive || excludedTypes.contains(type)
    }

    /** True when a value of the given type can be assigned to the target type. */
    @JvmStatic
    fun isAssignable(type: Class<*>?, target: Class<*>): Boolean = type != null && target.isAssignableFrom(type)

    /** Static and synthetic fields are not walked. */
    @JvmStatic
    fun isExcludedField(field: Field): Boolean =
        Modifier.isStatic(field.modifiers) || field.isSynthetic

    @JvmStatic
    fun isValid(value: Any?): Boolean = when (value) {
        null -> false
        is CharSequence -> value.isNotBlank()
        is Collection<*> -> value.isNotEmpty()
        else -> true
    }

    @JvmStatic
    fun isLoggingEnabled(context: Context?, logLevel: Int): Boolean = context != null && logLevel > 0

    @JvmStatic
    fun isAnrMonitoringAllowed(context: Context, setting: Int): Boolean = setting > 0

    @JvmStatic
    fun containsSdk(sdks: Collection<AdSdk>?, sdk: AdSdk): Boolean = sdks?.contains(sdk) ?: false

    /** Gzips the text and gives it as Base64. */
    @JvmStatic
    fun compress(text: String): String {
        val out = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer, before the bytes are read; NO_WRAP
        // keeps the Base64 output on one line.
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /** The reverse of [compress]; null or unreadable input gives null. */
    @JvmStatic
    fun decompress(text: String?): String? {
        if (text == null) return null
        return try {
            // Bad Base64 or data that is not gzip throws inside the try, so the result is null.
            val bytes = Base64.decode(text, Base64.DEFAULT)
            GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }
}
