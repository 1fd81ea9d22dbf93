/*
 * Reads the phone's active SIM subscriptions from SubscriptionManager and stores chosen ones in
 * the SDK's SIM table, linked to an account. The provider returns a repository bound to the
 * application context and to a lambda that gives the current account. PhoneSim adapts
 * SubscriptionInfo to the SDK's SimData shape, and AccountData wraps the account with its opt-in
 * flags cleared before it is written. The data source is built on first use, so no database work
 * happens until create is called.
 */
package com.zalrobex.weplansdk

import android.content.Context
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import com.zalrobex.sdk.core.repository.sqlite.user.datasource.SqlSdkSimDataSource
import com.zalrobex.utils.logger.Logger

/** Gives the SIM repository: the phone's active subscriptions and the stored SDK SIMs. */
object SdkSimRepositoryProvider {

    fun getSdkSimRepository(context: Context, getAccount: () -> SdkAccount): SdkSimRepository =
        SdkSimRepository(context.applicationContext, getAccount)

    class SdkSimRepository(private val context: Context, private val getAccount: () -> SdkAccount) {

        private val sdkSimDataSource by lazy { SqlSdkSimDataSource(context) }

        /** The active subscriptions; empty when the phone state can't be read. */
        fun getPhoneSimList(): List<PhoneSimSubscription> {
            return try {
                // The safe cast gives null when the service is missing, and the chain below then
                // gives an empty list instead of throwing.
                val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
                subscriptionManager?.activeSubscriptionInfoList.orEmpty().map { PhoneSim(it) }
            } catch (e: SecurityException) {
                Logger.error(e, "Can't read phone subscriptions")
                emptyList()
            }
        }

        // Unless an account is passed in, getAccount runs on every call, so a change of account is
        // picked up without a new repository.
        fun create(sim: PhoneSimSubscription, account: SdkAccount = getAccount()) {
            sdkSimDataSource.create(sim, AccountData(account))
        }
    }

    private class PhoneSim(private val info: SubscriptionInfo) : PhoneSimSubscription {
        override val subscriptionId: Int get() = info.subscriptionId
        /**
         * Null ids and names become empty strings, so a stored row never holds null text.
         */
        override val simId: String get() = info.iccId.orEmpty()
        override val carrierName: String get() = info.carrierName?.toString().orEmpty()
        override val displayName: String get() = info.displayName?.toString().orEmpty()
        override val countryIso: String get() = info.countryIso.orEmpty()
        /**
         * The codes arrive as strings, and a missing or non-numeric code becomes 0. For example,
         * "214" gives 214 and null gives 0. A leading zero is lost: "07" gives 7.
         */
        override val mcc: Int get() = info.mccString?.toIntOrNull() ?: 0
        override val mnc: Int get() = info.mncString?.toIntOrNull() ?: 0
    }

    /** An account being linked to a SIM; it holds no opt-in yet. */
    private class AccountData(account: SdkAccount) : AccountExtraData, SdkAccount by account {
        override val isOptIn: Boolean get() = false
        /**
         * Validity depends only on the account id being non-empty.
         */
        override val isValid: Boolean get() = weplanAccountId.isNotEmpty()
        override val isValidOptIn: Boolean get() = false
    }
}
