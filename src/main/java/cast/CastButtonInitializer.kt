/*
 * Sets up the cast button only when the configured receiver application ID resource is non-blank.
 * A blank or whitespace-only ID logs a warning and makes the button invisible, so it still takes
 * up layout space.
 */
package cast

import android.content.Context
import android.util.Log
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import app.playservices.CastConfig

object CastButtonInitializer {
  fun setUpCastButton(applicationContext: Context, mediaButton: MediaRouteButton) {
    val receiverAppId = applicationContext.getString(CastConfig.RECEIVER_APP_ID)
    if (receiverAppId.isBlank()) {
      Log.w("GoogleCast", "Receiver application ID is not defined - hiding cast button")
      mediaButton.visibility = View.INVISIBLE
    } else {
      CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaButton)
    }
  }
}
