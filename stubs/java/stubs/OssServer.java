/*
 * Stand-in for the Aliyun OSS storage server (not reachable here): an HTTP server on 127.0.0.1
 * that keeps each path-style PUT /<bucket>/<object> in a folder and serves it back on a GET
 * through a signed link. Requests signed with a key id it does not hold, or a wrong signature,
 * are refused.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssServer {
    public final String bucket = "dvr-media";
    public final String keyId = "stub-key-id";
    public final String keySecret = Long.toHexString(new java.security.SecureRandom().nextLong());
    private final File folder;
    private final HttpServer server;

    public OssServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File object(String name) {
        return new File(folder, bucket + "/" + name);
    }

    private String sign(String stringToSign) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String resource = exchange.getRequestURI().getPath();
        File file = new File(folder, resource);
        int status = 403;
        byte[] answer = new byte[0];
        try {
            String method = exchange.getRequestMethod();
            String expected = null, given = null;
            if (method.equals("PUT")) {
                // Authorization: OSS <key id>:<signature of the request>
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                Map<String, String> ossHeaders = new TreeMap<>();
                exchange.getRequestHeaders().forEach((name, values) -> {
                    if (name.toLowerCase().startsWith("x-oss-")) ossHeaders.put(name.toLowerCase(), values.get(0));
                });
                StringBuilder canonical = new StringBuilder(method + "\n"
                        + header(exchange, "Content-MD5") + "\n" + header(exchange, "Content-Type") + "\n"
                        + header(exchange, "Date") + "\n");
                ossHeaders.forEach((name, value) -> canonical.append(name).append(':').append(value).append('\n'));
                expected = "OSS " + keyId + ":" + sign(canonical + resource);
                given = auth;
            } else if (method.equals("GET")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                expected = keyId + ":" + sign("GET\n\n\n" + query.get("Expires") + "\n" + resource);
                given = query.get("OSSAccessKeyId") + ":" + query.get("Signature");
                if (Long.parseLong(query.get("Expires")) < System.currentTimeMillis() / 1000) given = null;
            }
            if (expected != null && expected.equals(given)) {
                status = 200;
                if (method.equals("PUT")) {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), body);
                    exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                } else if (file.isFile()) {
                    answer = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        if (status != 200) {
            answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + (status == 404 ? "NoSuchKey" : "AccessDenied")
                    + "</Code><Message>refused</Message><RequestId>stub</RequestId><HostId>127.0.0.1</HostId></Error>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
        }
        exchange.getResponseHeaders().add("x-oss-request-id", "stub");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
