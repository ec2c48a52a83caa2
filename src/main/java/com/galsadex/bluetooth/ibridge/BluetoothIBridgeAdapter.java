/*
 * Wraps the platform Bluetooth adapter for two kinds of link. LE scan results are deduplicated by
 * address on the main thread, and a timer ends the scan with one onDiscoveryFinished. Classic
 * discovery results and pairing requests arrive through a broadcast receiver registered in the
 * constructor. LE connections and writes go to BluetoothIBridgeGatt, which shares mHandler and the
 * data receivers. Classic links are RFCOMM sockets kept in mSockets; each link gets its own thread
 * that connects, then reads until the link ends, and each disconnection reaches the EventReceivers
 * once.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Finds devices (LE scan or classic discovery), connects them (GATT for LE, RFCOMM SPP for
 * classic), sends to them and hands what they send to the registered DataReceivers. Events reach
 * the EventReceivers on the main thread.
 */
public class BluetoothIBridgeAdapter {
	private static final String TAG = "BluetoothIBridgeAdapter";
	/**
	 * The well-known Serial Port Profile UUID, used when opening the RFCOMM socket.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * After 10 s, mLeScanTimeout stops an LE scan that nobody stopped.
	 */
	private static final long LE_SCAN_PERIOD_MS = 10000;
	/**
	 * Package-visible codes for mHandler, which the constructor also hands to
	 * BluetoothIBridgeGatt.
	 */
	static final int MSG_CONNECTED = 1;
	static final int MSG_DISCONNECTED = 2;

	public interface DataReceiver {
		/**
		 * In read() the buffer is a fresh copy exactly len bytes long.
		 */
		void onDataReceived(BluetoothIBridgeDevice device, byte[] buffer, int len);
	}

	public interface EventReceiver {
		void onDeviceFound(BluetoothIBridgeDevice device);

		void onDiscoveryFinished();

		void onDeviceConnected(BluetoothIBridgeDevice device);

		void onDeviceDisconnected(BluetoothIBridgeDevice device, String exceptionMsg);

		void onDeviceConnectFailed(BluetoothIBridgeDevice device, String exceptionMsg);

		void onWriteFailed(BluetoothIBridgeDevice device, String exceptionMsg);
	}

	/** Runs on the main looper; MSG_CONNECTED is a connection and MSG_DISCONNECTED a disconnection, the device in obj. */
	class MyHandler extends Handler {
		MyHandler() {
			// The main looper makes handleMessage run on the main thread, whichever thread sent
			// the message.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothIBridgeDevice device = (BluetoothIBridgeDevice) msg.obj;
			// The loop runs over a snapshot, so a receiver may unregister inside its callback. Any
			// other msg.what value is ignored.
			for (EventReceiver receiver : eventReceivers()) {
				if (msg.what == MSG_CONNECTED) {
					receiver.onDeviceConnected(device);
				} else if (msg.what == MSG_DISCONNECTED) {
					receiver.onDeviceDisconnected(device, "disconnected");
				}
			}
		}
	}

	private final Context mContext;
	private final BluetoothAdapter mAdapter;
	private final MyHandler mHandler;
	private final BluetoothIBridgeGatt mGatt;
	/**
	 * This list and mEventReceivers are guarded by synchronizing on the list itself.
	 */
	private final ArrayList<DataReceiver> mDataReceivers = new ArrayList<DataReceiver>();
	private final ArrayList<EventReceiver> mEventReceivers = new ArrayList<EventReceiver>();
	/**
	 * A concurrent map, because connect threads add to it while disconnectDevice and send work
	 * from other threads. Keys compare by address, so any device object with the same address
	 * finds the socket.
	 */
	private final Map<BluetoothIBridgeDevice, BluetoothSocket> mSockets = new ConcurrentHashMap<BluetoothIBridgeDevice, BluetoothSocket>();
	/**
	 * Addresses already reported in the current LE scan. startLeScan clears it, and only
	 * main-thread runnables add to it.
	 */
	private final Set<String> mLeFound = new HashSet<String>();
	/**
	 * Lets stopLeScan act once per scan, and makes scan results that arrive after a stop get
	 * dropped.
	 */
	private boolean mLeScanning = false;
	private String mPincode;
	private boolean mAutoWritePincode = false;

	public BluetoothIBridgeAdapter(Context context) {
		mContext = context;
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mHandler = new MyHandler();
		mGatt = new BluetoothIBridgeGatt(context, mHandler);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		context.registerReceiver(mReceiver, filter);
	}

	static void log(String msg) {
		Log.i(TAG, msg);
	}

	public boolean isEnabled() {
		return mAdapter.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		if (enabled) {
			mAdapter.enable();
		} else {
			mAdapter.disable();
		}
	}

	public void registerDataReceiver(DataReceiver receiver) {
		synchronized (mDataReceivers) {
			if (!mDataReceivers.contains(receiver)) {
				mDataReceivers.add(receiver);
			}
		}
		// Also registered with the GATT side, so LE data reaches the same receivers.
		mGatt.registerDataReceiver(receiver);
	}

	public void unregisterDataReceiver(DataReceiver receiver) {
		synchronized (mDataReceivers) {
			mDataReceivers.remove(receiver);
		}
		mGatt.unregisterDataReceiver(receiver);
	}

	public void registerEventReceiver(EventReceiver receiver) {
		synchronized (mEventReceivers) {
			if (!mEventReceivers.contains(receiver)) {
				mEventReceivers.add(receiver);
			}
		}
	}

	public void unregisterEventReceiver(EventReceiver receiver) {
		synchronized (mEventReceivers) {
			mEventReceivers.remove(receiver);
		}
	}

	private ArrayList<EventReceiver> eventReceivers() {
		synchronized (mEventReceivers) {
			return new ArrayList<EventReceiver>(mEventReceivers);
		}
	}

	/** Hands the event to every EventReceiver on the main thread. */
	private void post(final Consumer<EventReceiver> event) {
		// The call is posted even when made on the main thread, so receivers run later and never
		// inside the caller's stack.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (EventReceiver receiver : eventReceivers()) {
					event.accept(receiver);
				}
			}
		});
	}

	public void setPincode(String pincode) {
		mPincode = pincode;
	}

	public void setAutoWritePincode(boolean autoWrite) {
		mAutoWritePincode = autoWrite;
	}

	/** Scans for LE devices until stopLeScan() or the scan period; onDiscoveryFinished follows once. */
	public void startLeScan() {
		mLeFound.clear();
		mLeScanning = true;
		mAdapter.startLeScan(mLeScanCallback);
		// Arms the timeout; stopLeScan removes it, so a manual stop cancels it.
		mHandler.postDelayed(mLeScanTimeout, LE_SCAN_PERIOD_MS);
	}

	public void stopLeScan() {
		// A second stop, such as the timeout after a manual stop, returns here, so
		// onDiscoveryFinished is posted only once per scan.
		if (!mLeScanning) {
			return;
		}
		mLeScanning = false;
		mHandler.removeCallbacks(mLeScanTimeout);
		mAdapter.stopLeScan(mLeScanCallback);
		post(EventReceiver::onDiscoveryFinished);
	}

	private final Runnable mLeScanTimeout = new Runnable() {
		@Override
		public void run() {
			stopLeScan();
		}
	};

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Hops to the main thread before touching mLeScanning and mLeFound, since the scan
			// callback's thread is not fixed.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// add() is false for an address seen earlier in this scan, so each device is
					// reported once per scan.
					if (mLeScanning && mLeFound.add(device.getAddress())) {
						deviceFound(new BluetoothIBridgeDevice(device, true));
					}
				}
			});
		}
	};

	private void deviceFound(BluetoothIBridgeDevice device) {
		for (EventReceiver receiver : eventReceivers()) {
			receiver.onDeviceFound(device);
		}
	}

	/**
	 * Results come back through mReceiver as ACTION_FOUND broadcasts, with no address
	 * deduplication, unlike the LE scan.
	 */
	public void startDisoveryClassic() {
		mAdapter.startDiscovery();
	}

	public void stopDiscovery() {
		mAdapter.cancelDiscovery();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				deviceFound(new BluetoothIBridgeDevice(device, false));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				post(EventReceiver::onDiscoveryFinished);
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action) && mAutoWritePincode && mPincode != null) {
				// The PIN bytes use the platform default charset.
				device.setPin(mPincode.getBytes());
			}
		}
	};

	public void connectLeDevice(BluetoothIBridgeDevice device) {
		mGatt.connect(mContext, device);
	}

	public void disconnectLeDevice(BluetoothIBridgeDevice device) {
		mGatt.disconnect(device);
	}

	public void sendLe(BluetoothIBridgeDevice device, byte[] buffer, int length) {
		mGatt.write(device, buffer, length);
	}

	/** Connects over RFCOMM off the main thread; refused or not done within the seconds given: onDeviceConnectFailed. */
	public void connectDevice(final BluetoothIBridgeDevice device, int timeoutSeconds) {
		final BluetoothSocket socket;
		try {
			socket = device.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) {
			connectFailed(device, e.toString());
			return;
		}
		// Closing the socket makes a blocked connect() throw, so the timeout ends in the catch
		// branch below and produces onDeviceConnectFailed.
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				closeQuietly(socket);
			}
		};
		// Seconds are turned into milliseconds, so 10 becomes 10000 ms.
		mHandler.postDelayed(timeout, timeoutSeconds * 1000L);
		new Thread("ibridge-connect") {
			@Override
			public void run() {
				try {
					socket.connect();
					// The timeout is removed right after success, so it does not close a socket
					// that is already in use.
					mHandler.removeCallbacks(timeout);
				} catch (IOException e) {
					mHandler.removeCallbacks(timeout);
					closeQuietly(socket);
					connectFailed(device, e.toString());
					return;
				}
				// The socket is stored before MSG_CONNECTED goes out, so a send() made in
				// onDeviceConnected finds it.
				mSockets.put(device, socket);
				device.connected(true);
				mHandler.obtainMessage(MSG_CONNECTED, device).sendToTarget();
				// Blocks this connect thread for as long as the link lasts.
				read(device, socket);
			}
		}.start();
	}

	/** Hands each chunk read from the socket to the DataReceivers until the link ends. */
	private void read(BluetoothIBridgeDevice device, BluetoothSocket socket) {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int len;
			while ((len = in.read(buffer)) > 0) {
				// Copies each chunk, because the next read reuses the 1024-byte buffer.
				byte[] data = Arrays.copyOf(buffer, len);
				ArrayList<DataReceiver> receivers;
				synchronized (mDataReceivers) {
					receivers = new ArrayList<DataReceiver>(mDataReceivers);
				}
				for (DataReceiver receiver : receivers) {
					receiver.onDataReceived(device, data, len);
				}
			}
		} catch (IOException e) {
			log("read ended: " + e);
		}
		// Runs after both end of stream and a read error. If disconnectDevice already removed the
		// socket, this call does nothing.
		disconnectDevice(device);
	}

	private void connectFailed(final BluetoothIBridgeDevice device, final String msg) {
		post(receiver -> receiver.onDeviceConnectFailed(device, msg));
	}

	public void disconnectDevice(BluetoothIBridgeDevice device) {
		// remove() is atomic, so when two callers race only one gets the socket, and
		// MSG_DISCONNECTED goes out once per connection.
		BluetoothSocket socket = mSockets.remove(device);
		if (socket == null) {
			return;
		}
		// Closing the socket also makes the read thread's blocked read throw, and that thread's
		// own disconnectDevice call then returns early.
		closeQuietly(socket);
		device.connected(false);
		mHandler.obtainMessage(MSG_DISCONNECTED, device).sendToTarget();
	}

	public void send(final BluetoothIBridgeDevice device, byte[] buffer, int length) {
		BluetoothSocket socket = mSockets.get(device);
		try {
			if (socket == null) {
				throw new IOException("not connected");
			}
			// Writes only the first length bytes of buffer.
			socket.getOutputStream().write(buffer, 0, length);
			socket.getOutputStream().flush();
		} catch (final IOException e) {
			// Writing to an unconnected device is reported the same way, as onWriteFailed.
			post(receiver -> receiver.onWriteFailed(device, e.toString()));
		}
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			log("close: " + e);
		}
	}
}
