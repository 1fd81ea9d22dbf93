package com.tappx.ads;

/**
 * A GET of a tracking URL whose answer is not read: success or failure only reaches the listeners.
 */
public class SendRequest extends Request {
    private final Result2.SuccessListener<Void> successListener;
    private final Result2.ErrorListener errorListener;

    public SendRequest(String url, Result2.SuccessListener<Void> successListener, Result2.ErrorListener errorListener) {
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
        errorListener.onError(new ErrorInfo(ErrorInfo.ErrorType.NETWORK_ERROR));
    }
}
