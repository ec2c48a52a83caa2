package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Writes to one GATT connection's write characteristic in pieces of at most the MTU, one at a
 * time and in order. A piece the GATT refuses (another operation still pending) waits and goes
 * out again after a short pause, or as soon as a descriptor write ends.
 */
final class BluetoothIBridgeGattFlowControl {
	private static final int DEFAULT_MTU = 20;
	private static final long RETRY_DELAY_MS = 20;
	private static final String[] WRITE_CHARACTERISTICS = {
			BluetoothIBridgeGatt.GattConnection.GATT_WRITE_CHARACTERISTIC,
			BluetoothIBridgeGatt.GattConnection.GATT_TI_WRITE_CHARACTERISTIC,
			BluetoothIBridgeGatt.GattConnection.GATT_CHOICE_WRITE_CHARACTERISTIC,
			BluetoothIBridgeGatt.GattConnection.GATT_UPPER_ARM_WRITE_CHARACTERISTIC };

	private final BluetoothGatt mGatt;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<byte[]> mPending = new LinkedList<byte[]>();
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BluetoothGattCharacteristic mMtuCharacteristic;
	private int mMtu = DEFAULT_MTU;

	private final Runnable mRetry = new Runnable() {
		@Override
		public void run() {
			flush();
		}
	};

	BluetoothIBridgeGattFlowControl(BluetoothGatt gatt) {
		mGatt = gatt;
	}

	synchronized void onCharacteristicFound(BluetoothGattCharacteristic c) {
		String uuid = c.getUuid().toString();
		if (Arrays.asList(WRITE_CHARACTERISTICS).contains(uuid)) {
			mWriteCharacteristic = c;
		} else if (BluetoothIBridgeGatt.GattConnection.GATT_MTU_CHARACTERISTIC.equals(uuid)) {
			mMtuCharacteristic = c;
		}
	}

	void write(byte[] buf, int len) {
		synchronized (this) {
			for (int off = 0; off < len; off += mMtu) {
				mPending.add(Arrays.copyOfRange(buf, off, Math.min(len, off + mMtu)));
			}
		}
		flush();
	}

	synchronized void onMtuDataChanged(BluetoothGattCharacteristic c) {
		byte[] value = c.getValue();
		if (c == mMtuCharacteristic && value != null && value.length > 0 && (value[0] & 0xFF) > 0) {
			mMtu = value[0] & 0xFF;
		}
	}

	void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		flush();
	}

	synchronized void clean() {
		mHandler.removeCallbacks(mRetry);
		mPending.clear();
		mWriteCharacteristic = null;
		mMtuCharacteristic = null;
	}

	/** Sends what waits, in order, until the GATT refuses a piece; that piece is tried again later. */
	private synchronized void flush() {
		while (!mPending.isEmpty() && mWriteCharacteristic != null) {
			mWriteCharacteristic.setValue(mPending.peek());
			if (!mGatt.writeCharacteristic(mWriteCharacteristic)) {
				mHandler.removeCallbacks(mRetry);
				mHandler.postDelayed(mRetry, RETRY_DELAY_MS);
				return;
			}
			mPending.poll();
		}
	}
}
