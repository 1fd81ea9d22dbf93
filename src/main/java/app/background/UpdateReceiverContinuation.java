/*
 * Continuation object that lets UpdateReceiver.handleUpdate suspend and later resume, keeping the
 * resumed value and a state field between the two.
 */
package app.background;

import de.geo.truth.components.receiver.UpdateReceiver;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateReceiverContinuation extends ContinuationImpl {
   public Object result;
   public int state;
   public final UpdateReceiver receiver;

   public UpdateReceiverContinuation(UpdateReceiver receiver, Continuation completion) {
      super(completion);
      this.receiver = receiver;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the state machine as resumed
      this.state |= Integer.MIN_VALUE;
      // Re-enters handleUpdate with null arguments, so on resumption the call has to rely on the
      // data held in this continuation rather than on its parameters.
      return this.receiver.handleUpdate(null, null, this);
   }
}
