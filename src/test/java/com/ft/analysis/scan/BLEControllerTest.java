/*
 * Runs BLEController against own-protocol devices. Each test registers OwnProtocolDevices on a
 * Platform, starts a controller with a USING_TYPE, and drives the Platform until Recorder has the
 * state or reading it waits for. The tests cover LE and classic links, no device found, a refused
 * connection, nameless devices tried in turn, a device of the wrong kind, bad checksums, a failed
 * measurement, stop(), the pairing PIN, and how each kind of reading is decoded.
 */
package com.ft.analysis.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.TempData;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.obj.UserInfo;
import com.ft.analysis.stubs.OwnProtocolDevice;
import com.ft.analysis.stubs.Platform;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BLEController with own-protocol devices, from its constructor and startScan(). */
@RunWith(RobolectricTestRunner.class)
public class BLEControllerTest {
    static final String ADDR = "00:11:22:33:44:55";
    private final Platform platform = new Platform();
    private final Recorder app = new Recorder();

    /**
     * Returns the controller so a test can stop() it.
     */
    private BLEController start(int using) {
        BLEController controller = new BLEController(RuntimeEnvironment.getApplication(), app, using);
        controller.startScan();
        return controller;
    }


    private void waitForState(int state) {
        // Fails with a message naming the missing state if it has not appeared within 40.
        assertTrue("no state " + state, platform.runUntil(() -> app.states.contains(state), 40));
    }

    @Test
    public void bloodPressureOverLe() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, true, 128, 82, 0, 71));
        start(ExchangeInterface.USING_TYPE_NIBP);
        NibpData nibp = app.await(platform, NibpData.class);
        assertEquals(128, nibp.getSbp());
        assertEquals(82, nibp.getDbp());
        // Mean pressure 0 is sent, and the expected mean is (128 + 164) / 3 = 97 by integer
        // division.
        assertEquals((128 + 2 * 82) / 3, nibp.getAbp());
        assertEquals(71, nibp.getPr());
        // 0x22334455 is the last four bytes of ADDR, 00:11:22:33:44:55.
        assertEquals(0x22334455, monitor.deviceId());
        assertEquals(monitor.deviceId(), nibp.getDeviceId());
        assertTrue(app.states.containsAll(Arrays.asList(ExchangeInterface.BLUETOOTH_SCANING,
                ExchangeInterface.BLUETOOTH_CONNECTINT_START, ExchangeInterface.BLUETOOTH_CONNECTED, ExchangeInterface.DATA_GET_FINISH)));
    }

    @Test
    public void classicFallbackWhenLeFindsNothing() {
        // A classic-only device named "finltop", found by USING_TYPE_FULL once the LE scan finds
        // nothing.
        platform.add(OwnProtocolDevice.nibp("finltop", ADDR, false, 117, 76, 90, 64));
        start(ExchangeInterface.USING_TYPE_FULL);
        NibpData nibp = app.await(platform, NibpData.class);
        assertEquals(117, nibp.getSbp());
        assertEquals(76, nibp.getDbp());
        // The device sends a mean of 90 here, and it comes back as sent rather than computed.
        assertEquals(90, nibp.getAbp());
        assertEquals(64, nibp.getPr());
    }

    @Test
    public void nothingFoundByEitherScan() {
        // No device is registered, so both scans come up empty.
        start(ExchangeInterface.USING_TYPE_NIBP);
        waitForState(ExchangeInterface.DEVICE_NOTFOUND);
    }

    @Test
    public void classicConnectionRefused() throws Exception {
        platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, false, 120, 80, 0, 70)).refuseConnection();
        start(ExchangeInterface.USING_TYPE_NIBP);
        waitForState(ExchangeInterface.BLUETOOTH_CONNECT_FAILED);
    }

    @Test
    public void namelessDevicesTriedInTurnAfterATimeout() {
        // Both devices have no name. The first stays silent, so after a timeout DATA_GET_ERROR is
        // expected, and then the second device gives the reading.
        platform.add(OwnProtocolDevice.nibp(null, "00:15:83:00:00:01", true, 120, 80, 0, 70).silent());
        platform.add(OwnProtocolDevice.nibp(null, "00:15:83:00:00:02", true, 133, 84, 0, 69));
        start(ExchangeInterface.USING_TYPE_NIBP);
        assertEquals(133, app.await(platform, NibpData.class).getSbp());
        assertTrue(app.states.contains(ExchangeInterface.DATA_GET_ERROR));
    }

    @Test
    public void deviceOfAnotherKindIsDisconnected() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, true, 120, 80, 0, 70));
        // An SpO2 run meets a blood-pressure monitor, and the link is expected to be dropped with
        // no reading.
        start(ExchangeInterface.USING_TYPE_SPO2);
        waitForState(ExchangeInterface.BLUETOOTH_DISCONNECT);
        assertFalse(monitor.isLinked());
        assertTrue(app.readings.isEmpty());
    }

    @Test
    public void frameWithWrongXorGivesNoReading() {
        platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, true, 120, 80, 0, 70).withBadChecksum());
        start(ExchangeInterface.USING_TYPE_NIBP);
        waitForState(ExchangeInterface.DATA_GET_FINISH);
        // Runs 1 more unit after DATA_GET_FINISH, so a reading that arrived late would still show
        // up.
        platform.runUntil(() -> false, 1);
        assertTrue(app.readings.isEmpty());
    }

    @Test
    public void failedMeasurementReportedAndDisconnected() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibpFailure("finltop_NIBP", ADDR, true));
        start(ExchangeInterface.USING_TYPE_NIBP);
        waitForState(ExchangeInterface.DATA_NIBP_ERROR);
        // The link must drop within 5 after the error is reported.
        assertTrue(platform.runUntil(() -> !monitor.isLinked(), 5));
        assertTrue(app.readings.isEmpty());
    }

    @Test
    public void stopDisconnectsAndNothingFollows() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, true, 120, 80, 0, 70));
        BLEController controller = start(ExchangeInterface.USING_TYPE_NIBP);
        waitForState(ExchangeInterface.DEVICE_SEARCHING);
        // Stopped while the search is still running. Over the next 7 units, no state, reading or
        // link may appear.
        controller.stop();
        int states = app.states.size();
        platform.runUntil(() -> false, 7);
        assertFalse(monitor.isLinked());
        assertEquals(states, app.states.size());
        assertTrue(app.readings.isEmpty());
    }

    @Test
    public void pairingRequestAnsweredWithPin() {
        start(ExchangeInterface.USING_TYPE_NIBP);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
        // Sends the pairing broadcast directly. Idling the main looper delivers it, and the test
        // expects the controller to have set up the PIN "1234".
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("1234".getBytes(), shadowOf(device).getPin());
    }

    @Test
    public void spo2AveragesValidSamples() {
        // Each column is averaged on its own. SpO2 (97 + 95) / 2 = 96 leaves out 80, and pulse (70
        // + 74) / 2 = 72 leaves out 260. The wave 10, 20, 30 must pass through unchanged.
        platform.add(OwnProtocolDevice.spo2("finltop_Spo2", ADDR, true,
                new int[] {97, 95, 80}, new int[] {70, 260, 74}, new int[] {10, 20, 30}));
        start(ExchangeInterface.USING_TYPE_SPO2);
        Spo2Data spo2 = app.await(platform, Spo2Data.class);
        assertEquals(96, spo2.getVspo2());
        assertEquals(72, spo2.getPr());
        assertEquals(Arrays.asList(10, 20, 30), app.wave);
    }

    @Test
    public void ecgE100() {
        platform.add(OwnProtocolDevice.ecgE100("finltop_Ecg", ADDR, true, 1, 0, 75, new int[] {5, -3, 0, 100}));
        start(ExchangeInterface.USING_TYPE_ECG);
        EcgData ecg = app.await(platform, EcgData.class);
        assertEquals(75, ecg.getHr());
        // The wave can arrive after the EcgData, so the test waits up to 5 more.
        platform.runUntil(() -> app.wave != null, 5);
        assertEquals(Arrays.asList(5, -3, 0, 100), app.wave);
        assertEquals(75, app.waveHr);
    }

    @Test
    public void ecgE150() {
        int[] raw = {512, 200, 800, 1023, 0, 511, 300, 700};
        platform.add(OwnProtocolDevice.ecgE150("finltop_Ecg", ADDR, true, 1, 0, 66, raw));
        start(ExchangeInterface.USING_TYPE_FULL);
        assertEquals(66, app.await(platform, EcgData.class).getHr());
        platform.runUntil(() -> app.wave != null, 5);
        assertEquals(raw.length, app.wave.size());
        for (int i = 0; i < raw.length; i++) {
            // E150 samples become (512 - raw) / 1.5, cut toward zero: 200 gives 208, and 1023
            // gives -340.67, which becomes -340.
            assertEquals((int) ((512 - raw[i]) / 1.5), (int) app.wave.get(i));
        }
    }

    @Test
    public void temperature() {
        platform.add(OwnProtocolDevice.temp("finltop_Temp", ADDR, true, 2, 1, 3, 3675));
        start(ExchangeInterface.USING_TYPE_TEMP);
        TempData temp = app.await(platform, TempData.class);
        assertEquals(36.7f, temp.getTemp(), 0.001f);
        assertEquals(2, temp.getStyle());
        assertEquals(1, temp.getType());
        // Style 2, type 1 and state 3 come back exactly as the device sent them.
        assertEquals(3, temp.getState());
    }

    @Test
    public void glucoseThenBloodFat() {
        // Glucose 56 is expected as 5.6. Each row is {code, sign, value}, in the order chol, hdlc,
        // trig, ldl, ratio.
        platform.add(OwnProtocolDevice.glucometer("finltop_Glu", ADDR, true, 56,
                new int[] {0x07, 0x3C, 512}, new int[] {0x08, 0x3D, 130}, new int[] {0x09, 0x3E, 170},
                new int[] {0x0A, 0x3C, 290}, new int[] {0x0B, 0x3C, 394}));
        start(ExchangeInterface.USING_TYPE_GLU);
        // Waits for the blood-fat reading, which follows the glucose one, then checks both.
        BloodfatData fat = app.await(platform, BloodfatData.class);
        assertEquals(5.6f, app.last(GluData.class).getGlu(), 0.001f);
        assertEquals(512f, fat.getChol(), 0f);
        assertEquals(0x3C, fat.getCholSign());
        assertEquals(130f, fat.getHdlc(), 0f);
        assertEquals(0x3D, fat.getHdlcSign());
        assertEquals(170f, fat.getTrig(), 0f);
        assertEquals(290f, fat.getLdl(), 0f);
        assertEquals(394f, fat.getRatio(), 0f);
    }

    @Test
    public void bodyScaleGetsUserInfo() {
        // Height 170, age 35 and gender "1" from getUserInfo are expected to come back in the
        // BodyData.
        app.user = user("170", "35", "1");
        OwnProtocolDevice.BodyReading r = new OwnProtocolDevice.BodyReading();
        r.weight = 72.3;
        r.imp = 5.12;
        r.fat = 21.5;
        r.muscle = 54.25;
        r.water = 55.5;
        r.bone = 3.1;
        r.visceral = 9.5;
        r.bmr = 1650;
        platform.add(OwnProtocolDevice.scale("finltop_Scale", ADDR, true, r));
        start(ExchangeInterface.USING_TYPE_BODY);
        BodyData body = app.await(platform, BodyData.class);
        assertEquals(170, body.getHeight(), 0);
        assertEquals(72.3, body.getWeight(), 1e-9);
        assertEquals(35, body.getAge());
        assertEquals(1, body.getSex());
        assertEquals(5.12, body.getImp(), 1e-9);
        assertEquals(21.5, body.getFat(), 1e-9);
        assertEquals(54.25, body.getMuscle(), 1e-9);
        assertEquals(55.5, body.getWater(), 1e-9);
        assertEquals(3.1, body.getSkl(), 1e-9);
        assertEquals(9.5, body.getIfat(), 1e-9);
        // BMI is weight over height in metres squared: 72.3 / (1.7 × 1.7) = 72.3 / 2.89 ≈ 25.02.
        assertEquals(72.3 / (1.7 * 1.7), body.getBmi(), 1e-9);
        assertEquals(1650, body.getBmr());
    }

    /**
     * Weight "70" and crowd "0" are fixed for every user built here.
     */
    static UserInfo user(String tall, String age, String gender) {
        UserInfo user = new UserInfo();
        user.setTall(tall);
        user.setAge(age);
        user.setGender(gender);
        user.setWeight("70");
        user.setCrowd("0");
        return user;
    }

    @Test
    public void urine() {
        // 1025 becomes sg 1.025 and 65 becomes pH 6.5. The values 1 to 9 fill pro, glu, ket, bil,
        // ubg, nit, leu, bld and vc in that order.
        platform.add(OwnProtocolDevice.urine("finltop_URAN", ADDR, true, 1025, 65, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        start(ExchangeInterface.USING_TYPE_URINE);
        UrineData urine = app.await(platform, UrineData.class);
        assertEquals(1.025f, urine.getSg(), 1e-6f);
        assertEquals(6.5f, urine.getPh(), 1e-6f);
        assertEquals(1, urine.getPro());
        assertEquals(2, urine.getGlu());
        assertEquals(3, urine.getKet());
        assertEquals(4, urine.getBil());
        assertEquals(5, urine.getUbg());
        assertEquals(6, urine.getNit());
        assertEquals(7, urine.getLeu());
        assertEquals(8, urine.getBld());
        assertEquals(9, urine.getVc());
        // A urine run must not produce a blood-pressure reading.
        assertNull(app.last(NibpData.class));
    }
}
