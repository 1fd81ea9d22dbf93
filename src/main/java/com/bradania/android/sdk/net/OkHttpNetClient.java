/*
 * Sends JSON POST requests with OkHttp, runs each call through Firebase Performance monitoring,
 * and turns the outcome into a NetResponse.
 */
package com.bradania.android.sdk.net;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bradania.android.sdk.Public.EDebug;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpNetClient implements NetRequester {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;

    public OkHttpNetClient(){
        super();

        initClient();
    }

    /**
     * Builds the client with a 10 s connect, 10 s read and 30 s write timeout, and caps each whole
     * call at 60 s. The null check makes repeat calls do nothing.
     */
    private void initClient (){

        if (this.okHttpClient != null) return;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.callTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        this.okHttpClient = builder.build();
    }

    @Override
    public NetResponse post(String url, HashMap<String, String> qmap, String postData) {

        try{

            // Query parameters are appended only when given. If building the URL throws, the error
            // is logged and the original URL is used unchanged.
            if (qmap != null && !qmap.isEmpty()){

                HttpUrl.Builder ub = HttpUrl.get(url).newBuilder(url);

                for (String key: qmap.keySet())
                    ub.addQueryParameter(key, qmap.get(key));

                url = ub.build().toString();
            }
        } catch(Exception e){
            EDebug.l(e);
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, postData);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();


        EDebug.l("NetHelper::POST URL: " + url);
        EDebug.l("NetHelper::POST BODY: " + postData);

        try {

            // Any HTTP status, including error statuses such as 404, comes back as a normal
            // response with its body and code. Only exceptions, such as timeouts or an unreachable
            // host, produce the error form.
            Response response = FirebasePerfOkHttpClient.execute(this.okHttpClient.newCall(request));
            return new NetResponse(response.body().string(), response.code());
        } catch (Exception e){
            EDebug.l(e);
            return new NetResponse(e.getMessage());
        }
    }
}
