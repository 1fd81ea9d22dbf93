/*
 * Maps a Google Mobile Ads load failure to the app's AdErrorType by its numeric code, so callers
 * handle only these error categories.
 */
package ads3

import aderror.AdErrorType
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

object AdErrorMapper {

    @JvmStatic
    fun toAdError(e: LoadAdError): AdErrorType {
        // Any code outside the four listed constants becomes UNKNOWN.
        return when (e.code) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> AdErrorType.INTERNAL_ERROR
            AdRequest.ERROR_CODE_INVALID_REQUEST -> AdErrorType.INVALID_REQUEST
            AdRequest.ERROR_CODE_NETWORK_ERROR -> AdErrorType.NETWORK_ERROR
            AdRequest.ERROR_CODE_NO_FILL -> AdErrorType.NO_FILL
            else -> AdErrorType.UNKNOWN
        }
    }

}
