/*
 * The first show uses the stock snackbar action. The second leaves the stock message empty and
 * adds an inflated layout with its own message, action button and dismiss button to the snackbar's
 * view. Both return the shown snackbar, so the caller can dismiss it.
 */
package snackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlano.itunerlib.databinding.DismissableSnackbarLayoutBinding
import com.google.android.material.snackbar.Snackbar

/** Snackbars with an action, and optionally a dismiss button beside it. */
object SnackbarHelper {

    fun show(view: View, message: String, duration: Int, actionText: String, onAction: () -> Unit): Snackbar {
        val snackbar = Snackbar.make(view, message, duration)
        snackbar.setAction(actionText) { onAction() }
        snackbar.show()
        return snackbar
    }

    fun show(
        view: View,
        message: String,
        duration: Int,
        actionText: String,
        dismissText: String,
        onAction: () -> Unit,
        onDismiss: () -> Unit
    ): Snackbar {
        val snackbar = Snackbar.make(view, "", duration)
        val content = DismissableSnackbarLayoutBinding.inflate(LayoutInflater.from(view.context))
        content.tvMessage.text = message
        content.btnPositive.text = actionText
        // The dismiss button gets the text only as a content description, so accessibility
        // services read it but it is not shown.
        content.btnNegative.contentDescription = dismissText
        content.btnPositive.setOnClickListener {
            onAction()
            // Custom buttons don't dismiss the snackbar on their own as a stock action does, so
            // each handler dismisses it after its callback.
            snackbar.dismiss()
        }
        content.btnNegative.setOnClickListener {
            onDismiss()
            snackbar.dismiss()
        }
        (snackbar.view as ViewGroup).addView(content.root)
        snackbar.show()
        return snackbar
    }
}
