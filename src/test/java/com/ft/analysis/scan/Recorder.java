/*
 * Plays the app for BluetoothSPP, keeping every state code and reading it is handed so the tests
 * can check them. Callbacks may arrive from library threads while the test thread reads, which is
 * why the lists are copy-on-write and the wave is volatile. await() runs the Platform until last()
 * finds a reading of the requested kind.
 */
package com.ft.analysis.scan;

import static org.junit.Assert.assertNotNull;

import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.TempData;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.obj.UserInfo;
import com.ft.analysis.stubs.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's side in the tests: keeps each state code and each reading it is handed. */
class Recorder implements ExchangeInterface {
    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<Object> readings = new CopyOnWriteArrayList<>();
    /**
     * Both the ECG wave callback and the SpO2 callback replace this list, so it holds whichever
     * wave arrived last.
     */
    volatile ArrayList<Integer> wave;
    volatile int waveHr;
    /**
     * getUserInfo() returns this object, so a test can change it, for example with setTall, while
     * the library is running.
     */
    UserInfo user;

    /** Runs the phone until a reading of the kind has come, and returns it. */
    <T> T await(Platform platform, Class<T> kind) {
        // If no reading arrives within the limit, last() returns null and the assertion fails with
        // the kind's name.
        platform.runUntil(() -> last(kind) != null, 40);
        T reading = last(kind);
        assertNotNull("no " + kind.getSimpleName(), reading);
        return reading;
    }

    @SuppressWarnings("unchecked")
    <T> T last(Class<T> kind) {
        // Searching from the end returns the newest match, and isInstance lets subclasses count.
        // The result is null if nothing matches.
        for (int i = readings.size() - 1; i >= 0; i--) {
            if (kind.isInstance(readings.get(i))) {
                return (T) readings.get(i);
            }
        }
        return null;
    }

    @Override public void onStateResponed(int state) { states.add(state); }
    @Override public void onEcgWaveChanged(ArrayList<Integer> data, int heartRate, int onCheckKind, int rrInterval) {
        // The data is copied so later changes to the library's own list cannot alter what was
        // recorded.
        wave = new ArrayList<>(data);
        waveHr = onCheckKind;
    }
    @Override public void onEcgChanged(EcgData ecgData) { readings.add(ecgData); }
    @Override public void onGluChanged(GluData gluData) { readings.add(gluData); }
    @Override public void onSpo2Changed(Spo2Data spo2Data) {
        // The wave is stored before the reading is added, so it is already there once await() sees
        // the Spo2Data.
        wave = new ArrayList<>(spo2Data.getWaveList());
        readings.add(spo2Data);
    }
    @Override public UserInfo getUserInfo() { return user; }
    @Override public void onNibpChanged(NibpData nibpData) { readings.add(nibpData); }
    @Override public void onUrineChanged(UrineData urineData) { readings.add(urineData); }
    @Override public void onBodyChanged(BodyData bodyData) { readings.add(bodyData); }
    @Override public void onBFChanged(BloodfatData bloodfatData) { readings.add(bloodfatData); }
    @Override public void onTempChanged(TempData tempData) { readings.add(tempData); }
}
