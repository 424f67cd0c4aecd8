/*
 * Stand-in for the studio's server (www.studio.example) and for WeChat Pay's unified order API
 * (api.mch.weixin.qq.com): one small HTTPS server on 127.0.0.1:443. The JVM reaches it under those
 * names through the hosts file (-Djdk.net.hosts.file) and trusts its key through the key store that
 * the build makes (-Djavax.net.ssl.trustStore, which holds the server's key too). It serves the files
 * of a folder by URL path (stubs/www by default), makes Alipay order strings and creates WeChat Pay
 * orders after checking their sign. Nothing is paid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StudioServer {
    /** WeChat Pay's API key, the one the app signs its orders with. */
    static final String API_KEY = "YOUR_API_KEY";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>");
    private static final SecureRandom random = new SecureRandom();

    /** Each request's method and URI, in the order they came. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    /** Serves root's files from now on, in place of any server started before. */
    public static synchronized void start(File root) throws Exception {
        stop();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (path.equals("/pay/unifiedorder")) {
            body = unifiedOrder(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if (path.equals("/Games/WC3/alipay_order")) {
            body = alipayOrder(query(exchange.getRequestURI().getRawQuery()));
        } else if (new File(root, path).isFile()) {
            body = Files.readString(new File(root, path).toPath());
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    /** An app-pay order string for the product and trade number; the real server signs it, this one can't. */
    private static String alipayOrder(Map<String, String> query) {
        String content = "{\"out_trade_no\":\"" + query.get("out_trade_no") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\""
                + ",\"subject\":\"" + query.get("product") + "\"}";
        return "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(content, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
    }

    /** Creates an order when the sign is right: MD5 of the sorted non-empty fields and the API key. */
    private static String unifiedOrder(String xml) {
        Map<String, String> fields = new TreeMap<>();
        for (Matcher m = ELEMENT.matcher(xml); m.find(); ) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        StringBuilder signed = new StringBuilder();
        fields.forEach((k, v) -> {
            if (!v.isEmpty() && !k.equals("sign")) {
                signed.append(k).append('=').append(v).append('&');
            }
        });
        signed.append("key=").append(API_KEY);
        // Only MD5 signs pass here. WeChat Pay also accepts HMAC-SHA256 when sign_type asks for
        // it, and such orders fail here.
        if (!md5(signed.toString()).equalsIgnoreCase(fields.get("sign"))) {
            return "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
        }
        // Apart from the sign, no field is checked. Unlike WeChat Pay's answer, this one carries
        // no sign, appid or mch_id.
        return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx"
                + Long.toHexString(random.nextLong()) + "</prepay_id><nonce_str>" + Long.toHexString(random.nextLong())
                + "</nonce_str><trade_type>APP</trade_type></xml>";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
