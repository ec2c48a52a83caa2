/*
 * Opens and tracks Bluetooth Low Energy GATT connections for the adapter layer, one GattConnection
 * per connect() call. A connection calls connectGatt in its constructor; when the callback reports
 * the link up, it joins the shared ConnectionList, starts service discovery and posts
 * MSG_CONNECTED through the handler. Discovery configures the first service that matches a known
 * UUID, and for some profiles also the advertised device name, and enables notifications on its
 * read characteristic. Each value that arrives is copied into the device object and handed to the
 * registered DataReceivers. Writes are routed by device through the list to the connection's flow
 * controller, and a disconnect callback posts MSG_DISCONNECTED and closes the handle.
 */
package com.galsadex.bluetooth.ibridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every connection created here shares one ConnectionList and the receiver list object, and each
 * connection takes its own copy of the handler reference when it is constructed.
 */
final class BluetoothIBridgeGatt{
	private static final int MTU = 20;
	private int count=0;
	private int credit = 0;
	/**
	 * ConnectionList.releaseAllConnections posts MSG_DISCONNECTED through this field. Each
	 * GattConnection keeps its own handler reference, so clearing this field in destroy() does not
	 * change the handler that existing connections use.
	 */
	private BluetoothIBridgeAdapter.MyHandler mHandler;
	/**
	 * Every GattConnection constructor takes its BluetoothAdapter from this field, so connect()
	 * relies on the system service lookup in the constructor having succeeded.
	 */
	private BluetoothManager mBluetoothManager;
	private ConnectionList mList;
	/**
	 * Created on the first registerDataReceiver call. connect() hands each new connection this
	 * same list object, so receivers registered later are seen by that connection; a connection
	 * made while this field is still null keeps null and delivers no data.
	 */
	private ArrayList<BluetoothIBridgeAdapter.DataReceiver> mDataReceivers;
	public BluetoothIBridgeGatt(Context context,BluetoothIBridgeAdapter.MyHandler handler){
		mHandler = handler;
		mList = new ConnectionList();
		mList.clear();
		if (mBluetoothManager == null) {
    		mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    		// A failed lookup is only logged; the object is still constructed.
    		if (mBluetoothManager == null) {
    			BluetoothIBridgeAdapter.log("Unable to initialize BluetoothManager");
    		}
		} 
	}
	
	/**
	 * Duplicates are skipped by an equals-based contains check, so registering the same receiver
	 * twice still delivers each value to it once.
	 */
	void registerDataReceiver(BluetoothIBridgeAdapter.DataReceiver receiver){
		if(mDataReceivers == null){
			mDataReceivers = new ArrayList<BluetoothIBridgeAdapter.DataReceiver>();
		}
		if(!mDataReceivers.contains(receiver)){
			mDataReceivers.add(receiver);
		}
	}
	
	/**
	 * Does nothing before the first registration; removing a receiver that is not present leaves
	 * the list unchanged.
	 */
	void unregisterDataReceiver(BluetoothIBridgeAdapter.DataReceiver receiver){
		if(mDataReceivers == null)
			return;
		mDataReceivers.remove(receiver);
	}
	
	/**
	 * releaseAllConnections must run before mHandler is cleared, because it posts MSG_DISCONNECTED
	 * through that handler for each device still marked connected.
	 */
	void destroy(){
		mList.releaseAllConnections();
		mHandler = null;
		mDataReceivers = null;
	}
	
	/**
	 * The new object is not kept here; it joins the list from its own connect callback. Its
	 * connectGatt call starts in the constructor, so calling this twice for one device opens two
	 * handles, and whichever connects second replaces the first in the list and closes it.
	 */
	void connect(Context context,BluetoothIBridgeDevice device){
		new GattConnection(context,device,mHandler,mDataReceivers);
	}
	
	/**
	 * Only requests the disconnect. MSG_DISCONNECTED and close() follow from the
	 * STATE_DISCONNECTED callback. The entry stays in the list afterwards with a null handle, so a
	 * second call finds it and does nothing.
	 */
	void disconnect(BluetoothIBridgeDevice device){
		GattConnection conn = mList.foundDevice(device);
		BluetoothIBridgeAdapter.log("try to release gatt connection:"+conn);
		if(conn == null){
			BluetoothIBridgeAdapter.log("The gatt device[" + device + "] may has been closed.");
			return ;
		}
		conn.disconnect();
	}
	
	/**
	 * Data for a device with no listed connection, or whose connection has already been closed, is
	 * dropped without an error.
	 */
	void write(BluetoothIBridgeDevice device,byte[] buff,int length){
		mList.write(device, buff, length);
	}
	
	/**
	 * Same release as destroy(), but the handler and receivers stay in place, so connect() can be
	 * used again afterwards.
	 */
	void disconnectAll(){
		mList.releaseAllConnections();
	}
	
	/**
	 * Holds connections whose link has come up, and looks them up by device equality. Every read
	 * or change of the backing list happens inside synchronized(LOCK).
	 */
	private class ConnectionList{
		private List<GattConnection> mConnectedDevices = null;
		/**
		 * Zero-length array used only as the monitor for the list.
		 */
		private byte[] LOCK = new byte[0];
		public ConnectionList(){
			mConnectedDevices = new ArrayList<GattConnection>();
		}
		
		/**
		 * length is not compared with buff.length here; it is passed on unchanged to the
		 * connection's flow controller.
		 */
		public void write(BluetoothIBridgeDevice dev,byte[] buff,int length){
			if(null == dev || null == buff || length <= 0){
				return;
			}
			GattConnection conn = foundDevice(dev);
			if(null != conn){
				BluetoothIBridgeAdapter.log("ConnectionList write : " + buff.toString());
				conn.write(buff, length);
				Log.e("GATT","往设备写入数据"+buff.toString());
			}
		}
		/**
		 * Lookup and removal take the lock separately, so the check and the replacement together
		 * are not one atomic step. An earlier connection that is replaced is closed.
		 */
		public void addConnection(GattConnection conn){
			// The lookup uses the new connection's device, so a new connection object for the same
			// device takes the place of the old one.
			GattConnection c = foundDevice(conn.getDevice());
			if(c != null){
				synchronized (LOCK) {
					mConnectedDevices.remove(c);
				}
				// Re-adding the same object must not close it, because that would drop the link
				// that has just reported connected.
				if(c != conn){
					c.close();
				}
			}
			synchronized (LOCK) {
				mConnectedDevices.add(conn);
			}
		}
				
		/**
		 * Linear scan that returns the first entry whose device equals dev, or null. dev must be
		 * non-null because equals is called on it.
		 */
		private GattConnection foundDevice(BluetoothIBridgeDevice dev){
			GattConnection conn = null;
			synchronized (LOCK) {
				for(GattConnection c:mConnectedDevices){
					if(dev.equals(c.getDevice())){
						conn=c;
						break;
					}
				}
			}
			return conn;
		}
		
		/**
		 * Empties the list without closing or reporting any connection.
		 */
		public void clear(){
			synchronized (LOCK) {
				mConnectedDevices.clear();
			}
		}
		
		/**
		 * Closes every connection without disconnecting first, reports each device that was
		 * still connected as disconnected (MSG_DISCONNECTED), and then empties the list.
		 */
		public void releaseAllConnections () {
			synchronized (LOCK) {
				for(GattConnection conn:mConnectedDevices){
					if(conn != null){
						// Only devices still flagged connected are reported, so a device whose
						// STATE_DISCONNECTED callback has already run is not reported a second
						// time. close() then nulls the handle, so any later callback for it fails
						// the gatt.equals check.
						if(mHandler != null && conn.mmDevice.isConnected()){
							conn.mmDevice.connected(false);
							mHandler.obtainMessage(BluetoothIBridgeAdapter.MSG_DISCONNECTED, conn.mmDevice).sendToTarget();
						}
						conn.close();
					}
				}
				mConnectedDevices.clear();
			}
		}
	}

	/**
	 * GATT link to one remote device. It owns the BluetoothGatt handle and the flow controller
	 * used for writes, chooses characteristics after discovery and forwards incoming values. As an
	 * inner class it shares the outer list, manager and credit field.
	 */
	@TargetApi(18)
	class GattConnection{

		
		private boolean mIsTiCoustom=false;
		private final BluetoothAdapter mBluetoothAdapter;
		/**
		 * setCharacteristicNotification alone only enables delivery on the local side; writing
		 * ENABLE_NOTIFICATION_VALUE or ENABLE_INDICATION_VALUE to this descriptor turns it on at
		 * the remote end.
		 */
		static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
		/**
		 * Checked first in onServicesFound. Its write characteristic is the only one stored in
		 * mWriteCharacteristic.
		 */
		static final String GATT_SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
		
		static final String GATT_READ_CHARACTERISTIC = "0000ff01-0000-1000-8000-00805f9b34fb";
		static final String GATT_WRITE_CHARACTERISTIC = "0000ff02-0000-1000-8000-00805f9b34fb";
		/**
		 * Values from this characteristic go to the flow controller's onMtuDataChanged, not to the
		 * DataReceivers.
		 */
		static final String GATT_MTU_CHARACTERISTIC = "0000ff03-0000-1000-8000-00805f9b34fb";
		/** TI 平台GATT服务UUID READT WRITE共用一组*/
		static final String GATT_TI_SERVICE = "0000ff60-0000-1000-8000-00805f9b34fb";
		/**读数据*/
		static final String GATT_TI_READ_CHARACTERISTIC = "0000ff61-0000-1000-8000-00805f9b34fb";
		/**写数据*/
		static final String GATT_TI_WRITE_CHARACTERISTIC = "0000ff61-0000-1000-8000-00805f9b34fb";
		/**	血压计与血糖仪*/
		static final String GATT_CHOICE_SERVICE = "ba11f08c-5f14-0b0d";
		/**
		 * All four feed the same receiver path in onDataChanged.
		 */
		static final String GATT_CHOICE_READ_CHARACTERISTIC_1 = "0000cd01-0000-1000-8000-00805f9b34fb";
		static final String GATT_CHOICE_READ_CHARACTERISTIC_2 = "0000cd02-0000-1000-8000-00805f9b34fb";
		static final String GATT_CHOICE_READ_CHARACTERISTIC_3 = "0000cd03-0000-1000-8000-00805f9b34fb";
		static final String GATT_CHOICE_READ_CHARACTERISTIC_4 = "0000cd04-0000-1000-8000-00805f9b34fb";
		
		/**写数据*/
		static final String GATT_CHOICE_WRITE_CHARACTERISTIC = "0000cd20-0000-1000-8000-00805f9b34fb";
		
		//AET-WD
		static final String GATT_AET_WD_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
		/**
		 * Its service is matched without a device-name check, unlike the branches that follow it.
		 */
		static final String GATT_AET_WD_READ_CHARACTERISTIC = "0000ffe4-0000-1000-8000-00805f9b34fb";
		//静舒压血压计
		static final String GATT_XUEYA_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
		static final String GATT_XUEYA_READ_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";
		
		/*方迪血压计*/
		static final String GATT_FANGDI_SERVICE = "00001808-0000-1000-8000-00805f9b34fb";
		/**
		 * Same string as GATT_CARDIO_CHEK_READ_CHARACTERISTIC, so onDataChanged handles values for
		 * either profile in this constant's branch, which comes first.
		 */
		static final String GATT_FANGDI_READ_CHARACTERISTIC = "0000fff4-0000-1000-8000-00805f9b34fb";
		
		/*天晟血压计*/
		static final String GATT_TSEC_SERVICE = "0000181b-0000-1000-8000-00805f9b34fb";
		static final String GATT_TSEC_READ_CHARACTERISTIC = "00002a9c-0000-1000-8000-00805f9b34fb";
		
		
	    /*优瑞恩 血压计*/
		static final String GATT_UPPER_ARM_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
		static final String GATT_UPPER_ARM_READ_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
		/**
		 * Same string as GATT_XUEYA_READ_CHARACTERISTIC, so values arriving on it are dispatched
		 * through that earlier branch of onDataChanged.
		 */
		static final String GATT_UPPER_ARM_WRITE_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";
		
		/*卡迪克  心电仪*/
		static final String GATT_CARDIO_CHEK_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
		static final String GATT_CARDIO_CHEK_READ_CHARACTERISTIC = "0000fff4-0000-1000-8000-00805f9b34fb";
		
		
		/*智能 读卡器*/
		static final String GATT_READ_CARD_READ_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";
		
	    /**
	     * Created only when connectGatt returns a handle, and cleared by close(). While it is
	     * null, write() drops data.
	     */
	    private BluetoothIBridgeGattFlowControl mController;
			
		/**
		 * Self reference that lets the anonymous callback put this connection into mList.
		 */
		private GattConnection mGattConnection;
		/**
		 * Set by the constructor and nulled by close(). The callbacks compare their gatt argument
		 * with this field, so events from a closed or different handle are ignored.
		 */
		private BluetoothGatt mBluetoothGatt = null;
		/**
		 * Assigned only in the GATT_SERVICE branch of discovery. All four characteristic fields
		 * are reset to null on disconnect.
		 */
		private BluetoothGattCharacteristic mWriteCharacteristic;
		private BluetoothGattCharacteristic mReadCharacteristic;
		/**
		 * Holds the read characteristic picked most recently during discovery.
		 */
		private BluetoothGattCharacteristic mNotifyCharacteristic;
		private BluetoothGattCharacteristic mMTUCharacteristic;
		/**
		 * Identity of the connection, used by equals() and by ConnectionList lookups. Incoming
		 * values are also stored in its buffer and length fields.
		 */
		public final BluetoothIBridgeDevice mmDevice;
		private final Context mContext;
		private final BluetoothIBridgeAdapter.MyHandler mHandler;
		private ArrayList<BluetoothIBridgeAdapter.DataReceiver> mDataReceivers;
		private String TAG=BluetoothIBridgeGatt.class.getName();
		/**
		 * mGattCallback is a field initializer, so Java sets it before this body runs and
		 * connectGatt receives a non-null callback. autoConnect false makes a direct connection
		 * attempt, and the outcome arrives in onConnectionStateChange. getRemoteDevice throws
		 * IllegalArgumentException for a malformed address.
		 */
		@TargetApi(18)
		public GattConnection(Context context,BluetoothIBridgeDevice device,BluetoothIBridgeAdapter.MyHandler handler,ArrayList<BluetoothIBridgeAdapter.DataReceiver> receivers){
			mGattConnection = this;
			mContext = context;
			mHandler = handler;
			
			mDataReceivers = receivers;
	        mBluetoothAdapter = mBluetoothManager.getAdapter();
			mmDevice = device;
			BluetoothDevice remote = mBluetoothAdapter.getRemoteDevice(mmDevice.getDeviceAddress());
			mBluetoothGatt = remote.connectGatt(mContext, false, mGattCallback);
			if (mBluetoothGatt != null) {
				Log.e("tb", "mBluetoothGatt123---"+mBluetoothGatt.getDevice().getName());
				// The controller receives the handle it writes through; it learns about
				// characteristics later, in onServicesFound.
				mController =new BluetoothIBridgeGattFlowControl(mBluetoothGatt);
			}
		}
		
		/**
		 * Starts discovery asynchronously; the results arrive in onServicesDiscovered.
		 */
		@TargetApi(18)
		void discoveryServices(){
			if(mBluetoothGatt != null)
				mBluetoothGatt.discoverServices();
		}
		
		/**
		 * Asks the stack to drop the link; cleanup waits for the STATE_DISCONNECTED callback.
		 */
		@TargetApi(18)
		void disconnect(){
			if(mBluetoothGatt != null)
				mBluetoothGatt.disconnect();
		}
		
		/**
		 * Releases the handle and the controller together, and the null check makes a second call
		 * a no-op. The constructor sets both together, so mController is non-null whenever
		 * mBluetoothGatt is.
		 */
		@TargetApi(18)
		void close(){
			if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                mController.clean();
                mController=null;
            }
		}
		
		/**
		 * A zero length is ignored here, and ConnectionList.write filters out negative lengths
		 * before they reach this method.
		 */
		void write(byte[] buf,int length){
			if(0 == length){
				return ;
			}
			if(null==mController){
				return;
			}
			mController.write(buf, length);
		}
		/**
		 * Enables the characteristic locally. Only for the three UUIDs listed below does it also
		 * write the client configuration descriptor, so that the remote side starts notifying;
		 * other characteristics stay enabled on the local side only. A missing descriptor is
		 * skipped without an error.
		 */
		@SuppressLint("LongLogTag")
		@TargetApi(18)
		void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {
		    if (mBluetoothGatt != null) {
		    	boolean isOpen = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		    	Log.e("tb", "characteristic is open = "+isOpen+"\nUUID = "+characteristic.getUuid()+"\n"+characteristic.getService().getUuid());
		    	 if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
				            enabled)) {
				         Log.e("com.ive.bluetooth.ibridge", "notify设置错误");
				        return;
				    }
		    	if (GATT_READ_CHARACTERISTIC.equals(characteristic.getUuid()
						.toString())
						|| GATT_MTU_CHARACTERISTIC.equals(characteristic
								.getUuid().toString())
						|| GATT_TI_READ_CHARACTERISTIC.equals(characteristic
								.getUuid().toString())) {
					// Selects acknowledged writes on this characteristic before the descriptor
					// write.
					characteristic
							.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					BluetoothGattDescriptor descriptor = characteristic
							.getDescriptor(UUID
									.fromString(BluetoothIBridgeGatt.GattConnection.CLIENT_CHARACTERISTIC_CONFIG));
					if (descriptor != null) {
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						mBluetoothGatt.writeDescriptor(descriptor);
					}
		    	}
		    }
		}
		/**
		 * Unlike enableNotification, this writes ENABLE_NOTIFICATION_VALUE to the configuration
		 * descriptor when the characteristic can notify, and then makes one writeDescriptor call
		 * for each descriptor the characteristic has.
		 */
		@SuppressLint("LongLogTag")
		@TargetApi(18)
		public void setCharacteristicNotificationForChoice(
				BluetoothGattCharacteristic characteristic, boolean enabled) {
			if (mBluetoothAdapter == null || mBluetoothGatt == null) {
				Log.e("setCharacteristicNotificationForChoice",
						"BluetoothAdapter not initialized");
				return;
			}
			if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
					enabled)) {
				Log.e("com.ive.bluetooth.ibridge", "notify设置错误");
				return;
			}

			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString(GattConnection.CLIENT_CHARACTERISTIC_CONFIG));
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
			List<BluetoothGattDescriptor> descriptorList = characteristic
					.getDescriptors();
			for (BluetoothGattDescriptor dp : descriptorList) {

				dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(dp);

			}
		}
		/**
		 * Two passes over the service's characteristics: a notify-capable one with the UUID is
		 * preferred, an indicate-capable one is the fallback, and null means neither exists. For
		 * example, a characteristic with only PROPERTY_INDICATE misses the first pass and is
		 * returned by the second.
		 */
		@TargetApi(18)
		private BluetoothGattCharacteristic findNotifyCharacteristic(
				BluetoothGattService service, UUID characteristicUUID) {
			BluetoothGattCharacteristic characteristic = null;

			// Check for Notify
			List<BluetoothGattCharacteristic> characteristics = service
					.getCharacteristics();
			for (BluetoothGattCharacteristic c : characteristics) {
				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
						&& characteristicUUID.equals(c.getUuid())) {
					characteristic = c;
					break;
				}
			}

			if (characteristic != null)
				return characteristic;

			// Check for Indicate
			for (BluetoothGattCharacteristic c : characteristics) {
				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
						&& characteristicUUID.equals(c.getUuid())) {
					characteristic = c;
					break;
				}
			}

			return characteristic;
		}
		/**
		 * Returns the result of the local setCharacteristicNotification call, or false when the
		 * service or a notify- or indicate-capable characteristic with the UUID is missing. The
		 * descriptor write result is not part of the return value; its completion arrives in
		 * onDescriptorWrite.
		 */
		@TargetApi(18)
		public boolean enableNotification(BluetoothGatt gatt, UUID serviceUUID,UUID characteristicUUID) {
			boolean isEnabled = false;
			BluetoothGattService service = gatt.getService(serviceUUID);
			if (service != null) {
				BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service,characteristicUUID);
				if (characteristic != null) {
					isEnabled = gatt.setCharacteristicNotification(characteristic, true);
					if (isEnabled) {
						List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
						for (BluetoothGattDescriptor dp : descriptorList) {
							// Only the client configuration descriptor: a second descriptor write
							// issued before the first completes is refused.
							if (dp != null && CLIENT_CHARACTERISTIC_CONFIG.equals(dp.getUuid().toString())) {
								// A characteristic that has both properties gets the notification
								// value, because that test comes first.
								if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
									dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
									dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
								}

								gatt.writeDescriptor(dp);
							}
						}
					}
				}
			}
			return isEnabled;
		}

		/**
		 * The result arrives in onCharacteristicRead, which passes successful reads to
		 * onDataChanged in the same way as a notification.
		 */
		void readCharacteristic(BluetoothGattCharacteristic characteristic) {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.readCharacteristic(characteristic);
			}
		}

		/**
		 * Sends the value already set on the characteristic. The log line calls
		 * getValue().toString(), so a value must be set before the call. Completion arrives in
		 * onCharacteristicWrite, which only logs.
		 */
		void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
			boolean isSucess = false;
			if (mBluetoothGatt != null) {
				isSucess = mBluetoothGatt.writeCharacteristic(characteristic);
			}
			BluetoothIBridgeAdapter.log("write gatt characteristic : " + characteristic.getValue().toString()+"  "+isSucess);
		}

        /**
         * Returns null after close(); onServicesDiscovered only calls this for the live handle.
         */
        List<BluetoothGattService> getSupportedGattServices() {
            if (mBluetoothGatt == null) return null;
            return mBluetoothGatt.getServices();
        }

        
        /**
         * Walks the services in the order the stack lists them, configures the first one that
         * matches a branch, then stops. For a matched service, every characteristic is passed to
         * the flow controller and the branch's read characteristic gets notifications. Branch
         * order matters where constants share a string: a service matching GATT_XUEYA_SERVICE is
         * tried against three device names in turn.
         */
        @TargetApi(18)
        void onServicesFound(List<BluetoothGattService> list) {
        	String uuid = null;
        	String charuuid = null;
			for (BluetoothGattService gattService : list) {
				uuid = gattService.getUuid().toString();
				Log.e("tb", "uuid---" + uuid);
				Log.e("tb", "device---" + this.getDevice());
				// The advertised name is read once per service; the name-gated branches compare it
				// with exact strings.
				String device = this.getDevice().getDeviceName();
				if (uuid != null && uuid.equals(GATT_SERVICE)) {
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						charuuid = gattCharacteristic.getUuid().toString();
                        if (charuuid.equals(GATT_WRITE_CHARACTERISTIC)) {
                            mWriteCharacteristic = gattCharacteristic;
                        }

                        // setCharacteristicNotification also writes this characteristic's
                        // configuration descriptor, because GATT_READ_CHARACTERISTIC is in that
                        // method's list.
                        if (charuuid.equals(GATT_READ_CHARACTERISTIC)) {
                            mNotifyCharacteristic = gattCharacteristic;
                            setCharacteristicNotification(
                                    mNotifyCharacteristic, true);
                        }
					}
					// Stops at the first matched service, so services listed after it are neither
					// inspected nor reported to the controller.
					break;
				}

				else if (uuid != null && uuid.equals(GATT_TI_SERVICE)) {
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
							.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						charuuid = gattCharacteristic.getUuid().toString();
						// mWriteCharacteristic is not assigned on this path.
						if (charuuid.equals(GATT_TI_READ_CHARACTERISTIC)) {
							mNotifyCharacteristic = gattCharacteristic;
							setCharacteristicNotification(mNotifyCharacteristic,
									true);
							
						
						}
					}
					break;
				}
				else if (uuid.contains(GATT_CHOICE_SERVICE)){
					
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						// uuid is reused to hold the characteristic UUID. The break after this
						// loop means the service loop never reads it again.
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(GATT_CHOICE_READ_CHARACTERISTIC_1)) {
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
				
				/*device是AET-WD*/
				else if (uuid.contains(GATT_AET_WD_SERVICE)){
					
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(GATT_AET_WD_READ_CHARACTERISTIC)) {
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
				/*device是方迪血压计*/
				else if (uuid.contains(GATT_FANGDI_SERVICE) && device.equals("AES-XY") ){
					
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(GATT_FANGDI_READ_CHARACTERISTIC)) {
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
				/*device是天晟血压计*/
				else if (uuid.contains(GATT_TSEC_SERVICE) && device.equals("Chipsea-BLE") ){
					Log.e("tb", "打开天晟service");
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(GATT_TSEC_READ_CHARACTERISTIC)) {
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
				
				/*device是静舒压血压计*/
				else if (uuid.contains(GATT_XUEYA_SERVICE) && device.equals("SZLSD SPPLE Module") ){
					
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						uuid = gattCharacteristic.getUuid().toString();
						if (uuid.equals(GATT_XUEYA_READ_CHARACTERISTIC)) {
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
				/* 优瑞恩 device是血压计*/
				else if (uuid.contains(GATT_UPPER_ARM_SERVICE) && device.equals("Bluetooth BP") ){
					Log.e("tb", "打开优瑞恩service");
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						uuid = gattCharacteristic.getUuid().toString();
						// Both the read and the write characteristic of this profile get
						// notifications enabled: the read one here, the write one from
						// onDescriptorWrite once this descriptor write has completed.
						if (uuid.equals(GATT_UPPER_ARM_READ_CHARACTERISTIC)) {	
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
				
				/* 卡迪克 device是心电仪*/
				else if (uuid.contains(GATT_CARDIO_CHEK_SERVICE) && device.equals("CardioChek Meter") ){
					Log.e("tb", "打开卡迪克service");
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					                                               			.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						mController.onCharacteristicFound(gattCharacteristic);
						uuid = gattCharacteristic.getUuid().toString();
							if (uuid.equals(GATT_CARDIO_CHEK_READ_CHARACTERISTIC)) {
							mNotifyCharacteristic = gattCharacteristic;
							//描述和使能通知
							enableNotification(mBluetoothGatt, gattService.getUuid(),mNotifyCharacteristic.getUuid());
						}
					
					}
					break;
				}
			}
		}

       /**
        * Dispatches an incoming value by characteristic UUID. Every branch except the MTU one
        * behaves the same: a null or empty value is ignored; otherwise the bytes go into
        * mmDevice.buffer and length, and each receiver in a snapshot of the list gets
        * onDataReceived. For example, a three-byte notification sets length to 3 and, while the
        * device is valid, calls each of two registered receivers once. UUIDs that match no branch
        * are dropped.
        */
       @SuppressLint("LongLogTag")
        void onDataChanged(BluetoothGattCharacteristic characteristic) {
    	   byte[] data = characteristic.getValue();
    	   Log.i(TAG, "data length = "+data.length);
    	   Log.e("onDataChanged BluetoothGattCharacteristic uuid : ", characteristic.getUuid()
					.toString());
		   if (GATT_READ_CHARACTERISTIC.equals(characteristic.getUuid()
				.toString())|| GATT_TI_READ_CHARACTERISTIC.equals(characteristic
						.getUuid().toString())) {
			data = characteristic.getValue();
			if (null != data && data.length > 0) {
				// The device object holds only the latest value; each new value overwrites buffer
				// and length before the receivers run.
				mmDevice.buffer = data;
				mmDevice.length = data.length;
				if (null != mDataReceivers) {// call back
					// Iterating a clone lets a receiver register or unregister during the callback
					// without disturbing this loop; such a change takes effect from the next
					// value.
					ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
					int numListeners = listeners.size();
					for (int i = 0; i < numListeners; i++) {
						BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
						// Checked for every receiver, so a device that becomes invalid partway
						// through stops delivery to the remaining receivers.
						if (mmDevice.isValidDevice()) {
							BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
							listener.onDataReceived(mmDevice,
									mmDevice.buffer, mmDevice.length);
						}
					}
				}
			}
		} 
			//choice 血压计和血糖仪
		   else if (characteristic.getUuid().toString()
					.equals(GATT_CHOICE_READ_CHARACTERISTIC_1)
				||characteristic.getUuid().toString()
						.equals(GATT_CHOICE_READ_CHARACTERISTIC_2)
						||characteristic.getUuid().toString()
						.equals(GATT_CHOICE_READ_CHARACTERISTIC_3)
						||characteristic.getUuid().toString()
						.equals(GATT_CHOICE_READ_CHARACTERISTIC_4)){
				data = characteristic.getValue();
				if (null != data && data.length > 0) {
					mmDevice.buffer = data;
					mmDevice.length = data.length;
					if (null != mDataReceivers) {// call back
						ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
						int numListeners = listeners.size();
						for (int i = 0; i < numListeners; i++) {
							BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
							if (mmDevice.isValidDevice()) {
								BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
								listener.onDataReceived(mmDevice,
										mmDevice.buffer, mmDevice.length);
							}
						}
					}
				}
			
			}
			//AET-WD
			else if (characteristic.getUuid().toString()
					.equals(GATT_AET_WD_READ_CHARACTERISTIC)){
			
				data = characteristic.getValue();
				if (null != data && data.length > 0) {
					mmDevice.buffer = data;
					mmDevice.length = data.length;
					if (null != mDataReceivers) {// call back
						ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
						int numListeners = listeners.size();
						for (int i = 0; i < numListeners; i++) {
							BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
							if (mmDevice.isValidDevice()) {
								BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
								listener.onDataReceived(mmDevice,
										mmDevice.buffer, mmDevice.length);
							}
						}
					}
				}
			}
			//avt+静舒压 血压计 data是 FFF2
			else if (characteristic.getUuid().toString()
					.equals(GATT_XUEYA_READ_CHARACTERISTIC)){
			
				data = characteristic.getValue();
				if (null != data && data.length > 0) {
					mmDevice.buffer = data;
					mmDevice.length = data.length;
					if (null != mDataReceivers) {// call back
						ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
						int numListeners = listeners.size();
						for (int i = 0; i < numListeners; i++) {
							BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
							if (mmDevice.isValidDevice()) {
								BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
								listener.onDataReceived(mmDevice,
										mmDevice.buffer, mmDevice.length);
							}
						}
					}
				}
			}
				
         //avt方迪血压计
         else if (characteristic.getUuid().toString()
				           .equals(GATT_FANGDI_READ_CHARACTERISTIC)){
		
		        	data = characteristic.getValue();
		              	  if (null != data && data.length > 0) {
		        		  mmDevice.buffer = data;
		        		  mmDevice.length = data.length;
		        	      if (null != mDataReceivers) {// call back
		        		  ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
		        		  int numListeners = listeners.size();
		        		   for (int i = 0; i < numListeners; i++) {
		        			 BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
		        					if (mmDevice.isValidDevice()) {
		        						BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
		        						listener.onDataReceived(mmDevice,
		        								mmDevice.buffer, mmDevice.length);
		        					}
		        				}
		        			}
		        		}

				 	}
		//avt天晟血压计
		else if (characteristic.getUuid().toString()
				.equals(GATT_TSEC_READ_CHARACTERISTIC)){
			Log.e("tb", "onDataChanged-----天晟");
			data = characteristic.getValue();
			if (null != data && data.length > 0) {
				mmDevice.buffer = data;
				mmDevice.length = data.length;
				if (null != mDataReceivers) {// call back
					ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
					int numListeners = listeners.size();
					for (int i = 0; i < numListeners; i++) {
						BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
						if (mmDevice.isValidDevice()) {
							BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
							listener.onDataReceived(mmDevice,
									mmDevice.buffer, mmDevice.length);
						}
					}
				}
			}
		}
		
		//avt优瑞恩血压计
		else if (characteristic.getUuid().toString()
				.equals(GATT_UPPER_ARM_READ_CHARACTERISTIC)){
			Log.e("tb", "onDataChanged-----优瑞恩");
			data = characteristic.getValue();
			if (null != data && data.length > 0) {
				mmDevice.buffer = data;
				mmDevice.length = data.length;
				if (null != mDataReceivers) {// call back
					ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
					int numListeners = listeners.size();
					for (int i = 0; i < numListeners; i++) {
						BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
						if (mmDevice.isValidDevice()) {
							BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
							listener.onDataReceived(mmDevice,
									mmDevice.buffer, mmDevice.length);
						}
					}
				}
			}
		}
		
		//avt卡迪克心电仪
		else if (characteristic.getUuid().toString()
				.equals(GATT_CARDIO_CHEK_READ_CHARACTERISTIC)){
			Log.e("tb", "onDataChanged-----卡迪克");
			data = characteristic.getValue();
			if (null != data && data.length > 0) {
				mmDevice.buffer = data;
				mmDevice.length = data.length;
				if (null != mDataReceivers) {// call back
					ArrayList<BluetoothIBridgeAdapter.DataReceiver> listeners = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
					int numListeners = listeners.size();
					for (int i = 0; i < numListeners; i++) {
						BluetoothIBridgeAdapter.DataReceiver listener = listeners.get(i);
						if (mmDevice.isValidDevice()) {
							BluetoothIBridgeAdapter.log("length = " + mmDevice.length);
							listener.onDataReceived(mmDevice,
									mmDevice.buffer, mmDevice.length);
						}
					}
				}
			}
		}
			
			else if(GATT_MTU_CHARACTERISTIC.equals(characteristic.getUuid().toString())){
				// The flow controller handles the MTU characteristic instead of the receivers;
				// this is the one branch that leaves mmDevice unchanged.
				mController.onMtuDataChanged(characteristic);
			}
			
		
		}
		
		/**
		 * Stack callbacks for this handle. Each handler that takes action first compares gatt with
		 * mBluetoothGatt, so events delivered after close() are ignored.
		 */
		private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                BluetoothIBridgeAdapter.log("onConnectionStateChange:"+newState);
                // A connection is added to the list only here, after the link is up. Until then,
                // disconnect() and write() for this device find nothing and do nothing.
                if(gatt.equals(mBluetoothGatt) &&newState == BluetoothProfile.STATE_CONNECTED){
					mList.addConnection(mGattConnection);
                    // Discovery starts before MSG_CONNECTED is posted; the services it finds are
                    // handled later, in onServicesDiscovered.
                    discoveryServices();
					if(mHandler != null){
			        	// MSG_CONNECTED reports a connection and MSG_DISCONNECTED a disconnection.
			        	// Both carry the device in obj. The device state changes before the
			        	// message is sent, so the receiver already sees the new state.
			        	Message msg = mHandler.obtainMessage(BluetoothIBridgeAdapter.MSG_CONNECTED);
			        	msg.obj = mmDevice;
			        	mmDevice.connected(true);
			        	mHandler.sendMessage(msg);
					}
				}else if(gatt.equals(mBluetoothGatt) && newState == BluetoothProfile.STATE_DISCONNECTED){
					BluetoothIBridgeAdapter.log("BluetoothGattCallback STATE_DISCONNECTED");
					// credit is a field of the outer object, not of each connection, so any link
					// that drops resets it.
					credit = 0;
                   mWriteCharacteristic = null;
					mReadCharacteristic = null;
					mNotifyCharacteristic = null;
					mMTUCharacteristic = null;
					if(mHandler != null){
						Message msg = mHandler.obtainMessage(BluetoothIBridgeAdapter.MSG_DISCONNECTED);
						msg.obj = mmDevice;
						mmDevice.connected(false);
						mHandler.sendMessage(msg);
					}
					close();
				}
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            	Log.i("TAG", "onServicesDiscovered = "+status);
                // A failed discovery is only logged; no characteristics are chosen and no
                // notifications are enabled, even though the device has already been reported as
                // connected.
                if (gatt.equals(mBluetoothGatt) && status == BluetoothGatt.GATT_SUCCESS) {
                	onServicesFound(getSupportedGattServices());
				
                }else{
                	BluetoothIBridgeAdapter.log("onGattServicesDiscoveredFailed");
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                    BluetoothGattCharacteristic characteristic, int status) {
            	
                // Only successful reads of the live handle reach onDataChanged.
                if (gatt.equals(mBluetoothGatt) && status == BluetoothGatt.GATT_SUCCESS) {
               	onDataChanged(characteristic);
                }
            }

            @SuppressLint("LongLogTag")
			@Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                    BluetoothGattCharacteristic characteristic) {
            	Log.i("<<<<<<<<<<<<<<<<<<<onCharacteristicChanged", characteristic.getUuid().toString());
                if (gatt.equals(mBluetoothGatt)) {
				onDataChanged(characteristic);
                }
            }
		
		// Enables the choice characteristics one after another, then broadcasts when all are open
		@Override
		@SuppressLint("LongLogTag")
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.e("tb", "UUID="+descriptor.getCharacteristic().getUuid().toString()+"\n+"+"name = "+gatt.getDevice().getName()+"\n"+"status = "+status);
			if (!gatt.equals(mBluetoothGatt)) {
				return;
			}
			// The flow controller sees every descriptor completion for the live handle before the
			// profile-specific chaining below runs.
			mController.onDescriptorWrite(gatt, descriptor, status);
			if (descriptor.getCharacteristic().getUuid().toString()
					.equals(GATT_CHOICE_READ_CHARACTERISTIC_1)) {
				enableNotification(mBluetoothGatt, descriptor
						.getCharacteristic().getService().getUuid(), UUID
						.fromString(GATT_CHOICE_READ_CHARACTERISTIC_2));
			} else if (descriptor.getCharacteristic().getUuid().toString()
					.equals(GATT_CHOICE_READ_CHARACTERISTIC_2)) {
				enableNotification(mBluetoothGatt, descriptor
						.getCharacteristic().getService().getUuid(), UUID
						.fromString(GATT_CHOICE_READ_CHARACTERISTIC_3));

			} else if (descriptor.getCharacteristic().getUuid().toString()
					.equals(GATT_CHOICE_READ_CHARACTERISTIC_3)) {
				enableNotification(mBluetoothGatt, descriptor
						.getCharacteristic().getService().getUuid(), UUID
						.fromString(GATT_CHOICE_READ_CHARACTERISTIC_4));

			} else if (descriptor.getCharacteristic().getUuid().toString()
					.equals(GATT_CHOICE_READ_CHARACTERISTIC_4)) {

				// The broadcast carries only this action string and no extras.
				Intent intent = new Intent("BLUETOOTH_NOTIFY_OPEN");
				mContext.sendBroadcast(intent);
			} else if (descriptor.getCharacteristic().getUuid().toString()
					.equals(GATT_UPPER_ARM_READ_CHARACTERISTIC)) {
				enableNotification(mBluetoothGatt, descriptor
						.getCharacteristic().getService().getUuid(), UUID
						.fromString(GATT_UPPER_ARM_WRITE_CHARACTERISTIC));
			}
		}
		
		@SuppressLint("LongLogTag")
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Write completions are only logged; nothing here reports back to the flow controller.
			Log.e("tb", "--------write success----- "+"\n"+"UUID = "+characteristic.getUuid().toString()+"\nstatus = "+status);

		}
        };
		
        /**
         * Equality depends on the device alone, so a stale and a new connection for the same
         * device compare equal. List.remove in addConnection removes the first entry equal to its
         * argument.
         */
        @Override
        public boolean equals(Object o) {
        	if(o == null)
        		return false;
        	if(!(o instanceof GattConnection))
        		return false;
        	GattConnection conn = (GattConnection)o;
        	return conn.mmDevice.equals(this.mmDevice);
        }
        
        public BluetoothIBridgeDevice getDevice(){
        	return mmDevice;
        }
	}
}
