/*
 * A single POST call taking a URL, optional query parameters and a body, and returning the reply.
 */
package com.bradania.android.sdk.net;

import java.util.HashMap;

/**
 * Sends a JSON body by POST, with optional query parameters, and gives back the reply.
 */
public interface NetRequester {
    NetResponse post(String url, HashMap<String, String> queryParams, String postData);
}
