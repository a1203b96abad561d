package com.dorletro.onlinedvr.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    @Test
    public void readsImeiPhoneAndSerialWithFallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035640003");
        shadowOf(phone).setLine1Number("");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "BUILD0003");
        DeviceState state = DeviceState.getInstance();

        state.initDeviceInfo(app);
        assertEquals("356938035640003", state.getDeviceId());
        assertEquals("Unknown", state.getPhoneNumber());
        assertEquals("BUILD0003", state.getSerialNumber());

        shadowOf(phone).setLine1Number("+84901234567");
        ShadowSystemProperties.override("ro.device.id", "DVR0003");
        state.initDeviceInfo(app);
        assertEquals("+84901234567", state.getPhoneNumber());
        assertEquals("DVR0003", state.getSerialNumber());
    }

    @Test
    public void networkFlagIsKeptInPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceState.getInstance().setNetworkEnabled(app, true);
        assertTrue(app.getSharedPreferences(DeviceState.NETWORK_PREFS, Context.MODE_PRIVATE).getBoolean(DeviceState.NETWORK_PREFS, false));
        assertTrue(DeviceState.getInstance().isNetworkEnabled(app));
        DeviceState.getInstance().setNetworkEnabled(app, false);
        assertFalse(DeviceState.getInstance().isNetworkEnabled(app));
    }
}
