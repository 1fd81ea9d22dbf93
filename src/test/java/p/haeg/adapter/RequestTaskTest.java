/*
 * Runs RequestTask on the plain JVM against a real HTTP server on the loopback interface: /ok
 * answers 200 with JSON, and /big answers 413 with text. The get helper builds a GET HttpRequest,
 * runs RequestTask.call on the test thread and returns its HttpResponse. The tests inspect that
 * response instead of the callbacks.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RequestTaskTest {

    static class Payload {
        String name;
    }

    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which get reads back through getAddress.
        // Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> reply(exchange, 200, "{\"name\":\"cfg\"}"));
        server.createContext("/big", exchange -> reply(exchange, 413, "too large"));
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the UTF-8 byte count, not the character count. Closing the stream
        // ends the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private HttpResponse<Payload> get(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        HttpRequest<Payload> request = new HttpRequest<>(HttpMethod.GET, url, new HttpCallback<Payload>() {
            @Override
            public void onSuccess(String rawResponse, String url, Payload parsedResponse) {
            }

            @Override
            public void onFailure(String url, int code, String message) {
            }
        });
        // Payload.class is the type the body is parsed into, so its field name must match the JSON
        // key.
        return new RequestTask<>(request, Payload.class).call();
    }

    @Test
    public void aSuccessfulAnswerIsParsedIntoTheResponseType() throws Exception {
        HttpResponse<Payload> response = get("/ok");
        assertTrue(response.isSuccess());
        assertEquals("cfg", response.getParsed().name);
    }

    @Test
    public void anErrorAnswerKeepsItsBodyAndIsMarkedRetryable() throws Exception {
        HttpResponse<Payload> response = get("/big");
        assertFalse(response.isSuccess());
        // A 413 is expected to be retryable, with its body still readable.
        assertTrue(response.isRetryableError());
        assertEquals("too large", response.getBody());
    }
}
