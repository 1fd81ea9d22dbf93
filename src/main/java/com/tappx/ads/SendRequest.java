/*
 * Fire-and-forget GET: parsing ignores the response and always yields a success with null data.
 * Failures of any kind reach the error listener as one generic network error.
 */
package com.tappx.ads;

/**
 * A GET of a tracking URL whose answer is not read: success or failure only reaches the listeners.
 */
public class SendRequest extends Request {
    /**
     * Both listeners are called without null checks, so neither may be null.
     */
    private final Result.SuccessListener<Void> successListener;
    private final Result.ErrorListener errorListener;

    public SendRequest(String url, Result.SuccessListener<Void> successListener, Result.ErrorListener errorListener) {
        super(Method.GET, url);
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public AdOutcome parseResponse(Response response) {
        return AdOutcome.success(null);
    }

    @Override
    public void deliverResult(Object result) {
        successListener.onSuccess(null);
    }

    @Override
    public void deliverError(RequestException error) {
        // The RequestException itself is not forwarded; every failure becomes NETWORK_ERROR.
        errorListener.onError(new ErrorInfo(ErrorInfo.ErrorType.NETWORK_ERROR));
    }
}
