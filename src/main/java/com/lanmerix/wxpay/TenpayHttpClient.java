/*
 * Sends a UTF-8 body as an HTTP POST on a new thread. It calls onSuccess only for a 200 answer
 * whose body was read, and onFailed otherwise. The body is kept in resContent, which getResContent
 * hands out, so the text is read from inside or after onSuccess.
 */
package com.lanmerix.wxpay;

import com.lanmerix.lib.CheckVersion;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts to WeChat Pay on a thread of its own; onFailed runs there too and may prepare a looper. */
public class TenpayHttpClient {
    private String resContent;

    public void callHttpPost(final String url, final String body, final PostSuccess postSuccess) {
        new Thread() {
            public void run() {
                // Stays false for any non-200 code and for any exception, including a connect
                // timeout.
                boolean answered = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Only connecting is bounded, to 5000 ms; no read timeout is set.
                    connection.setConnectTimeout(5000);
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    if (connection.getResponseCode() == 200) {
                        // convertStreamToString gives null when reading fails, yet answered is
                        // still set, so onSuccess can see a null body.
                        resContent = CheckVersion.convertStreamToString(connection.getInputStream());
                        answered = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try, so each post ends in exactly one of the two callbacks.
                if (answered) {
                    postSuccess.onSuccess();
                } else {
                    postSuccess.onFailed();
                }
            }
        }.start();
    }

    public void getResContent(PostSuccess.Response response) {
        // Hands out the body of the last 200 answer this client stored, or null before any.
        response.responseSuccess(resContent);
    }
}
