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
    // The inflated binding is cast here; a different type would make the !! below throw during
    // construction.
    binding = inflateBinding() as? PlayerCardBinding
    val card = binding!!
    root = card.root
    hasPlayableGroup = card.firstGroup
    playableIcon = card.coverImage
    ibIconMore = card.fourthButton
    ibIconPlay = card.firstButton
    ibIconFav = card.secondButton
    ibIconPro = card.thirdButton
    tvTitle = card.firstLabel
    tvSubtitle = card.subtitleText
  }

  fun setMoreIconState(isPro: Boolean) {
    val card = binding!!
    val context = card.root.context
    // The active branch forces the icon visible; the inactive branch leaves its visibility as it
    // was.
    if (isPro) {
      card.thirdButton.setImageResource(DrawableIds.proIconActive)
      card.thirdButton.contentDescription = context.getString(ResString.proActiveDescription)
      card.thirdButton.visibility = View.VISIBLE
    } else {
      card.thirdButton.setImageResource(DrawableIds.proIconInactive)
      card.thirdButton.contentDescription = context.getString(ResString.proInactiveDescription)
    }
  }

  fun setFavIcon(isFavorite: Boolean) {
    val card = binding ?: return
    val icon = if (isFavorite) DrawableIds.favoriteOn else DrawableIds.favoriteOff
    card.secondButton.setImageResource(icon)
  }

  fun setPlayIcon(isPlaying: Boolean) {
    val card = binding ?: return
    val icon = if (isPlaying) DrawableIds.playIconActive else DrawableIds.playIconIdle
    card.firstButton.setImageResource(icon)
  }

  fun hideError() {
    // Shortcut: if we don't have binding, there's nothing to hide.
    val card = binding ?: return
    // Clear any in-flight animation on the error group.
    card.secondGroup.clearAnimation()
    // Clearing first stops an earlier animation from finishing and overriding this hide.
    card.secondGroup.hideAfter(root = card.root)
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
    val card = binding ?: return
    card.secondGroup.clearAnimation()
    // The error group is shown only after the hide step ends, then hidden again after a delay.
    card.secondGroup.hideThen(root = card.root, afterHide = runnable@{
      showErrorGroup(card)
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
    val card = binding ?: return
    // The right view is the spinner; resetting the left one stops any stale play animation.
    card.rightAnimation.playAnimation()
    resetPlayAnimation()
  }

  /**
   * Plays the success animation and resets the spinner.
   */
  fun playSuccess() {
    val card = binding ?: return
    // The left view is swapped to the success animation; resetPlayAnimation puts the default back
    // later.
    card.leftAnimation.setAnimation(AnimationResources.successAnimation)
    card.leftAnimation.playAnimation()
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
    val card = binding ?: return
    card.rightAnimation.cancelAnimation()
    card.rightAnimation.progress = 0f
  }
  fun resetPlayAnimation() {
    val card = binding ?: return
    card.leftAnimation.cancelAnimation()
    card.leftAnimation.progress = 0f
    // Restoring the default here undoes the success animation set by playSuccess.
    card.leftAnimation.setAnimation(AnimationResources.defaultAnimation)
  }

}
