package stubs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorletro.onlinedvr.service.activities.MainActivity;

import com.dorletro.onlinedvr.service.models.Action;
import com.dorletro.onlinedvr.service.utils.Helper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The servers the app talks to, started once for all tests, and ways to drive and watch them. */
public class StandIns {
    public static OssServer oss;
    public static DeviceApiServer deviceApi;

    public static synchronized void start() throws Exception {
        if (oss == null) {
            oss = new OssServer(Files.createTempDirectory("oss").toFile());
            deviceApi = new DeviceApiServer(oss);
        }
    }

    /**
     * Gives the DVR its IMEI, phone, serial and Play services, registers it with the device API
     * (when asked) for the user "operator-IMEI" and the group SERIAL, and starts MainActivity.
     */
    public static ActivityController<MainActivity> startDevice(String imei, String serial, boolean registered) throws Exception {
        start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(imei);
        shadowOf(phone).setLine1Number("+84901234567");
        ShadowSystemProperties.override("ro.device.id", serial);
        installPlayServices(app);
        if (registered) deviceApi.register(imei, "operator-" + imei, serial);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void installPlayServices(Context context) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** Writes a request as the operator's console does: its entries under a new push key. */
    public static String request(DatabaseReference group, Action... entries) {
        DatabaseReference request = group.push();
        for (int i = 0; i < entries.length; i++) {
            request.child(String.valueOf(i)).updateChildren(Helper.toMap(entries[i]));
        }
        return request.getKey();
    }

    /** Keeps the latest value of a node. */
    public static class Watch implements ValueEventListener {
        public volatile DataSnapshot latest;

        public Watch(DatabaseReference ref) {
            ref.addValueEventListener(this);
        }

        public List<Map<String, Object>> children() {
            List<Map<String, Object>> list = new ArrayList<>();
            if (latest != null) latest.getChildren().forEach(c -> list.add((Map<String, Object>) c.getValue()));
            return list;
        }

        public Map<String, Object> last() {
            List<Map<String, Object>> list = children();
            return list.isEmpty() ? Map.of() : list.get(list.size() - 1);
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            latest = snapshot;
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }
}
