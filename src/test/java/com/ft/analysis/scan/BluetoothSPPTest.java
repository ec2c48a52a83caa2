package com.ft.analysis.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.stubs.OwnProtocolDevice;
import com.ft.analysis.stubs.Platform;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** BluetoothSPP with classic own-protocol devices, from its constructor and startScan(). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSPPTest {
    private static final String ADDR = "00:11:22:33:44:77";
    private final Platform platform = new Platform();
    private final Recorder app = new Recorder();

    /**
     * The Recorder is passed as the app callback, and the using type chooses which kind of device
     * the scan looks for. The scan is started straight after construction.
     */
    private BluetoothSPP start(int using) {
        BluetoothSPP spp = new BluetoothSPP(RuntimeEnvironment.getApplication(), app, using);
        spp.startScan();
        return spp;
    }


    @Test
    public void bloodPressure() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, false, 125, 79, 0, 68));
        start(ExchangeInterface.USING_TYPE_NIBP);
        NibpData nibp = app.await(platform, NibpData.class);
        assertEquals(125, nibp.getSbp());
        assertEquals(79, nibp.getDbp());
        // (125 + 2 * 79) / 3 = 283 / 3, which integer division truncates to 94.
        assertEquals((125 + 2 * 79) / 3, nibp.getAbp());
        assertEquals(68, nibp.getPr());
        // deviceId() packs the last four address bytes 22, 33, 44 and 77 into 0x22334477.
        assertEquals(monitor.deviceId(), nibp.getDeviceId());
        assertTrue(app.states.containsAll(Arrays.asList(ExchangeInterface.BLUETOOTH_SCANING,
                ExchangeInterface.BLUETOOTH_CONNECTINT_START, ExchangeInterface.BLUETOOTH_CONNECTED, ExchangeInterface.DATA_GET_FINISH)));
    }

    @Test
    public void spo2AveragesValidSamples() {
        // One frame is sent per saturation and pulse pair, and the wave {7, 8} rides with the
        // first frame.
        platform.add(OwnProtocolDevice.spo2("finltop_Spo2", ADDR, false,
                new int[] {99, 85, 96}, new int[] {29, 80, 84}, new int[] {7, 8}));
        start(ExchangeInterface.USING_TYPE_SPO2);
        Spo2Data spo2 = app.await(platform, Spo2Data.class);
        // The expected values leave out 85 from saturation and 29 from pulse: (99 + 96) / 2 = 97.5
        // becomes 97, and (80 + 84) / 2 = 82.
        assertEquals(97, spo2.getVspo2());
        assertEquals(82, spo2.getPr());
        assertEquals(Arrays.asList(7, 8), app.wave);
    }

    @Test
    public void ecg() {
        int[] raw = {100, 900, 512, 3};
        // The four raw 10-bit samples form one E150 group: a byte of high bits followed by four
        // low bytes.
        platform.add(OwnProtocolDevice.ecgE150("finltop_Ecg", ADDR, false, 1, 0, 88, raw));
        start(ExchangeInterface.USING_TYPE_ECG);
        assertEquals(88, app.await(platform, EcgData.class).getHr());
        // The wave comes through its own callback, not inside EcgData, so the phone is run longer
        // until it appears.
        platform.runUntil(() -> app.wave != null, 5);
        // Each sample is expected as (512 - raw) / 1.5 truncated toward zero: 100 gives 274, 900
        // gives -258, 512 gives 0 and 3 gives 339.
        assertEquals(Arrays.asList((int) ((512 - 100) / 1.5), (int) ((512 - 900) / 1.5), 0, (int) ((512 - 3) / 1.5)), app.wave);
    }

    @Test
    public void bodyScaleGetsUserInfo() {
        // The test expects the height of 160 and the age of 41 in these strings to come back in
        // BodyData.
        app.user = BLEControllerTest.user("160", "41", "0");
        OwnProtocolDevice.BodyReading r = new OwnProtocolDevice.BodyReading();
        r.weight = 51.2;
        r.imp = 4.8;
        r.fat = 28.3;
        r.bmr = 1200;
        platform.add(OwnProtocolDevice.scale("finltop_Scale", ADDR, false, r));
        start(ExchangeInterface.USING_TYPE_BODY);
        BodyData body = app.await(platform, BodyData.class);
        assertEquals(160, body.getHeight(), 0);
        assertEquals(51.2, body.getWeight(), 1e-9);
        assertEquals(41, body.getAge());
        assertEquals(4.8, body.getImp(), 1e-9);
        assertEquals(28.3, body.getFat(), 1e-9);
        // The height in centimetres becomes metres here, so BMI = 51.2 / 2.56 = 20.0.
        assertEquals(51.2 / (1.6 * 1.6), body.getBmi(), 1e-9);
        assertEquals(1200, body.getBmr());
    }

    @Test
    public void bodyScaleWaitsForAHeightItCanRead() {
        app.user = BLEControllerTest.user("", "29", "1");
        OwnProtocolDevice.BodyReading r = new OwnProtocolDevice.BodyReading();
        r.weight = 80.4;
        platform.add(OwnProtocolDevice.scale("finltop_Scale", ADDR, false, r));
        start(ExchangeInterface.USING_TYPE_BODY);
        assertTrue(platform.runUntil(() -> app.states.contains(ExchangeInterface.DEV_BODY), 10));
        // A condition that never holds makes runUntil use its whole limit, so the library keeps
        // running while the device still waits.
        platform.runUntil(() -> false, 2);
        // The scale only accepts user information while its stored height is 0. This height can
        // therefore only reach it if the library sends the user information again.
        app.user.setTall("182");
        assertEquals(182, app.await(platform, BodyData.class).getHeight(), 0);
    }

    @Test
    public void namelessDeviceWithAKnownAddressPrefix() {
        // The device has no name, so the test expects it to be matched by its address alone.
        platform.add(OwnProtocolDevice.nibp(null, "00:15:83:44:55:77", false, 121, 81, 0, 66));
        start(ExchangeInterface.USING_TYPE_NIBP);
        assertEquals(121, app.await(platform, NibpData.class).getSbp());
    }

    @Test
    public void glucoseThenBloodFat() {
        // Each blood-fat item is {kind, sign, value}, and the value goes out as value / 100 and
        // value % 100, so 420 is sent as 4 and 20.
        platform.add(OwnProtocolDevice.glucometer("finltop_Glu", ADDR, false, 73,
                new int[] {0x07, 0x3C, 420}, new int[] {0x08, 0x3D, 95}, new int[] {0x09, 0x3E, 150}));
        start(ExchangeInterface.USING_TYPE_GLU);
        // The glucose frame is sent before the blood-fat frames, so it has already been recorded
        // when this returns. Its 73 tenths give 7.3.
        BloodfatData fat = app.await(platform, BloodfatData.class);
        // The sign bytes 0x3C, 0x3D and 0x3E are expected to come back as 0, 1 and 2.
        assertEquals(7.3f, app.last(GluData.class).getGlu(), 0.0001f);
        assertEquals(420f, fat.getChol(), 0f);
        assertEquals(0, fat.getCholSign());
        assertEquals(95f, fat.getHdlc(), 0f);
        assertEquals(1, fat.getHdlcSign());
        assertEquals(150f, fat.getTrig(), 0f);
        assertEquals(2, fat.getTrigSign());
    }

    @Test
    public void urine() {
        // The values are, in order, sg 1010 thousandths (1.01), ph 70 tenths (7.0), then pro 9
        // down to vc 1.
        platform.add(OwnProtocolDevice.urine("finltop_URAN", ADDR, false, 1010, 70, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        start(ExchangeInterface.USING_TYPE_URINE);
        UrineData urine = app.await(platform, UrineData.class);
        assertEquals(1.01f, urine.getSg(), 1e-6f);
        assertEquals(7.0f, urine.getPh(), 1e-6f);
        assertEquals(9, urine.getPro());
        assertEquals(5, urine.getUbg());
        assertEquals(1, urine.getVc());
    }

    @Test
    public void nothingFound() {
        // No device is registered, so the only outcome this test expects is the not-found state.
        start(ExchangeInterface.USING_TYPE_NIBP);
        assertTrue(platform.runUntil(() -> app.states.contains(ExchangeInterface.DEVICE_NOTFOUND), 10));
    }

    @Test
    public void connectionRefused() throws Exception {
        platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, false, 120, 80, 0, 70)).refuseConnection();
        start(ExchangeInterface.USING_TYPE_NIBP);
        assertTrue(platform.runUntil(() -> app.states.contains(ExchangeInterface.BLUETOOTH_CONNECT_FAILED), 10));
    }

    @Test
    public void disableClosesTheLinkAndNothingFollows() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, false, 120, 80, 0, 70));
        BluetoothSPP spp = start(ExchangeInterface.USING_TYPE_NIBP);
        // The test waits for the search state, so the link is up before it is torn down.
        assertTrue(platform.runUntil(() -> app.states.contains(ExchangeInterface.DEVICE_SEARCHING), 10));
        spp.disable();
        // The state count is recorded after disable(), so any later state, reading or open link
        // fails the test.
        int states = app.states.size();
        platform.runUntil(() -> false, 4);
        assertFalse(monitor.isLinked());
        assertEquals(states, app.states.size());
        assertTrue(app.readings.isEmpty());
        // Matching on the name prefix also covers nested and anonymous receiver classes of
        // BluetoothSPP, none of which may still be registered.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(BluetoothSPP.class.getName()));
        }
    }
}
