/*
 * Builds a cacheable GET request to a configured endpoint, appending the device's language code as
 * a query parameter, and parses the reply through an ApiClient. The parsed reply becomes a success
 * Result, and a parse failure becomes a PARSE_ERROR failure. The nested factory holds one
 * ApiClient and creates requests that share it with the given listeners.
 */
package com.tappx.ads;

import android.net.Uri;

import java.util.Locale;
import java.util.Map;

public class LocalizedGetRequest extends NetworkRequest {

    /**
     * Factory for LocalizedGetRequest.
     */
    public static class LocalizedGetRequestFactory {
        private final ApiClient parser;

        public LocalizedGetRequestFactory(ApiClient parser) {
            this.parser = parser;
        }

        public LocalizedGetRequest create(Result.SuccessListener successListener, Result.ErrorListener errorListener) {
            return new LocalizedGetRequest(parser, successListener, errorListener);
        }
    }

    private static final String localeParam = Decryptor.decrypt("Atea2vjkWMaKJqXPDr3CPg");
    private final ApiClient parser;

    private final String url;

    public LocalizedGetRequest(ApiClient parser, Result.SuccessListener successListener, Result.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.parser = parser;
        // The base URL is read once, at construction; getUrl appends the locale to it on each
        // call.
        this.url = AppConstants.getSecondaryValue();
        setShouldCache(true);
        setRetryPolicy(new ViewSize(10000, 1, 1.0f));
    }

    /**
     * Uppercases the default locale's language using Locale.US, so locale-specific casing rules
     * such as Turkish dotted i cannot change the result. Falls back to "ES" when there is no
     * default. Example: a default of en_GB yields "EN".
     */
    private String getLocaleCode() {
        Locale l = Locale.getDefault();
        if( l == null ) {
            return "ES";
        }
        else {
            return l.getLanguage().toUpperCase(Locale.US);
        }
    }

    @Override
    public Map getHeaders() {
        // Headers are the same map as the request parameters.
        return getParams();
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        // Uri.Builder encodes the value and adds "?" or "&" depending on whether the base URL
        // already has a query.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter(localeParam, getLocaleCode());
        return builder.build().toString();
    }

    @Override
    public Result parseResponse(HttpRequest response) {
        try {
            // Parse the response if everything is ok.
            ApiResponse resp = parser.parse(response);
            return Result.success(resp);
        } catch (ParseException e) {
            return Result.failure(new ErrorInfo(ErrorInfo.ErrorType.PARSE_ERROR));
        }
    }

    @Override
    public byte[] getBody() {
        // A GET request sends no body.
        return null;
    }
}
