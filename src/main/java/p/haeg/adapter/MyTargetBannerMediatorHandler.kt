/*
 * Intercepts a MyTargetView's listener callbacks to verify banner ads while passing those
 * callbacks on to the app's own listener. initAd saves the view's current listener, and loadAd
 * replaces it with an internal one. On load, the internal listener builds extra data, opens an ad
 * session on the coroutine scope and creates a MyTargetBannerHandler, then forwards onLoad on the
 * main thread. Show and click events reach that handler before being passed on.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView
import com.my.target.common.models.IAdLoadingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class MyTargetBannerMediatorHandler(private val mediationParams: MediationParams) : BaseAdAdapter<MyTargetView>(mediationParams) {
    private var externalListener: MyTargetView.MyTargetViewListener? = null
    private val internalListener: MyTargetView.MyTargetViewListener

    init {
        // The listener is created before initAndLoad is called, so it already exists when that
        // call runs.
        internalListener = createInternalListener()
        initAndLoad()
    }

    private fun createInternalListener(): MyTargetView.MyTargetViewListener {
        return object : MyTargetView.MyTargetViewListener {
            override fun onLoad(ad: MyTargetView) {
                try {
                    resetState()
                    contextRef = WeakReference(ad)
                    createExtraData(ad, null, null).let {
                        it.adSdk = AdSdk.MYTARGET
                        // If coroutineScope is null, nothing inside runs and the app's onLoad is
                        // not forwarded.
                        coroutineScope?.launch {
                            val params = createAdSession(ad, it, "MyTargetMediationAdapter")
                            adapter = MyTargetBannerHandler(params)
                            adapter?.onAdLoaded(ad)
                            withContext(Dispatchers.Main) {
                                externalListener?.onLoad(ad)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // Forwards onLoad anyway, so a failure while setting up verification still
                    // lets the app's listener learn of the load.
                    ErrorLogger.log(ex)
                    externalListener?.onLoad(ad)
                }
            }

            override fun onNoAd(error: IAdLoadingError, ad: MyTargetView) {
                externalListener?.onNoAd(error, ad)
            }

            override fun onShow(ad: MyTargetView) {
                eventsBridge.markReleased()
                adapter?.setAdObject(contextRef?.get())
                externalListener?.onShow(ad)
            }

            override fun onClick(ad: MyTargetView) {
                adapter?.onAdClicked()
                externalListener?.onClick(ad)
            }
        }
    }

    override fun getAdView(): Any? {
        return internalListener
    }

    override fun initAd() {
        // Must run before loadAd, because once the internal listener is installed, reading the
        // view's listener here would return the internal listener itself.
        externalListener = contextRef.get()?.listener
    }

    override fun loadAd() {
        contextRef.get()?.listener = internalListener
    }

    fun createExtraData(ad: MyTargetView, responseInfo: String?, loadedAdapterResponseInfo: Any?): MediatorExtraData {
        adUnitId = ad::class.java.simpleName
        return MediatorExtraData(AdSdk.MYTARGET, ad, AdFormat.BANNER, adUnitId)
    }
}
