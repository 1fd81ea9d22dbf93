package app.background

/**
 * Each kind carries a fixed ordinal, 0 to 3, in declaration order.
 */
sealed class ProviderStatus(val ordinal: kotlin.Int) {
    object ZeroKind: ProviderStatus(0)
    object FirstKind: ProviderStatus(1)
    object SecondKind: ProviderStatus(2)
    object ThirdKind: ProviderStatus(3)
}
