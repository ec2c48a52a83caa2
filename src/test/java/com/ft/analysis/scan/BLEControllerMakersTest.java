/*
 * Runs BLEController against LE devices from several makers. Each test registers one MakerDevice
 * on a fresh Platform, builds a controller for a USING_TYPE and starts its scan, then waits
 * through Recorder for the first reading of the wanted class. The expected values are traced from
 * the numbers the device is built with.
 */
package com.ft.analysis.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.TempData;
import com.ft.analysis.stubs.MakerDevice;
import com.ft.analysis.stubs.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BLEController with other makers' LE devices, from its constructor and startScan(). */
@RunWith(RobolectricTestRunner.class)
public class BLEControllerMakersTest {
    /**
     * Every test uses this same address.
     */
    private static final String ADDR = "C8:11:22:33:44:66";
    /**
     * JUnit creates a new instance for each test, so each test gets its own Platform and Recorder.
     */
    private final Platform platform = new Platform();
    private final Recorder app = new Recorder();

    /**
     * The controller is never stopped; the method returns the first reading of type kind that
     * Recorder sees.
     */
    private <T> T measure(MakerDevice device, int using, Class<T> kind) {
        platform.add(device);
        new BLEController(RuntimeEnvironment.getApplication(), app, using).startScan();
        return app.await(platform, kind);
    }

    @Test
    public void iChoiceOximeter() {
        Spo2Data spo2 = measure(MakerDevice.iChoice(ADDR, 98, 67, false), ExchangeInterface.USING_TYPE_FULL, Spo2Data.class);
        assertEquals(98, spo2.getSpo2());
        assertEquals(67, spo2.getPr());
    }

    @Test
    public void iChoiceMeasurementBeforeTheHandshakeStarts() {
        // Same readings as above, with the true flag giving the case in the test's name: a
        // measurement sent before the handshake starts.
        Spo2Data spo2 = measure(MakerDevice.iChoice(ADDR, 95, 81, true), ExchangeInterface.USING_TYPE_FULL, Spo2Data.class);
        assertEquals(95, spo2.getSpo2());
        assertEquals(81, spo2.getPr());
    }

    @Test
    public void aetWdThermometer() {
        TempData temp = measure(MakerDevice.aetWd(ADDR, 36, 8), ExchangeInterface.USING_TYPE_FULL, TempData.class);
        assertEquals(36.8f, temp.getTemp(), 0.0001f);
    }

    @Test
    public void notificationEnabledWhenTheCharacteristicHasMoreDescriptors() {
        MakerDevice thermometer = MakerDevice.aetWd(ADDR, 37, 2);
        // Adds more descriptors to the thermometer's characteristic before it is registered.
        thermometer.describeCharacteristics();
        assertEquals(37.2f, measure(thermometer, ExchangeInterface.USING_TYPE_FULL, TempData.class).getTemp(), 0.0001f);
    }

    @Test
    public void szlsdBloodPressureAfterThirdFrame() {
        NibpData nibp = measure(MakerDevice.szlsd(ADDR, 131, 86, 77), ExchangeInterface.USING_TYPE_NIBP, NibpData.class);
        assertEquals(131, nibp.getSbp());
        assertEquals(86, nibp.getDbp());
        // Integer division: (131 + 172) / 3 = 101.
        assertEquals((131 + 2 * 86) / 3, nibp.getAbp());
        assertEquals(77, nibp.getPr());
        // Exactly one reading is recorded, even though the device sends more than one frame.
        assertEquals(1, app.readings.size());
    }

    @Test
    public void aesXyBloodPressure() {
        // 0x8C, 0x5B and 0x4A are 140, 91 and 74.
        NibpData nibp = measure(MakerDevice.aesXy(ADDR, 0x8C, 0x5B, 0x4A, false), ExchangeInterface.USING_TYPE_NIBP, NibpData.class);
        assertEquals(0x8C, nibp.getSbp());
        assertEquals(0x5B, nibp.getDbp());
        assertEquals(0x4A, nibp.getPr());
    }

    @Test
    public void aesXyFrameWithWrongSumGivesNoReading() {
        // The true flag gives the frame with the wrong sum, as the test name says.
        platform.add(MakerDevice.aesXy(ADDR, 120, 80, 70, true));
        new BLEController(RuntimeEnvironment.getApplication(), app, ExchangeInterface.USING_TYPE_NIBP).startScan();
        assertTrue(platform.runUntil(() -> app.states.contains(ExchangeInterface.BLUETOOTH_CONNECTED), 30));
        // Lets 2 more units pass after connecting, so a reading that arrived late would still be
        // caught.
        platform.runUntil(() -> false, 2);
        assertTrue(app.readings.isEmpty());
    }

    @Test
    public void chipseaScale() {
        // 725 is in tenths, giving 72.5. 0x150B is 5387, also in tenths, giving a resistance of
        // 538.7.
        BodyData body = measure(MakerDevice.chipsea(ADDR, 725, 0x150B, false), ExchangeInterface.USING_TYPE_BODY, BodyData.class);
        assertEquals(72.5, body.getWeight(), 1e-9);
        assertEquals(538.7, body.getRes(), 1e-9);
    }

    @Test
    public void chipseaFrameSplitOverTwoNotifications() {
        // 688 gives 68.8 and 0x1402 = 5122 gives 512.2. With the frame split in two, still only
        // one reading is produced.
        BodyData body = measure(MakerDevice.chipsea(ADDR, 688, 0x1402, true), ExchangeInterface.USING_TYPE_BODY, BodyData.class);
        assertEquals(68.8, body.getWeight(), 1e-9);
        assertEquals(512.2, body.getRes(), 1e-9);
        assertEquals(1, app.readings.size());
    }

    @Test
    public void bluetoothBpAnswersMeasureCommand() {
        NibpData nibp = measure(MakerDevice.bluetoothBp(ADDR, 142, 91, 58), ExchangeInterface.USING_TYPE_FULL, NibpData.class);
        assertEquals(142, nibp.getSbp());
        assertEquals(91, nibp.getDbp());
        assertEquals(58, nibp.getPr());
    }

    @Test
    public void cardioChekReport() {
        // Each field is a symbol followed by a value: "=185" gives 185 with "=", and "<25" gives
        // 25 with "<". "----" gives 0 with the single symbol "-".
        BloodfatData fat = measure(MakerDevice.cardioChek(ADDR, "=185", "<25", ">500", "----", "=7.4"),
                ExchangeInterface.USING_TYPE_FULL, BloodfatData.class);
        assertEquals(185f, fat.getChol(), 0f);
        assertEquals("=", fat.getChol_symbol());
        assertEquals(25f, fat.getHdlc(), 0f);
        assertEquals("<", fat.getHdlc_symbol());
        assertEquals(500f, fat.getTrig(), 0f);
        assertEquals(">", fat.getTrig_symbol());
        assertEquals(0f, fat.getLdl(), 0f);
        assertEquals("-", fat.getLdl_symbol());
        assertEquals(7.4f, fat.getRatio(), 0.0001f);
    }
}
