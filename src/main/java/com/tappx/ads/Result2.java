package com.tappx.ads;

/**
 * Holds either data or an error; success is decided only by a null error, so success(null) still
 * succeeds.
 */
public class Result2 {
    public final Object data;
    public final ErrorInfo error;

    private Result2(Object data) {
        this.data = data;
        this.error = null;
    }

    private Result2(ErrorInfo error) {
        this.data = null;
        this.error = error;
    }

    public static Result2 success(Object data) {
        return new Result2(data);
    }

    public static Result2 failure(ErrorInfo error) {
        return new Result2(error);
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
