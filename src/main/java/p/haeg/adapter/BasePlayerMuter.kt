/*
 * loadAd is routed through startMuting, whose default hands the source to the AudioTrackPlayer
 * search; the player config is copied with the given AdCidType.
 */
package p.haeg.adapter

/**
 * Muter for one player kind: subclasses look for their own player in startMuting and hand the
 * container back here, where its AudioTrack is muted.
 */
abstract class BasePlayerMuter(
    val exoplayerConfig: ExoplayerConfig?,
    playerParams: PlayerConfig,
    adCidType: AdCidType,
) : AudioTrackPlayer(playerParams.copy(adCidType = adCidType)) {

    open fun startMuting(source: Any?, callback: PlayerCallback) {
        // Calls the parent's loadAd directly, because this class's own loadAd would call
        // startMuting again.
        super.loadAd(source, callback)
    }

    override fun loadAd(ad: Any?, callback: PlayerCallback) {
        startMuting(ad, callback)
    }
}
