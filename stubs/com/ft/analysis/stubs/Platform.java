// Stand-in for the phone's Bluetooth platform (not rebuilt): plays, over Robolectric's Bluetooth
// shadows, what the platform does for the stand-in devices of this folder.
package com.ft.analysis.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * An LE scan hears every advertising device once; classic discovery finds every discoverable one
 * (ACTION_FOUND) and then ends (ACTION_DISCOVERY_FINISHED); a link a device accepts is announced
 * (GATT connection state, ACTION_ACL_CONNECTED). Between steps the main looper runs and its clock
 * moves on by 100 ms.
 */
public class Platform {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<StandInDevice> devices = new ArrayList<>();
    private boolean scanHeard;

    public <T extends StandInDevice> T add(T device) {
        devices.add(device);
        return device;
    }

    /** Runs the phone until the condition holds or the seconds have passed; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        return condition.getAsBoolean();
    }

    private void step() {
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        if (!scanHeard) {
            for (BluetoothAdapter.LeScanCallback scan : scans) {
                for (StandInDevice device : devices) {
                    if (device.le) {
                        scan.onLeScan(device.device, -50, new byte[0]);
                    }
                }
            }
        }
        scanHeard = !scans.isEmpty();
        if (adapter.isDiscovering()) {
            for (StandInDevice device : devices) {
                if (!device.le) {
                    broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device.device));
                }
            }
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            adapter.cancelDiscovery();
        }
        for (StandInDevice device : devices) {
            device.step();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
