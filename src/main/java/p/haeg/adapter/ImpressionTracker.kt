package p.haeg.adapter

class ImpressionTracker: ImpressionTrackerBase() {

    /**
     * @param adNetworkParams the ad network parameters
     * @param impressionId the impression id
     */
    fun trackImpression(adNetworkParams: AdNetworkParams, impressionId: String)  {
        // Each call builds a fresh AbnormalAdChecker from the given params.
        AbnormalAdChecker(adNetworkParams).checkAbnormalAd(impressionId)
    }

    /**
     * @param impressionId the impression id
     */
    fun removeImpression(impressionId: String) {
        // Removal builds a checker with null network params and passes only the id.
        AbnormalAdChecker(null).checkPendingAd(impressionId)
    }

    companion object {
        /**
         * Insertion-ordered and shared by every instance in the process. It has no locking.
         */
        private val impressionMap: MutableMap<Any, MutableMap<Any, Any?>> = LinkedHashMap()
        /**
         * Disabled until setEnabled(true) is called.
         */
        private var enabled = false
        fun isEnabled(): Boolean {
            return enabled
        }

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }
}
