package com.dorletro.onlinedvr.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorletro.onlinedvr.service.activities.MainActivity;
import com.dorletro.onlinedvr.service.models.Action;
import com.dorletro.onlinedvr.service.models.Action.ActionMode;
import com.dorletro.onlinedvr.service.models.Action.Camera;
import com.dorletro.onlinedvr.service.models.Action.Status;
import com.google.firebase.database.DatabaseReference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.DvrCamera;
import stubs.StandIns;

/** Requests written into Firebase as the operator's console does, answered by the started app. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseSyncTest {
    static int devices;
    final TestScheduler ticks = new TestScheduler();
    final String serial = "DVR10" + ++devices;
    File captures;
    DvrCamera camera;
    ActivityController<MainActivity> activity;
    DatabaseReference group;
    StandIns.Watch media;

    @Before
    public void startDevice() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ticks);
        captures = Files.createTempDirectory("dvr").toFile();
        camera = new DvrCamera(RuntimeEnvironment.getApplication(), captures);
        String imei = "3569380356" + serial;
        activity = StandIns.startDevice(imei, serial, true);
        group = StandIns.ref("request/operator-" + imei + "/" + serial);
        media = new StandIns.Watch(StandIns.ref("data/operator-" + imei + "/" + serial));
    }

    @After
    public void stopDevice() {
        activity.destroy();
        RxJavaPlugins.reset();
    }

    static Action action(ActionMode mode, Status status, Camera camera, long age) {
        Action action = mode == ActionMode.RECORD ? new Action(mode, status, camera, 10) : new Action(mode, status, camera);
        action.date -= age;
        return action;
    }

    static Map<String, Object> map(Map<String, Object> entry, String key) {
        return (Map<String, Object>) entry.get(key);
    }

    StandIns.Watch finished(String key) throws InterruptedException {
        StandIns.Watch request = new StandIns.Watch(group.child(key));
        StandIns.await(() -> List.of("SUCCESS", "ERROR").contains(request.last().get("status")));
        return request;
    }

    /** The data records under data/.../<type>/<day>/<pushKey>. */
    List<Map<String, Object>> records(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        media.latest.getChildren().forEach(t -> {
            if (t.getKey().equals(type)) t.getChildren().forEach(day -> day.getChildren().forEach(r -> list.add((Map<String, Object>) r.getValue())));
        });
        return list;
    }

    @Test
    public void recordsAClipWithRisingProgress() throws Exception {
        StandIns.Watch request = finished(StandIns.request(group, action(ActionMode.RECORD, Status.NEW, Camera.FRONT, 0)));

        assertEquals(List.of("video 1 9"), camera.requests);
        List<Object> progress = new ArrayList<>();
        request.children().forEach(e -> { if (e.get("status").equals("PROGESS")) progress.add(map(e, "data").get("progress")); });
        assertEquals(List.of(25L, 50L, 75L), progress);
        Map<String, Object> success = request.last();
        assertEquals("SUCCESS", success.get("status"));
        assertEquals(10L, map(success, "data").get("duration"));
        List<Map<String, Object>> records = records("videos");
        assertEquals(1, records.size());
        assertEquals("VIDEO", records.get(0).get("type"));
        assertEquals(10L, records.get(0).get("duration"));
        assertEquals(List.of(records.get(0).get("link")), map(success, "value").get("url"));
        assertEquals(0, captures.list().length);
    }

    @Test
    public void dualPhotoSucceedsOnceAfterBothFiles() throws Exception {
        StandIns.Watch request = finished(StandIns.request(group, action(ActionMode.CAPTURE, Status.NEW, Camera.DUAL, 0)));

        assertEquals(List.of("image 0 0"), camera.requests);
        assertEquals(1, request.children().stream().filter(e -> e.get("status").equals("SUCCESS")).count());
        assertEquals(2, records("images").size());
        assertEquals(2, ((List<?>) map(request.last(), "value").get("url")).size());
    }

    @Test
    public void failuresEndInAnError() throws Exception {
        // a DVR without its rear camera
        camera.rearCameraConnected = false;
        StandIns.Watch back = finished(StandIns.request(group, action(ActionMode.CAPTURE, Status.NEW, Camera.BACK, 0)));
        assertEquals("ERROR", back.last().get("status"));

        // a key id that the storage server does not hold
        DeviceState.getInstance().getCloudConfig().Aliyun.KeyId = "revoked-key";
        StandIns.Watch refused = finished(StandIns.request(group, action(ActionMode.CAPTURE, Status.NEW, Camera.FRONT, 0)));
        assertEquals("ERROR", refused.last().get("status"));
        assertEquals(2, camera.requests.size());
        assertEquals(0, captures.list().length);
        assertNull(media.latest.getValue());
    }

    @Test
    public void expiredRequestsFailUnlessEnded() throws Exception {
        long sixMinutes = TimeUnit.MINUTES.toMillis(6);
        StandIns.Watch ended = new StandIns.Watch(group.child(StandIns.request(group,
                action(ActionMode.CAPTURE, Status.NEW, Camera.FRONT, sixMinutes),
                action(ActionMode.CAPTURE, Status.SUCCESS, Camera.FRONT, sixMinutes))));
        StandIns.Watch expired = finished(StandIns.request(group, action(ActionMode.RECORD, Status.NEW, Camera.FRONT, sixMinutes)));

        assertEquals("ERROR", expired.last().get("status"));
        assertEquals(2, expired.children().size());
        assertEquals(2, ended.children().size());
        assertEquals(List.of(), camera.requests);
    }

    @Test
    public void requestsRunOneAtATimeAndOnce() throws Exception {
        String first = StandIns.request(group, action(ActionMode.CAPTURE, Status.NEW, Camera.FRONT, 0));
        StandIns.Watch firstState = new StandIns.Watch(group.child(first));
        List<Object> firstAtCapture = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                firstAtCapture.add(firstState.last().get("status"));
            }
        }, new IntentFilter("com.car.monitor"));
        String second = StandIns.request(group, action(ActionMode.CAPTURE, Status.NEW, Camera.BACK, 0));
        StandIns.Watch secondState = finished(second);
        StandIns.await(() -> true);

        assertEquals("SUCCESS", secondState.last().get("status"));
        assertEquals(List.of("image 1 0", "image 2 0"), camera.requests);
        assertEquals(List.of("NEW", "SUCCESS"), firstAtCapture);
    }

    @Test
    public void liveStreamFollowsRequestsAndStopsAfterRetries() throws Exception {
        // A live request older than 2 minutes does nothing; the expired photo request behind it
        // shows when it was seen.
        StandIns.request(group, action(ActionMode.LIVE, Status.NEW, Camera.BACK, TimeUnit.MINUTES.toMillis(3)));
        finished(StandIns.request(group, action(ActionMode.CAPTURE, Status.NEW, Camera.FRONT, TimeUnit.MINUTES.toMillis(6))));
        assertTrue(camera.streaming.isEmpty());

        String live = StandIns.request(group, action(ActionMode.LIVE, Status.NEW, Camera.FRONT, 0));
        StandIns.await(() -> camera.streaming.equals(Map.of(70, serial + "_FRONT")));
        group.child(live).child("1").updateChildren(Helper.toMap(action(ActionMode.LIVE, Status.NEW, Camera.BACK, 0)));
        StandIns.await(() -> camera.streaming.equals(Map.of(66, serial + "_BACK")));
        group.child(live).child("2").updateChildren(Helper.toMap(action(ActionMode.LIVE, Status.STOP, Camera.BACK, 0)));
        StandIns.await(camera.streaming::isEmpty);

        StandIns.request(group, action(ActionMode.LIVE, Status.NEW, Camera.FRONT, 0));
        StandIns.await(() -> camera.streaming.containsKey(70));
        ticks.advanceTimeBy(2, TimeUnit.MINUTES);
        StandIns.await(() -> true);
        assertTrue(camera.streaming.containsKey(70));
        ticks.advanceTimeBy(1, TimeUnit.MINUTES);
        StandIns.await(camera.streaming::isEmpty);
    }
}
