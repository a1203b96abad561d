package com.dorletro.onlinedvr.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {
    static final String BODY = "{\"DeviceId\":\"DVR0002\"}";

    @Test
    public void eachEndpointSendsItsMethodUrlAndBody() throws Exception {
        StandIns.start();
        StandIns.deviceApi.register("356938035640002", "operator", "DVR0002");
        RemoteApi api = new RemoteApi();
        List<String> expected = List.of(
                "POST https://device-api.example/api/updatedeviceinfo " + BODY,
                "POST https://device-api.example/api/updatedevicegps " + BODY,
                "GET https://device-api.example/api/GetTokenByImei?imei=356938035640002&publicApiKey=null ",
                "PUT https://device-api.example/api/devices/version " + BODY,
                "GET https://device-api.example/api/CloudConfig?imei=356938035640002&publicApiKey=null ",
                "PUT https://tasks-api.example/api/task/UpdateLog " + BODY,
                "POST https://tasks-api.example/api/task/updatewaypoints " + BODY,
                "PUT https://tasks-api.example/api/task/testupdate " + BODY);
        for (RemoteApi.ApiEndpoint endpoint : RemoteApi.ApiEndpoint.values()) {
            int before = StandIns.deviceApi.received.size();
            boolean get = endpoint == RemoteApi.ApiEndpoint.FIREBASE_TOKEN || endpoint == RemoteApi.ApiEndpoint.CLOUD_CONFIG;
            String answer = api.requestApi(endpoint, get ? "356938035640002" : BODY);
            assertEquals(List.of(expected.get(endpoint.ordinal())), StandIns.deviceApi.received.subList(before, before + 1));
            assertEquals(before + 1, StandIns.deviceApi.received.size());
            assertEquals(200, api.getLastResponseCode());
            assertTrue(answer, answer.startsWith("{\"Code\":\"200\",\"Message\":\"OK\""));
        }
    }

    @Test
    public void retriesThreeTimesThenGivesTheStatusMessage() throws Exception {
        StandIns.start();
        RemoteApi api = new RemoteApi();
        int before = StandIns.deviceApi.received.size();

        String answer = api.requestApi(RemoteApi.ApiEndpoint.CLOUD_CONFIG, "356938035649999");

        assertEquals("Not Found", answer);
        assertEquals(404, api.getLastResponseCode());
        assertEquals(before + 4, StandIns.deviceApi.received.size());
    }
}
