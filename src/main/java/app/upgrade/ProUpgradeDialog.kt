/*
 * Shows a dialog that offers the pro upgrade in-app purchase, filled from the price that
 * UpgradeViewModel loads through the application's billing module. The view model's uiState
 * LiveData drives showState, which switches between a loading bar, an error subtitle and the price
 * controls. Clicking the back button or the controls layout dismisses the dialog through a shared
 * one-shot guard, and the controls click then starts the purchase. The two underlined buttons open
 * the terms and privacy pages.
 */
package app.upgrade

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.application.BaseApplication
import app.databinding.PlayerControlsBinding
import extensions.showToast
import formatting.PriceFormatter
import privacy.PrivacyNavigator
import billing.AppSkuPrice as SkuPrice
import app.billing.ui.BillingDialogHelper
import resources.Styles
import uistate.UiState
import app.upgrade.UpgradeViewModel.UpgradeViewModelFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class ProUpgradeDialog : DialogFragment() {

    private val billing by lazy { BaseApplication.getActiveInstance().billingModule }
    /**
     * Scoped to this fragment, so the price load started in the view model's init runs once per
     * view model instance rather than on each view recreation.
     */
    private val viewModel by viewModels<UpgradeViewModel> { UpgradeViewModelFactory(billing) }

    override fun getTheme() = Styles.upgradeDialog

    /**
     * Set in onCreateView; onViewCreated assumes it is non-null, while showState returns early
     * when it is null.
     */
    private var binding: PlayerControlsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PlayerControlsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding!!

        bindClicks(binding)

        // Observe changes in fetch information state
        viewModel.uiState.observe(viewLifecycleOwner) { showState(it) }
    }

    private fun bindClicks(binding: PlayerControlsBinding) {
        // Shared by both close paths so dismiss runs at most once even if back and upgrade are
        // tapped in quick succession; getAndSet returns true only on the first call.
        val closeDialogOnceBy = AtomicBoolean(true)
        val onClose = {
            if (closeDialogOnceBy.getAndSet(false)) {
                dismiss()
            }
        }

        binding.backButton.setOnClickListener { handleCloseClick(onClose, it) }
        binding.controlsLayout.setOnClickListener { handleUpgradeClick(onClose, it) }

        // Adds the underline flag while keeping the existing paint flags.
        binding.prevButton.paintFlags = binding.prevButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.prevButton.setOnClickListener { openTerms(it) }

        binding.nextButton.paintFlags = binding.nextButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.nextButton.setOnClickListener { openPrivacyPolicy(it) }
    }

    private fun handleCloseClick(onClose: () -> Unit, view: View) {
        onClose()
    }

    private fun handleUpgradeClick(onClose: () -> Unit, view: View) {
        onClose()
        startPurchase()
    }

    private fun openTerms(view: View) {
        PrivacyNavigator.showTermsOfService(requireActivity())
    }

    private fun openPrivacyPolicy(view: View) {
        PrivacyNavigator.showPrivacyPolicy(requireActivity())
    }

    private fun showState(state: UiState) {
        // Bail out if the view is not bound
        val binding = this.binding ?: return

        when (state) {
            // While loading, the controls and artwork are INVISIBLE rather than GONE, so they keep
            // their space in the layout.
            UiState.Loading -> {
                binding.loadingBar.visibility = View.VISIBLE
                binding.subtitleText.visibility = View.GONE
                binding.controlsLayout.visibility = View.INVISIBLE
                binding.artwork.visibility = View.INVISIBLE
            }

            is UiState.Error -> {
                binding.loadingBar.visibility = View.INVISIBLE
                binding.subtitleText.visibility = View.VISIBLE
                binding.controlsLayout.visibility = View.INVISIBLE
                binding.artwork.visibility = View.INVISIBLE

                showToast("Error showing price data")
            }

            is UiState.Success -> {

                val locale: Locale = Locale.getDefault()
                // Assumes the success payload is the billing price type; any other type makes this
                // cast throw.
                val sku = state.data as SkuPrice
                val formattedPrice = PriceFormatter.formatPrice(sku, locale)
                val formattedSavings = formatSavingsText(state.data as SkuPrice, locale)

                binding.loadingBar.visibility = View.INVISIBLE
                binding.subtitleText.visibility = View.GONE

                binding.genreText.text = formattedPrice
                binding.locationText.text = formattedSavings

                binding.controlsLayout.visibility = View.VISIBLE
                binding.artwork.visibility = View.VISIBLE
            }
        }
    }

    private fun startPurchase() {
        BillingDialogHelper.purchaseInApp(billing, requireActivity(), "pro_upgrade")
    }

    private fun formatSavingsText(sku: SkuPrice, locale: Locale): String {
        // Integer division runs first, so the price is truncated by 40 and then multiplied by 100,
        // about 2.5 times the price; for example 3_990_000 micros gives 99_750 and then 9_975_000.
        val expectedReport = sku.priceMicros / 40 * 100
        // Rounded down to whole units, then .79 is added
        val addition: Long = 0.79.times(1_000_000).toLong()
        // Continuing the example, 9_975_000 becomes 9_000_000 plus 790_000, giving 9_790_000
        // micros, which formatMicros renders in the SKU's currency.
        val expectedReportRounded = expectedReport / 1_000_000 * 1_000_000 + addition
        return PriceFormatter.formatMicros(
            expectedReportRounded, sku.currencyCode, locale
        )
    }
}
