package com.dorletro.onlinedvr.service.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.dorletro.onlinedvr.service.models.Action;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.DvrCamera;
import stubs.StandIns;

/**
 * The start, as the README runs it: the device signs in, and a photo requested through Firebase
 * comes back as a link and a data record.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndAnswersAPhotoRequest() throws Exception {
        ActivityController<MainActivity> activity = StandIns.startDevice("356938035643809", "DVR0001", true);
        System.out.println("Started MainActivity");
        File captures = Files.createTempDirectory("dvr").toFile();
        DvrCamera camera = new DvrCamera(RuntimeEnvironment.getApplication(), captures);
        StandIns.await(() -> activity.get().firebaseSync != null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        System.out.println("Signed in to Firebase as " + uid + ", watching request/" + uid + "/DVR0001");

        DatabaseReference group = StandIns.ref("request").child(uid).child("DVR0001");
        String key = StandIns.request(group, new Action(Action.ActionMode.CAPTURE, Action.Status.NEW, Action.Camera.FRONT));
        StandIns.Watch request = new StandIns.Watch(group.child(key));
        StandIns.Watch images = new StandIns.Watch(StandIns.ref("data").child(uid).child("DVR0001").child("images"));
        StandIns.await(() -> "SUCCESS".equals(request.last().get("status")));

        request.children().forEach(entry -> System.out.println("request/" + key + ": " + entry));
        DataSnapshot day = images.latest.getChildren().iterator().next();
        Map<String, Object> record = (Map<String, Object>) day.getChildren().iterator().next().getValue();
        System.out.println("data record: " + record);

        assertEquals(1, day.getChildrenCount());
        assertEquals("IMAGE", record.get("type"));
        String link = (String) record.get("link");
        assertEquals(List.of(link), ((Map<String, Object>) request.last().get("value")).get("url"));
        assertEquals(100L, ((Map<String, Object>) request.last().get("data")).get("progress"));
        assertEquals(List.of("image 1 0"), camera.requests);
        assertEquals(0, captures.list().length);
        File stored = StandIns.oss.object("data/" + uid + "/DVR0001/images/" + day.getKey() + "/" + record.get("name"));
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(stored.toPath()), in.readAllBytes());
        }

        activity.destroy();
    }

    @Test
    public void anUnknownDeviceStartsNothing() throws Exception {
        ActivityController<MainActivity> activity = StandIns.startDevice("356938035640000", "DVR0000", false);
        StandIns.await(() -> activity.get().startup.isDisposed());
        assertNull(activity.get().firebaseSync);
        activity.destroy();
    }
}
