package appharbrads

/**
 * The AdMob ad unit the ads set-up keeps for AppHarbr.
 */
interface AppHarbrNetwork
