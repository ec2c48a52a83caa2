package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * A remote device as the adapter found it: by an LE scan or by classic discovery. Two devices are
 * equal when their addresses are.
 */
public class BluetoothIBridgeDevice {
	private final BluetoothDevice mDevice;
	private final String mName;
	private final boolean mIsLe;
	private volatile boolean mConnected;
	/** The last value received from the device, filled by BluetoothIBridgeGatt. */
	byte[] buffer;
	int length;

	BluetoothIBridgeDevice(BluetoothDevice device, boolean isLe) {
		mDevice = device;
		mName = device.getName();
		mIsLe = isLe;
	}

	BluetoothDevice getDevice() {
		return mDevice;
	}

	/** The name as found, or null when the device gave none. */
	public String getDeviceName() {
		return mName;
	}

	public String getDeviceAddress() {
		return mDevice.getAddress();
	}

	public boolean isLeDevice() {
		return mIsLe;
	}

	public boolean isConnected() {
		return mConnected;
	}

	void connected(boolean connected) {
		mConnected = connected;
	}

	boolean isValidDevice() {
		return mDevice != null && BluetoothAdapter.checkBluetoothAddress(mDevice.getAddress());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BluetoothIBridgeDevice
				&& getDeviceAddress().equals(((BluetoothIBridgeDevice) o).getDeviceAddress());
	}

	@Override
	public int hashCode() {
		return getDeviceAddress().hashCode();
	}
}
