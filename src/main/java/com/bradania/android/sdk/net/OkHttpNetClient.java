package com.bradania.android.sdk.net;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.bradania.android.sdk.Public.EDebug;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import xd.B_2;
import xd.C_2;
import xd.D_2;
import xd.v_2;
import xd.x_2;
import xd.z;

/**
 * NetRequester that POSTs JSON bodies and turns the reply or any failure into a NetResponse.
 */
public class OkHttpNetClient implements NetRequester {

    private static final x_2 JSON_MEDIA_TYPE = x_2.e("application/json; charset=utf-8");

    private z okHttpClient;

    public OkHttpNetClient(){
        super();

        initClient();
    }

    private void initClient (){

        // Keeps the client already built, so calling this again does not replace it.
        if (this.okHttpClient != null) return;

        z.a_2 builder = new z.a_2();

        builder.e(60, TimeUnit.SECONDS)
                .g(10, TimeUnit.SECONDS)
                .n0(10, TimeUnit.SECONDS)
                .S(30, TimeUnit.SECONDS);

        this.okHttpClient = builder.c();
    }

    @Override
    public NetResponse post(String url, HashMap<String, String> qmap, String postData) {

        try{

            // Query parameters are appended only when the map is non-empty; if building the URL
            // fails, the unchanged URL is used.
            if (qmap != null && !qmap.isEmpty()){

                v_2.a_2 ub = v_2.m(url).l(url);

                for (String key: qmap.keySet())
                    ub.d(key, qmap.get(key));

                url = ub.e().toString();
            }
        } catch(Exception e){
            EDebug.l(e);
        }

        C_2 body = C_2.create(JSON_MEDIA_TYPE, postData);

        B_2 request = new B_2.a_2()
                .r(url)
                .j(body)
                .b();


        EDebug.l("NetHelper::POST URL: " + url);
        EDebug.l("NetHelper::POST BODY: " + postData);

        try {

            D_2 response = FirebasePerfOkHttpClient.execute(this.okHttpClient.a(request));
            // Any exception, including a network failure, becomes an error-only NetResponse rather
            // than being thrown.
            return new NetResponse(response.g().string(), response.k());
        } catch (Exception e){
            EDebug.l(e);
            return new NetResponse(e.getMessage());
        }
    }
}
