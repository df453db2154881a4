/*
 * Sends requests through newHttpRequest to a JDK HttpServer on loopback and checks the native
 * callbacks in each mode. A plain request answers with one newResponse call carrying the handle,
 * status, URL, headers as JSON, body and a failure flag. A streamed request answers with
 * onResponseCodeHeaders, onResponseData and onResponseFinish instead. Each test gets a fresh
 * server on a free port, started before it and stopped after it, and base holds its address.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.welrenix.nativegame.NativeGame;

/**
 * HTTP requests, against a server on this machine.
 */
public class HttpTest extends StartedGame {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // The echo reply holds the method, the X-Game and Cookie headers and the body, so one
            // string proves all four reached the server.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
                    + exchange.getRequestHeaders().getFirst("Cookie") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "yes");
            reply(exchange, 200, body);
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "not here".getBytes(StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws IOException {
        // The length is sent up front, so exactly body.length bytes must follow.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Object buffer) {
        return new String(written((ByteBuffer) buffer), StandardCharsets.UTF_8);
    }

    private int request(String method, String path, float timeout, String body, boolean streamed) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Game", "1");
        // Every request carries X-Game: 1 and the cookie session=abc, and /echo reports both.
        ByteBuffer data = body == null ? null : ByteBuffer.wrap(body.getBytes(StandardCharsets.UTF_8));
        return activity.newHttpRequest(method, base + path, timeout, headers, data, new String[] {"session=abc"}, streamed, false);
    }

    @Test
    public void http() throws Exception {
        int handle = request("POST", "/echo", 5.0f, "score=3", false);
        Object[] response = await("newResponse");
        // The first three values are the handle newHttpRequest returned, the status and the URL.
        assertEquals(Arrays.asList(handle, 200, base + "/echo"), Arrays.asList(response).subList(0, 3));
        // The JDK server normalizes header names to one capital followed by lowercase, so X-Reply
        // arrives as X-reply.
        assertTrue((String) response[3], ((String) response[3]).contains("\"X-reply\":\"yes\""));
        assertEquals("POST 1 session=abc score=3", text(response[4]));
        assertEquals(false, response[5]);

        // A URL without a scheme answers 0 at once.
        assertEquals(0, activity.newHttpRequest("GET", "no scheme", 5.0f, new HashMap<>(), null, null, false, false));
    }

    @Test
    public void anErrorStatusAnswersItsBodyInBothModes() throws Exception {
        int handle = request("GET", "/missing", 5.0f, null, false);
        Object[] response = await("newResponse");
        assertEquals(Arrays.asList(handle, 404), Arrays.asList(response).subList(0, 2));
        // A 404 does not count as a failure, and its body still arrives.
        assertEquals("not here", text(response[4]));

        int streamed = request("GET", "/missing", 5.0f, null, true);
        assertEquals(Arrays.asList(streamed, false), Arrays.asList(await("onResponseFinish")));
        assertEquals(Arrays.asList(streamed, 404), Arrays.asList(last("onResponseCodeHeaders")).subList(0, 2));
        assertEquals("not here", text(last("onResponseData")[1]));
    }

    @Test
    public void streamedRequestsAnswerHeadersDataAndFinish() throws Exception {
        int handle = request("GET", "/echo", 5.0f, null, true);
        await("onResponseFinish");
        List<String> names = new ArrayList<>();
        for (NativeGame.Call call : NativeGame.calls()) {
            if (call.name.startsWith("onResponse") || call.name.equals("newResponse")) {
                names.add(call.name);
            }
        }
        // A streamed request never calls newResponse, and the three calls come once each in this
        // order.
        assertEquals(Arrays.asList("onResponseCodeHeaders", "onResponseData", "onResponseFinish"), names);
        assertEquals(Arrays.asList(handle, 200), Arrays.asList(last("onResponseCodeHeaders")).subList(0, 2));
        assertEquals("GET 1 session=abc ", text(last("onResponseData")[1]));
        assertEquals(Arrays.asList(handle, false), Arrays.asList(last("onResponseFinish")));
    }

    @Test
    public void aFailedRequestEndsInTheModeItWasMadeIn() throws Exception {
        // With the server stopped, the connection is refused.
        server.stop(0);
        int plain = request("GET", "/echo", 5.0f, null, false);
        Object[] response = await("newResponse");
        // A failed plain request answers status 0, an empty header object and a null body, with
        // the failure flag true.
        assertEquals(Arrays.asList(plain, 0, base + "/echo", "{}"), Arrays.asList(response).subList(0, 4));
        assertNull(response[4]);
        assertEquals(true, response[5]);

        int streamed = request("GET", "/echo", 5.0f, null, true);
        assertEquals(Arrays.asList(streamed, true), Arrays.asList(await("onResponseFinish")));
        // The streamed failure ends only through onResponseFinish, so newResponse still counts one
        // call, from the plain request.
        assertEquals(1, NativeGame.calls("newResponse").size());
    }

    @Test
    public void aConnectTimeoutAnswersAFailure() throws Exception {
        // A listener whose accept queue is full lets no more connections in.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> held = new ArrayList<>();
            try {
                // The backlog of 1 fills after a few connects, and the cap of 16 stops the loop if
                // it never fills. Each socket is kept open so the queue stays full.
                while (held.size() < 16) {
                    Socket socket = new Socket();
                    held.add(socket);
                    socket.connect(full.getLocalSocketAddress(), 300);
                }
            } catch (IOException queueFull) {
                // the queue is full
            }
            base = "http://127.0.0.1:" + full.getLocalPort();
            // With a 0.3 second timeout, the request fails with status 0 and logs a line holding
            // the text checked below.
            int handle = request("GET", "/echo", 0.3f, null, false);
            assertEquals(Arrays.asList(handle, 0), Arrays.asList(await("newResponse")).subList(0, 2));
            assertTrue(NativeGame.calls("showLog").toString().contains("タイムアウト"));
            for (Socket socket : held) {
                socket.close();
            }
        }
    }
}
