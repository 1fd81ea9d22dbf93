// Stand-in for the oksse library's OkSse (com.here.oksse is not served): opens the request with
// OkHttp on a background thread and reads the text/event-stream body, handing each event, comment
// and the close to the listener. It does not reconnect.
package com.here.oksse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkSse {
    private final OkHttpClient client;

    public OkSse() {
        client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    }

    public ServerSentEvent newServerSentEvent(Request request, ServerSentEvent.Listener listener) {
        final Call call = client.newCall(request.newBuilder().header("Accept", "text/event-stream").build());
        final ServerSentEvent sse = call::cancel;
        new Thread(() -> {
            try (Response response = call.execute()) {
                listener.onOpen(sse, response);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                String id = null;
                String event = null;
                StringBuilder data = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) {
                        if (data.length() > 0) {
                            listener.onMessage(sse, id, event, data.toString());
                        }
                        event = null;
                        data.setLength(0);
                    } else if (line.startsWith(":")) {
                        listener.onComment(sse, line.substring(1).trim());
                    } else {
                        int colon = line.indexOf(':');
                        String field = colon < 0 ? line : line.substring(0, colon);
                        String value = colon < 0 ? "" : line.substring(colon + 1).replaceFirst("^ ", "");
                        // Only data, id and event fields are read; a retry field is dropped, so
                        // onRetryTime and onPreRetry are never called, unlike oksse, which uses
                        // them to time and rebuild a reconnect.
                        if (field.equals("data")) {
                            if (data.length() > 0) {
                                data.append('\n');
                            }
                            data.append(value);
                        } else if (field.equals("id")) {
                            id = value;
                        } else if (field.equals("event")) {
                            event = value;
                        }
                    }
                }
            } catch (Exception e) {
                // The boolean answer is ignored and no retry follows, while in oksse it decides
                // whether to reconnect.
                listener.onRetryError(sse, e, null);
            }
            listener.onClosed(sse);
        }).start();
        return sse;
    }
}
