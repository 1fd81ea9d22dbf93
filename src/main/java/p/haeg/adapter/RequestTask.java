/*
 * Opens a connection to the request's URL with its method and headers and a 15 second timeout for
 * both connect and read, and writes any body as UTF-8. It then reads the body from the success or
 * error stream and wraps it with the status code, the response type and the request's event
 * listener. After releaseResources drops the request, call answers null. However call ends, the
 * connection is disconnected.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one engine request over HTTP and answers its response, parsed into the response type.
 */
public class RequestTask<T> implements ExecutableTask<HttpResponse<T>> {
    private static final int TIMEOUT_MS = 15_000;

    @Nullable
    private HttpRequest<T> httpRequest;
    @Nullable
    private final Class<T> responseType;

    public RequestTask(@NonNull HttpRequest<T> httpRequest, @Nullable Class<T> responseType) {
        this.httpRequest = httpRequest;
        this.responseType = responseType;
    }

    @Override
    public HttpResponse<T> call() throws Exception {
        HttpRequest<T> request = httpRequest;
        if (request == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes below 400 read the normal stream. A 404 or 500 reads the error stream instead;
            // that stream can be null, which gives a null body.
            InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse<>(code, stream != null ? read(stream) : null, responseType, request.getEventListener());
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void releaseResources() {
        httpRequest = null;
    }

    private static String read(@NonNull InputStream stream) throws Exception {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Chunks of 8192 bytes are collected until read returns -1, and UTF-8 decoding happens
            // only once at the end, so a multi-byte character split between two chunks is still
            // decoded whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
