/*
 * Checks one OkGo service call end to end. A loopback HttpServer records the method, path and body
 * of the request the client sends and answers with a fixed JSON object. The callback stores either
 * the parsed "message" field or the error. The test then pumps the main looper, where the callback
 * is delivered, before asserting on both the parsed reply and what the server saw.
 */
package com.dalvanix.okgogo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.model.Response;
import com.norberex.ly.api.MallService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OKGoClientTest {

    @Test
    public void serviceCallPostsFormWithHashedPasswordAndParsesJson() throws Exception {
        // Filled on the server's thread: slot 0 holds the method, 1 the path and 2 the raw form
        // body.
        String[] seen = new String[3];
        // Port 0 lets the system pick a free port, which getAddress reports when the base URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Copies the body in 4096-byte chunks until read reports no more bytes.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            seen[2] = body.toString("UTF-8");
            byte[] answer = "{\"code\":0,\"message\":\"paid\"}".getBytes(StandardCharsets.UTF_8);
            // The length is declared before writing, so the client receives a fixed-length body of
            // exactly these bytes.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // The "/v1" prefix must show up at the start of the path the server records.
            OKGoClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
            Object[] result = new Object[1];
            OKGoClient.create(MallService.class).balancePay("o-7", "2", "123456")
                    .execute(new JsonCallBack<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Response<Map<String, Object>> response) {
                            result[0] = response.body().get("message");
                        }

                        @Override
                        public void onError(Response<Map<String, Object>> response) {
                            result[0] = response.getException();
                        }
                    });
            // Up to 500 rounds of 10 ms, about five seconds. An error also ends the loop, because
            // onError fills the same slot, but the first assertion then fails.
            for (int i = 0; i < 500 && result[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("paid", result[0]);
            assertEquals("POST", seen[0]);
            assertEquals("/v1/pay/shop/balancePay", seen[1]);
            // md5("123456") in lowercase hex
            assertEquals("orderId=o-7&type=2&payPassword=e14fcd72fc01736928c70c08a0328de5", seen[2]);
        } finally {
            server.stop(0);
        }
    }
}
