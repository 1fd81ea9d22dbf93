/*
 * Callback holding a coroutine context, resumed with an untyped result.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T extends Object> {

	public CoroutineContext getContext();
	public void resumeWith(Object result);
}
