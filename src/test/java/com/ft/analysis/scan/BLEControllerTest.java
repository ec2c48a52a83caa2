package com.ft.analysis.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ft.analysis.obj.NibpData;
import com.ft.analysis.stubs.OwnProtocolDevice;
import com.ft.analysis.stubs.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BLEControllerTest {
    private static final String ADDR = "00:11:22:33:44:55";
    private final Platform platform = new Platform();
    private final Recorder app = new Recorder();

    private BLEController start(int using) {
        BLEController controller = new BLEController(RuntimeEnvironment.getApplication(), app, using);
        controller.startScan();
        return controller;
    }

    @Test
    public void bloodPressureOverLe() {
        OwnProtocolDevice monitor = platform.add(OwnProtocolDevice.nibp("finltop_NIBP", ADDR, true, 128, 82, 0, 71));
        start(ExchangeInterface.USING_TYPE_NIBP);
        assertTrue(platform.runUntil(() -> app.last(NibpData.class) != null, 30));
        NibpData nibp = app.last(NibpData.class);
        assertEquals(128, nibp.getSbp());
        assertEquals(82, nibp.getDbp());
        assertEquals((128 + 2 * 82) / 3, nibp.getAbp());
        assertEquals(71, nibp.getPr());
        assertEquals(monitor.deviceId(), nibp.getDeviceId());
        assertTrue(app.states.containsAll(java.util.Arrays.asList(6, 3, 4, 16)));
    }
}
