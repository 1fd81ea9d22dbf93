/*
 * Lazily builds one Retrofit service over an OkHttp client with a 10 s connect and a 30 s read
 * timeout. Callers reach the endpoints through getInstance().service.
 */
package com.bradania.android.sdk.api;

import com.bradania.android.sdk.Public.Model.UserLocation;
import com.bradania.android.sdk.Public.Model.UserObjectWrapper;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.config.model.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit client of the SDK's servers. Every call but the IP location names its full URL;
 * baseUrl is where the IP location is asked and may be pointed elsewhere before first use.
 */
public class ApiClient {

    public interface Service {
        @POST
        Call<List<Server>> fetchServers(@Url String url, @Body UserObjectWrapper user);

        @GET
        Call<String> getTrace(@Url String url);

        /**
         * The only relative path. It resolves against baseUrl to give baseUrl + "json", which
         * relies on baseUrl's trailing slash.
         */
        @GET("json")
        Call<UserLocation> getLocation();

        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);

        @POST
        Call<ResponseBody> postJson(@Url String url, @Body RequestBody body);

        @GET
        Call<Config> getConfig(@Url String url);
    }

    /**
     * Read only when the instance is first built; changing it after the first getInstance call has
     * no effect.
     */
    public static String baseUrl = "http://ip-api.com/";

    private static ApiClient instance;

    public final Service service;

    private ApiClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Scalars comes before Gson, so String results such as getTrace's are read as plain text,
        // and Gson converts the rest, such as the server list and Config.
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }
}
