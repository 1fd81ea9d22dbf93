/*
 * Outcome holder built only through success and failure; isSuccess decides whether
 * NetworkRequest.deliver hands data to a SuccessListener or the error to an ErrorListener.
 */
package com.tappx.ads;

/**
 * Holds either data or an error; success is decided only by a null error, so success(null) still
 * succeeds.
 */
public class Result {
    public final Object data;
    public final ErrorInfo error;

    private Result(Object data) {
        this.data = data;
        this.error = null;
    }

    private Result(ErrorInfo error) {
        this.data = null;
        this.error = error;
    }

    public static Result success(Object data) {
        return new Result(data);
    }

    /**
     * Passing null here produces a Result that isSuccess treats as a success, because only the
     * error field is checked.
     */
    public static Result failure(ErrorInfo error) {
        return new Result(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public interface ErrorListener {
        void onError(ErrorInfo error);
    }

    public interface SuccessListener<T> {
        void onSuccess(T data);
    }
}
