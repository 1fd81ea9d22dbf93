/*
 * An immutable tooltip description built by TooltipsParser. status is a sealed type, so a when
 * expression over it must cover all five places, and only the home case carries data.
 */
package tips

/**
 * One tooltip of remote config (TOOLTIPS): shown when the favourites count equals [id], at the
 * place its [status] names, once per [preferenceName].
 */
class TipState(
    private val id: Int,
    private val enabled: Boolean,
    private val preferenceName: String,
    private val message: String,
    private val status: TipStatus
) {
    fun id(): Int = id
    fun isEnabled(): Boolean = enabled
    fun preferenceName(): String = preferenceName
    fun message(): String = message
    fun status(): TipStatus = status

    /**
     * Each subclass stands for one place, mapped from the JSON target in TooltipsParser: home,
     * favorites, podcasts, settings, or anything else.
     */
    sealed class TipStatus

    /** A message on the home tabs; [tab] is the home tab it highlights. */
    data class TipStatusWithData(val tab: String) : TipStatus()

    /** At the favourites tab. */
    object TipStatusNone : TipStatus()

    /** At the podcasts tab. */
    object TipStatusShown : TipStatus()

    /** At the settings button. */
    object TipStatusDismissed : TipStatus()

    /** A place this version does not know. */
    object TipStatusOther : TipStatus()
}
