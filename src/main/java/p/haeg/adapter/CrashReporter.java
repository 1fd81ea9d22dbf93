package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;

public enum CrashReporter {
    INSTANCE;

    /**
     * Reports a throwable by wrapping it in an exception and passing it to {@link #reportException}.
     *
     * @param throwable the throwable to report
     * @param errorType crash source
     * @param adContext optional ad context
     */
    public void reportThrowable(@NonNull Throwable throwable, @NonNull String type,
                                @NonNull ErrorType errorType, @NonNull String method,
                                @Nullable AdContext adContext) {
        reportException(new Exception(throwable), type, errorType, method, adContext);
    }

    /**
     * Reports an exception unless it is an I/O exception or the same crash was stored within the last day.
     *
     * @param exception the crash exception
     * @param errorType crash source
     * @param adContext optional ad context
     */
    public void reportException(@NonNull Exception exception, @NonNull String type,
                                @NonNull ErrorType errorType, @NonNull String method,
                                @Nullable AdContext adContext) {
        if (!shouldReport(exception, type)) {
            return;
        }

        sendCrash(type, errorType, method, adContext);
    }

    /**
     * Reports previously saved crashes, if any.
     *
     * @param adContext optional ad context
     */
    public void reportSavedCrashes(@Nullable AdContext adContext) {
        sendCrash("saved_exception_crash", ErrorType.SDK_CRASH, "crash", adContext);
        sendCrash("saved_a_crash", ErrorType.APP_CRASH, "app_crash", adContext);
    }

    public final boolean isAppHarbrStack(@NonNull Exception exception) {
        final Throwable cause = exception.getCause();
        // An exception without a nested cause is treated as coming from the SDK, since there is no
        // stack to inspect.
        if (cause == null || cause.getCause() == null) {
            return true;
        }

        // Only the cause's cause is inspected; reportThrowable wraps the original throwable,
        // adding one level.
        for (StackTraceElement stackTraceElement : cause.getCause().getStackTrace()) {
            if (stackTraceElement.getClassName().startsWith("p.haeg.w")
                    || stackTraceElement.getClassName().startsWith("com.appharbr")) {
                return true;
            }
        }
        return false;
    }

    public final boolean shouldReport(@NonNull Exception exception, @NonNull String type) {
        if (isIoException(exception)) {
            return false;
        }

        final String exceptionString = ClassChecker.stackTraceToString(exception);
        if (!isNewCrash(type, exceptionString)) {
            return false;
        }

        LocalStorage.getInstance().storeCrash(type, exceptionString);
        return true;
    }

    public final boolean isNewCrash(@NonNull String type, @NonNull String exceptionString) {
        final String last = LocalStorage.getInstance().getString(type + "_" + "last", null);
        // A crash counts as new when nothing was stored or the stored trace is not contained in
        // this one.
        if (last == null || !exceptionString.contains(last))
            return true;
        final long lastTime = LocalStorage.getInstance().getLong(type + "_" + "last_time", 0);
        // A repeat is reported again once more than a day has passed, 86,400,000 ms.
        return System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000;
    }

    public final boolean isIoException(Exception exception) {
        return exception instanceof java.io.IOException;
    }

    public boolean reportAppCrash(@NonNull Exception exception) {
        if (!isAppHarbrStack(exception)) {
            // Crashes from outside the SDK are only saved here; reportSavedCrashes sends them
            // later.
            LocalStorage.getInstance().putString("saved_a_crash", ClassChecker.stackTraceToString(exception));
            // crash did not originate in the SDK
            return false;
        }
        return shouldReport(exception, "saved_exception_crash");
    }

    public final void sendCrash(@NonNull String type, @NonNull ErrorType errorType,
                                @NonNull String method, @Nullable AdContext adContext) {
        if (AppHarbr.getContext() == null) return;

        String savedCrash = LocalStorage.getInstance().getString(type, null);
        // Saved SDK and app crashes are sent only when a trace was stored; other error types are
        // sent without one.
        if (savedCrash == null) {
            if (errorType == ErrorType.SDK_CRASH || errorType == ErrorType.APP_CRASH) {
                return;
            }
        }

        if (adContext == null) {
            adContext = new AdContext("", null);
        }

        // The attached trace is cut to at most 5000 characters.
        adContext.setDetails(ClassChecker.safeSubstring(savedCrash, 0, 5000));
        DebugLog.log(errorType, type, method, "", adContext);
    }

}
