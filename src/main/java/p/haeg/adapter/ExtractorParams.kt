/*
 * Bundles the inputs of one WebView extraction. These are the coroutine scope, the context for
 * extraction work (Default unless given), and the context for callbacks (Main unless given).
 * JvmOverloads lets Java callers leave out the last three parameters.
 */
package p.haeg.adapter

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

/**
 * One WebView extraction request: where to look (ad object, reflection id, depth), whom to tell
 * (jsWrapperFlow, resultFlow), and what to name in a report when nothing is found.
 */
class ExtractorParams @JvmOverloads constructor(
    val scope: CoroutineScope,
    val reflectionId: AdCidType,
    adObject: Any?,
    val md: Int,
    val jsWrapperFlow: ((WebView) -> Unit)?,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val resultFlow: ((WebView?) -> Unit)? = null,
    val extractorDispatcher: CoroutineContext = Dispatchers.Default,
    val callbackDispatcher: CoroutineContext = Dispatchers.Main,
) {
    /**
     * The ad object is held only weakly, so this request does not keep it alive; get returns null
     * once it is collected.
     */
    val adObjectRef: WeakReference<Any> = WeakReference(adObject)
}
