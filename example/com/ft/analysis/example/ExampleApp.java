/*
 * Measures blood pressure once under Robolectric. run() registers a monitor on a Platform, then
 * starts a BLEController that uses this object as its ExchangeInterface. The controller pushes
 * state codes into onStateResponed and the reading into onNibpChanged, which stores it in a field
 * that run() polls through platform.runUntil. When a reading arrives or the limit passes, run()
 * stops the controller before printing, so no later callback can change what is printed.
 */
package com.ft.analysis.example;

import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.TempData;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.obj.UserInfo;
import com.ft.analysis.scan.BLEController;
import com.ft.analysis.scan.ExchangeInterface;
import com.ft.analysis.stubs.OwnProtocolDevice;
import com.ft.analysis.stubs.Platform;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app that measures blood pressure: it finds the monitor, prints each state and the reading,
 * then stops. Robolectric plays the phone and a stand-in monitor reports -Dsbp, -Ddbp, -Dpr.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp implements ExchangeInterface {
    /**
     * Volatile because onNibpChanged writes it and the runUntil condition reads it, and the two
     * need not run on one thread.
     */
    private volatile NibpData reading;

    @Test
    public void run() {
        Platform platform = new Platform();
        // System properties sbp, dbp and pr override the defaults 120, 80 and 72; for example,
        // -Dsbp=135 makes the monitor report a systolic value of 135.
        platform.add(OwnProtocolDevice.nibp("finltop_NIBP", "00:11:22:33:44:55", true,
                Integer.getInteger("sbp", 120), Integer.getInteger("dbp", 80), 0, Integer.getInteger("pr", 72)));

        BLEController controller = new BLEController(RuntimeEnvironment.getApplication(), this, USING_TYPE_NIBP);
        controller.startScan();
        // Returns when the condition holds or the limit of 60 runs out, so reading may still be
        // null afterwards.
        platform.runUntil(() -> reading != null, 60);
        controller.stop();
        System.out.println(reading == null ? "no reading"
                : "blood pressure " + reading.getSbp() + "/" + reading.getDbp() + " mmHg, mean "
                        + reading.getAbp() + ", pulse " + reading.getPr());
    }

    @Override
    public void onStateResponed(int state) {
        System.out.println("state " + state);
    }

    @Override
    public void onNibpChanged(NibpData nibpData) {
        reading = nibpData;
    }

    @Override
    public UserInfo getUserInfo() {
        // No user is supplied, because this run only asks for blood pressure and not for a
        // body-scale measurement.
        return null;
    }

    /**
     * Every other kind of result is ignored here.
     */
    @Override public void onEcgWaveChanged(ArrayList<Integer> data, int heartRate, int onCheckKind, int rrInterval) { }
    @Override public void onEcgChanged(EcgData ecgData) { }
    @Override public void onGluChanged(GluData gluData) { }
    @Override public void onSpo2Changed(Spo2Data spo2Data) { }
    @Override public void onUrineChanged(UrineData urineData) { }
    @Override public void onBodyChanged(BodyData bodyData) { }
    @Override public void onBFChanged(BloodfatData bloodfatData) { }
    @Override public void onTempChanged(TempData tempData) { }
}
