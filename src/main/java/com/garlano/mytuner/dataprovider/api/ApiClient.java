package com.garlano.mytuner.dataprovider.api;

import android.content.Context;
import android.util.Base64;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * API client for the metadata server.
 *
 * This class attaches HMACs and other signature info used by the metadata server during
 * the HTTP request preparation step.
 *
 */
public abstract class ApiClient
{
    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    /**
     * Initializes the ApiClient.
     *
     * @param context   the context
     * @param secretKey the secret key used to compute the HMAC
     */
    public static void init(Context context, String secretKey)
    {
        // The key must be set before any request is signed. A null secretKey throws
        // NullPointerException here.
        ApiClient.secretKey = secretKey.getBytes(StandardCharsets.UTF_8);

        // Every request goes through the HMAC interceptor and uses a 10 MiB (10*1024*1024 bytes)
        // disk cache in the app's cache directory under "http".
        ApiClient.httpClient =
                new OkHttpClient.Builder()
                        .addInterceptor(new HmacInterceptor())
                        .cache(new Cache(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024))
                        .build();

        // All service paths are resolved against this base url, so they must have no leading
        // slash. The url is the setting BASE_URL_PROPERTY, so runs and tests point it at this
        // machine.
        ApiClient.service = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8089/api/"))

                .client(ApiClient.httpClient)

                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(GuavaCallAdapterFactory.create())

                .build()
                .create(MetadataService.class);
    }

    /**
     * Fetches the remote metadata for a particular Radio id.
     *
     * This method is BLOCKING !
     *
     * @param appCodename the app codename to use
     * @param radioId     the radio id for which the metadata will be retrieved
     * @param time        the time for which the metadata is requested
     * @param deviceToken the deviceToken used to authenticate on the API endpoint
     * @return the first metadata entry returned for the radio,
     * {@code null} if nothing could be retrieved via the API.
     */
    @SuppressWarnings("unused")
    public static RadioTrack fetchRadioMetadata(String appCodename, long radioId, long time, String deviceToken)
    {

        // Returns null until init has run.
        if ((ApiClient.service != null) && (ApiClient.httpClient != null))
        {
            try
            {
                // Blocks the calling thread for up to 30 seconds; must not be called on the main
                // thread.
                final RadiosMetadataResponse response = ApiClient.service
                        .fetchAppMetadata(appCodename, String.valueOf(radioId), time, deviceToken)
                        .get(30, TimeUnit.SECONDS)
                        ;

                if (response == null)
                {
                    return null;
                }

                List<?> radios = response.getRadiosMetadata();

                // Only the first entry is returned, and a nonzero error code or an empty list
                // yields null.
                if ((response.getErrorCode() == 0) && (radios != null) && (!radios.isEmpty()))
                {
                    //noinspection unchecked
                    return ((List<RadioTrack>) radios).get(0);
                }
                else
                {
                    return null;
                }
            }
            catch (InterruptedException | ExecutionException | TimeoutException e)
            {
                // Only timeouts are logged. Interrupts and execution failures return null without
                // a trace, and the interrupt flag is not restored.
                if (e instanceof TimeoutException)
                {
                    e.printStackTrace();
                }

                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * HMAC authorization header.
     * Computes HMAC authorization header that will be attached to the HTTP request as "Authorization" header.
     *
     * @param appCodename  the app codename to use
     * @param deviceToken  the deviceToken to use
     * @param pathAndQuery the path and query corresponding to the HTTP request
     * @return the HMAC signature header, to be attached to the "Authorization" HTTP header.
     * @throws InvalidKeyException      if ... something goes wrong with the ApiClient.secretKey.
     * @throws NoSuchAlgorithmException if your platform does not support HmacSHA256, meaning that HMAC algorithm cannot be computed.
     */
    public static String authorizationHeader(String appCodename, String deviceToken, String pathAndQuery)
            throws InvalidKeyException, NoSuchAlgorithmException
    {
        return buildHmacHeader(appCodename, deviceToken, pathAndQuery);
    }
    // </editor-fold>

    // <editor-fold desc="Private Interfaces" defaultstate="collapsed">
    /**
     * HMAC authorization header.
     * Computes HMAC authorization header that will be attached to the HTTP request as "Authorization" header.
     *
     * @param appCodename  the app codename to use
     * @param deviceToken  the deviceToken to use
     * @param pathAndQuery the path and query corresponding to the HTTP request
     * @return the HMAC signature header, to be attached to the "Authorization" HTTP header.
     * @throws InvalidKeyException      if ... something goes wrong with the ApiClient.secretKey.
     * @throws NoSuchAlgorithmException if your platform does not support HmacSHA256, meaning that HMAC algorithm cannot be computed.
     */
    public static String buildHmacHeader(
            String appCodename,
            String deviceToken,
            String pathAndQuery
    ) throws InvalidKeyException, NoSuchAlgorithmException
    {
        // The signed text is "codename:token:pathAndQuery", so each part must match exactly what
        // the server reconstructs.
        String hmacText = appCodename + ':' + deviceToken + ':' + pathAndQuery;
        String hmacHeader;

        byte[]     encoded;
        Mac        mac;
        SecretKeySpec spec;

        // A new Mac is made on each call because Mac instances are not thread-safe.
        mac = Mac.getInstance("HmacSHA256");

        spec = new SecretKeySpec(ApiClient.secretKey, mac.getAlgorithm());

        mac.init(spec);

        // URL-safe Base64 without padding or line breaks keeps the value valid in a single header
        // line.
        encoded = Base64.encode(
                mac.doFinal(hmacText.getBytes(StandardCharsets.UTF_8)),

                Base64.NO_WRAP       |
                Base64.NO_PADDING    |
                Base64.URL_SAFE     );

        // The header has the form "HMAC codename:token:signature"; the codename and token are sent
        // in clear text so the server can recompute the signature.
        hmacHeader = "HMAC " + appCodename + ':' + deviceToken
                + ':' + new String(encoded, StandardCharsets.UTF_8);

        return hmacHeader;
    }
    // </editor-fold>

    // <editor-fold desc="Private Static Fields" defaultstate="collapsed">
    public static MetadataService service;

    public static byte[]  secretKey;

    public static OkHttpClient httpClient;

    public static final String BASE_URL_PROPERTY = "metadata.baseUrl";

    /** The setting holding the secret the requests are signed with; without it init is not run. */
    public static final String SECRET_PROPERTY = "metadata.secret";
    // </editor-fold>

    // <editor-fold desc="Private Static Interfaces" defaultstate="collapsed">
    /**
     * Communication interface with the remote server.
     * Methods are to be used on a background thread.
     *
     */
    public interface MetadataService
    {
        /**
         * Gets the remote metadata for the given radio ids.
         *
         * @param query       the app codename to use
         * @param radioIds    the radio ids for which the metadata is requested
         * @param time        the time for which the metadata is requested
         * @param deviceToken the deviceToken used to authenticate on the API endpoint
         * @return a future holding the metadata response.
         */
        @GET("v1/metadata-api/apps/metadata")
        ListenableFuture<RadiosMetadataResponse> fetchAppMetadata(
                @Query("app_codename") String query,
                @Query("radio_ids") String radioIds,
                @Query("time") long time,
                @Header("X-DeviceToken") String deviceToken
        );
    }
    // </editor-fold>

    // <editor-fold desc="Private Static Classes" defaultstate="collapsed">
    /**
     * HMAC interceptor.
     * This interceptor computes the necessary HMAC for every request sent to the metadata server.
     * The HMAC is inserted in the {@code Authorization} HTTP header.
     * In case of failure during the HMAC generation process this interceptor throws an IOException.
     *
     */
    public static class HmacInterceptor
            implements Interceptor
    {
        // <editor-fold desc="Interface Methods" default="collapsed">
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException
        {
            String authorization;
            String appCodename;

            String path;
            Request request;
            Response response;

            request = chain.request();

            // The codename comes from the app_codename query parameter, so requests without it are
            // signed with "null".
            appCodename = request.url().queryParameter("app_codename");
            // getFile() gives the path plus the query, which is exactly the text the server signs.
            path = request.url().url().getFile();

            String deviceToken = request.header("X-DeviceToken");

            try
            {
                authorization = authorizationHeader(appCodename, deviceToken, path);

                // X-DeviceToken is removed once it has been folded into the Authorization header.
                request = request
                        .newBuilder()
                        .removeHeader("X-DeviceToken")
                        .header("User-Agent", "myTuner - Android")
                        .header("Authorization", authorization)
                        .header("Accept-Encoding", "gzip")
                        .build();

                response = chain.proceed(request);

                return response;
            }
            catch (NoSuchAlgorithmException | InvalidKeyException kexc)
            {
                // The IOException is thrown unchecked because intercept declares no checked
                // exceptions.
                throw rethrowUnchecked(new IOException("Could not calculate HMAC for request: " + path));
            }
        }
        // </editor-fold>

        // Throws the given exception without the method having to declare it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
        {
            // Generic type erasure lets a checked exception pass the compiler. The return type
            // lets callers write "throw".
            throw (T) thrown;
        }
    }
    // </editor-fold>
}
