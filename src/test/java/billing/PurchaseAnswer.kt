/*
 * Gives tests a Pro purchase and takes it away again. One helper calls the billing module's
 * private notifyListeners by reflection; the other clears the private static premium flag that the
 * purchase leaves set.
 */
package billing

import ads.DebugFlags
import app.application.BaseApplication

/** The test's own purchase answer: the billing module tells the app's listeners that Pro was bought. */
fun answerProPurchase() {
    // The method is found by name and parameter types at run time, so renaming it or changing its
    // signature breaks this helper only when it runs.
    BillingManager::class.java.getDeclaredMethod("notifyListeners", AppSkuPrice::class.java, Boolean::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(BaseApplication.getInstance().billingModule, null, false)
}

/** A purchase marks the ads state premium for the whole run; later tests start without it. */
fun forgetProPurchase() {
    // A null target works here only because premium is a static field.
    DebugFlags::class.java.getDeclaredField("premium").apply { isAccessible = true }.setBoolean(null, false)
}
