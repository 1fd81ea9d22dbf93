/*
 * Posts runnables to a Handler on the given looper, each wrapped in RunnableWrapper. Failures come
 * back as false instead of being thrown. Other exceptions are logged and sent to the crash
 * reporter, while NoClassDefFoundError and OutOfMemoryError are only logged.
 */
package p.haeg.adapter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class MainThreadPoster {
  public final Handler handler;

  public MainThreadPoster(@NonNull Looper looper) {
    handler = new Handler(looper);
  }

  public boolean post(@NonNull Runnable command) {
    try {
      return handler.post(new RunnableWrapper(command));
    } catch (Exception e) {
      ErrorLogger.log(e);
      CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
      return false;
    } catch (NoClassDefFoundError | OutOfMemoryError e) {
      ErrorLogger.log(e);
      return false;
    }
  }

  public boolean postDelayed(@NonNull Runnable runnable, long delayMillis) {
    try {
      return handler.postDelayed(new RunnableWrapper(runnable), delayMillis);
    } catch (Exception e) {
      ErrorLogger.log(e);
      CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
      return false;
    } catch (NoClassDefFoundError | OutOfMemoryError e) {
      ErrorLogger.log(e);
      return false;
    }
  }
}
