/*
 * Loads the pro upgrade SKU price from the billing client once, when the view model is created,
 * and publishes Loading followed by Success or Error as read-only LiveData.
 */
package app.upgrade

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import billing.BillingClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.readOnly
import uistate.UiState

class UpgradeViewModel(private val billing: BillingClient) : ViewModel() {

    private var state = MutableLiveData<UiState>()

    val uiState = state.readOnly()

    fun loadPrice() {
        viewModelScope.launch(Dispatchers.Main) {
            state.value = UiState.Loading
            try {

                val price = billing.getSkuPurchase("pro_upgrade")
                val result = when (price) {
                    null -> UiState.Error("getSkuPurchase() returned null")
                    else -> {
                        // Success is published only after a one second delay, while a null price
                        // becomes Error at once.
                        delay(1_000)
                        UiState.Success(data = price)
                    }
                }
                state.value = result
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
                state.value = UiState.Error(e)
            }
        }
    }

    init {
        loadPrice()
    }

    class UpgradeViewModelFactory(val billing: BillingClient) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds UpgradeViewModel, so this factory only fits
            // requests for that class.
            return UpgradeViewModel(billing) as T
        }
    }
}
