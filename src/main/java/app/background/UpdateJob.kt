/*
 * Hands the intent to the receiver, whose callback saves through the repository that
 * TruthServiceImpl's factory returns for the context.
 */
package app.background

import android.content.Context
import android.content.Intent
import de.geo.truth.components.receiver.UpdateReceiver

suspend fun updateJob(
    receiver: UpdateReceiver,
    it: Intent,
    context: Context
) = receiver.handleIntent(it) {
    TruthServiceImpl.factory.repositoryFor(context).save(it)
}
