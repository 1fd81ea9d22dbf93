/*
 * Wraps the outcome of running a block as either Success, which holds the returned value, or
 * Failure, which holds the thrown exception. The Factory, exposed as Companion, does the wrapping.
 */
package app.background;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

public interface ResultWrapper<T> {
   Factory Companion = Factory.INSTANCE;

   public static final class Success implements ResultWrapper {
      public final Object value;

      public Success(Object value) {
         this.value = value;
      }

      public final Object getValue() {
         return this.value;
      }
   }

   public static final class Factory {
      public static final Factory INSTANCE = new Factory();

      /**
       * Any Throwable from the block is stored as a Kotlin Result failure, and wrap then sorts the
       * value into Success or Failure.
       */
      public final <T> ResultWrapper<T> runCatching(Function0<T> block) {
         Object result;
         try {
            result = block.invoke();
         } catch (Throwable e) {
            result = ResultKt.createFailure(e);
         }

         return this.wrap(result);
      }

      public final ResultWrapper wrap(Object result) {
         ResultWrapper wrapper;
         try {
            // throwOnFailure rethrows the stored exception only for a failure value, and the catch
            // turns that into Failure. Any other object, including null, becomes Success.
            ResultKt.throwOnFailure(result);
            wrapper = new Success(result);
         } catch (Throwable e) {
            wrapper = new Failure(e);
         }

         return wrapper;
      }
   }

   public static final class Failure implements ResultWrapper {
      public final Throwable exception;

      public Failure(Throwable exception) {
         this.exception = exception;
      }

      public final Throwable getException() {
         return this.exception;
      }
   }
}
