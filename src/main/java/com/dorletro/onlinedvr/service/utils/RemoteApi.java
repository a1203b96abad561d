package com.dorletro.onlinedvr.service.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.MessageFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RemoteApi {

    private int sslEnabled = 1;
    private int lastResponseCode = 0;
    private final String tag = RemoteApi.class.getSimpleName();

    public enum HttpMethod {
        GET("GET"),
        PUT("PUT"),
        POST("POST"),
        DELETE("DELETE");

        private String value;

        private HttpMethod(String val) {
            value = val;
        }

        String getValue() {
            return value;
        }
    }

    public enum ApiEndpoint {
        UPDATE_INFO("UPDATE_INFO"),
        UPDATE_GPS("UPDATE_GPS"),
        FIREBASE_TOKEN("FIREBASE_TOKEN"),
        UPDATE_DEVICE_VERSION("UPDATE_DEVICE_VERSION"),
        CLOUD_CONFIG("CLOUD_CONFIG"),
        UPDATE_VIDEO("UPDATE_VIDEO"),
        UPDATE_WAYPOINTS("UPDATE_WAYPOINTS"),
        TASK_UPDATE("TASK_UPDATE");

        ApiEndpoint(String name) {
        }
    }

    public RemoteApi() {
        if (sslEnabled == 1) {
            initSslContext();
        }
    }

    private void initSslContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // default trust managers verify the server certificate chain
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public int getLastResponseCode() {
        return lastResponseCode;
    }

    public String requestApi(ApiEndpoint apiEndpoint, String token) {
        String authorization = "";
        HttpMethod httpMethod = HttpMethod.GET;

        String url = "";
        switch (apiEndpoint) {
            case UPDATE_INFO:
                httpMethod = HttpMethod.POST;
                url = "https://device-api.example/api/updatedeviceinfo";
                break;
            case UPDATE_GPS:
                httpMethod = HttpMethod.POST;
                url = "https://device-api.example/api/updatedevicegps";
                break;
            case FIREBASE_TOKEN:
                url = MessageFormat.format("https://device-api.example/api/GetTokenByImei?imei={0}&publicApiKey={1}", token, Helper.getPublicApiKey());
                token = "";
                break;
            case UPDATE_DEVICE_VERSION:
                httpMethod = HttpMethod.PUT;
                url = "https://device-api.example/api/devices/version";
                break;
            case CLOUD_CONFIG:
                url = MessageFormat.format("https://device-api.example/api/CloudConfig?imei={0}&publicApiKey={1}", token, Helper.getPublicApiKey());
                token = "";
                break;
            case UPDATE_VIDEO:
                httpMethod = HttpMethod.PUT;
                url = "https://tasks-api.example/api/task/UpdateLog";
                break;
            case UPDATE_WAYPOINTS:
                httpMethod = HttpMethod.POST;
                url = "https://tasks-api.example/api/task/updatewaypoints";
                break;
            case TASK_UPDATE:
                httpMethod = HttpMethod.PUT;
                url = "https://tasks-api.example/api/task/testupdate";
                break;
        }

        String res = sendRequest(url, authorization, token, httpMethod, true);
        for (int i = 0; i < 3; i++) {
            if (getLastResponseCode() == HttpURLConnection.HTTP_OK) {
                break;
            } else {
                res = sendRequest(url, authorization, token, httpMethod, true);
            }
        }
        return res;
    }

    String sendRequest(String url, String authorization, String body, HttpMethod httpMethod, boolean jsonParams) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(httpMethod.getValue());
            conn.addRequestProperty("Content-type", (jsonParams ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded"));
            conn.addRequestProperty("Authorization", authorization);
            if (body != null && !body.isEmpty()) {
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(body);
                wr.flush();
                wr.close();
            }
            this.lastResponseCode = conn.getResponseCode();
            if (getLastResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();
            } else {
                result = conn.getResponseMessage();
            }
        } catch (Exception e) {
            result = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
