/*
 * Stand-in for the device API servers (device-api.example and tasks-api.example, not reachable
 * here): an HTTPS server on 127.0.0.1:443 with the self-signed key store beside this folder. A
 * registered device gets a Firebase custom token for its user and the cloud config of the OSS
 * stand-in; an unknown IMEI gets 404. Every request is kept as "METHOD url body".
 */
package stubs;

import com.dorletro.onlinedvr.service.models.CloudConfig;
import com.dorletro.onlinedvr.service.models.Result;
import com.dorletro.onlinedvr.service.models.Token;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DeviceApiServer {
    private static final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final Map<String, String[]> devices = new ConcurrentHashMap<>();
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final OssServer oss;

    public DeviceApiServer(OssServer oss) throws Exception {
        this.oss = oss;
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static String userOfToken(String token) {
        return token == null ? null : tokenUsers.get(token);
    }

    public void register(String imei, String userId, String deviceId) {
        devices.put(imei, new String[]{userId, deviceId});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestMethod() + " https://" + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + " " + body);
        String path = exchange.getRequestURI().getPath();
        String imei = OssServer.query(exchange.getRequestURI().getRawQuery()).get("imei");
        String[] device = imei == null ? null : devices.get(imei);
        Result<Object> result = new Result<>();
        int status = 200;
        if (path.equals("/api/GetTokenByImei") || path.equals("/api/CloudConfig")) {
            if (device == null) {
                status = 404;
            } else if (path.equals("/api/GetTokenByImei")) {
                Token token = new Token();
                token.Imei = imei;
                token.DeviceId = device[1];
                token.Token = UUID.randomUUID().toString();
                tokenUsers.put(token.Token, device[0]);
                result.Data = token;
            } else {
                CloudConfig config = new CloudConfig();
                config.Aliyun.BucketName = oss.bucket;
                config.Aliyun.KeyId = oss.keyId;
                config.Aliyun.SecretKey = oss.keySecret;
                config.Aliyun.ServerUrl = oss.url();
                result.Data = config;
            }
        }
        result.Code = String.valueOf(status);
        result.Message = status == 200 ? "OK" : "Unknown device";
        byte[] answer = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
