/*
 * Finds a Bluetooth health-measurement device, connects to it and turns its packets into
 * measurement objects that go to an ExchangeInterface listener. Scanning runs LE first and falls
 * back to classic once. onDeviceFound picks a protocol code from the device name or address, and
 * onDiscoveryFinished connects to the first candidate. For the default framed protocol,
 * onDeviceConnected starts DeviceHandleThread, which resends the command for the current mStep
 * until PocketAnalyze sees the reply and moves mStep on. Other protocol codes are parsed directly
 * in onDataReceived. Adapter callbacks and the thread share mStep and the flag fields, and stop or
 * onDestroy release the adapter.
 */
package com.ft.analysis.scan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.ft.analysis.HexUtil;
import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.TempData;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.obj.UserInfo;
import com.galsadex.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.galsadex.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter calls back into this object for received data and for connection events. Those
 * callbacks and the handshake thread read and write the same step and flag fields, and only the
 * thread's run flag is volatile.
 */
public class BLEController implements BluetoothIBridgeAdapter.DataReceiver, BluetoothIBridgeAdapter.EventReceiver{

	private String TAG="tb";
	private Context mContext;
	/**
	 * Last ECG state byte, -1 until the first ECG data frame; it is passed along with every
	 * waveform callback.
	 */
	private int mEcgState = -1;
	/**
	 * Chooses LE or classic for scanning, stopping and sending. onDiscoveryFinished sets it to
	 * false when an LE scan finds nothing, so the next scan is classic.
	 */
	public boolean mUseBleBluetooth = true;
	/**
	 * Set by bleScan and never cleared in this class, so each scan kind runs at most once per
	 * controller. onDeviceFound and onDiscoveryFinished read both flags to tell which scan phase
	 * is reporting.
	 */
	private boolean isSPPHadScanned = false;
	private boolean isBleHadScanned = false;

	/**
	 * Set when onDeviceFound accepts a device; together with nScanfinished it makes
	 * onDiscoveryFinished ignore later finish events.
	 */
	private boolean isHadFindDevices = false;
	private boolean isDeviceThreadStop = false;

    /**
     * Counts discovery finishes that went on to a connect attempt.
     */
    private int  nScanfinished = 0 ;
	/**
	 * 搜索到的蓝牙设备
	 */
    private ArrayList<BluetoothIBridgeDevice> mBleDevicesList;
	/**
	 * 链接适配
	 */
    private static BluetoothIBridgeAdapter mBleAdapter;
	/**
	 * 当前连接的设备
	 */
	private BluetoothIBridgeDevice mBleReceiver;
	/**
	 * 接口监听
	 */
	private ExchangeInterface mListener;
	/**
	 * 接收者设备序号
	 */
	private int mBtReceiverNo = 0;
	/**
	 * 设备厂商
	 */
	private int mBleDeviceManufactor;

	/**
	 * When true, a disconnect or a failed connect clears the candidate list and rescans instead of
	 * reporting to the listener.
	 */
	private boolean isBondConnect = false;
	/**
	 * Guards connectBluetooth against overlapping attempts; cleared by the disconnect and
	 * connect-failed callbacks and by devThreadStart.
	 */
	private boolean isConnecting = false;
	/**
	 * Set as soon as any frame is handled in the get-ready step. After that connectBluetooth and
	 * bleScan return early, and a disconnect no longer moves on to the next candidate, until
	 * devThreadStart clears it.
	 */
	private boolean isHadFinded = false;

	//各阶段的接收标志
	private boolean isRecFEResponed = false;
	/**
	 * Reply flags for each handshake step. The thread checks them so it stops resending a command
	 * once its reply has arrived, and devThreadStart resets the step flags.
	 */
	private boolean isBroadcastResponed = false;
	private boolean isGetWorkingModeResponed = false;
	private boolean isDataFindResponed = false;
	private boolean isSendedUserinfo = false;
	private boolean isRecBodyData = false;
	private boolean isRecUrineData = false;

	//血压接受包的标志
	private boolean isRecNibpData = false;

	private boolean isGluHasSaved = false;
	private boolean isBdfHasSaved = false;

	//当前使用的设备类型
	private int mMainUsingType;

	/**
	 * SpO2 and pulse values collected from each default-protocol oximeter frame; getSpo2Data
	 * averages them when the end frame arrives.
	 */
	ArrayList<Integer> mTmpSpo2List;
	ArrayList<Integer> mTmpPrList;
	ArrayList<Integer> mTmpHrList;

	/**
	 * Volatile so the handshake thread sees the false written by devThreadStop or
	 * AddRecDatasforChoice; the loop checks it on every pass and again after each sleep.
	 */
	private volatile boolean isDeviceFindedThread = false;
	/**
	 * The single handshake thread. devThreadStart creates one only while this is null, and
	 * devThreadStop nulls it without joining, so the old loop may still finish its current sleep.
	 */
	private DeviceHandleThread mDeviceThread = null;

	/**-------------------设备类型 begin--------------------------*/
	private static int mDevType = 0;

	/******************** 监护仪各设备标注 begin *****************/
	public static final int DEV_TYPE_SPO2 = 0x01;
	/**
	 * These type codes are compared with byte 1 of a broadcast reply in PocketAnalyze and with the
	 * using type passed to the constructor.
	 */
	public static final int DEV_TYPE_ECG = 0x02;
	public static final int DEV_TYPE_NIBP = 0x03;
	public static final int DEV_TYPE_GLU = 0x06;
	public static final int DEV_TYPE_BODY = 0x0A;
	public static final int DEV_TYPE_URINE = 0x0C;
	public static final int DEV_TYPE_BLOODFAT = 0x09;  //血脂
	/******************** 监护仪各设备标志 end ********************/
	public static final int DEV_TYPE_TEMP = 0x05;
	/**
	 * Static and public, so it is shared by all instances. Set to DEV_GLU or DEV_BFD by the kind
	 * of glucose-meter frame that arrived last, and used to pick the callback at the end frame.
	 */
	public static int mDeviced = 0;
	/******************** 遥测标注 begin *************************/
	public static final int DEV_GLU = 0x06;
	public static final int DEV_BFD = 0x07;
	/******************** 遥测标注 end ****************************/
	/**-------------------设备类型 end----------------------------*/

	private int mDevModel = 0;
	/**
	 * Model codes for ECG devices. They are set from the broadcast reply or the first data frame
	 * and decide how samples are decoded.
	 */
	private static final int DEV_E100_OLD = 0x01; //老E100，未知型号
	private static final int DEV_E100 = 0x02;
	private static final int DEV_E150 = 0x03;
	private static final int DEV_E101 = 0x04;
	private static final int DEV_5D8B = 0x05;
	private static final int DEV_E100_NEW = 0x06;

	//承载蓝牙返回数据的容器
	private int [] recPacket = new int [512];
	/**
	 * Running XOR of every frame byte before the checksum byte; dataLength is the full frame
	 * length (6 plus the length byte), and recNo is the next write index into recPacket.
	 */
	private int check = 0;
	private int dataLength = 0;
	private int recNo = 0;

	//精驰血氧
	private int [] recChoicePacket = new int [24];
	/**
	 * Parser state for protocol code 1. onDataReceived reallocates the buffer for each
	 * notification and resets these counters afterwards.
	 */
	private int choiceCheck = 0;
	private int choiceDataLength = 0;
	private int choiceRecNo = 0;

	//额温
	private int [] recAETPacket = new int [24];
	/**
	 * AETCheck is the running byte sum, AETCheckNum holds the received checksum byte, and AETRecNo
	 * is the write index.
	 */
	private int AETCheck = 0;
	private int AETCheckNum = 0;
	private int AETRecNo = 0;

	//血压
	private int [] recXueyaPacket = new int [1024];
	/**
	 * Parser state for protocol code 3. The index is kept between notifications, so a 24-byte
	 * frame may span several of them.
	 */
	private int xueyaRecNo = 0;
	private int xueyaCheck = 0;
	private int xueyaCheckLength = 0;

	//方迪血压
	private int [] recFangdiPacket = new int [1024];
	private int fangdiRecNo = 0;
	private int fangdiCheck = 0;
	private int fangdiCheckLength = 0;

	/**
	 * Each measurement object is created once and reused. Every callback passes the same instance,
	 * so a listener that keeps the reference will see later readings overwrite it.
	 */
	private BloodfatData mBloodfatData;
	private GluData mGluData;
	private EcgData mEcgData;
	private BodyData mBodyData;
	private Spo2Data	mSpo2Data;
	private UrineData mUrineData;
	private NibpData mNibpData;
	private TempData mTempData;

	/**
	 * Number of measurement commands for protocol code 7, starting at 1. It is reset after a
	 * result or when it reaches 5.
	 */
	private int measureCommandCount = 1;

	/**
	 * The four address bytes packed into one int by PocketAnalyze and stamped on every record.
	 */
	private int mDeviceId;
	public static final String ACTION_BONDED_DEVICE = "ACTION_BONDED_DEVICE";
	public static final String ACTION_DEVICE_ADDRESS = "ACTION_DEVICE_ADDRESS";

	/**
	 * Value of the working-mode byte in which each ECG frame replaces the waveform list and is
	 * pushed to the listener at once.
	 */
	public static final int MODE_MONITOR = 2;
	/**
	 * Current handshake step. PocketAnalyze, PocketAnalyzeForChoice and onDeviceConnected write
	 * it; the thread reads it to choose a command, and PocketAnalyze reads it to interpret
	 * replies.
	 */
	private int mStep;
	public static final int STEP_BOCAST_SEARCH = 0;
	public static final int STEP_WORKING_MODE_GET = 1;
	public static final int STEP_DATA_FIND = 2;
	public static final int STEP_SEND_USERINO = 3;
	public static final int STEP_GET_READY = 4;

	//串口地址，用于鉴别串口地址是唯一
	private int mAddr0 = 0xFF;
	/**
	 * The address bytes stay 0xFF until a broadcast reply fills them. Every later outgoing frame
	 * echoes them at bytes 2, 3, 5 and 6.
	 */
	private int mAddr1 = 0xFF;
	private int mAddr2 = 0xFF;
	private int mAddr3 = 0xFF;
	/**
	 * Working mode taken from byte 8 of the mode reply; MODE_MONITOR changes how ECG frames are
	 * delivered.
	 */
	private int mMeasureMode = 0;

	/**
	 * Fetched from the listener when a scale answers the broadcast. sendUserInfo and the body-data
	 * parse both read it.
	 */
	private UserInfo	mUserInfo = null;

	/**
	 * Counts broadcast commands sent in the search step; after the eighth one the thread gives up.
	 */
	private int timer = 0;
	private boolean isLog = true;
	private String deviceName = null;

	/**
	 * using is stored as the wanted device type. PocketAnalyze disconnects any device of another
	 * type unless using equals USING_TYPE_FULL.
	 */
	public BLEController(Context context, ExchangeInterface listener, int using) {
		this.mListener = listener;
		this.mContext = context;
		this.mMainUsingType = using;

		mBloodfatData = new BloodfatData();
		mGluData = new GluData();
		mEcgData = new EcgData();
		mBodyData = new BodyData();
		mSpo2Data = new Spo2Data();
		mUrineData = new UrineData();
		mNibpData = new NibpData();
		mTempData = new TempData();

		mStep = STEP_BOCAST_SEARCH;
		// mBleAdapter is static, so a second controller replaces the adapter used by the first,
		// and stop or onDestroy nulls it for every instance.
		mBleAdapter = new BluetoothIBridgeAdapter(context);
		this.mBleDevicesList = new ArrayList<BluetoothIBridgeDevice>();
		this.mTmpSpo2List = new ArrayList<Integer>();
		this.mTmpPrList = new ArrayList<Integer>();
		this.mTmpHrList = new ArrayList<Integer>();

		// 打开蓝牙的广播监听
		if(broadNotify == null){
			broadNotify = new BluetoothNotifyOpen();
			context.registerReceiver(broadNotify, makeGattUpdateIntentFilter());
		}

		// Callbacks are registered only above API 17. On older versions no data or events reach
		// this object, and the connect callbacks skip their work.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && mBleAdapter != null) {
			if (!mBleAdapter.isEnabled()) {
				mBleAdapter.setEnabled(true);
			}
			mBleAdapter.registerDataReceiver(this);
			mBleAdapter.registerEventReceiver(this);
			// A fixed PIN is set and written automatically when pairing asks for one.
			mBleAdapter.setPincode("1234");
			mBleAdapter.setAutoWritePincode(true);
		}
	}

	private BluetoothNotifyOpen broadNotify;

	// 打开蓝牙的广播意图(监听)
	private IntentFilter makeGattUpdateIntentFilter() {
		// BluetoothNotifyOpen checks this same action string; broadcasting it restarts the
		// handshake thread.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BLUETOOTH_NOTIFY_OPEN");
		return intentFilter;
	}

	//获得蓝牙设备对象,确定是否是4.0蓝牙设备
	public BluetoothIBridgeDevice getBleDeviceObj(){
		// Null until onDiscoveryFinished selects a candidate; startScan clears it.
		return mBleReceiver;
	}

	/**
	 * Builds the command for a handshake step as unsigned byte values. Default-protocol frames end
	 * with the XOR of all earlier bytes. Steps without a case, such as user info, and protocol
	 * codes above 1 in the search step give an empty list, which bleSendBtdata ignores.
	 */
	private ArrayList<Integer> getStepDatas(int step){

		ArrayList<Integer> datas = new ArrayList<Integer>();

		int check = 0;

		Log.e(TAG,step+"");

		switch (step)
		{
			case STEP_BOCAST_SEARCH:
				Log.e(TAG, "mBleDeviceManufactor=="+mBleDeviceManufactor);
				if (mBleDeviceManufactor == 0)
				{
					// This constant is the XOR of the seven bytes added below: 0x4F ^ 0x02 gives
					// 0x4D, and five 0xFF bytes flip it to 0xB2. Changing any byte here needs a
					// new constant.
					check = 0xB2;
					datas.add(0x4F);
					datas.add(0xFF);
					datas.add(0xFF);
					datas.add(0xFF);
					datas.add(0x02);
					datas.add(0xFF);
					datas.add(0xFF);
					datas.add(check);

					Log.e(TAG, "getStepDatas: 示例厂商设备");
				}
				else if (mBleDeviceManufactor == 1)
				{
					//精驰
					datas.add(0xAA);
					// In this frame the last byte is the sum of the length byte and the bytes
					// after it: 0x04 + 0xB1 + 0x00 + 0x00 = 0xB5. AddRecDatasforChoice checks
					// replies by the same sum rule.
					datas.add(0x55);
					datas.add(0x04);
					datas.add(0xB1);
					datas.add(0x00);
					datas.add(0x00);
					datas.add(0xB5);
				}
				break;
		case STEP_WORKING_MODE_GET:

			// XOR of the eight bytes added below. The length byte 0x03 makes a 9-byte frame, as
			// AddRecDatas expects. With type 0x02 and all four addresses at 0xFF, the 0xFF bytes
			// cancel, and 0x4F ^ 0x02 ^ 0x03 ^ 0xFC gives 0xB2.
			check = (0x4F ^ mDevType
			^ mAddr0) ^ mAddr1
			^ 0x03 ^ mAddr2
			^ mAddr3 ^ 0xFC;

			datas.add(0x4F);
			datas.add(mDevType);
			datas.add(mAddr0);
			datas.add(mAddr1);
			datas.add(0x03);
			datas.add(mAddr2);
			datas.add(mAddr3);
			datas.add(0xFC);
			datas.add(check);

			Log.e(TAG, "getStepDatas: 模式探查命令");

			break;

		case STEP_DATA_FIND:

			// The length byte 0x04 gives a 10-byte frame; the extra 0x00 and 0x05 bytes enter the
			// XOR as well.
			check = (0x4F ^ mDevType
			^ mAddr0) ^ mAddr1
			^ 0x04 ^ mAddr2
			^ mAddr3 ^ 0x00 ^ 0x05;

			datas.add(0x4F);
			datas.add(mDevType);
			datas.add(mAddr0);
			datas.add(mAddr1);
			datas.add(0x04);
			datas.add(mAddr2);
			datas.add(mAddr3);
			datas.add(0x00);
			datas.add(0x05);
			datas.add(check);

			Log.e(TAG, "getStepDatas: 数据探查命令");
			break;

		// Same layout as the mode query but with command byte 0xFE. A device reply of the same
		// shape is what PocketAnalyze treats as the end of data.
		case STEP_GET_READY:
			check = (0x4F ^ mDevType
			^ mAddr0) ^ mAddr1
			^ 0x03 ^ mAddr2
			^ mAddr3 ^ 0xFE;

			datas.add(0x4F);
			datas.add(mDevType);
			datas.add(mAddr0);
			datas.add(mAddr1);
			datas.add(0x03);
			datas.add(mAddr2);
			datas.add(mAddr3);
			datas.add(0xFE);
			datas.add(check);

			Log.e(TAG, "getStepDatas: 准备就绪命令");

			break;
		}

		return datas;
	}

	/**蓝牙发送数据*/
	private void bleSendBtdata(List<Integer> datas){

		// An empty list is a no-op, so the empty results of getStepDatas and sendUserInfo send
		// nothing. mBleReceiver must be set before any real send.
		if (datas == null || datas.isEmpty())
		{
			return;
		}

		int size = datas.size();
		byte[] buf = new byte[size];
		for (int i = 0; i < size; i++)
		{
			// The cast keeps the low 8 bits, so 0xFF goes out as the byte -1.
			buf[i] = (byte) datas.get(i).intValue();
		}

		// LE send is used only when LE mode is on and the device reports itself as LE; otherwise
		// the classic send is used.
		if (mUseBleBluetooth && mBleReceiver.isLeDevice())
		{
			mBleAdapter.sendLe(mBleReceiver, buf, size);
			Log.e("tb","sendLe");
		}
		else
		{
			Log.e("tb","send");
			mBleAdapter.send(mBleReceiver, buf, size);
		}


		// The log string is built even when isLog is false; only the print depends on it.
		String str = "";
		for (int i = 0; i < datas.size(); i++)
		{
			str += String.valueOf(datas.get(i)) + ",";
		}
		if (isLog)
		{
			Log.e("tb", "send====" + str);
		}

	}

	/**蓝牙扫描*/
	public void startScan(){
		// The adapter is null after stop or onDestroy, so this controller can only report the
		// adapter as disabled.
		if (mBleAdapter == null)
		{
			mListener.onStateResponed(ExchangeInterface.BLUETOOTH_LOCAL_DISEABLE);
			return;
		}
		if (!mBleDevicesList.isEmpty())
		{
			mBleDevicesList.clear();
		}
		// Restarts candidate selection from the first entry of a fresh list.
		mBtReceiverNo = 0;
		mBleReceiver = null;

		if(isLog)
			Log.e("BluetoothIBridgeAdapter", "没有配对蓝牙，开启新的扫描"+"");

		//开启新的蓝牙的扫描
		bleScan();

	}

	public void stopScan()
	{
		if (mBleAdapter != null)
		{
			// Stops whichever scan kind the current mode started; the other kind is left alone.
			if (mUseBleBluetooth)
			{
				mBleAdapter.stopLeScan();
			}
			else
			{
				mBleAdapter.stopDiscovery();
			}
		}
	}

	/**
	 * Disconnects every connected candidate, unregisters the adapter callbacks, nulls the shared
	 * adapter, stops the thread and unregisters the broadcast receiver. Android throws
	 * IllegalArgumentException for a receiver that is not registered, so this must run only once
	 * per controller.
	 */
	public void stop()
	{

		if (mBleDevicesList != null)
		{
			Iterator<BluetoothIBridgeDevice> it = mBleDevicesList.iterator();

			while (it.hasNext())
			{
				BluetoothIBridgeDevice d = it.next();
				if ((d != null) && (d.isConnected()))
				{
					if (mBleAdapter != null)
					{
						if (d.isLeDevice())
						{
							mBleAdapter.disconnectLeDevice(d);
						}
						else
						{
							mBleAdapter.disconnectDevice(d);
						}
					}
					continue;
				}
			}
		}

		if (mBleAdapter != null)
		{
			mBleAdapter.unregisterDataReceiver(this);
			mBleAdapter.unregisterEventReceiver(this);
			mBleAdapter = null;
		}

		devThreadStop();
		one = true;
		mContext.unregisterReceiver(broadNotify);
	}

	/**
	 * Like stop, but it stops the thread first and leaves the broadcast receiver registered.
	 */
	public void onDestroy()
	{

		devThreadStop();

		if (mBleDevicesList != null)
		{
			Iterator<BluetoothIBridgeDevice> it = mBleDevicesList.iterator();

			while (it.hasNext())
			{
				BluetoothIBridgeDevice d = it.next();
				if ((d != null) && (d.isConnected()))
				{
					if (mBleAdapter != null)
					{
						if (d.isLeDevice())
						{
							mBleAdapter.disconnectLeDevice(d);
						}
						else
						{
							mBleAdapter.disconnectDevice(d);
						}
					}
					continue;
				}
			}
		}

		// close activited connection
		if (mBleAdapter != null)
		{
			mBleAdapter.unregisterDataReceiver(this);
			mBleAdapter.unregisterEventReceiver(this);
			mBleAdapter = null;
		}

	}

	/**连接蓝牙*/
	public void connectBluetooth(BluetoothIBridgeDevice dev) {

		// Returns unless a candidate has already been chosen in mBleReceiver; the dev argument is
		// what actually gets connected.
		if(null==mBleReceiver){
			return;
		}

		if (mBleAdapter == null)
		{
			return;
		}

		if (isConnecting)
		{
			return;
		}

		// Once a device's data has been handled, no new connection starts until devThreadStart
		// clears the flag.
		if (isHadFinded)
		{
			return;
		}

		if (isLog)
		{
			Log.e(TAG, "开始连接设备");
		}
		mListener.onStateResponed(ExchangeInterface.BLUETOOTH_CONNECTINT_START);

		// Set before the adapter call so a second call during the attempt is ignored; the
		// adapter's connected, disconnected or failed callbacks follow.
		isConnecting = true;

		if (mBleAdapter != null)
		{
			if (mUseBleBluetooth && dev.isLeDevice())
			{
				mBleAdapter.connectLeDevice(dev);
			}
			else
			{
				// The classic connect passes 30 as the adapter's second argument.
				mBleAdapter.connectDevice(dev, 30);
			}
		}
	}

	/**初始化数据*/
	private void RecVariableInit(){
		// Zeroing the whole buffer means that when PocketAnalyze reads past a short frame it sees
		// zeros, not bytes from an earlier frame.
		check = 0;
		recNo = 0;
		dataLength = 0;
		for(int i=0;i<512;i++){
			recPacket[i] = 0;
		}
	}

	/**
	 * Interprets one checked default-protocol frame according to mStep. In the search, mode,
	 * data-find and user-info steps it records the reply and moves mStep on. In the get-ready step
	 * it parses measurement frames into the data objects, and on the end frame it delivers them
	 * and disconnects. The frame buffer is 512 values long, so fixed indices beyond a frame's
	 * length read zeros.
	 */
	@SuppressLint("LongLogTag")
	public void PocketAnalyze(int[] pocket,int length){

		if (isLog)
		{
			String str = "";
			for (int i = 0; i < length; i++)
			{
				str += pocket[i] + ",";
			}
			Log.e("tb", "str===========" + str);
		}

		try{
			switch (mStep)
			{
				case STEP_BOCAST_SEARCH://第一阶段，广播回包

					// Byte 0 must have high nibble 4 or 5, the same test AddRecDatas uses to start
					// a frame, and the length byte must be 2, 3 or 4.
					if ((((pocket[0] & 0xF0) == 0x40) || ((pocket[0] & 0xF0) == 0x50))
							&& ((pocket[4] == 0x02) || (pocket[4] == 0x03) || (pocket[4] == 0x04)))
					{
						mAddr0 = pocket[2];
						mAddr1 = pocket[3];
						mAddr2 = pocket[5];
						mAddr3 = pocket[6];
						Log.e("tag","pocket[7]3333==="+pocket[7]);
						// For example, address bytes 0x12, 0x34, 0x56, 0x78 pack to 0x12345678; if
						// the first byte is 0x80 or more, the int is negative.
						mDeviceId = (mAddr0 << 24) | (mAddr1 << 16) | (mAddr2<< 8) | mAddr3;

						// Set before the type switch, so the thread stops resending the broadcast
						// even when the type matches no case; in that case mStep stays unchanged.
						isBroadcastResponed = true;


						switch (pocket[1])
						{
							case DEV_TYPE_SPO2:

								mDevType = DEV_TYPE_SPO2;

								// If the device is not the wanted type, the handshake stops and
								// the link is dropped, unless the controller was built for
								// USING_TYPE_FULL.
								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("tb", "不是血氧设备，需要断开蓝牙连接，并准备退出设备握手线程");
									}
									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}

									return;
								}
								else if (isLog)
								{
									Log.e("tb", "收到广播搜索回包，为血氧检测仪");
								}
								// The oximeter skips the mode query and goes straight to the ready
								// command.
								mStep = STEP_GET_READY;

								return;

							case DEV_TYPE_ECG:

								mDevType = DEV_TYPE_ECG;

								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("Broadcast", "不是心电设备，需要断开蓝牙连接，并准备退出设备握手线程");
									}
									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}
									return;
								}
								else
								{
									mStep = STEP_WORKING_MODE_GET;
									if (isLog)
									{
										Log.e("tb", "收到广播搜索回包，为心电设备");
									}
									// A length-4 reply with byte 8 equal to 3 selects DEV_E150,
									// and with 2 selects DEV_E101. Because byte 1 is always 0x02
									// in this case, every other ECG reply selects DEV_E100.
									if (pocket[4] == 0x04 && pocket[8] == 0x03)
									{
										mDevModel = DEV_E150;
									}
									else if (pocket[4] == 0x04 && pocket[8] == 0x02)
									{
										mDevModel = DEV_E101;
									}
									else if (pocket[1] == 0x02)
									{
										mDevModel = DEV_E100;
									}
								}

								return;

							case DEV_TYPE_NIBP:

								mDevType = DEV_TYPE_NIBP;

								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("Broadcast", "不是血压设备，需要断开蓝牙连接，并准备退出设备握手线程");
									}

									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}

									return;
								}
								else
								{
									mStep = STEP_GET_READY;
									if (isLog)
									{
										Log.e("Broadcast", "收到广播搜索回包，为血压类设备");
									}
								}

								return;

							case DEV_TYPE_TEMP:
								mDevType = DEV_TYPE_TEMP;

								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("Broadcast", "不是温度设备，需要断开蓝牙连接，并准备退出设备握手线程");
									}

									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}

									return;
								}
								else
								{
									mStep = STEP_GET_READY;
									if (isLog)
									{
										Log.e("Broadcast", "收到广播搜索回包，温度检测类设备");
									}
								}

								return;


							case DEV_TYPE_GLU:
								mDevType = DEV_TYPE_GLU;

								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("Broadcast", "不是血糖设备，需要断开蓝牙连接，并准备退出设备握手线程");
									}

									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}

									return;
								}
								else
								{
									mStep = STEP_GET_READY;

									if (isLog)
									{
										Log.e("Broadcast", "收到广播搜索回包，为血糖检测类设备");
									}
								}

								return;


							case DEV_TYPE_BODY:

								mDevType = DEV_TYPE_BODY;

								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("Broadcast", "不是体脂秤，退出设备握手线程");
									}

									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}

									return;
								}
								else
								{
									// The scale moves on only when byte 7 is 0xFA. Otherwise mStep
									// stays at search, but the broadcast is no longer resent
									// because isBroadcastResponed is set.
									if (pocket[7] == 0xFA)
									{
										if (isLog)
										{
											Log.e("Broadcast", "收到广播搜索回包，为蓝牙设备为体脂秤");
										}

										mUserInfo = mListener.getUserInfo();
										mStep = STEP_SEND_USERINO;
									}
								}
								return;

							case DEV_TYPE_URINE:

								mDevType = DEV_TYPE_URINE;

								if (mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL)
								{
									if (isLog)
									{
										Log.e("Broadcast", "不是尿检仪，退出设备握手线程");
									}

									devThreadStop();
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}

									return;
								}
								else
								{
									if (isLog)
									{
										Log.e("Broadcast", "收到广播搜索回包，为尿液分析仪");
									}

									mStep = STEP_GET_READY;
								}


								return;

						}

					}

					break;

				case STEP_WORKING_MODE_GET://第二阶段模式回包

					// Only a reply with command 0xFC and length 4 counts; the mode is byte 8.
					if ((pocket[7] == 0xFC) && (pocket[4] == 0x04))
					{
						isGetWorkingModeResponed = true;
						mMeasureMode = pocket[8];
						mStep = STEP_GET_READY;
					}
					break;

				case STEP_DATA_FIND:

					if (pocket[4] != 0x04)
					{
						return;
					}

					isDataFindResponed = true;
					mListener.onStateResponed(ExchangeInterface.DATA_GET);
					// Byte 9 is the record count; zero is reported as invalid data and the step
					// does not change.
					int count = pocket[9];
					if (count == 0)
					{
						mListener.onStateResponed(ExchangeInterface.DATA_INVALID_DATA);
						return;
					}

					break;

				case STEP_SEND_USERINO:

					//体脂秤回包
					if (pocket[7] == 0xFE)
					{
						if (isLog)
						{
							Log.e("DataHandle", "收到体脂秤发送的用户信息回包");
						}
						mStep = STEP_GET_READY;
						isSendedUserinfo = true;
					}

					break;

				case STEP_GET_READY:

					// Any frame in this step marks the device as found, which blocks rescans and
					// moves to the next candidate.
					isHadFinded = true;

					// A frame with length 3 and command 0xFE is the end marker. The collected data
					// is delivered and the link closed, and the break below keeps it away from the
					// data parsing.
					if ((0x03 == pocket[4]))
					{
						if (0xFE == pocket[7])
						{
							if (isLog)
							{
								Log.e("收到Fe指令，要存了", pocket[7] + "");
							}
							mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);

							switch (mDevType)
							{
								case DEV_TYPE_SPO2:


									//发送完毕关闭蓝牙
									endOfHandlingDeviceData();
									getSpo2Data();
									//开始存储数据
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
                                    mListener.onSpo2Changed(mSpo2Data);
									mSpo2Data.getWaveList().clear();

									break;

								case DEV_TYPE_ECG:

									//发送完毕关闭蓝牙
									endOfHandlingDeviceData();
									mListener.onEcgChanged(mEcgData);
									// In monitor mode the waveform was already pushed frame by
									// frame, so only the other modes send it here.
									if (mMeasureMode != MODE_MONITOR)
									{
										mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
										mListener.onEcgWaveChanged(mEcgData.getEcgList() , mMeasureMode, mEcgData.getHr(), mEcgState);

										if (isLog)
										{
											Log.e("先执行2",mEcgData.getEcgList().size()+"");
										}

									}
									mEcgData.getEcgList().clear();

									break;

								case DEV_TYPE_NIBP:

									// Without an earlier data frame the end frame is ignored and
									// the link stays open.
									if (isRecNibpData)
									{
										if (isLog)
										{
											Log.e("STEP_DATA_HANDLE", "血压数据解析完毕");
										}
										//发送完毕关闭蓝牙
										endOfHandlingDeviceData();
										//开始存储数据
										mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
										mListener.onNibpChanged(mNibpData);

									}
									break;

								case DEV_TYPE_TEMP:
									//发送完毕关闭蓝牙
									endOfHandlingDeviceData();
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
									//开始存储数据
									mListener.onTempChanged(mTempData);
									break;

								case DEV_TYPE_BODY:

									if (isRecBodyData)
									{
										if (isLog)
										{
											Log.e("STEP_DATA_HANDLE", "体脂数据解析完毕");
										}

										//发送完毕关闭蓝牙
										endOfHandlingDeviceData();
										mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
										//开始存储数据
										Log.e("tag","mBodyData====="+mBodyData);
										mListener.onBodyChanged(mBodyData);

									}

									break;

								case DEV_TYPE_URINE:

									if (isRecUrineData)
									{
										if (isLog)
										{
											Log.e("DataHandle", "收到完整的尿检数据，开始保存");
										}
										//发送完毕关闭蓝牙
										endOfHandlingDeviceData();
										//开始存储数据
										mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
										mListener.onUrineChanged(mUrineData);

									}
									break;

								case DEV_TYPE_GLU:

									//发送完毕关闭蓝牙
									endOfHandlingDeviceData();

									// Routes by the glucose-meter frame kind that arrived last;
									// while mDeviced is still 0 nothing is delivered, but the link
									// is already closed.
									if (mDeviced == DEV_GLU)
									{
										//开始存储数据
										mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
										mListener.onGluChanged(mGluData);
									}
									else if (mDeviced == DEV_BFD)
									{
										mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
										mListener.onBFChanged(mBloodfatData);
									}

									break;

							}
						}
						// Leaves the outer switch, so no frame with length byte 3 reaches the type
						// parsing below.
						break;
					}

					Log.e("tag","pocket[7]111==="+pocket[7]);
					switch (mDevType)
					{

						case DEV_TYPE_SPO2:
							// Byte 9 is SpO2 and byte 10 is pulse; both are kept for averaging at
							// the end frame.
							int spo2 = pocket[9];
							int pr = pocket[10];

							mTmpSpo2List.add(spo2);
							mTmpPrList.add(pr);

							isRecFEResponed = true;

							// 解析波形
							if (1 == pocket[8])
							{
								// Sample count is the length byte minus 6. With length 0x0B the
								// frame is 17 bytes, the 5 samples sit at bytes 11 to 15, and byte
								// 16 is the checksum.
								int len = pocket[4] - 0x06;

								// 解析波形开始
								for (int i = 0; i < len; i++)
								{
									mSpo2Data.getWaveList().add(pocket[11 + i]);
								}

								mSpo2Data.setSystemTime(System.currentTimeMillis());
								mSpo2Data.setDeviceId(mDeviceId);
								mSpo2Data.setIsup(-1);

							}

							return;
						case DEV_TYPE_ECG:

							isRecFEResponed = true;

							// The first ECG data frame stops the handshake thread; later frames
							// still come in through AddRecDatas.
							devThreadStop();

							// The positions of the state and heart-rate bytes depend on byte 8: 0
							// gives 8 and 9, 1 gives 9 and 10, 6 gives 15 and 16. A 0 also marks
							// the old model.
							int statepos = 8;
							int hrpos = 9;

							// 判断设备型号
							if (0x00 == pocket[8])
							{
								mDevModel = DEV_E100_OLD;
								statepos = 8;
								hrpos = 9;
							}
							if (0x01 == pocket[8])
							{
								statepos = 9;
								hrpos = 10;
							}

							if (0x06 == pocket[8])
							{
								statepos = 15;
								hrpos = 16;
							}

							// The length byte together with byte 11 can override the model chosen
							// from the broadcast reply.
							if ((pocket[4] == 0x6b || pocket[4] == 0xCF) && pocket[11] == 0x01)
							{
								mDevModel = DEV_E100_NEW;
							}

							if ((pocket[4] == 0x84 || pocket[4] == 0xCF) && pocket[11] == 0x02)
							{
								mDevModel = DEV_5D8B;
							}

							int state = pocket[statepos];
							int hr = pocket[hrpos];

							if(state != mEcgState || hr != mEcgData.getHr()){
								mEcgState = state;
								mEcgData.setHr(hr);
							}

							int num = 0;

							//解析E100数据
							if (mDevModel == DEV_E100)
							{
								Log.e("tag", "进E100====");

								//去掉最后一位和前面的6位
								num = pocket[4] - 6 ;
								int[] samples = new int[num];
								for (int i = 0; i < num; i++)
								{
									int ecg = pocket[11 + i];
									samples[i] = 0x80 - ecg;
								}

								if (mMeasureMode == MODE_MONITOR)
								{
									mEcgData.getEcgList().clear();
								}
								for (int i = 0; i < num; i++)
								{
									mEcgData.getEcgList().add(samples[i]);
								}
								if (mMeasureMode == MODE_MONITOR)
								{
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
									mListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
								}

							}
							else if (mDevModel == DEV_E100_NEW)
							{
								Log.e("tag", "进E100数据");
								//去掉最后一位和前面的7位
								num = pocket[4] - 7;
								int[] samples = new int[num];
								for (int i = 0; i < num; i++)
								{
									int ecg = pocket[12 + i];
									samples[i] = 0x80 - ecg;
								}
								if (mMeasureMode == MODE_MONITOR)
								{
									mEcgData.getEcgList().clear();
								}
								for (int i = 0; i < num; i++)
								{
									mEcgData.getEcgList().add(samples[i]);
								}
								if (mMeasureMode == MODE_MONITOR)
								{
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
									mListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(),
											mEcgState);
								}
							}
							else if (mDevModel == DEV_E100_OLD)
							{
								Log.e("tag", "进E100老");
								// 去掉最后一位和前面的5位
								num = pocket[4] - 5;
								int[] samples = new int[num];
								for (int i = 0; i < num; i++)
								{
									int ecg = pocket[10 + i];
									samples[i] = ecg - 0x80;
								}

								if (mMeasureMode == MODE_MONITOR)
								{
									mEcgData.getEcgList().clear();
								}
								for (int i = 0; i < num; i++)
								{
									mEcgData.getEcgList().add(samples[i]);
								}

								if (mMeasureMode == MODE_MONITOR)
								{
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
									mListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);

								}

							}
							else if (mDevModel == DEV_5D8B)
							{
								Log.e("tag", "进E100");

								int cnt = 0;
								int ecgdata = 0;
								byte header = 0;

								// 每5字节一组：1字节高位头 + 4个低字节
								num = pocket[4] + 5;
								int[] samples = new int[num];
								for (int i = 12; i < num; i++)
								{

									if (cnt % 5 == 0)
									{
										header = (byte) (pocket[i] & 0xFF);
									}
									else
									{
										if (cnt % 5 == 1)
										{
											ecgdata = ((header & 0xC0) >> 6 << 8)
													+ pocket[i];
										}
										else if (cnt % 5 == 2)
										{
											ecgdata = ((header & 0x30) >> 4 << 8)
													+ pocket[i];
										}
										else if (cnt % 5 == 3)
										{
											ecgdata = ((header & 0x0C) >> 2 << 8)
													+ pocket[i];
										}
										else if (cnt % 5 == 4)
										{
											ecgdata = ((header & 0x03) << 8)
													+ pocket[i];
										}

										samples[i] = 0x200 - ecgdata;
										mEcgData.getEcgList().add(samples[i]);
									}

									if (isLog)
									{
										Log.e("aaaa===", mEcgData.getEcgList()+"");
									}
									cnt++;
								}

								if (mMeasureMode == MODE_MONITOR)
								{
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
									mListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(),
											mEcgState);
								}

								if (isLog)
								{
									Log.e("bbbbbbb先执行1", mEcgData.getEcgList().size() + "");
								}

							}
							else if (mDevModel == DEV_E101 || mDevModel == DEV_E150)
							{

								Log.e("tag", "进E150");

								int cnt = 0;
								int ecgdata = 0;
								byte header = 0;

								//去掉头和最后一位
								num = pocket[4] + 5;
								// In monitor mode each frame replaces the list; otherwise samples
								// pile up until the end frame.
								if (mMeasureMode == MODE_MONITOR)
								{
									mEcgData.getEcgList().clear();
								}

								// Same 5-byte grouping, starting just after the heart-rate byte.
								// Each value is scaled by 1/1.5 and truncated: ecgdata 384 gives
								// 128 / 1.5 = 85.
								for (int i = hrpos + 1; i < num; i++)
								{

									if (cnt % 5 == 0)
									{
										header = (byte) (pocket[i] & 0xFF);

									}
									else
									{
										if (cnt % 5 == 1)
										{
											ecgdata = ((header & 0xC0) >> 6 << 8)
													+ pocket[i];
										}
										else if (cnt % 5 == 2)
										{
											ecgdata = ((header & 0x30) >> 4 << 8)
													+ pocket[i];
										}
										else if (cnt % 5 == 3)
										{
											ecgdata = ((header & 0x0C) >> 2 << 8)
													+ pocket[i];
										}
										else if (cnt % 5 == 4)
										{
											ecgdata = ((header & 0x03) << 8)
													+ pocket[i];
										}

										int sample = (int) ((0x200 - ecgdata) / 1.5);

										mEcgData.getEcgList().add(sample);
									}


									if (isLog)
									{
										Log.e("aaaa", mEcgData.getEcgList()+"");
									}

									cnt++;
								}
								if (mMeasureMode == MODE_MONITOR)
								{
									mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);
									mListener.onEcgWaveChanged(mEcgData.getEcgList(), mMeasureMode, mEcgData.getHr(), mEcgState);
								}

								if (isLog)
								{
									Log.e("先执行1","先执行1");
								}
							}
							// ECG records get a time in seconds, while the other types here get
							// milliseconds. Only the relative path is stored on the record; no
							// file is written in this method.
							long time = System.currentTimeMillis() / 1000;
							String file = time + ".avg";
							String path = "history" + File.separator + "e";
							String filepath = path + File.separator + file;

							Log.e("tag", "filepath==" + filepath);
							mEcgData.setPath(filepath);
							mEcgData.setDeviceId(mDeviceId);
							mEcgData.setSystemTime(time);
							mEcgData.setIsup(-1);


							return;
						case DEV_TYPE_NIBP:

							// Command 0xFF with length 4 is a failed measurement. It is reported
							// and the link dropped with no end frame.
							if (pocket[7] == 0xFF && pocket[4] == 0x04)
							{
								devThreadStop();
								//测量失败，断开蓝牙
								mListener.onStateResponed(ExchangeInterface.DATA_NIBP_ERROR);

								if (mBleReceiver.isConnected())
								{
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}
								}

								return;
							}
							else
							{


								isRecFEResponed = true;
								isRecNibpData = true;

								// 解析血压

								int sbp = pocket[16];
								int dbp = pocket[17];
								int abp = pocket[18];

								if (abp == 0)
								{
									// When the device sends a zero mean, it is estimated as (sbp +
									// 2 × dbp) / 3 in integer division: 120 and 80 give 93.
									abp = (sbp + dbp * 2) / 3;
								}

								int npr = pocket[19];

								mNibpData.setSbp(sbp);
								mNibpData.setDbp(dbp);
								mNibpData.setAbp(abp);
								mNibpData.setPr(npr);
								mNibpData.setSystemTime(System.currentTimeMillis());
								mNibpData.setDeviceId(mDeviceId);
								mNibpData.setIsup(-1);

								return;
							}
						case DEV_TYPE_TEMP:

							isRecFEResponed = true;

							mTempData.setStyle(pocket[8]);
							// Bits 5 and 6 of byte 9 give the type, and bits 2 to 4 give the
							// state.
							mTempData.setType((pocket[9] >> 5) & 0x03);
							mTempData.setState((pocket[9] >> 2) & 0x07);

							// A big-endian raw value, rounded down to tenths and then divided by
							// 100: 3672 becomes 3670 / 100 = 36.7.
							float temp = (float) (((pocket[10] << 8 | pocket[11]) - (pocket[10] << 8 | pocket[11]) % 10) / 100.0);
							mTempData.setTemp(temp);
							mTempData.setTime(System.currentTimeMillis());
							mTempData.setDeviceId(mDeviceId);

							if (isLog)
							{
								Log.e("DataHandle", "收到体温数据,并且开始解析体温数据");

								Log.e("DataHandle", "解析体温数据类型" + pocket[8]);
								Log.e("DataHandle", "体温数据为：" + ((pocket[10] << 8 | pocket[11]) - (pocket[10] << 8 | pocket[11]) % 10));
							}


							return;

						case DEV_TYPE_BODY:
							Log.e("tag","pocket[7]==="+pocket[7]);
							if (pocket[7] == 0xFF && pocket[4] == 0x04)
							{
								devThreadStop();
								//测量失败，断开蓝牙
								mListener.onStateResponed(ExchangeInterface.DATA_BODY_ERROR);
								if (mBleReceiver.isConnected())
								{
									if (mBleReceiver.isLeDevice())
									{
										mBleAdapter.disconnectLeDevice(mBleReceiver);
									}
									else
									{
										mBleAdapter.disconnectDevice(mBleReceiver);
									}
								}
								return;
							}
							else
							{
								if (pocket[7] == 0x0A)
								{

									isRecFEResponed = true;

									double height = (pocket[15] << 8 | pocket[16]) / 100.0;
									Log.e("tag", "height===="+height);
									// The stored height comes from the user's entry, or 168 when
									// it is empty; the frame's height is only logged. If mUserInfo
									// is null, the call throws, the outer catch drops the frame
									// and no data flag is set.
									mBodyData.setHeight(Integer.parseInt(mUserInfo.getTall().equals("") ? "168" : mUserInfo.getTall()));

									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "身高为：" + height + "===" + (mUserInfo.getTall().equals("") ? "168" : mUserInfo.getTall()));
										Log.e("DataHandle：DEV_TYPE_BODY", "身高为：" + pocket[15] + "--" + pocket[16]);
									}

									double weight = (pocket[17] << 8 | pocket[18]) / 100.0;
									mBodyData.setWeight(weight);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "体重为：" + weight);
										Log.e("DataHandle：DEV_TYPE_BODY", "体重为" + pocket[17] + "--" + pocket[18]);
									}


									Log.e("tag", "age===="+pocket[19]);
									mBodyData.setAge(pocket[19]);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODYage", "年龄为：" + pocket[19]);
									}

									mBodyData.setSex(pocket[20]);
									if (isLog)
									{
										Log.e("DataHandlegen：DEV_TYPE_BODY", "性别为：" + pocket[20]);
									}

									mBodyData.setGro(pocket[21]);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "人群为" + pocket[21]);
									}

									// Whole part plus hundredths: bytes 5 and 20 give 5.2. Fat,
									// muscle, water and visceral fat use the same rule.
									double imp = pocket[22] + pocket[23] / 100.0;
									mBodyData.setImp(imp);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "阻抗：" + pocket[22] + "--" + pocket[23]);
									}

									double fat = pocket[24] + pocket[25] / 100.0;
									mBodyData.setFat(fat);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "体脂为：" + fat);
										Log.e("DataHandle：DEV_TYPE_BODY", "体脂为：" + pocket[24] + "--" + pocket[25]);
									}

									double muscle = pocket[26] + pocket[27] / 100.0;
									mBodyData.setMuscle(muscle);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "肌肉含量为：" + muscle);
										Log.e("DataHandle：DEV_TYPE_BODY", "肌肉含量为：" + pocket[26] + "--" + pocket[27]);
									}

									double water = pocket[28] + pocket[29] / 100.0;
									mBodyData.setWater(water);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "水含量为：" + water);
										Log.e("DataHandle：DEV_TYPE_BODY", "水含量为：" + pocket[28] + "--" + pocket[29]);
									}

									// Bone is byte 30 in tenths; byte 31 is only logged.
									double bone = pocket[30] / 10.0;
									mBodyData.setSkl(bone);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "骨骼为：" + bone);
										Log.e("DataHandle：DEV_TYPE_BODY", "骨骼为：" + pocket[30] + "--" + pocket[31]);
									}

									double visceral = pocket[32] + pocket[33] / 100.0;
									mBodyData.setIfat(visceral);
									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "内脏脂肪含量为：" + visceral);
										Log.e("DataHandle：DEV_TYPE_BODY", "内脏脂肪含量为：" + pocket[32] + "--" + pocket[33]);
									}

									double w = mBodyData.getWeight();
									double h = mBodyData.getHeight() / 100.0;

									// Height is in cm, so 70.0 kg at 168 cm gives 70.0 / (1.68 ×
									// 1.68) ≈ 24.8; a height of 0 makes BMI infinite.
									double bmi = w / (h * h);

									mBodyData.setBmi(bmi);
									mBodyData.setPp("2");

									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "BMI含量为：" + bmi);
									}

									//基础代谢bmr
									int bmr = (pocket[36] << 8 | pocket[37]);
									if (isLog)
										Log.e("DataHandle：DEV_TYPE_BODY", "BMR含量为：" + pocket[36] + "--" + pocket[37]);

									Log.e("tag","bmr"+ bmr);
									mBodyData.setBmr(bmr);
									mBodyData.setDeviceId(mDeviceId);
									mBodyData.setSystemTime(System.currentTimeMillis());
									mBodyData.setIsup(-1);


									if (isLog)
									{
										Log.e("DataHandle：DEV_TYPE_BODY", "BMR含量为：" + bmr);
									}

									// Without this flag, the end frame would neither deliver nor
									// disconnect.
									isRecBodyData = true;
								}

								return;
							}

						case DEV_TYPE_URINE:

							if (isLog)
							{
								Log.e("DataHandle", "开始解析尿检仪数据");
							}

							isRecUrineData = true;

							isRecFEResponed = true;

							mUrineData.setDeviceId(mDeviceId);
							mUrineData.setSystemTime(System.currentTimeMillis());
							mUrineData.setIsup(-1);

							// Specific gravity is a big-endian value in thousandths: 1020 becomes
							// 1.020.
							int sg = pocket[15] << 8 | pocket[16];
							mUrineData.setSg((float) (sg / 1000.0));


							// pH is the whole part plus tenths: bytes 6 and 5 give 6.5.
							float ph = (float) (pocket[17] + pocket[18] * 0.1);
							mUrineData.setPh(ph);

							// The remaining urine values are big-endian 16-bit raw numbers stored
							// as they are.
							int pro = pocket[19] << 8 | pocket[20];
							mUrineData.setPro(pro);

							int glu = pocket[21] << 8 | pocket[22];
							mUrineData.setGlu(glu);

							int ket = pocket[23] << 8 | pocket[24];
							mUrineData.setKet(ket);

							int bil = pocket[25] << 8 | pocket[26];
							mUrineData.setBil(bil);

							int ubg = pocket[27] << 8 | pocket[28];
							mUrineData.setUbg(ubg);

							int nit = pocket[29] << 8 | pocket[30];
							mUrineData.setNit(nit);

							int leu = pocket[31] << 8 | pocket[32];
							mUrineData.setLeu(leu);

							int bld = pocket[33] << 8 | pocket[34];
							mUrineData.setBld(bld);

							int vc = pocket[35] << 8 | pocket[36];
							mUrineData.setVc(vc);


							return;

						case DEV_TYPE_GLU:
							if (isLog)
							{
								Log.e("DataHandle", "收到血糖数据,并且开始解析血糖数据");
							}

							// Glucose is in tenths: bytes 0x00 and 0x5A give 9.0. It is delivered
							// here at once, and again at the end frame through mDeviced.
							if (pocket[4] == 0x0C && pocket[7] == 0x06)
							{
								mDeviced = DEV_GLU;
								isRecFEResponed = true;

								float gluValue = (float) ((pocket[9] << 8 | pocket[10]) / 10.0);
								if (isLog)
								{
									Log.e("DataHandle", "血糖数据为：" + gluValue);
								}

								mGluData.setGlu(gluValue);
								mGluData.setDeviceId(mDeviceId);
								mGluData.setSystemTime(System.currentTimeMillis());
								mGluData.setIsup(-1);

								//开始存储数据
								mListener.onStateResponed(ExchangeInterface.DEV_GET_OVER);

								mListener.onGluChanged(mGluData);

								return;
							}

							// Each blood-fat frame carries one item picked by byte 8 (0x07 to
							// 0x0B). Byte 15 is its sign, and the value is byte16 × 100 + byte17,
							// so 5 and 20 give 520.
							if (pocket[4] == 0x0D && pocket[7] == 0x06)
							{
								mDeviced = DEV_BFD;
								isRecFEResponed = true;

								if (pocket[8] == 0x07)
								{
									mBloodfatData.setCholSign(pocket[15]);
									mBloodfatData.setChol(pocket[16] * 100 + pocket[17]);
									if (isLog)
									{
										Log.e("DataHandle", "总胆固醇:" + (pocket[16] * 100 + pocket[17]));
									}
								}

								if (pocket[8] == 0x08)
								{
									mBloodfatData.setHdlcSign(pocket[15]);
									mBloodfatData.setHdlc(pocket[16] * 100 + pocket[17]);
									if (isLog)
									{
										Log.e("DataHandle", "高密度脂蛋白胆固醇：" + (pocket[16] * 100 + pocket[17]));
									}
								}

								if (pocket[8] == 0x09)
								{
									mBloodfatData.setTrigSign(pocket[15]);
									mBloodfatData.setTrig(pocket[16] * 100 + pocket[17]);
									if (isLog)
									{
										Log.e("DataHandle", "甘油三酯：" + (pocket[16] * 100 + pocket[17]));
									}
								}

								if (pocket[8] == 0x0A)
								{
									mBloodfatData.setLdlSign(pocket[15]);
									mBloodfatData.setLdl(pocket[16] * 100 + pocket[17]);
									if (isLog)
									{
										Log.e("DataHandle", "低密度脂蛋白胆固醇：" + (pocket[16] * 100 + pocket[17]));
									}
								}

								if (pocket[8] == 0x0B)
								{
									mBloodfatData.setRatioSign(pocket[15]);
									mBloodfatData.setRatio(pocket[16] * 100 + pocket[17]);
									if (isLog)
									{
										Log.e("DataHandle", "胆固醇高密度比：" + (pocket[16] * 100 + pocket[17]));
									}
								}

								mBloodfatData.setDeviceId(mDeviceId);
								mBloodfatData.setSystemTime(System.currentTimeMillis());
								mBloodfatData.setIsup(-1);
							}
							return;


					}
					break;
			}

		}
		catch (Exception e)
		{
			// Any exception, such as a null user info or receiver, is printed and the frame is
			// lost; the fields already set stay as they were.
			e.printStackTrace();
		}


	}

	/**
	 * Disconnects the current receiver by the matching LE or classic call when it is connected. It
	 * needs mBleReceiver to be non-null, and it leaves the thread to the disconnect callback.
	 */
	public void endOfHandlingDeviceData()
	{

		if (mBleReceiver.isConnected())
		{
			if (mBleReceiver.isLeDevice())
			{
				mBleAdapter.disconnectLeDevice(mBleReceiver);
			}
			else
			{
				mBleAdapter.disconnectDevice(mBleReceiver);
			}
		}
		Log.d("endOfHandlingDeviceData", "断开蓝牙连");
	}

	/**
	 * Averages the collected SpO2 values above 85 and the pulse values from 30 to 250, using
	 * integer division, then clears each list. For SpO2 values 98, 80 and 96, the 80 is dropped
	 * and the average is 97. If no value qualifies, 0 is stored; an empty list leaves the previous
	 * value untouched.
	 */
	public void getSpo2Data()
	{
		int sum = 0;
		int avr = 0;
		int cnt = 0;


		if (mTmpSpo2List == null)
		{
			return;
		}

		int size = mTmpSpo2List.size();

		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				int data = mTmpSpo2List.get(i);
				if (data > 85)
				{
					sum += data;
					cnt++;
				}
			}

			if (cnt != 0)
			{
				avr = sum / cnt;
			}
			else
			{
				avr = 0;
			}

			mSpo2Data.setVspo2(avr);

			mTmpSpo2List.clear();
		}

		avr = 0;
		sum = 0;
		cnt = 0;

		if (mTmpPrList == null)
		{
			return;
		}

		size = mTmpPrList.size();

		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{

				int data = mTmpPrList.get(i);
				if (data >= 30 && data <= 250)
				{
					sum += data;
					cnt++;
				}

			}

			if (cnt != 0)
			{
				avr = sum / cnt;
			}
			else
			{
				avr = 0;
			}

			mSpo2Data.setPr(avr);

			mTmpPrList.clear();
		}

	}

	/**
	 * 蓝牙4.0的接收蓝牙数据的处理
	 */
	@Override
	public void onDataReceived(BluetoothIBridgeDevice device, byte[] buffer,int len)
	{

		// Dispatches each notification by the protocol code that onDeviceFound set. Code 0 feeds
		// AddRecDatas byte by byte, and every other code parses its own format here or in a
		// helper. caNum counts every call.
		Log.e(TAG,"onDataReceived6666666666666666");

		Log.e(TAG,"buffer---"+buffer.toString());
		Log.e(TAG,"len---"+len);


		// The lipid parse below uses this count to decide which notifications are part of its
		// text.
		caNum++;

		String str = "";
		for (int i = 0; i < len; i++)
		{
			str += buffer[i] + " ";
		}
		Log.e(TAG, "callBack====" + str);

		//自有协议设备
		Log.e(TAG,"mBleDeviceManufactor===="+mBleDeviceManufactor);
		if (mBleDeviceManufactor == 0)
		{
			for (int i = 0; i < len; i++)
			{
				AddRecDatas(buffer[i]);
			}
		}

		//精驰血氧
		if (mBleDeviceManufactor == 1)
		{
			Log.e(TAG,"血氧血氧血氧血氧血氧血氧血氧血氧血氧");
			// A fresh buffer and a reset after the loop mean a code-1 frame must arrive whole in a
			// single notification.
			recChoicePacket = new int[24];
			for (int i = 0; i < len; i++)
			{
				AddRecDatasforChoice(buffer[i] & 0xFF);
				Log.e(TAG, "收到血氧的数据" + HexUtil.encodeHexStr(buffer));
			}
			recChoicePacket = null;
			choiceCheck = 0;
			choiceDataLength = 0;
			choiceRecNo = 0;
		}

		//额温
		if (mBleDeviceManufactor == 2)
		{
			// Bytes 9 and 10 are read here only for the log, so a shorter notification throws at
			// this point.
			int value1 = buffer[9];
			int value2 = buffer[10];

			Log.e(TAG, "额温 = " + value1 + "." + String.valueOf(value2));

			for (int i = 0; i < len; i++)
			{
				AddRecDatasforAET_WD(buffer [i]);
			}
			// The parser state is reset per notification, so a code-2 frame must fit in one.
			recAETPacket = new int[24];
			AETCheck = 0;
			AETCheckNum = 0;
			AETRecNo = 0;
		}

		//新血压
		if (mBleDeviceManufactor == 3)
		{
			// The buffer and index carry over between notifications, so a frame may be split.
			if (recXueyaPacket == null) {
				recXueyaPacket = new int[1024];
				Log.i(TAG, "recXueyaPacket 重新赋值");

			}
			Log.i(TAG, "buffer.length = " + buffer.length);
			for (int j = 0; j < len; j++) {
				Log.e(TAG, "血压 = " + Integer.toHexString(buffer[j] & 0xFF)+"");
				AddRecDatasforXueya(buffer[j]);
			}
		}

		//方迪血压
		if (mBleDeviceManufactor ==4)
		{
			if (recFangdiPacket == null) {
				recFangdiPacket = new int[1024];
				Log.e(TAG, "方迪 重新赋值");

			}

			Log.e(TAG, "buffer.length = " + buffer.length);
			// Only 13-byte notifications are parsed; anything else is logged and dropped.
			if (len==13) {
				checkAddFangdi(buffer,len);
			}else {
				Log.e(TAG,"数据错误");
			}
		}

		//天晟体脂秤
		if (mBleDeviceManufactor ==6)
		{
			Log.e(TAG,"体脂秤数据接收到了");
			checkAddTianSheng(buffer,len);

		}

		//优瑞恩血压
		if (mBleDeviceManufactor ==7)
		{
			// str holds the signed byte values joined with spaces, so "-91" means the notification
			// was the single byte 0xA5. The reply is a measurement command. After four such
			// commands with no result the count reaches 5, resets, and the link is dropped.
			if (str.trim().equals("-91"))
			{
				Log.e(TAG,"优瑞恩---发送测量命令");
				ArrayList<Integer> datas = new ArrayList<Integer>();
				datas.add(0xFD);
				datas.add(0xFD);
				datas.add(0xFA);
				datas.add(0x05);
				datas.add(0x0D);
				datas.add(0x0A);
				int size = datas.size();
				byte[] buf = new byte[size];
				for (int i = 0; i < size; i++)
				{
					buf[i] = (byte) datas.get(i).intValue();
				}
				mBleAdapter.sendLe(mBleReceiver, buf, size);
				measureCommandCount++;
				if (measureCommandCount==5)
				{
					measureCommandCount=1;
					endOfHandlingDeviceData();
					return;
				}

			}
			else if (len==8)
			{
				// An 8-byte result carries systolic, diastolic and pulse in bytes 3 to 5; negative
				// signed bytes are raised by 256, so -126 becomes 130.
				int sys =  buffer [3];
				int dia =  buffer [4];
				int heart =   buffer [5];
				if (sys<0){
					sys = sys +256;
				}
				if (dia<0){
					dia = dia +256;
				}
				if (heart<0){
					heart = heart +256;
				}
				mNibpData.setSbp(sys);
				mNibpData.setDbp(dia);
				mNibpData.setPr(heart);
				mNibpData.setSystemTime(System.currentTimeMillis());
				mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
				mListener.onNibpChanged(mNibpData);

				//测完一次暂时断开连接
				endOfHandlingDeviceData();
				measureCommandCount=1;

			}

		}

		//血脂
		if (mBleDeviceManufactor == 8){

			Log.e(TAG,"血脂数据接收到了");
			// Notifications 13 to 24, counted since the last reset, are appended to sb as text. A
			// later 2-byte notification triggers the parse.
			if (caNum>12 && caNum<25){
				checkAddChek(buffer,len);

			}else if (len==2){
				String ckData = sb.toString();
				// The text is split at colons, so each label ends segment i and its value begins
				// segment i + 1. The first character is the sign and the number runs up to the
				// first 'm', so a segment "<5.20mmol/L..." gives sign "<" and value 5.20. "----"
				// stores 0 with sign "-".
				String cardio = ckData.replace(" ", "").replace("\n", "");

				Log.e(TAG,"血脂数据==="+cardio);

				String [] chol = cardio.split(":");

				Log.e(TAG,"chol==="+chol.length);

				//总胆固醇
				if (chol[0].contains("CHOL")){
					if (chol[1].contains("----")){
						mBloodfatData.setChol_symbol("-");
						mBloodfatData.setChol(0);
					}else{
						mBloodfatData.setChol_symbol(chol[1].substring(0,1));
						mBloodfatData.setChol(Float.parseFloat(chol[1].substring(1,chol[1].indexOf("m"))));
					}
				}

				//高密度脂蛋白胆固醇
				if (chol[1].contains("HDLCHOL")){
					if (chol[2].contains("----")){
						mBloodfatData.setHdlc(0);
						mBloodfatData.setHdlc_symbol("-");
					}else {

						mBloodfatData.setHdlc(Float.parseFloat(chol[2].substring(1, chol[2].indexOf("m"))));
						mBloodfatData.setHdlc_symbol(chol[2].substring(0,1));
					}

				}

				//甘油三酯
				if (chol[2].contains("TRIG")){
					if (chol[3].contains("----")){
						mBloodfatData.setTrig(0);
						mBloodfatData.setTrig_symbol("-");
					}else{

						mBloodfatData.setTrig(Float.parseFloat(chol[3].substring(1, chol[3].indexOf("m"))));
						mBloodfatData.setTrig_symbol(chol[3].substring(0,1));
					}

				}

				//低密度脂蛋白胆固醇
				if (chol[3].contains("CALCLDL")){
					if (chol[4].contains("----")){
						mBloodfatData.setLdl(0);
						mBloodfatData.setLdl_symbol("-");
					}else{

						mBloodfatData.setLdl(Float.parseFloat(chol[4].substring(1, chol[4].indexOf("m"))));
						mBloodfatData.setLdl_symbol(chol[4].substring(0,1));
					}

				}

				//胆固醇高密度比
				if (chol[4].contains("TC/HDL")){
					if (chol[5].contains("----")){
						mBloodfatData.setRatio(0);
						mBloodfatData.setRatio_symbol("-");
					}else{

						mBloodfatData.setRatio(Float.parseFloat(chol[5].substring(1, chol[5].indexOf("m"))));
						mBloodfatData.setRatio_symbol(chol[5].substring(0,1));
					}

				}
				mBloodfatData.setSystemTime(System.currentTimeMillis());
				endOfHandlingDeviceData();
				mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
				mListener.onBFChanged(mBloodfatData);
				// Resets the count so the next reading starts its numbering from the beginning.
				caNum = 0;
			}




		}

		//血糖
		if (mBleDeviceManufactor == 9){

			// The value is the low hex digit of byte 11 followed by the hex of byte 10, read in
			// tenths: 0xC0 and 0x5A give "0" + "5a" = 0x05A = 90, which is 9.0.
			int suByte = buffer [11]&0xff;

			String suHex = Integer.toHexString(suByte);
			if (!(suHex.substring(0,1).equals("C"))){
				suHex.replace("C",suHex.substring(0,1));
			}
			String garHex = Integer.toHexString(buffer [10]&0xff);

			String	suTail = suHex.substring(1,suHex.length());
			String  sugarHex = suTail+garHex;

			float sugarValue = Integer.parseInt(sugarHex, 16);

			float testValue = sugarValue/10;

			mGluData.setGlu(testValue);
			mGluData.setSystemTime(System.currentTimeMillis());
			endOfHandlingDeviceData();
			mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
			mListener.onGluChanged(mGluData);


		}



	}

//血脂处理
	private int [] recCKPacket = new int [20];
	private int  CaCheckNum = 0;
	private int ChekNo;
	private int caNum = 0;
	/**
	 * Collects the decoded characters of the lipid text across notifications; the parse in
	 * onDataReceived reads it.
	 */
	StringBuffer sb = new StringBuffer();
	List<StringBuffer> sbList = new ArrayList<StringBuffer>();



	/**
	 * Each byte becomes two hex digits and then, through toStringHex1, one character: 0x41 becomes
	 * "A". Characters are appended in arrival order.
	 */
	private void checkAddChek(byte[] buffer, int len){
		for (int i = 0; i < len; i++)
		{
			ChekNo = buffer[i] & 0xff;
			Log.e(TAG,"ChekNo="+ChekNo);
			String ck = Integer.toHexString(ChekNo);
			if (ck.length()<2){
				ck = "0"+ck;
			}
			String ascii = toStringHex1(ck) ;
			sb.append(ascii);
			// After the 18th byte of a notification, the current builder reference is added to
			// sbList.
			if (i==17){
				Log.e(TAG,"sb---------"+sb.toString());
				sbList.add(sb);
			}
		}

	}



//方迪血压处理

	int num =0 ;
	/**
	 * Parses a 13-byte pressure frame whose bytes 3 to 8 are ASCII hex digits, low digit first.
	 * Byte 3 '8' with byte 4 '7' gives "78", which is 120 systolic. The low byte of the sum of
	 * bytes 0 to 2, 9, 11 and 12 plus the three decoded values must match byte 10.
	 */
	private void checkAddFangdi(byte[] packet,int len){

		int num1 = 0;
		for (int i = 0; i < len; i++) {
			if (i!=3 && i!=4 && i!=5 && i!=6 && i!=7 && i!=8 && i!=10){
				num1 = num1 + (packet[i] & 0xFF);
				Log.e(TAG,"num1111---"+num1);
			}
		}
		String[] fangdi1 = new String[13];
		for (int i = 0; i < len; i++)
		{
			fangdi1 [i]= Integer.toHexString(packet[i] & 0xFF);
		}

		String sysLowHex = toStringHex1(fangdi1 [3]);
		String sysHighHex = toStringHex1(fangdi1[4]);
		String sysHex = sysHighHex+sysLowHex;

		String diaLowHex = toStringHex1(fangdi1[5]);
		String diaHighHex = toStringHex1(fangdi1[6]);
		String diaHex = diaHighHex+ diaLowHex;

		String prLowHex = toStringHex1(fangdi1[7]);
		String prHighHex = toStringHex1(fangdi1[8]);
		String prHex = prHighHex+ prLowHex;

		int sys = Integer.valueOf(sysHex,16);
		int dia = Integer.valueOf(diaHex,16);
		int heart = Integer.valueOf(prHex,16);
		num1 = num1 + sys+dia+heart ;

		String sumHex = Integer.toHexString(num1 & 0xFF);
		String jiaoyan = Integer.toHexString(packet[10]&0xFF);
		// The match passes when the sum's hex equals byte 10's hex, or equals it once the first
		// hex digit is dropped: a sum of 0x3C matches byte 0x0C, whose hex is "c".
		if (sumHex.substring(1,sumHex.length()).equals(jiaoyan)||sumHex.equals(jiaoyan)){
            mNibpData.setSbp(sys);
            mNibpData.setDbp(dia);
            mNibpData.setPr(heart);
            mNibpData.setSystemTime(System.currentTimeMillis());
            mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
            endOfHandlingDeviceData();
            mListener.onNibpChanged(mNibpData);
        }

	}

    //对16进制的数据解析
    public static String toStringHex1(String s) {

        // Turns pairs of hex digits into bytes and decodes them as UTF-8, so "41" gives "A". With
        // an odd length the last digit is dropped, so one-digit input gives an empty string; a
        // pair that does not parse leaves a zero byte and prints a stack trace.
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            s = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }




//天晟的体脂秤处理
private int [] recTSPacket = new int [20];
/**
 * TSRecNo carries over between notifications until 20 bytes have been collected.
 */
private int TSCheck = 0;
private int TSRecNo = 0;
	int dataTs;
	/**
	 * Collects 20 bytes, dropping any extra bytes in the same notification. Once full, weight is
	 * read in tenths from byte 12 (high) and byte 11 (low): 0x02 and 0xBC give 0x2BC = 700, which
	 * is 70.0. Resistance comes from bytes 10 and 9 the same way.
	 */
	private void checkAddTianSheng(byte[] buffer, int len){
		for (int i = 0; i < len; i++)
		{
			dataTs = buffer[i] & 0xff;
			Log.e(TAG,"dataTs="+dataTs);
			if (TSRecNo >= recTSPacket.length)
			{
				break;
			}
			recTSPacket [TSRecNo++] = dataTs;
		}

		Log.e(TAG,"***********************************************");
		Log.e(TAG,"recTSPacket==" + recTSPacket.length);
		for (int j = 0; j < recTSPacket.length; j++)
		{
			Log.e(TAG,"tsp---"+recTSPacket [j]);
		}
		Log.e(TAG,"recTSPacket[11]--"+recTSPacket[11]);
		Log.e(TAG,"recTSPacket[12]--" + recTSPacket[12]);
		Log.e(TAG,"recTSPacket.length----"+recTSPacket.length);
		if (TSRecNo == recTSPacket.length){
			String weightLow = Integer.toHexString(recTSPacket[11]);
			String weightHigh = Integer.toHexString(recTSPacket[12]);
			Log.e(TAG,"weightLow--" + weightLow);
			Log.e(TAG,"weightHigh--" + weightHigh);
			// The low byte is padded to two hex digits so it keeps its place value: 0x02 and 0x05
			// give "205" = 517, not "25".
			if(weightLow.length()<2){
				weightLow="0"+weightLow;
			}
			Log.e(TAG,"weightLow--" + weightLow);
			Log.e(TAG,"weightHigh--" + weightHigh);
			String weightHex  = weightHigh+weightLow;
			Log.e(TAG,"weightHex---"+weightHex);
			int weightTenths = Integer.parseInt(weightHex,16);
			double weight = weightTenths*0.1;
			weight = (double) Math.round(weight * 10) / 10;

			String resLow = Integer.toHexString(recTSPacket[9]);
			String resHigh = Integer.toHexString(recTSPacket[10]);
			if(resLow.length()<2){
                resLow = "0"+resLow;
			}
			String resHex  = resHigh+resLow;
			int resTenths = Integer.parseInt(resHex,16);
			double res = resTenths*0.1;
			res = (double) Math.round(res * 10) / 10;

			mBodyData.setWeight(weight);
			mBodyData.setRes(res);
			mBodyData.setPp("1");
			mBodyData.setWeight(weight);
			mBodyData.setSystemTime(System.currentTimeMillis());
			mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
			endOfHandlingDeviceData();
			Log.e("tag","mBodyData1111====="+mBodyData);

			mListener.onBodyChanged(mBodyData);

			// The counter is reset only after a full record, so partial data waits for the next
			// notification.
			TSRecNo = 0;
		}

	}



	/**
	 * Skips devices already in the list, then picks the protocol code from the device name. An
	 * unnamed device is accepted by address prefix only, and the code is left as it was. Each
	 * accepted named device stops the scan, after which the finish callback connects to the first
	 * entry.
	 */
	@Override
	public void onDeviceFound(BluetoothIBridgeDevice device)
	{
		if (!deviceExisted(device))
		{
			synchronized (mBleDevicesList)
			{
				String btName = device.getDeviceName();

				if (isLog)
					Log.e("tb", "未配对的蓝牙设备：" + device.getDeviceName() + device.getDeviceAddress());

				if (btName == null)
				{
					String addr = device.getDeviceAddress();
					if (addr != null && (addr.startsWith("00:15:83") || addr.startsWith("8C:DE:52")|| addr.startsWith("C0:15:83") || addr.startsWith("D9:F5:BF") || addr.startsWith("00")))
					{
						mBleDevicesList.add(device);
						btName = device.getDeviceName();
					}
					// An unnamed device always ends the handling here, whether or not its address
					// matched.
					return;
				}

				if (btName.indexOf("iChoice") != -1 || btName.indexOf("ichoice") != -1)
				{
					Log.e("onDiscoveryFinished", "发现超思设备" + btName + ":" + device.getDeviceAddress());
					// Each of these name-matched branches forces LE mode and sets its own protocol
					// code.
					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 1;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}

				if (btName.indexOf("AET-WD") != -1)
				{

					Log.e("onDiscoveryFinished", "发现额温设备" + btName + ":" + device.getDeviceAddress());
					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 2;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}

				if (btName.indexOf("AES-XY") != -1)
				{
					Log.e("tb", "发现血压设备--方迪--" + btName + ":" + device.getDeviceAddress());
					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 4;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}

				if(btName.indexOf("Chipsea-BLE") != -1)
				{
					Log.e("tb", "发现天晟体脂秤----" + btName + ":" + device.getDeviceAddress());
					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 6;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}

				if (btName.indexOf("Bluetooth BP") != -1)
				{
					Log.e("tb", "臂式电子血压计----" + btName + ":" + device.getDeviceAddress());
					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 7;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}

				if (btName.indexOf("CardioChek Meter") != -1)
				{
					Log.e("tb", "发现血脂----" + btName + ":" + device.getDeviceAddress());

					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 8;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}

				// These exact names use the default framed protocol (code 0). The address-prefix
				// checks below skip the device or switch between LE and classic, depending on
				// which scan phases have already run.
				if (btName.equals("finltop") ||
						btName.equals("FINLTOP") ||
						btName.equals("Finltop") ||

						btName.equals("yicheng") ||
						btName.equals("YiCheng") ||

						btName.equals("finltop_NIBP") ||

						btName.equals("finltop_Spo2") ||

						btName.equals("finltop_Scale") ||

						btName.equals("finltop_Ecg") ||
						btName.equals("finltop_URAN") ||

						btName.equals("finltop_Glu") ||

						btName.equals("BLUESOLEIL E")||

						btName.equals("finltop_Temp")
						)
				{

					mBleDeviceManufactor = 0;
					String mac = device.getDeviceAddress();

					if (isLog)
					{
						Log.e("tb", "++++++++++++++++ " + btName + ":" + mac);
					}
					// substring(0, 8) needs an address of at least 8 characters.
					if (mac.substring(0, 8).compareTo("8C:DE:52") == 0 && isBleHadScanned&& !isSPPHadScanned)
					{
						return;
					}
					if (mac.substring(0, 8).compareTo("98:BE:84") == 0)
					{
						return;
					}

					if (mac.substring(0, 8).compareTo("C0:15:83") == 0 && isSPPHadScanned && isBleHadScanned)
					{
						mUseBleBluetooth = true;
					}

					if (mac.substring(0, 8).compareTo("00:15:83") == 0 && isBleHadScanned && !isSPPHadScanned)
					{
						mUseBleBluetooth = false;
					}

					if (mac.substring(0, 8).compareTo("78:A5:04") == 0
							&& btName.equals("finltop")
							&& isSPPHadScanned)
					{
						return;
					}

					if (mac.substring(0, 8).compareTo("88:1B:99") == 0
							&& isBleHadScanned
							&& !isSPPHadScanned)
					{
						Log.e("","示例客户---》"+btName+"---》"+mac);
						return;
					}
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
				}
				if (btName.indexOf("SZLSD SPPLE Module") != -1 )
				{
					Log.e("onDiscoveryFinished", "发现血压设备" + btName + ":" + device.getDeviceAddress());
					mUseBleBluetooth = true;
					mBleDevicesList.add(device);
					mBleDeviceManufactor = 3;
					mBleDevicesList.add(device);
					isHadFindDevices = true;
					stopScan();
					return;
				}
			}
		}
	}

	/**
	 * If the LE scan found nothing, the mode switches to classic and scans again; if the classic
	 * scan also found nothing, DEVICE_NOTFOUND is reported. Otherwise the first candidate becomes
	 * the receiver and a connection starts.
	 */
	@Override
	public void onDiscoveryFinished()
	{
		// Once a device has been found and a connect started, later finish events are ignored.
		if(isHadFindDevices && nScanfinished >= 1 && isBleHadScanned && !isSPPHadScanned)
		{
			return;
		}
		if(isHadFindDevices && nScanfinished >= 1 && isBleHadScanned && isSPPHadScanned)
		{
			return;
		}
		if (isLog)
		{
			if(isBleHadScanned && !isSPPHadScanned)
			{
				Log.e("tb","++++++++++++++++++++4.0扫描结束");
			}

			if(isSPPHadScanned && isBleHadScanned)
			{
				Log.e("tb","++++++++++++++++++++2.0扫描结束");
			}

		}

		if (mBleDevicesList.size() == 0 && mUseBleBluetooth)
		{
			mUseBleBluetooth = false;
			// startScan clears the list and calls bleScan, which now starts the classic scan
			// because the LE flag is false.
			startScan();
			return;
		}
		else if ((mBleDevicesList.size() == 0) && !mUseBleBluetooth)
		{
			mListener.onStateResponed(ExchangeInterface.DEVICE_NOTFOUND);
			return;
		}

		nScanfinished++;
		mBtReceiverNo = 0;

		int size = mBleDevicesList.size();
		if (size > 0)
		{
			mBleReceiver = mBleDevicesList.get(mBtReceiverNo);
			connectBluetooth(mBleReceiver);
		}

	}

	/**
	 * Resets the step to search. Devices speaking the default protocol get the handshake thread;
	 * the listed names are handled only from their notifications in onDataReceived.
	 */
	@Override
	public void onDeviceConnected(final BluetoothIBridgeDevice device) {
		deviceName = device.getDeviceName();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try
			{
				mStep = STEP_BOCAST_SEARCH;
				if(isLog){
					Log.e("tb", "+++++++++++++++ connect success");
				}
				mListener.onStateResponed(ExchangeInterface.BLUETOOTH_CONNECTED);

				if(!"iChoice".equals(deviceName) && !"AET-WD".equals(deviceName) && !"SZLSD SPPLE Module".equals(deviceName)
						&& !"BJYC".equals(deviceName)&& !"ACR1255U-J1-005811".equals(deviceName)&& !"AES-XY".equals(deviceName)
						&& !"Chipsea-BLE".equals(deviceName)&& !"Bluetooth BP".equals(deviceName)&& !"CardioChek Meter".equals(deviceName))
				{
					devThreadStart();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				// If setup throws, the link is dropped so the device is not left connected with no
				// handler.
				if (mBleReceiver.isConnected())
				{
					if (mBleReceiver.isLeDevice())
					{
						mBleAdapter.disconnectLeDevice(mBleReceiver);
					}
					else
					{
						mBleAdapter.disconnectDevice(mBleReceiver);
					}
				}

			}
		}
	}

	/**
	 * Clears the connecting flag and stops the thread. If the data has not been handled yet, it
	 * tries the next candidate, rescans when bond-connect is set, and otherwise reports the
	 * disconnect.
	 */
	@Override
	public void onDeviceDisconnected(BluetoothIBridgeDevice device, String exceptionMsg) {

		if (isLog)
		{
			Log.e("tag", "断开后有没有关闭dialog-----");
			Log.e("onDeviceDisconnected", "+++++++++++++++设备已经断开");
		}
		isConnecting = false;

		devThreadStop();

		// Once data has been handled, the controller stays disconnected and reports nothing.
		if (isHadFinded)
		{
			return;
		}


		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
		{

			int size = mBleDevicesList.size();
			// The next candidate is tried only when there are at least two. With one candidate the
			// code falls through to the rescan check or the disconnect report.
			if (mBleDevicesList.size() > 1)
			{
				if (mBtReceiverNo >= mBleDevicesList.size())
				{

				}
				else
				{

					if(isLog)
						Log.e("onDeviceDisconnected", "+++++++++++++++断开之后，开始下一个设备的连接"+"");

					mBtReceiverNo++;
					if (mBtReceiverNo < size)
					{
						mBleReceiver = mBleDevicesList.get(mBtReceiverNo);
						if (!mBleReceiver.equals(device))
						{
							connectBluetooth(mBleReceiver);
						}
						// Returns even when the next entry equals the device that just dropped, so
						// nothing else is reported in that case.
						return;
					}
				}

			}

			if (isBondConnect)
			{
				isBondConnect = false;
				if (!mBleDevicesList.isEmpty())
				{
					mBleDevicesList.clear();
				}
				bleScan();
				return;
			}
			mListener.onStateResponed(ExchangeInterface.BLUETOOTH_DISCONNECT);

		}
	}

	/**
	 * Failed connects fall back the same way as disconnects: next candidate, then a rescan, then
	 * BLUETOOTH_CONNECT_FAILED.
	 */
	@Override
	public void onDeviceConnectFailed(BluetoothIBridgeDevice device,String exceptionMsg){
		devThreadStop();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if(isLog)
				Log.e("onDeviceConnectFailed", "设备连接失败"+"");
			isConnecting = false;
			int size = mBleDevicesList.size();
			if (mBleDevicesList.size() > 1)
			{
				if (mBtReceiverNo >= mBleDevicesList.size())
				{

				}
				else
				{
					mBtReceiverNo++;
					if (mBtReceiverNo < size)
					{
						mBleReceiver = mBleDevicesList.get(mBtReceiverNo);
						if(isLog)
							Log.e("onDeviceConnectFailed", "开始连接下一个设备"+"");
						connectBluetooth(mBleReceiver);
						return;
					}
				}

			}
			if (isBondConnect)
			{
				isBondConnect = false;
				if (!mBleDevicesList.isEmpty())
				{
					mBleDevicesList.clear();
				}
				bleScan();
				if(isLog)
					Log.e("onDeviceConnectFailed", "开始新的扫描"+"");
				return;
			}

			mListener.onStateResponed(ExchangeInterface.BLUETOOTH_CONNECT_FAILED);
		}

		if (isLog)
		Log.v("BluetoothIBridgeAdapter","+++++++++++++++连接失败");
	}

	/**
	 * Write failures are only logged; the handshake thread resends on its own timer.
	 */
	@Override
	public void onWriteFailed(BluetoothIBridgeDevice device, String exceptionMsg)
	{
		Log.v("BluetoothIBridgeAdapter","+++++++++++++++写失败");
	}

	//判断设备是否已在列表中
	private boolean deviceExisted (BluetoothIBridgeDevice device)
	{
		// A null device counts as not listed; matching uses the device class's equals.
		if (device == null)
			return false;

		Iterator<BluetoothIBridgeDevice> it = mBleDevicesList.iterator();
		while (it.hasNext())
		{
			BluetoothIBridgeDevice d = it.next();
			if ((d != null) && (d.equals(device)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only connected devices by swapping in a new list; the lock is taken on the old list
	 * object.
	 */
	public void clearDevices()
	{
		if (mBleDevicesList != null)
		{
			ArrayList<BluetoothIBridgeDevice> newList = new ArrayList<BluetoothIBridgeDevice>();
			Iterator<BluetoothIBridgeDevice> it = mBleDevicesList.iterator();
			while (it.hasNext())
			{
				BluetoothIBridgeDevice d = it.next();
				if ((d != null) && (d.isConnected()))
				{
					newList.add(d);
				}
			}

			if (newList != null)
			{
				synchronized (mBleDevicesList)
				{
					mBleDevicesList = newList;
				}
			}
		}
	}
	/**
	 * 蓝牙扫描：4.0和2.0分开扫描，各只扫描一次
	 */
	public void bleScan()
	{

		// Does nothing once data has been handled. Each scan kind starts at most once for this
		// controller, because its flag is set before starting and never cleared.
		if (isHadFinded)
		{
			return;
		}

		mListener.onStateResponed(ExchangeInterface.BLUETOOTH_SCANING);

		if (mUseBleBluetooth)
		{
			if (mBleAdapter != null)
			{
				if(isBleHadScanned)
				{
					return;
				}
				isBleHadScanned = true;
				if(isLog)
					Log.e("onDiscoveryFinished", "+++++++4.0 开始扫描");
				mBleAdapter.startLeScan();
			}
		}
		else
		{
			if (mBleAdapter != null)
			{
				if(isSPPHadScanned)
				{
					return;
				}
				isSPPHadScanned = true;
				if(isLog)
					Log.e("onDiscoveryFinished", "++++++++2.0开始扫描");
				mBleAdapter.startDisoveryClassic();
			}
		}
	}

	//获得异或值--处理好的校验码数据包
	public int getXor(ArrayList<Integer> list){
		// XOR of all values: [0x4F, 0x02] gives 0x4D, and an empty list gives 0.
		int size = list.size();
		int xor = 0;
		for(int i=0;i<size;i++)
		{
			xor ^= list.get(i);
		}
		return xor;
	}

	//组装用户信息数据包
	public ArrayList<Integer> sendUserInfo(UserInfo user)
	{
		// Builds the user-info frame for the scale: an 8-byte header with length 0x43, 24 filler
		// bytes, 8 user bytes, 12 filler bytes, 20 zero bytes and an XOR checksum. That is 73
		// bytes, which equals 0x43 + 6 as AddRecDatas framing expects.
		ArrayList<Integer> datas = new ArrayList<Integer>();

		int check = 0;

		datas.add(0x5F);
		datas.add(0x0A);
		datas.add(mAddr0);
		datas.add(mAddr1);
		datas.add(0x43);
		datas.add(mAddr2);
		datas.add(mAddr3);
		datas.add(0xFA);

		for (int i = 0; i < 24; i++)
		{
			datas.add(0x30);
		}

		try
		{
			// A null card value is sent as 0; any value keeps only its low 8 bits.
			datas.add((Integer.parseInt(user.getIccardactived() == null ? "0" : user.getIccardactived())) & 0xFF);


			// Height in cm times 100, low byte first: 168 gives 16800 = 0x41A0, sent as 0xA0 then
			// 0x41.
			int height = Integer.parseInt(user.getTall().equals("") ? "168" : user.getTall()) * 100;
			datas.add((height & 0xFF));
			datas.add((height >> 8) & 0xFF);
			datas.add(0);
			datas.add(0);
			// An age that is not a number throws NumberFormatException, and the empty list
			// returned means nothing is sent.
			datas.add(Integer.parseInt(user.getAge()) & 0xFF);
			datas.add(Integer.parseInt(user.getGender().equals("") ? "0" : user.getGender()) & 0xFF);
			datas.add(0);
		}
		catch (NumberFormatException e)
		{
			//身高、年龄或性别不是整数时不发送用户信息
			return new ArrayList<Integer>();
		}

		for (int i = 0; i < 12; i++)
		{
			datas.add(0x30);
		}

		for (int i = 0; i < 20; i++)
		{
			datas.add(0x00);
		}

		// The checksum covers every byte before it, including the filler.
		datas.add(getXor(datas));

		String s = "";
		for (Integer i : datas)
		{
			s += i + " ";
		}
		Log.e("", "这里打印了用户信息" + s);
		return datas;
	}

	private int logIndex;
	private boolean isEcg = false;
	/**
	 * 设备握手线程：向各自相应的设备发送不同的协议，以便于连接
	 */
	class DeviceHandleThread extends Thread {

		private String deviceName;

		public DeviceHandleThread(){

		}

		public DeviceHandleThread(String deviceName){
			this.deviceName = deviceName;
		}

		/**
		 * Loops while the run flag is set. Each pass looks at mStep, waits, and resends that
		 * step's command if its reply has not arrived and the step has not changed. PocketAnalyze,
		 * on the callback thread, moves mStep on, so the pass after a reply sends the next step's
		 * command.
		 */
		@Override
		public void run()
		{
			while (isDeviceFindedThread)
			{
				Log.e("tb","isDeviceFindedThread---"+isDeviceFindedThread);
				Log.i(TAG, "" + logIndex++);

				Log.e("tb","mStep--"+mStep);
				switch (mStep)
				{
					case STEP_BOCAST_SEARCH:

						isRecFEResponed = false;

						mListener.onStateResponed(ExchangeInterface.DEVICE_SEARCHING);
						if (!isDeviceFindedThread)
						{
							continue;
						}

						// One broadcast attempt every 2 s.
						threadDelayMs(2000);

						if (mStep == STEP_BOCAST_SEARCH && isDeviceFindedThread && !isBroadcastResponed )
						{
							timer++;
								bleSendBtdata(getStepDatas(mStep));
								if (isLog)
								{
									Log.e("tb", "发送广播命令");
								}
							// After the eighth unanswered broadcast, the link is dropped,
							// DATA_GET_ERROR is reported and the loop ends.
							if (timer>7){
								endOfHandlingDeviceData();
								mListener.onStateResponed(ExchangeInterface.DATA_GET_ERROR);
								devThreadStop();

							}

						}
						break;

					case STEP_WORKING_MODE_GET:

						mListener.onStateResponed(ExchangeInterface.DEVICE_GET_WORKMODE);
						if (!isDeviceFindedThread)
						{
							continue;
						}

						// The mode query is resent every second until the reply flag is set.
						threadDelayMs(1000);

						if (!isGetWorkingModeResponed && mStep == STEP_WORKING_MODE_GET && isDeviceFindedThread)
						{
							if (isLog)
							{
								Log.e("devThread", "发送工作模式查询命令");
							}
							bleSendBtdata(getStepDatas(mStep));
						}
						break;

					case STEP_DATA_FIND:

						if (isLog)
						{
							Log.e("devThread", "发送数据查询命令");
						}
						if (!isDeviceFindedThread)
						{
							continue;
						}

						mListener.onStateResponed(ExchangeInterface.DATA_GET);
						threadDelayMs(1000);
						if (!isDataFindResponed && isDeviceFindedThread)
						{

							bleSendBtdata(getStepDatas(mStep));

						}
						break;

					case STEP_SEND_USERINO:

						// The user-info frame is resent on every pass, with no pause, until the
						// scale's acknowledgement sets isSendedUserinfo.
						if (isDeviceFindedThread && !isSendedUserinfo)
						{
							if (isLog)
							{
								Log.e("devThread", "向体脂秤发送用户信息");
							}

							if (mUserInfo != null && isDeviceFindedThread)
							{

								bleSendBtdata(sendUserInfo(mUserInfo));
							}
						}
						break;

					case STEP_GET_READY:

						if (!isDeviceFindedThread)
						{
							continue;
						}

						if (mStep != STEP_GET_READY){
							continue;
						}

						// The ready command is resent every 3 s until a data frame sets
						// isRecFEResponed.
						threadDelayMs(3000);
						if (mStep == STEP_GET_READY && isDeviceFindedThread && !isRecFEResponed)
						{
							if (isLog)
							{
								Log.e("devThread", "发送FE命令");
							}
							bleSendBtdata(getStepDatas(mStep));

							mListener.onStateResponed(ExchangeInterface.DATA_GET_READY);

							// The blood-pressure device gets only one ready command; the thread
							// then stops, and results arrive through AddRecDatas.
							if (mDevType == DEV_TYPE_NIBP)
							{
								isRecFEResponed = true;
								devThreadStop();
							}
						}

						break;

					default:
						break;
				}
			}
			// Set once the loop ends.
			isDeviceThreadStop = true;
		}
	}

	/**
	 * An interrupt only cuts the sleep short and is logged; the caller then checks the run flag.
	 */
	private void threadDelayMs(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{

			e.printStackTrace();

		}
	}

	/**
	 * Resets the handshake flags and the broadcast counter, then starts a thread only if none is
	 * tracked. BluetoothNotifyOpen and onDeviceConnected both call this.
	 */
	public void devThreadStart()
	{
		isBroadcastResponed = false;
		isConnecting = false;
		isHadFinded = false;
		timer = 0;
		isGetWorkingModeResponed = false;
		isDataFindResponed = false;
		isSendedUserinfo = false;

		if (isLog)
		{
			Log.e("tb", "启动线程");
		}
		isDeviceFindedThread = true;

		if (mDeviceThread == null)
		{
			mDeviceThread = new DeviceHandleThread(deviceName);
			mDeviceThread.start();
		}
	}

	/**
	 * Only clears the run flag and the reference, without interrupting; the loop exits after its
	 * current sleep, and the checks after each sleep keep it from sending again.
	 */
	public void devThreadStop()
	{
		Log.e("tb","停止线程");
		if (mDeviceThread == null)
		{
			return;
		}

		isDeviceFindedThread = false;
		mDeviceThread = null;
	}

	/**
	 * Rebuilds default-protocol frames one byte at a time. Byte 0 must have high nibble 4 or 5,
	 * byte 4 sets the total length, and the last byte must equal the XOR of all earlier bytes. A
	 * matching frame goes to PocketAnalyze; any other is dropped without notice.
	 */
	public void AddRecDatas(int data){

		//按无符号字节处理，用于异或校验
		data &=0xFF;

		if (recNo == 0)
		{

			if ((data & 0xF0) == 0x40 || (data & 0xF0) == 0x50)
			{
				recPacket [recNo++] = data;
			}
			else
			{
				RecVariableInit();
				return;
			}
		}
		else if (recNo == 4)
		{
			recPacket[recNo++] = data;
			// A length byte of 0x03 gives a 9-byte frame whose checksum is byte 8.
			dataLength = 0x06 + data;
		}
		else
		{
			if ((dataLength - 1) == recNo)
			{
				recPacket[recNo++] = data;
				// 最后一字节为前面所有字节的异或校验
				if(check == data)
				{
					PocketAnalyze(recPacket, dataLength);
				}
				RecVariableInit();
				return;
			}
			else
			{
				recPacket[recNo++] = data;
			}
		}
		// The checksum byte never enters the XOR, because its branch returns before this line.
		check = check ^ data;

	}

	private boolean one = true;

	/**精驰血氧解析*/
	private void AddRecDatasforChoice(int data)
	{
		// Rebuilds a code-1 frame: 0x55, then 0xAA, then a length byte, the payload, and finally a
		// checksum. The checksum equals the sum of the length and payload bytes mod 0xFF.
		if (choiceRecNo == 0) {
			if (data == 0x55) {
				Log.e(TAG, "data == 0x55");

				recChoicePacket[choiceRecNo++] = data;
			} else {
				choiceCheck = 0;
				choiceDataLength = 0;
				choiceRecNo = 0;
			}
		} else if (choiceRecNo == 1) {
			// Any byte other than 0xAA here is ignored, and the index stays at 1 until 0xAA
			// arrives.
			if (data == 0xAA) {
				Log.e(TAG, "data == 0xaa");
				recChoicePacket[choiceRecNo++] = data;
			}
		} else if (choiceRecNo == 2) {
			Log.e(TAG,"data length =" + data);
			recChoicePacket[choiceRecNo++] = data;
			choiceDataLength = data;
			// Summing mod 0xFF: length 4 followed by 0xB1, 0x00, 0x00 gives 0xB5, to be matched by
			// byte 6.
			choiceCheck = (choiceCheck + data) % 0xFF;
		} else if (choiceRecNo == choiceDataLength + 2) {
			Log.e("tb","recChoicePacket[3]----"+recChoicePacket[3]);
			Log.e("tb","data----"+data);
			Log.e("tb","choiceCheck----"+choiceCheck);
			if (choiceCheck == data)
			{
				// Replies whose byte 3 is 0xB1, the command code sent in the search step, are
				// ignored.
				if (recChoicePacket[3] != 0xB1)
				{
					Log.e("tb","进来了");
					// Stops the thread by flag and interrupt, and sets get-ready so
					// PocketAnalyzeForChoice takes its reporting branch.
					isDeviceFindedThread = false;
					if (mDeviceThread != null)
						mDeviceThread.interrupt();
					mDeviceThread = null;
					mStep = STEP_GET_READY;
					mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
				}
				else
				{
					return;
				}
				Log.e(TAG,"校验成功，完整的接收一包数据");

				PocketAnalyzeForChoice(recChoicePacket);
			}
			else
			{
				return;
			}
		} else {
			// Bytes beyond the 24-value buffer reset the parser instead of overflowing.
			if (choiceRecNo >= recChoicePacket.length) {
				choiceCheck = 0;
				choiceDataLength = 0;
				choiceRecNo = 0;
				return;
			}
			recChoicePacket[choiceRecNo++] = data;
			choiceCheck = (choiceCheck + data) % 0xFF;

		}
	}

	/**精驰血氧数据的处理*/
	private void PocketAnalyzeForChoice(int[] pocket)
	{
		// In the get-ready step, bytes 3 and 4 are delivered as SpO2 and pulse, and the link is
		// closed. stop() then releases the adapter and the broadcast receiver, so a new controller
		// is needed for the next reading.
		if (mStep == STEP_BOCAST_SEARCH)
		{
			mStep = STEP_GET_READY;
		}
		else if (mStep == STEP_GET_READY)
		{
			isDeviceThreadStop = true;
			mStep = STEP_BOCAST_SEARCH;
			mListener.onStateResponed(ExchangeInterface.DEV_SPO2);
			int value1 = pocket[3];
			int value2 = pocket[4];
			mSpo2Data.setSpo2(value1);
			mSpo2Data.setPr(value2);
			long time = System.currentTimeMillis();
			mSpo2Data.setSystemTime(time);


			Log.e(TAG, "血氧 = " + value1 + "，脉率 = " + value2);
			mListener.onSpo2Changed(mSpo2Data);
            endOfHandlingDeviceData();
			stop();
			if (mDeviceThread == null)
				return;
		}

	}

	private int isFirstWD = 0;
	private int xueyaPacketCount = 0;

	/** 新血压解析*/
	private void AddRecDatasforXueya(int data)
	{
		// Rebuilds 24-byte frames that start with 0xFF and end with 0xFE at byte 23. Systolic,
		// diastolic and pulse are bytes 10, 11 and 12.
		Log.i("xueyaRecNo", "xueyaRecNo == " + xueyaRecNo);
		data = data &(0xFF);
		if (xueyaRecNo == 0) {
			if (data == 0xFF) {
				recXueyaPacket[xueyaRecNo++] = data;
			} else {
				xueyaRecNo = 0;
				xueyaCheck = 0;
				xueyaCheckLength = 0;
			}
		} else{
			// A wrong end byte discards the frame, and the parser waits for a new 0xFF.
			if (xueyaRecNo == 23)
			{
				if (data == 0xFE) {
					recXueyaPacket[xueyaRecNo++] = data;
					xueyaCheck += data;
					if (recXueyaPacket[0] == 0xFF && data == 0xFE) {
						// 读取血压数据
						Log.e(TAG, "收到完整的血压数据包\n高压：" + recXueyaPacket[10] + "\n低压：" + recXueyaPacket[11] + "\n脉搏：" + recXueyaPacket[12]);
						Log.i(TAG, "recXueyaPacket 置空");
						int sbp = recXueyaPacket[10];
						int dbp = recXueyaPacket[11];
						// The mean pressure is estimated in integer division: 120 and 80 give 93.
						int abp = (sbp + dbp * 2) / 3;
						int npr = recXueyaPacket[12];



                        mNibpData.setSbp(sbp);
                        mNibpData.setDbp(dbp);
                        mNibpData.setAbp(abp);
                        mNibpData.setPr(npr);
                        mNibpData.setSystemTime(System.currentTimeMillis());
						xueyaPacketCount++;
							// Only every third complete frame is delivered and closes the link;
							// the first two just refresh the stored values.
							if (xueyaPacketCount==3){
                                mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
                                endOfHandlingDeviceData();

                                mListener.onNibpChanged(mNibpData);
                                xueyaPacketCount = 0;
                            }
						xueyaRecNo = 0;
						return;
					}
				} else {
					xueyaRecNo = 0;
					xueyaCheck = 0;
					xueyaCheckLength = 0;
				}
			} else {
				recXueyaPacket[xueyaRecNo++] = data;
			}
		}

		if (recXueyaPacket != null) {
			int packetLength = recXueyaPacket.length;
			Log.i(TAG, "recXueyaPacket.size = " + packetLength);
		} else {
			Log.i(TAG, "recXueyaPacket.size = null");
		}
	}
	//额温解析
	private void AddRecDatasforAET_WD(int data)
	{
		// Rebuilds a frame that starts with 0xFF 0xFF. Byte 11 is the checksum: the low 8 bits of
		// the sum of bytes 0 to 10 plus byte 12 must equal it.
		data = data &(0xFF);
		if (AETRecNo == 0) {
			if (data == 0xFF) {
				recAETPacket[AETRecNo++] = data;
				AETCheck += data;
			} else {
				AETCheck = 0;
				AETCheckNum = 0;
				AETRecNo = 0;
			}
		} else if (AETRecNo == 1) {
			if (data == 0xFF) {
				recAETPacket[AETRecNo++] = data;
				AETCheck += data;
			} else {
				AETCheck = 0;
				AETCheckNum = 0;
				AETRecNo = 0;
			}
		} else if (AETRecNo == 11) {
			recAETPacket[AETRecNo++] = data;
			AETCheckNum = data;
		} else if (AETRecNo == 12) {
			AETCheck += data;
			AETCheck &= 0xFF;
			if (AETCheckNum == AETCheck) {
				int value1 = recAETPacket[9];
				int value2 = recAETPacket[10];
				// The temperature is built as text: bytes 36 and 5 give 36.5, but 36 and 12 give
				// 36.12.
				float temp = Float.parseFloat("" + value1 + "." + String.valueOf(value2));

				Log.e(TAG, "额温 = " + value1 + "." + String.valueOf(value2));

				mTempData.setTemp(temp);
				long time = System.currentTimeMillis();
				mTempData.setTime(time);

                mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);

				endOfHandlingDeviceData();
				mListener.onTempChanged(mTempData);

				isFirstWD = 0;
			}
		} else {
			recAETPacket[AETRecNo++] = data;
			AETCheck += data;
		}
	}

	/**
	 * Listens for the custom action registered in the constructor and restarts the handshake
	 * thread when it arrives.
	 */
	private class BluetoothNotifyOpen extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BLUETOOTH_NOTIFY_OPEN")) {
				Log.e(TAG, "BluetoothNotifyOpen来了");
				devThreadStart();
			}
		}
	}
	}
