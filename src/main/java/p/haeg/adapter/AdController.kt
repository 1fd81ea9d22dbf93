package p.haeg.adapter

/**
 * The ad wrapper of one network's ad as the engine holds it beside the ad's data (see [AdDataPair]):
 * each network's wrapper implements it.
 */
interface AdController
