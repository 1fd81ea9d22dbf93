/*
 * Attaches one exception to another as suppressed, using Throwable.addSuppressed when the detected
 * SDK is at least 19 or is unknown, and the base class behaviour otherwise.
 */
package app.coroutines.suppression

internal abstract class SuppressionStrategy : SuppressionBase() {
    /**
     * An unknown SDK gives null != false, which is true, so off Android addSuppressed is used.
     * With sdkInt 18 and atLeast 19 the check gives false, so the base class handles it.
     */
    private fun isAtLeastSdk(atLeast: Int): Boolean =
        AndroidSdkVersion.sdkInt?.let { it >= atLeast } != false

    override fun suppress(cause: Throwable, exception: Throwable) {
        when {
            isAtLeastSdk(19) -> {
                cause.addSuppressed(exception)
            }
            else -> {
                super.suppress(cause, exception)
            }
        }
    }

    object AndroidSdkVersion {
        // Read reflectively so this also works off Android; non-positive values are treated as unknown
        @JvmField
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                .let { it as? Int }
                ?.takeUnless { current -> current <= 0 }
        }.getOrNull()
    }
}
