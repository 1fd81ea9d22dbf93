package player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.databinding.PlayerCardBinding
import app.ui.android.layoutInflater
import animations.hideAfter
import animations.hideThen
import navigation.AnimationResources
import app.ui.styles.DrawableIds
import navigation.ResString
import androidx.viewbinding.ViewBinding

/**
 * Card view for a playable item, with helpers for its pro, favourite and play icons and for its
 * error, spinner and success animations.
 */
class PlayableItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
  FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

  private val binding: PlayerCardBinding?

  val root: ViewGroup
  val hasPlayableGroup: Group
  val playableIcon: ImageView
  val ibIconMore: ImageButton
  val ibIconPlay: ImageButton
  val ibIconFav: ImageButton
  val ibIconPro: ImageButton
  val tvTitle: TextView
  val tvSubtitle: TextView

  init {
    val inflated = inflateBinding()
    // The inflated binding is cast here; a different type would make the !! below throw during
    // construction.
    binding = inflated as? PlayerCardBinding
    val b = binding!!
    root = b.root
    hasPlayableGroup = b.firstGroup
    playableIcon = b.coverImage
    ibIconMore = b.fourthButton
    ibIconPlay = b.firstButton
    ibIconFav = b.secondButton
    ibIconPro = b.thirdButton
    tvTitle = b.firstLabel
    tvSubtitle = b.subtitleText
  }

  fun setMoreIconState(isPro: Boolean) {
    val b = binding!!
    val context = b.root.context
    // The active branch forces the icon visible; the inactive branch leaves its visibility as it
    // was.
    if (isPro) {
      b.thirdButton.setImageResource(DrawableIds.proIconActive)
      b.thirdButton.contentDescription = context.getString(ResString.proActiveDescription)
      b.thirdButton.visibility = View.VISIBLE
    } else {
      b.thirdButton.setImageResource(DrawableIds.proIconInactive)
      b.thirdButton.contentDescription = context.getString(ResString.proInactiveDescription)
    }
  }

  fun setFavIcon(isFavorite: Boolean) {
    val b = binding ?: return
    val icon = if (isFavorite) DrawableIds.favoriteOn else DrawableIds.favoriteOff
    b.secondButton.setImageResource(icon)
  }

  fun setPlayIcon(isPlaying: Boolean) {
    val b = binding ?: return
    val icon = if (isPlaying) DrawableIds.playIconActive else DrawableIds.playIconIdle
    b.firstButton.setImageResource(icon)
  }

  fun hideError() {
    // Shortcut: if we don't have binding, there's nothing to hide.
    val b = binding ?: return
    // Clear any in-flight animation on the error group.
    b.secondGroup.clearAnimation()
    // Clearing first stops an earlier animation from finishing and overriding this hide.
    b.secondGroup.hideAfter(root = b.root)
  }

  fun inflateBinding(): ViewBinding {
    val inflater = context.layoutInflater()
    // Attaches to this view, so the card content lives inside the FrameLayout.
    return PlayerCardBinding.inflate(inflater, this, true)
  }

  /**
   * Animates the player error group, then hides it again once that animation step finishes.
   */
  fun showError() {
    val error = binding ?: return
    error.secondGroup.clearAnimation()
    // The error group is shown only after the hide step ends, then hidden again after a delay.
    error.secondGroup.hideThen(root = error.root, afterHide = runnable@{
      showErrorGroup(error)
    })
  }

  private fun showErrorGroup(binding: PlayerCardBinding) {
    // Hides the error group again with a 3000 ms end delay.
    binding.let {
      // The 3000 ms delay keeps the error visible before it disappears.
      it.secondGroup.hideAfter(root = it.root, endDelay = 3000L)
    }
  }

  /**
   * Starts the spinner animation and resets the play animation.
   */
  fun startSpinner() {
    val spinner = binding ?: return
    // The right view is the spinner; resetting the left one stops any stale play animation.
    spinner.rightAnimation.playAnimation()
    resetPlayAnimation()
  }

  /**
   * Plays the success animation and resets the spinner.
   */
  fun playSuccess() {
    val spinner = binding ?: return
    // The left view is swapped to the success animation; resetPlayAnimation puts the default back
    // later.
    spinner.leftAnimation.setAnimation(AnimationResources.successAnimation)
    spinner.leftAnimation.playAnimation()
    resetSpinner()
  }

  /**
   * Resets both the spinner and the play animation.
   */
  fun resetAnimations() {
    resetSpinner()
    resetPlayAnimation()
  }
  fun resetSpinner() {
    val spinn = binding ?: return
    spinn.rightAnimation.cancelAnimation()
    spinn.rightAnimation.progress = 0f
  }
  fun resetPlayAnimation() {
    val spinn = binding ?: return
    spinn.leftAnimation.cancelAnimation()
    spinn.leftAnimation.progress = 0f
    // Restoring the default here undoes the success animation set by playSuccess.
    spinn.leftAnimation.setAnimation(AnimationResources.defaultAnimation)
  }

}
