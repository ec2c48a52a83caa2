/*
 * Finds a nearby classic Bluetooth measuring device, opens an RFCOMM serial link to it and runs a
 * framed byte protocol that identifies the device and collects one set of readings. Discovery
 * results arrive in the inner broadcast receiver, which takes the first matching device, connects
 * on a worker thread and, once the link is up, starts a reader thread and a handshake thread. The
 * handshake thread resends the command for the current mStep about once a second. The reader
 * thread feeds each byte to AddRecDatas, which assembles XOR-checked frames and hands them to
 * PocketAnalyze. PocketAnalyze advances mStep, fills the data objects and reports states and
 * results through the ExchangeInterface listener; the closing FE reply normally tears down the
 * link and receiver. The receiver, both threads and the caller share the step, flag and stream
 * fields, and only isDeviceFindedThread is volatile.
 */
package com.ft.analysis.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ft.analysis.HexUtil;
import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.obj.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One instance drives one scan-connect-measure session; the caller must keep the Context valid
 * until disable or onDestroy unregisters the receiver.
 */
public class BluetoothSPP {
	private Context mContext;
	private BluetoothAdapter mAdapter;
	private ExchangeInterface mListener;
	private BluetoothDeviceFoundReceive mReceive;
	private ArrayList<BluetoothDevice> mBleDevicesList;
	
	/**
	 * Compared with mMeasureMode, the mode byte the device reports in its working-mode reply; in
	 * MODE_MONITOR each ECG frame is pushed to the listener as it arrives.
	 */
	public final static int MODE_SIMPLE=1;
	public final static int MODE_MONITOR=2;
	public final static int DEVICE_SEARCHING=0;					//蓝牙设备搜索方式
	public final static int DEVICE_NOTFOUND=1;					//蓝牙设备不可用
	public final static int DEVICE_CANCEL=2;					//蓝牙设备未开启
	public final static int BOND_BONDING=3;						//蓝牙设备匹配中
	public final static int BOND_BONDED=4;						//蓝牙设备已匹配
	public final static int CONNECTION_SUCCESS=5;				//蓝牙设备链接成功
	public final static int CONNECTION_FAIL=6;					//蓝牙设备链接失败
	public final static int DATA_READ_FAIL=7;					//蓝牙读取数据失败
	public final static int DATA_HOVE_NOT=8;					//蓝牙没有数据
	public final static int DATA_READ_FINISH=9;					//蓝牙读取数据完成
	public final static int MEASURE_MODE_ERROR=10;
	
	// <---------------------------------------------------------------------------------------------
	// <<<<<<<<---------------------[init methods]--------------------->>>>>>>>>>
	// --------------------------------------------------------------------------------------------->
	private boolean isScaning = false;
	private boolean isConnecting = false;
	/**
	 * Set by PocketAnalyze when a data frame for the current device arrives; while false, the
	 * STEP_GET_READY loop keeps resending the FE poll.
	 */
	private boolean isRecFEResponed = false;		
	/**
	 * Set once a valid broadcast reply is parsed; stops the one-second broadcast resend even when
	 * the step stays at STEP_BOCAST_SEARCH.
	 */
	private boolean isBroadcastResponed = false;
	private boolean isGetWorkingModeResponed = false;
	private boolean isDataFindResponed = false;
	private boolean isSendedUserinfo = false;
	private boolean isRecBodyData = false;
	private boolean isRecUrineData = false;
	private boolean isRecNibpData = false;
	private boolean isDebug = true; //调试开关
	
	//下面设备型号是已经被定义过的
	public static int mDeviced=0;//设备型号
	/**
	 * Both values arrive under DEV_TYPE_GLU; mDeviced records which frame kind came last so the
	 * end-of-data handler knows whether blood-fat results are pending.
	 */
	public final static int DEV_GLU = 6;//血糖仪 
	public final static int DEV_BFD = 7;//血脂仪 
	
	/**
	 * Selects the ECG sample layout in PocketAnalyze; it is set from the broadcast reply and can
	 * be overridden by fields in later data frames.
	 */
	private int mDevModel = 0; 
	private static final int DEV_E100_OLD=1; //冠心病筛查仪
	private static final int DEV_E100=2;//E100心电检测仪
	private static final int DEV_E150=3;//便携式心电检测仪
	private static final int DEV_E101=4;//掌上艾心动态心电监护仪
	private static final int DEV_E100_NEW = 6;  //E100新协议
	/**
	 * Device type the caller asked for; a broadcast reply for another type is rejected unless this
	 * equals ExchangeInterface.USING_TYPE_FULL.
	 */
	private int mMainUsingType;									//用户使用的设备

	//血氧手指模式相关
	ArrayList<Integer> mTmpSpo2List;
	/**
	 * These SpO2 and pulse-rate lists collect one value per data frame and are averaged and
	 * cleared by average() when the end-of-data reply arrives.
	 */
	ArrayList<Integer> mTmpPrList;
	
	//血氧在线模式相关
	ArrayList<Integer> mTmpHrList;
	
	//连接设备所使用的步骤
	private int mStep;
	/**
	 * The step values index both getStepDatas (what to send) and PocketAnalyze (how to read a
	 * reply); only PocketAnalyze and devThreadStart change mStep.
	 */
	public final static int STEP_BOCAST_SEARCH=0;							   //APP每秒发送一次的搜索广播
	public final static int STEP_WORKING_MODE_GET=1;					   //查询心电模式工作的状态
	public final static int STEP_DATA_FIND=2;							  	   //查询设备内的数据
	public final static int STEP_SEND_USERINO=3;							   //向设备发送用户信息
	public final static int STEP_GET_READY=4;	  							   //查询有数据的命令
	
	//设备相关的定义
	public static int mDevType=0;
	/**
	 * Matched against byte 1 of the broadcast reply, the module-type byte; after that the same
	 * value is written into byte 1 of every outgoing command.
	 */
	public final static int DEV_TYPE_SPO2=1;							   //血氧检测仪
	public final static int DEV_TYPE_ECG=2;								   //心电
	public final static int DEV_TYPE_NIBP=3;							   //血压
	public final static int DEV_TYPE_GLU=6;								   //血糖
	public final static int DEV_TYPE_BODY=10;							   //体脂称
	public final static int DEV_TYPE_URINE=12;							   //尿检仪
	public final static int DEV_TYPE_BLOODFAT=9;					   		//血脂
	/**
	 * Loop condition of DeviceHandleThread; it is volatile because devThreadStop clears it from
	 * other threads.
	 */
	private volatile boolean isDeviceFindedThread=false;							  
	private DeviceHandleThread mDeviceThread=null;
	private BloodfatData mBloodfatData;		//血脂数据结构体
	private GluData mGluData;				//血糖数据结构体
	private EcgData mEcgData;
	private BodyData mBodyData;
	private Spo2Data mSpo2Data;
	private UrineData mUrineData;
	private NibpData mNibpData;
	
	/**
	 * The four address bytes start as 0xff, the broadcast value, and are replaced with bytes 2, 3,
	 * 5 and 6 of the device's broadcast reply.
	 */
	private int mAddr0=0xff;
	private int mAddr1=0xff;
	private int mAddr2=0xff;
	private int mAddr3=0xff;
	private int mMeasureMode=0;
	private int mDeviceId;
	private UserInfo mUserInfo=null;
	/**
	 * Counts broadcast sends in the current session; devThreadStart resets it to zero.
	 */
	private int timer = 0;
	
	
	/**
	 * Together with isScaning, blocks a second startScan until stopScan clears both.
	 */
	private boolean isRun = false;

	
	private  final static int HP_ORDER = 2;   
    /**
     * Shared static state of one second-order IIR filter: feedforward and feedback coefficients
     * plus the last two inputs and outputs.
     */
    private  static final double[] hpxparam = new double[3];      
    private  static final double[] hpyparam = new double[2];  
    private  static final double[] hpyvalue = new double[2];
    private  static final double[] hpxvalue = new double[2]; 
  
    /**
     * Filters one sample; each call depends on the previous two calls, so samples must be fed in
     * order from a single stream.
     */
    public  int HighPassFilterFloat(int invalue)    
    {    
        double out = 0.0;    
  
        // Direct form I: y = b0*x + b1*x[n-1] + b2*x[n-2] + a1*y[n-1] + a2*y[n-2], with a1 and a2
        // stored already sign-adjusted so both are added.
        out = invalue*hpxparam[0] + hpxvalue[0]*hpxparam[1]+hpxvalue[1]*hpxparam[2] +  
            hpyvalue[0]*hpyparam[0] + hpyvalue[1]*hpyparam[1];    

        // The delay lines are shifted only after the output is computed, so the newest values move
        // into slot 0 and the oldest fall out of slot 1.
        hpxvalue[1] = hpxvalue[0];    
        hpxvalue[0] = invalue;    
        hpyvalue[1] = hpyvalue[0];    
        hpyvalue[0] = out;    
  
        return (int)out;    
    }    

    //根据步骤获取到步骤的指令序列
    private ArrayList<Integer> getStepDatas(int step){
    	// Builds one outgoing frame: header 0x4f, module type, two address bytes, length byte, two
    	// address bytes, payload, then the XOR of every earlier byte.
    	ArrayList<Integer> datas = new ArrayList<Integer>();
    	int check=0;
    	switch(step){
    		case STEP_BOCAST_SEARCH:                                       //广播搜索设备
    			// Five 0xff bytes cancel to one 0xff, so the check is 0x4f^0xff^0x02 = 0xb2; the
    			// length byte 2 gives a total of 6+2 = 8 bytes.
    			check=0x4f^0xff^0xff^0xff^0x02^0xff^0xff;
    			datas.add(0x4f);		//帧头
    			datas.add(0xff);	
    			datas.add(0xff);	
    			datas.add(0xff);		
    			datas.add(0x02);		//数据长度
    			datas.add(0xff);		//地址码
    			datas.add(0xff);		//地址码
    			datas.add(check);		//校验
    			break;
    		case STEP_WORKING_MODE_GET:										   //心电模式查询
    			// Length 3 covers the two address bytes and the 0xFC command, giving a 9-byte
    			// frame.
    			check=0x4f^mDevType^mAddr0^mAddr1^0x3^mAddr2^mAddr3^0Xfc;
    			datas.add(0x4f);				//帧头
    			datas.add(mDevType);			//模块类型
    			datas.add(mAddr0);	
    			datas.add(mAddr1);	
    			datas.add(0x3);		
    			datas.add(mAddr2);	
    			datas.add(mAddr3);	
    			datas.add(0xFC);				//获取心电模式
    			datas.add(check);				//校验
    			break;
    		case STEP_DATA_FIND:											    	//查询是否有离线存贮数据
    			check=0x4f^mDevType^mAddr0^mAddr1^0x4^mAddr2^mAddr3^0x00^0x5;
    			datas.add(0x4f);	//帧头
    			datas.add(mDevType);
    			datas.add(mAddr0);
    			datas.add(mAddr1);
    			datas.add(0x4);		//数据长度
    			datas.add(mAddr2);
    			datas.add(mAddr3);
    			datas.add(0x0);
    			datas.add(0x5);
    			datas.add(check);
    			break;
    		case STEP_GET_READY:													//查询是否有数据发过来
    			// Same layout as the working-mode query, with 0xfe as the single command byte;
    			// this FE poll asks the device to send its readings.
    			check=0x4f^mDevType^mAddr0^mAddr1^0x3^mAddr2^mAddr3^0xfe;
    			datas.add(0x4f);	//帧头
    			datas.add(mDevType);
    			datas.add(mAddr0);
    			datas.add(mAddr1);
    			datas.add(0x3);		//数据长度
    			datas.add(mAddr2);	
    			datas.add(mAddr3);
    			datas.add(0xfe);
    			datas.add(check);
    			break;
    	}
		// STEP_SEND_USERINO matches no case here, so it gets an empty list; that frame is built by
		// sendUserInfo instead.
		return datas;
    }
    
    //通过输出流发送到设备
    private void bleSendBtdata(List<Integer> datas) throws IOException{
    	// An empty list, such as the one sendUserInfo returns when parsing fails, sends nothing.
    	if(null==datas||datas.isEmpty()){
    		return;
    	}
    	StringBuffer sb = new StringBuffer("send=>{");
    	int size = datas.size();
    	if(null!=myDos){
    		for(int i=0;i<size;i++){
    			// writeByte keeps only the low 8 bits of each int, so list entries must already be
    			// in 0..255.
    			myDos.writeByte(datas.get(i));
    			if(i!=0){
    				sb.append(",");
    			}
    			sb.append(datas.get(i));
    		}
    		sb.append("}");
    		if(isDebug){
    			System.out.println(sb.toString());
    		}
    		myOs.flush();
    	}
    }

	/**
	 * Turns the adapter on, creates the reading holders and the sample lists, and registers the
	 * receiver; nothing is scanned until startScan.
	 */
	public BluetoothSPP(Context context,ExchangeInterface listener,int using){
		
		mListener = listener;
		mContext = context;
		mMainUsingType=using;
		mAdapter=BluetoothAdapter.getDefaultAdapter();
		// enable() only asks the system to switch the adapter on; it can return before the radio
		// is ready.
		mAdapter.enable();
		mBleDevicesList=new ArrayList<BluetoothDevice>();
		mTmpSpo2List=new ArrayList<Integer>();
		mTmpPrList=new ArrayList<Integer>();
		mTmpHrList=new ArrayList<Integer>();
		mBloodfatData=new BloodfatData();
		mGluData=new GluData();
		mEcgData=new EcgData();
		mBodyData=new BodyData();
		mSpo2Data=new Spo2Data();
		mUrineData=new UrineData();
		mNibpData = new NibpData();
		mStep=STEP_BOCAST_SEARCH;
		enable();
	}
	
	private boolean isEnabled = false;
	/**
	 * Guarded by isEnabled so the receiver is registered at most once; in the shown code it is
	 * called only from the constructor.
	 */
	private void enable(){
		if(isEnabled){
			return;
		}
		isEnabled = true;
		Log.e("","BroadcastReceiver注册了");
		IntentFilter filter=new IntentFilter();
	    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    filter.addAction(BluetoothDevice.ACTION_FOUND);
	    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
	    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	    mReceive=new BluetoothDeviceFoundReceive();
	    mContext.registerReceiver(mReceive, filter);
	    
        // The three feedforward coefficients sum to about zero, so a constant input decays to zero
        // output and only changes pass through.
        hpxparam[0]=  0.9946827273808357;  
        hpxparam[1]=  -1.9893654547616715;  
        hpxparam[2]=  0.9946827273808357;  
      
        hpyparam[0]=  1.9893371811737162;  
        hpyparam[1]= -0.989393728349627;  
	}
	
	/**
	 * Stops discovery and the handshake thread before closing the streams, so no further command
	 * is written to a closed stream.
	 */
	public void disable(){
		if(!isEnabled){
			return ;
		}
		isEnabled = false;
		stopScan();
		devThreadStop();
		disconnect();
		mContext.unregisterReceiver(mReceive);
		Log.e("","BroadcastReceiver取消注册了");
	}

	/**
	 * Clears the previous result list and starts classic discovery; found devices are handled in
	 * BluetoothDeviceFoundReceive.onReceive.
	 */
	public void startScan(){
		if(isScaning){
			return;
		}
		if(isRun){
			return;
		}
		if(isDebug){
			Log.e("","BluetoothSPP---startScan");
		}
		if(!mBleDevicesList.isEmpty()){
			mBleDevicesList.clear();
		}
		isScaning=true;
		isRun = true;
		
		if(mAdapter!=null){
			mListener.onStateResponed(ExchangeInterface.BLUETOOTH_SCANING);
			mAdapter.startDiscovery();
			Log.e("","蓝牙2.0开始扫描");
		}
		
	}
	
	
	/**
	 * Also clears isRunning, so the reader thread stops after its current read returns.
	 */
	public void stopScan(){
		if(isDebug)System.out.println("[BluetoothSPP]stopScan");
		isRunning=false;
		isScaning=false;
		isRun = false;
		if(mAdapter!=null){
			//调用了蓝牙本身的取消扫描函数
			if(mAdapter.isDiscovering()){
				mAdapter.cancelDiscovery();
			}
			Log.e("","取消蓝牙2.0扫描");
		}
	}
	
	
	/**
	 * After this the adapter reference is null, and onStart or connectBluetooth would fail, so the
	 * instance is not reused.
	 */
	public void onDestroy(){
		disable();
		mAdapter=null;
	}

	public void onStart(){
		//如果没有打开蓝牙，则要开启蓝牙
		boolean enable=mAdapter.isEnabled();
		if(!enable){
			enable=mAdapter.enable();
		}
	}
	
	// <---------------------------------------------------------------------------------------------
	// <<<<<<<<---------------------[connect methods]--------------------->>>>>>>>>>
	// --------------------------------------------------------------------------------------------->
	private String MYUUID="00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * This is the standard Serial Port Profile UUID, used to open an RFCOMM serial channel to the
	 * device.
	 */
	UUID SPPUUID=UUID.fromString(MYUUID);
	
	private BluetoothSocket mySocket;
	private boolean isRunning=true;
	private OutputStream myOs=null;
	private DataOutputStream myDos=null;
	private DataInputStream myDis=null;
	/**
	 * Last ECG state byte seen, passed with each waveform callback; -1 until the first ECG data
	 * frame.
	 */
	private int mEcgState=-1;



	/**
	 * Runs off the main thread because connect() blocks. On success nothing else happens here; the
	 * ACL_CONNECTED broadcast then opens the streams and starts the threads.
	 */
	private void connectBluetooth(BluetoothDevice myDevice){
		if(null!=myDevice){
			if(isConnecting){
				return;
			}
			try {
				//通过反射创建RFCOMM socket
				Method m;
				// The method is looked up by reflection and called with SPPUUID; any failure,
				// including in connect, lands in the catch below.
				m=myDevice.getClass().getMethod("createRfcommSocketToServiceRecord",new Class[]{UUID.class});
				mySocket=(BluetoothSocket)m.invoke(myDevice,SPPUUID);	
				
				// Discovery is cancelled before connecting because an ongoing scan slows down or
				// disturbs the connection attempt.
				if(mAdapter.isDiscovering()){
					mAdapter.cancelDiscovery();
				}
				if(mListener!=null){
					mListener.onStateResponed(ExchangeInterface.BLUETOOTH_CONNECTINT_START);
				}
				
				mySocket.connect();
				Log.e("","2.0蓝牙连接。。。。。");
			//此异常只有在连接不成功才走到的
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("连接失败",e.toString());
				if(isDebug){
					Log.e("","[BluetoothSPP]connect=>socket打开错误!");
				}
				if(mListener!=null){
					mListener.onStateResponed(ExchangeInterface.BLUETOOTH_CONNECT_FAILED);
				}
				// Closes the partly opened socket so a later attempt starts clean.
				disconnect();
			}
		}
	}

	// <---------------------------------------------------------------------------------------------
	// <<<<<<<<---------------------[receive data methods]--------------------->>>>>>>>>>
	// --------------------------------------------------------------------------------------------->

	//最后打包的数据
	private int[] recPacket=new int[512];

	/**
	 * Running XOR of every byte of the frame so far, excluding the final check byte; it is
	 * compared with that byte when it arrives.
	 */
	private int check=0;
	private int dataLength=0;
	private int recNo=0;
	/**
	 * Clears the whole 512-entry buffer along with the counters; it is called after every finished
	 * frame and after any rejected header byte.
	 */
	private void RecVariableInit(){
		check=0;
		recNo=0;
		dataLength=0;
		for(int i=0;i< 512;i++){
			recPacket[i]=0;
		}
	}
	
	/**
	 * Frame assembler, one byte per call from the reader thread. Byte 0 must have high nibble 4 or
	 * 5, byte 4 gives the payload length, and the frame is 6+length bytes long, so the largest is
	 * 261 bytes and fits the buffer.
	 */
	public void AddRecDatas(int data){
		if(recNo==0){
			// Any other byte while waiting for a header is dropped, which resynchronises the
			// stream on the next 0x4x or 0x5x byte.
			if(((data&0XF0)==0x40)||((data&0XF0)==0x50)){
				recPacket[recNo++]=data;
			}
			else{
				RecVariableInit();
				return;
			}
		}
		else if(recNo==4){
			// Example: length byte 3 gives dataLength 9, so the byte at index 8 is treated as the
			// check byte.
			dataLength=6+data;
			recPacket[recNo++]=data;
		}
		else{
			// Before index 4 dataLength is 0, so dataLength-1 is -1 and cannot match recNo; this
			// branch only fires on the real last byte.
			if(dataLength-1==recNo){
				recPacket[recNo++]=data;
				//最后一个字节是前面所有字节的异或校验
				if (check==data){
					PocketAnalyze(recPacket,dataLength);
				}

				RecVariableInit();
				return;
			}else{
				recPacket[recNo++]=data;
			}
		}
		// The header and every middle byte go into the running XOR; the final byte returns before
		// this line, so it is never included.
		check^=data;
	}
	
	//线程调用的方法
	public void devThreadStart(){
		// Resets all handshake flags and the broadcast counter so each new connection starts again
		// from the broadcast step.
		isBroadcastResponed=false;
		isConnecting=false;
		mStep=STEP_BOCAST_SEARCH;
		timer=0;
		isGetWorkingModeResponed=false;
		isDataFindResponed=false;
		isSendedUserinfo=false;
		Log.e("DeviceHandleThread","启动线程");
		isDeviceFindedThread=true;
		// Only one handshake thread exists at a time; if one is still set, the flags above restart
		// its state machine instead.
		if(null==mDeviceThread){
			mDeviceThread=new DeviceHandleThread();
			mDeviceThread.start();
		}
	}
	/**
	 * Clearing the flag before interrupt matters: the interrupt cuts the thread's sleep short, and
	 * the loop then sees the flag and exits.
	 */
	public void devThreadStop(){
		if(mDeviceThread==null){
			return;
		}
		isDeviceFindedThread=false;
		mDeviceThread.interrupt();
		mDeviceThread=null;
	}

	/**
	 * An interrupt only ends the sleep early; the flag is not restored, so callers rely on
	 * isDeviceFindedThread to stop.
	 */
	private void threadDelayMs(int ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handshake state machine: each pass reports a state, waits about a second, then resends the
	 * current step's command unless a reply flag shows it was answered. Replies processed on the
	 * reader thread change mStep, which moves this loop to the next case.
	 */
	class DeviceHandleThread extends Thread{

		@Override
		public void run() {
			while(isDeviceFindedThread){
				switch(mStep){
					
					case STEP_BOCAST_SEARCH:
						isRecFEResponed=false;
						mListener.onStateResponed(ExchangeInterface.DEVICE_SEARCHING);
						// A continue goes back to the while test, so a stop request made during
						// the callback ends the loop before any sleep.
						if(!isDeviceFindedThread){
							continue;
						}
						threadDelayMs(1000);
						if(mStep==STEP_BOCAST_SEARCH&&isDeviceFindedThread&&isBroadcastResponed==false){
							try {
								timer++;
								bleSendBtdata(getStepDatas(mStep));
								Log.e("devThread","发送广播命令");
								// timer counts up before each check, so the session gives up after
								// the seventh unanswered broadcast, about seven seconds, and
								// reports DATA_GET_ERROR.
								if(timer==7){
									endOfHandlingDeviceData();
									mListener.onStateResponed(ExchangeInterface.DATA_GET_ERROR);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
						
					case STEP_WORKING_MODE_GET:
							mListener.onStateResponed(ExchangeInterface.DEVICE_GET_WORKMODE);
							if(!isDeviceFindedThread){
								continue;
							}
							threadDelayMs(1000);
							if(!isGetWorkingModeResponed&&mStep==STEP_WORKING_MODE_GET&&isDeviceFindedThread){
								Log.e("devThread","发送工作模式查询命令");
								try {
									bleSendBtdata(getStepDatas(mStep));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						break;
						
					case STEP_DATA_FIND:
						Log.e("devThread","发送数据查询命令");
						if(!isDeviceFindedThread){
							continue;
						}
						mListener.onStateResponed(ExchangeInterface.DATA_GET);
						threadDelayMs(1000);
						if(!isDataFindResponed&&isDeviceFindedThread){
							try {
								bleSendBtdata(getStepDatas(mStep));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
						
					case STEP_SEND_USERINO:
						if(!isDeviceFindedThread){
							continue;
						}
						threadDelayMs(1000);
						// Resent every second until the scale's 0xFE reply sets isSendedUserinfo;
						// with no user info nothing is sent and the loop keeps waiting.
						if(!isSendedUserinfo){
							Log.e("devThread","向体脂秤发送用户信息");
							if(null!=mUserInfo){
								try {
									bleSendBtdata(sendUserInfo(mUserInfo));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						break;
						
					case STEP_GET_READY:
						Log.e("devThread","发送FE命令");
						if(!isDeviceFindedThread){
							continue;
						}
						if(mStep==STEP_GET_READY){
							threadDelayMs(1000);
							if(mStep==STEP_GET_READY){
								if(!isDeviceFindedThread){
									continue;
								}								
 								if(!isRecFEResponed){
									try {
										bleSendBtdata(getStepDatas(mStep));
									} catch (IOException e) {
										e.printStackTrace();
									}
									// A blood-pressure device is sent the FE poll only once; the
									// thread then stops itself and later readings arrive without
									// further polls.
									if(mDevType==DEV_TYPE_NIBP){
										isRecFEResponed=true;
										devThreadStop();
									}
								}
							}
						}
						
						// Reported on every pass of this step, including the one that stopped the
						// thread.
						mListener.onStateResponed(ExchangeInterface.DATA_GET_READY);
						break;
				}
			}
		}
	}
	
	//向体脂秤发送用户信息
	public ArrayList<Integer> sendUserInfo(UserInfo user){
		
		// Builds the 73-byte user-info frame for the scale: 8 header bytes, 24 filler bytes, a
		// zero, 7 value bytes, 12 filler bytes, 20 zeros and an XOR check.
		ArrayList<Integer> datas = new ArrayList<Integer>();
		int check=0;
		datas.add(0x5f);		//系统头部
		datas.add(0x0a);		//模块类型
		datas.add(mAddr0);		//模块地址(4位)
		datas.add(mAddr1);		
		// This value sits in the length position; 6 + 0x43 = 73 matches the frame's total size, so
		// the receiver-side framing rule holds.
		datas.add(0x43);		//通讯命令
		datas.add(mAddr2);		//模块地址(4位)
		datas.add(mAddr3);		
		datas.add(0xfa);		//数据--设备头部发送userinfo
		//以下24位填0x30
		for(int i=0;i< 24;i++){
			datas.add(0x30);
		}
		datas.add(0x00);		
		try {
			// Height is multiplied by 100 and sent low byte first; for example "175" gives 17500 =
			// 0x445C, sent as 0x5C then 0x44. Weight also goes low byte first.
			int height = Integer.parseInt(user.getTall())*100;
			int age=Integer.parseInt(user.getAge());
			Log.e("aaa",height+"");
			datas.add(height&0xff);
			datas.add((height>>8)&0xff);

			datas.add(Integer.parseInt(user.getWeight())&0xff);		
			datas.add((Integer.parseInt(user.getWeight())>>8)&0xff);
			datas.add(age&0xff);
			datas.add(Integer.parseInt(user.getGender())&0xff);		
			datas.add(Integer.parseInt(user.getCrowd())&0xff);
		} catch (Exception e) {
			e.printStackTrace();
			// A non-numeric or missing field gives an empty list, which bleSendBtdata skips, so
			// the step keeps retrying with the same user info.
			return new ArrayList<Integer>();
		}
		
		//12位填0x30
		for(int i=0;i< 12;i++){
			datas.add(0x30);
		}
		//20位0
		for(int i=0;i< 20;i++){
			datas.add(0x00);
		}
		// The check covers all 72 earlier bytes, matching the rule AddRecDatas applies to incoming
		// frames.
		datas.add(getXor(datas));//校验和
		return datas;
	}

	//列表中在min..max之内的值的平均值，然后清空列表
	private int average(ArrayList<Integer> list,int min,int max){
		// Values outside min..max are ignored. Example: [97, 98, 40] with min 86 gives (97+98)/2 =
		// 97. The list is always cleared, and a list with no value in range gives 0.
		int sum=0;
		int cnt=0;
		for(int v:list){
			if(v>=min&&v<=max){
				sum+=v;
				cnt++;
			}
		}
		list.clear();
		return cnt==0?0:sum/cnt;
	}

	/**
	 * XOR of all entries; for an empty list this is 0.
	 */
	public int getXor(ArrayList<Integer> list){
		int size = list.size();
		int xor=0;
		for(int i=0;i< size;i++){
			xor ^= list.get(i);
		}
		return xor;
	}

	/**
	 * Interprets one checked frame according to the current mStep. Byte indices are frame offsets:
	 * 1 is the module type, 4 is the length, 7 is usually a command byte. Any exception, such as a
	 * user-info field that does not parse, is printed and the frame is dropped.
	 */
	@SuppressLint("LongLogTag") public void PocketAnalyze(final int[] pocket,final int length){
		try{
			switch(mStep){
				case STEP_BOCAST_SEARCH:		//收到广播搜索的回包
					// Broadcast replies are accepted only with length 2, 3 or 4; other frames
					// during this step are ignored.
					if(((pocket[0]&0XF0)==0x40 ||(pocket[0]&0XF0)==0x50) && (pocket[4]==2||pocket[4]==3||pocket[4]==4)){
						isBroadcastResponed=true;
						mAddr0=pocket[2];
						mAddr1=pocket[3];
						mAddr2=pocket[5];
						mAddr3=pocket[6];
						// Packs the four address bytes into one id; for example 0x12, 0x34, 0x56,
						// 0x78 gives 0x12345678.
						mDeviceId=(mAddr0<<24)|(mAddr1<<16)|(mAddr2<<8)|(mAddr3);
						int devtype=pocket[1];
						switch (devtype) {
							case DEV_TYPE_SPO2:
								mDevType=DEV_TYPE_SPO2;
								// The type check runs before mStep changes, so a rejected device
								// leaves the step at broadcast while the thread is stopped.
								if(mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL){
									mListener.onStateResponed(ExchangeInterface.DEV_SPO2_ERROR);
									Log.e("Broadcast","不是血氧设备，需要断开蓝牙连接，并准备退出设备握手线程");
									devThreadStop();
									return;
								}
								Log.e("Broadcast","收到广播搜索回包，为血氧检测仪");
								mListener.onStateResponed(ExchangeInterface.DEV_SPO2);
								mStep = STEP_GET_READY;
							break;
							case DEV_TYPE_ECG:
								mDevType=DEV_TYPE_ECG;
								    	if(mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL){
											mListener.onStateResponed(ExchangeInterface.DEV_ECG_ERROR);
											Log.e("Broadcast","不是心电设备，需要断开蓝牙连接，并准备退出设备握手线程");
											devThreadStop();
											if(mAdapter!=null)
												disable();
											return;
										}
										mStep = STEP_WORKING_MODE_GET;
										Log.e("Broadcast","收到广播搜索回包，为心电设备");
										mListener.onStateResponed(ExchangeInterface.DEV_ECG);
										// A length-4 reply carries a model byte at index 8: 3
										// selects DEV_E150 and 2 selects DEV_E101.
										if(pocket[4]==4 && pocket[8]==3){
											mDevModel=DEV_E150;		
										}
										else if(pocket[4]==4 && pocket[8]==2){
											mDevModel=DEV_E101;
										}
										else{
											// In this case pocket[1] equals DEV_TYPE_ECG, which is
											// 2, the same as DEV_E100, so every other ECG reply
											// selects DEV_E100.
											if(pocket[1]==DEV_E100){
												mDevModel=DEV_E100;
											}
										}
										
									break;
							case DEV_TYPE_NIBP:
								mDevType=DEV_TYPE_NIBP;
								if(mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL){
									mListener.onStateResponed(ExchangeInterface.DEV_ECG_ERROR);
									Log.e("Broadcast","不是血压设备，需要断开蓝牙连接，并准备退出设备握手线程");
									devThreadStop();
									if(mAdapter!=null)
										disable();
									return;
								}
								mStep = STEP_GET_READY;
								mListener.onStateResponed(ExchangeInterface.DEV_NIBP);
								Log.e("Broadcast","收到广播搜索回包，为血压类设备");
								break;
							case DEV_TYPE_BODY:
								mDevType=DEV_TYPE_BODY;
								if(mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL){
									mListener.onStateResponed(ExchangeInterface.DEV_BODY_ERROR);
									Log.e("Broadcast","不是体脂称，退出设备握手线程");
									devThreadStop();
									if(mAdapter!=null)
										disable();
									return;
								}
								// The scale must answer with 0xfa at byte 7; any other reply
								// returns without changing the step.
								if(pocket[7]==0xfa){
									Log.e("Broadcast","收到广播搜索回包，为蓝牙设备为体脂称");
									mListener.onStateResponed(ExchangeInterface.DEV_BODY);
								}else{
									return;
								}

								mListener.onStateResponed(ExchangeInterface.DEV_BODY);
								// The user info comes from the listener; if it is null the step
								// stays here, and the user-info step needs it to build its frame.
								mUserInfo=mListener.getUserInfo();
								if(null==mUserInfo){
									return;
								}
								mStep=STEP_SEND_USERINO;
								break;
							case DEV_TYPE_GLU://设备类型为血糖
								mDevType=DEV_TYPE_GLU;
						    	if(mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL){
									mListener.onStateResponed(ExchangeInterface.DEV_GLU_ERROR);
									Log.e("Broadcast","不是血糖设备，需要断开蓝牙连接，并准备退出设备握手线程");
									devThreadStop();
									if(mAdapter!=null)
										disable();
									return;
								}
								mStep = STEP_GET_READY;
								mListener.onStateResponed(ExchangeInterface.DEV_GLU);
								Log.e("Broadcast","收到广播搜索回包，为血糖检测类设备");
								break;
							case DEV_TYPE_URINE:
								mDevType=DEV_TYPE_URINE;
								if(mDevType != mMainUsingType && mMainUsingType != ExchangeInterface.USING_TYPE_FULL){
									mListener.onStateResponed(ExchangeInterface.DEV_URINE_ERROR);
									Log.e("Broadcast","不是尿检仪，退出设备握手线程");
									devThreadStop();
									if(mAdapter!=null)
										disable();
									return;
								}
								Log.e("Broadcast","收到广播搜索回包，为尿液分析仪");
								mListener.onStateResponed(ExchangeInterface.DEV_URINE);
								mStep = STEP_GET_READY;
							break;
							default:
								break;
						}
					}
				break;
				case STEP_WORKING_MODE_GET://查询模式
					// Only a length-4 reply carrying the 0xfc command is taken; byte 8 becomes the
					// measurement mode, and the FE poll starts next.
					if(pocket[7]==0xfc&&pocket[4]==4){
						isGetWorkingModeResponed=true;
						mMeasureMode=pocket[8];
						mStep=STEP_GET_READY;
					}
				break;
				case STEP_DATA_FIND:
					// The stored-record count is read from byte 9 of a length-4 reply; zero is
					// reported as DATA_INVALID_DATA.
					if(pocket[4]!=4)return;
					isDataFindResponed=true;
					mListener.onStateResponed(ExchangeInterface.DATA_GET);
					int count = pocket[9];
					if(count==0){//没有数据了，不要继续发了。
						mListener.onStateResponed(ExchangeInterface.DATA_INVALID_DATA);
					}
				break; 
				case STEP_SEND_USERINO:		//向体脂称发送了用户信息
					if(pocket[7]==0xFE)//收到回包后进入STEP_GET_READY状态，发送FE命令接收数据
					{
						Log.e("DataHandle","收到体脂称发送的用户信息回包");
						mStep=STEP_GET_READY;
						isSendedUserinfo=true;
					}
				break;
				case STEP_GET_READY:	//向设备发送了fe命令
					/**
					*	STEP_GET_READY 先走这一步，然后依据数据type处理回去的对应的数据。
					**/
					Log.e("STEP_GET_READY",pocket[4]+"");
					// A length-3 frame in this step is always an FE reply and never carries
					// readings; after this block it leaves the method.
					if(3==(pocket[4])){	//第四位是3时为FE命令的回包
						Log.e("收到Fe指令，要存了",pocket[7]+"");
						// 254 is 0xFE, the end-of-data marker. Each device type then finishes its
						// reading, and most of them end the session through
						// endOfHandlingDeviceData.
						if(254==pocket[7]){//第7位为0xfe时表示数据传递完毕
							mListener.onStateResponed(ExchangeInterface.DATA_GET_FINISH);
							switch(mDevType){
							case DEV_TYPE_SPO2:
								endOfHandlingDeviceData();
								// SpO2 values below 86 and pulse rates outside 30..250 are left
								// out of the averages.
								mSpo2Data.setVspo2(average(mTmpSpo2List,86,Integer.MAX_VALUE));
								mSpo2Data.setPr(average(mTmpPrList,30,250));
								mListener.onSpo2Changed(mSpo2Data);
								mSpo2Data.getWaveList().clear();
								break;
							case DEV_TYPE_ECG:
								endOfHandlingDeviceData();
								//心电数据在收到结束包后才保存
								mListener.onEcgChanged(mEcgData);
								// In monitor mode the samples were already sent frame by frame, so
								// only the other mode delivers the collected waveform here.
								if(mMeasureMode!=MODE_MONITOR){
									mListener.onEcgWaveChanged(mEcgData.getEcgList(),mMeasureMode,mEcgData.getHr(),mEcgState);
									Log.e("先执行2",mEcgData.getEcgList().size()+"");
								}
								mEcgData.getEcgList().clear();
								break;
							case DEV_TYPE_NIBP:
								// Blood pressure, body and urine results are delivered only if a
								// data frame arrived; otherwise the session stays open.
								if(isRecNibpData){
									Log.e("STEP_DATA_HANDLE","血压数据解析完毕");	
									endOfHandlingDeviceData();
									mListener.onNibpChanged(mNibpData);
								}
								break;
							case DEV_TYPE_BODY:
								if(isRecBodyData){
									Log.e("STEP_DATA_HANDLE","体脂数据解析完毕");
									endOfHandlingDeviceData();
									Log.e("tag", "mBodyData2222====="+mBodyData);
									mListener.onBodyChanged(mBodyData);
								}
								break;
							case DEV_TYPE_GLU:		//处理血糖数据
								endOfHandlingDeviceData();
								//血脂数据在结束包时回调，血糖数据在收到时已回调
								if(mDeviced == DEV_BFD){
									mListener.onBFChanged(mBloodfatData);
								}
								break;
									
									
							case DEV_TYPE_URINE:
								if(isRecUrineData){
									Log.e("DataHandle","收到完整的尿检数据，开始保存");
									endOfHandlingDeviceData();
									mListener.onUrineChanged(mUrineData);
								}
								break;
							}
						}
						break;
					}
					switch(mDevType){//传出数据的型号类型
						case DEV_TYPE_SPO2://血氧
							
							//取出血氧数值，脉率数据
							int spo2 = pocket[9];
							int pr = pocket[10];
							mTmpSpo2List.add(spo2);
							mTmpPrList.add(pr);
							isRecFEResponed=true;
							if(0x01==pocket[8]){
								//取出血氧波形数据
								int len = pocket[4]-6;
								for(int i=0;i<len;i++){
									mSpo2Data.getWaveList().add(pocket[11+i]);
								}
								mSpo2Data.setSystemTime(System.currentTimeMillis());
								mSpo2Data.setDeviceId(mDeviceId);
							}
						break;					
						case DEV_TYPE_ECG: {//心电
							isRecFEResponed=true;
							// The first ECG data frame stops the FE polling thread; the device
							// then keeps streaming frames until its end reply.
							devThreadStop();
							int statepos=8;
							int hrpos=9;
							// The byte at index 8 selects where the state and heart-rate bytes
							// sit: 0 means the old layout at 8 and 9, 1 means 9 and 10, and 6
							// means 15 and 16.
							if(0==pocket[8]){
								mDevModel=DEV_E100_OLD;
								statepos=8;
								hrpos=9;
							}
							if(1==pocket[8]){
								statepos=9;
								hrpos=10;
							}
							if(6==pocket[8]){
								statepos=15;
								hrpos=16;
								Log.e("aaaaaaa","DEV_E101"+pocket[hrpos]);
							}
							// A frame of length 107 or 207 with byte 11 set to 1 switches to the
							// newer E100 layout, with samples starting one byte later.
							if((pocket[4]==107||pocket[4]==207)&&pocket[11]==1){
								mDevModel=DEV_E100_NEW;
								Log.e("mDevModel = DEV_E100_NEW","mDevModel = DEV_E100_NEW");
							}
							int state=pocket[statepos];
							int hr=pocket[hrpos];
							if((state!=mEcgState)||(hr!=mEcgData.getHr())){
								mEcgState=state;
								mEcgData.setHr(hr);
							}
							int num = 0;
							// E100 samples are 128 minus the raw byte; for example raw 100 gives
							// 28. There are length-6 samples starting at byte 11.
							if(mDevModel==DEV_E100){
								num = pocket[4]-6;
								int[] samples = new int[num];
								for(int i=0;i<num;i++){
									int ecg=pocket[11+i];
									samples[i]=128-ecg;
								}
								if(mMeasureMode == MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								for(int i=0;i<num;i++){
									mEcgData.getEcgList().add(samples[i]);
								}
								if(mMeasureMode == MODE_MONITOR){
									mListener.onEcgWaveChanged(mEcgData.getEcgList(),mMeasureMode,mEcgData.getHr(),mEcgState);
								}
							}
							else if(mDevModel==DEV_E100_NEW){
								// One extra header byte compared with E100, so length-7 samples
								// start at byte 12.
								num = pocket[4]-7;
								int[] samples = new int[num];
								for(int i=0;i<num;i++){
									int ecg=pocket[12+i];
									samples[i]=128-ecg;
								}
								if(mMeasureMode == MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								for(int i=0;i<num;i++){
									mEcgData.getEcgList().add(samples[i]);
								}
								if(mMeasureMode == MODE_MONITOR){
									mListener.onEcgWaveChanged(mEcgData.getEcgList(),mMeasureMode,mEcgData.getHr(),mEcgState);
								}
							}
							else if(mDevModel==DEV_E100_OLD){
								// The old layout inverts the sign: raw byte minus 128, with
								// length-5 samples starting at byte 10.
								num = pocket[4]-5;
								int[] samples = new int[num];
								for(int i=0;i<num;i++){
									int ecg=pocket[10+i];
									samples[i]=ecg-128;
								}
								if(mMeasureMode == MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								for(int i=0;i<num;i++){
									mEcgData.getEcgList().add(samples[i]);
								}
								if(mMeasureMode == MODE_MONITOR){
									mListener.onEcgWaveChanged(mEcgData.getEcgList(),mMeasureMode,mEcgData.getHr(),mEcgState);
								}
							}
							else if(mDevModel==DEV_E101||mDevModel==DEV_E150){
								// E101 and E150 pack four 10-bit samples into each 5-byte group
								// that follows the heart-rate byte. The loop stops at index
								// length+5, which is the check byte's position, so the check byte
								// is never read as data.
								int cnt = 0;
								int ecgdata = 0;
								byte header = 0;
								num = pocket[4]+5;
								if(mMeasureMode == MODE_MONITOR){
									mEcgData.getEcgList().clear();
								}
								//每5个字节一组：首字节为4个采样点的高2位，后4个字节为低8位
								for(int i=hrpos+1;i<num;i++){
									int data = 0;
									if(cnt%5 == 0){
										header = (byte) (pocket[i] & 0xff);
									}else{
										if(cnt%5 == 1){
											// The group's header byte supplies the top two bits,
											// bits 7-6 for the first sample down to bits 1-0 for
											// the fourth. For example header 0x93 and byte 0x20
											// give (2<<8)+32 = 544.
											ecgdata = (((header & 0xc0)>>6)<<8)+pocket[i];
										}else if(cnt%5 == 2){
											ecgdata = (((header & 0x30)>>4)<<8)+pocket[i];
										}else if(cnt%5 == 3){
											ecgdata = (((header & 0x0c)>>2)<<8)+pocket[i];
										}else if(cnt%5 == 4){
											ecgdata = ((header & 0x03)<<8)+pocket[i];
										}
										// The sample is centred on 512 and scaled by 1/1.5 with
										// truncation; 544 gives (512-544)/1.5 = -21.3, stored as
										// -21.
										data = (int) ((512-ecgdata)/1.5);
										mEcgData.getEcgList().add(data);
									}
									cnt++;
								}
								if(mMeasureMode == MODE_MONITOR){
									mListener.onEcgWaveChanged(mEcgData.getEcgList(),mMeasureMode,mEcgData.getHr(),mEcgState);
								}
								Log.e("先执行1","先执行1");
							}
							long time=System.currentTimeMillis();
							mEcgData.setDeviceId(mDeviceId);
							mEcgData.setSystemTime(time);
							break;
						}
						case DEV_TYPE_NIBP: {
							isRecFEResponed=true;
							isRecNibpData=true;
			
							int sbp = pocket[16];	//收缩压
							int dbp = pocket[17];
							int abp = pocket[18];
							Log.e("","收缩压："+sbp);
							Log.e("","舒张压："+dbp);
							Log.e("","平均压："+abp);
							// A zero mean pressure is estimated as (sbp + 2*dbp)/3; for example
							// 120 and 80 give 280/3 = 93.
							if(abp==0){
								abp=(sbp+dbp*2)/3;
							}
							int npr = pocket[19];
							mNibpData.setSbp(sbp);
							mNibpData.setDbp(dbp);
							mNibpData.setAbp(abp);
							mNibpData.setPr(npr);
							mNibpData.setSystemTime(System.currentTimeMillis());
							mNibpData.setDeviceId(mDeviceId);
							break;
						}
						case DEV_TYPE_BODY:			//处理体脂数据
							// A length-4 frame with 0xFF at byte 7 means the scale reported a
							// failed measurement; the session is ended at once.
							if(pocket[7]==0XFF&&pocket[4]==4){//测量出错了
								mListener.onStateResponed(ExchangeInterface.DATA_BODY_ERROR);
								devThreadStop();
								if(mAdapter!=null)
									disable();
								return;
							}
							if(pocket[7]==0x0a){
								isRecFEResponed=true;
								
								// This value is only logged; the stored height comes from the user
								// info, and BMI below is based on it.
								double height = ((pocket[15]<<8)|pocket[16])/100.0;//解析身高
								Log.e("tag", "height11====="+Integer.parseInt(mUserInfo.getTall()));
								mBodyData.setHeight(Integer.parseInt(mUserInfo.getTall()));

								Log.e("DataHandle：DEV_TYPE_BODY","身高为："+height+ "==="+mUserInfo.getTall());
								Log.e("DataHandle：DEV_TYPE_BODY","身高为："+pocket[15]+"--"+pocket[16]);
								
								// Weight is big-endian in hundredths; for example 0x1B, 0x58 gives
								// 7000, which is 70.00.
								double weight = ((pocket[17]<<8)|pocket[18])/100.0;//解析体重
								mBodyData.setWeight(weight);
								Log.e("DataHandle：DEV_TYPE_BODY","体重为："+weight);
								Log.e("DataHandle：DEV_TYPE_BODY","体重为"+pocket[17]+"--"+pocket[18]);

								//年龄
								mBodyData.setAge(pocket[19]);
								Log.e("DataHandle：DEV_TYPE_BODYage","年龄为："+pocket[19]);
								
								//性别
								mBodyData.setSex(pocket[20]);
								Log.e("DataHandlegen：DEV_TYPE_BODY","性别为："+pocket[20]);
								
								//人群
								mBodyData.setGro(pocket[21]);
								Log.e("DataHandle：DEV_TYPE_BODY","人群为"+pocket[21]);
								
								//阻抗
								double imp = pocket[22] +pocket[23]/100.0;
								mBodyData.setImp(imp);
								Log.e("DataHandle：DEV_TYPE_BODY","阻抗："+pocket[22]+"--"+pocket[23]);
								
								//体脂肪
								double fat = pocket[24] + pocket[25]/100.0;
								mBodyData.setFat(fat);
								Log.e("DataHandle：DEV_TYPE_BODY","体脂为："+fat);
								Log.e("DataHandle：DEV_TYPE_BODY","体脂为："+pocket[24]+"--"+pocket[25]);
								
								//肌肉量
								double muscle = pocket[26] + pocket[27]/100.0;
								mBodyData.setMuscle(muscle);
								Log.e("DataHandle：DEV_TYPE_BODY","肌肉含量为："+muscle);
								Log.e("DataHandle：DEV_TYPE_BODY","肌肉含量为："+pocket[26]+"--"+pocket[27]);
								
								//水量
								double water = pocket[28] + pocket[29]/100.0;
								mBodyData.setWater(water);
								Log.e("DataHandle：DEV_TYPE_BODY","水含量为："+water);
								Log.e("DataHandle：DEV_TYPE_BODY","水含量为："+pocket[28]+"--"+pocket[29]);
								
								//骨骼
								double bone = pocket[30]/10.0;
								mBodyData.setSkl(bone);
								Log.e("DataHandle：DEV_TYPE_BODY","骨骼为："+bone);
								Log.e("DataHandle：DEV_TYPE_BODY","骨骼为："+pocket[30]+"--"+pocket[31]);
								
								//内脏脂肪
								double visceral = pocket[32] + pocket[33]/100.0;
								mBodyData.setIfat(visceral);
								Log.e("DataHandle：DEV_TYPE_BODY","内脏脂肪含量为："+visceral);
								Log.e("DataHandle：DEV_TYPE_BODY","内脏脂肪含量为："+pocket[32]+"--"+pocket[33]);
								
								//BMI
								double w = mBodyData.getWeight();
								// Height is treated as centimetres: 175 becomes 1.75, and 70.0 /
								// (1.75*1.75) gives a BMI of about 22.86.
								double h = mBodyData.getHeight()/100.0;
								double bmi = w/(h*h);
								mBodyData.setBmi(bmi);
								Log.e("DataHandle：DEV_TYPE_BODY","BMI含量为："+bmi);
								
								//BMR
								int bmr = (pocket[36]<<8)|pocket[37];
								Log.e("DataHandle：DEV_TYPE_BODY","BMR含量为："+pocket[36]+"--"+pocket[37]);
								mBodyData.setBmr(bmr);
								mBodyData.setDeviceId(mDeviceId);
								mBodyData.setSystemTime(System.currentTimeMillis());
								Log.e("DataHandle：DEV_TYPE_BODY","BMR含量为："+bmr);
								
								
								isRecBodyData=true;
							}
							
							break;
						case DEV_TYPE_GLU:		//处理血糖数据
							Log.e("DataHandle","收到血糖数据,并且开始解析血糖数据");
							// Both glucose and blood-fat frames use command 6 at byte 7; only the
							// length byte, 12 or 13, tells them apart.
							if(pocket[4]==12 && pocket[7]==6 ){ //变量数据为12,
								mDeviced = DEV_GLU;
								
								//血糖值需要用到第9个变量，还有第10个变量。
								isRecFEResponed=true;
								Log.e("DataHandle","解析血糖数据"+(pocket[9]<<8));
								
								Log.e("DataHandle","血糖数据为："+pocket[10]);
								// Glucose is big-endian in tenths; for example 0x00, 0x37 gives
								// 55, which is 5.5.
								int v = (pocket[9]<<8|pocket[10]);
								mGluData.setGlu((float)(v/10.0));
								mGluData.setDeviceId(mDeviceId);
								mGluData.setSystemTime(System.currentTimeMillis());
								mListener.onGluChanged(mGluData);
							}else if(pocket[4]==13 && pocket[7]==6 ){
								mDeviced = DEV_BFD;
								isRecFEResponed=true;
								// Byte 8 names the blood-fat item in each frame; byte 15 holds a
								// sign code (0x3C, 0x3D, 0x3E mapped to 0, 1, 2) and the value is
								// byte16*100 + byte17, so 5 and 20 give 520.
								if(pocket[8]==0x07){
									if(pocket[15]==0x3C){
										mBloodfatData.setCholSign(0);//++
									}else if(pocket[15]==0x3D){
										mBloodfatData.setCholSign(1);//--
									}else if(pocket[15]==0x3E){
										mBloodfatData.setCholSign(2);//==
									}
									mBloodfatData.setChol(pocket[16]*100+pocket[17]);//总胆固醇
									Log.e("DataHandle","总胆固醇:"+(pocket[16]*100+pocket[17]));
								}
								if(pocket[8]==0x08){
									if(pocket[15]==0x3C){
										mBloodfatData.setHdlcSign(0);//++
									}else if(pocket[15]==0x3D){
										mBloodfatData.setHdlcSign(1);//--
									}else if(pocket[15]==0x3E){
										mBloodfatData.setHdlcSign(2);//==
									}
									mBloodfatData.setHdlc(pocket[16]*100+pocket[17]);//高密度脂蛋白胆固醇
									Log.e("DataHandle","高密度脂蛋白胆固醇："+(pocket[16]*100+pocket[17]));
								}
								if(pocket[8]==0x09){
									if(pocket[15]==0x3C){
										mBloodfatData.setTrigSign(0);//++
									}else if(pocket[15]==0x3D){
										mBloodfatData.setTrigSign(1);//--
									}else if(pocket[15]==0x3E){
										mBloodfatData.setTrigSign(2);//==
									}
									mBloodfatData.setTrig(pocket[16]*100+pocket[17]);//甘油三酯
									Log.e("DataHandle","甘油三酯："+(pocket[16]*100+pocket[17]));
								}
								if(pocket[8]==0x0a){
									if(pocket[15]==0x3C){
										mBloodfatData.setLdlSign(0);//++
									}else if(pocket[15]==0x3D){
										mBloodfatData.setLdlSign(1);//--
									}else if(pocket[15]==0x3E){
										mBloodfatData.setLdlSign(2);//==
									}
									mBloodfatData.setLdl(pocket[16]*100+pocket[17]);//低密度脂蛋白胆固醇
									Log.e("DataHandle","低密度脂蛋白胆固醇："+(pocket[16]*100+pocket[17]));
								}
								if(pocket[8]==0x0b){
									if(pocket[15]==0x3C){
										mBloodfatData.setRatioSign(0);//++
									}else if(pocket[15]==0x3D){
										mBloodfatData.setRatioSign(1);//--
									}else if(pocket[15]==0x3E){
										mBloodfatData.setRatioSign(2);//==
									}
									mBloodfatData.setRatio(pocket[16]*100+pocket[17]);//胆固醇高密度比
									Log.e("DataHandle","胆固醇高密度比："+(pocket[16]*100+pocket[17]));
								}
								mBloodfatData.setDeviceId(mDeviceId);
								mBloodfatData.setSystemTime(System.currentTimeMillis());
							}
							break;
						case DEV_TYPE_URINE:
							Log.e("DataHandle","开始解析尿检仪数据");
							isRecUrineData=true;
							isRecFEResponed=true;
							mUrineData.setSystemTime(System.currentTimeMillis());
							mUrineData.setDeviceId(mDeviceId);
							// Urine fields are big-endian 16-bit values; specific gravity is in
							// thousandths, so 1015 gives 1.015.
							int sg = pocket[15]<<8|pocket[16];
							mUrineData.setSg((float)(sg/1000.0));
							// pH is a whole part plus tenths; for example 6 and 5 give 6.5.
							float ph = (float) (pocket[17]+pocket[18]*0.1);
							mUrineData.setPh(ph);
							int pro = pocket[19]<<8|pocket[20];
							mUrineData.setPro(pro);
							int glu = pocket[21]<<8|pocket[22];
							mUrineData.setGlu(glu);
							int ket = pocket[23]<<8|pocket[24];
							mUrineData.setKet(ket);
							int bil = pocket[25]<<8|pocket[26];
							mUrineData.setBil(bil);
							int ubg = pocket[27]<<8|pocket[28];
							mUrineData.setUbg(ubg);
							int nit = pocket[29]<<8|pocket[30];
							mUrineData.setNit(nit);
							int leu = pocket[31]<<8|pocket[32];
							mUrineData.setLeu(leu);
							int bld = pocket[33]<<8|pocket[34];
							mUrineData.setBld(bld);
							int vc = pocket[35]<<8|pocket[36];
							mUrineData.setVc(vc);
							break;
					}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//数据处理完成后，断开蓝牙并停止设备握手线程
	public void endOfHandlingDeviceData(){
		// disable already stops the thread when the adapter is set; the second stop call returns
		// at once because mDeviceThread is null by then.
		if(mAdapter!=null){
			disable();
		}
		devThreadStop();
	}
	
	/**
	 * Blocks on the input stream and passes each unsigned byte to AddRecDatas. It ends when
	 * isRunning is cleared or a read throws, for example after disconnect closes the stream.
	 */
	private class ProcessReadThread extends Thread{
		
		public ProcessReadThread(){
		}

		public void run(){
			while(isRunning){
				try{
					int k=myDis.readUnsignedByte();
					AddRecDatas(k);
				}catch (Exception e)
				{
					return;
				}
			}
		}
	}
	
	/**
	 * Closes the wrappers, the raw stream and then the socket, ignoring errors, and nulls each one
	 * so later sends are skipped by bleSendBtdata's null check.
	 */
	private void disconnect(){
		isConnecting=false;
		if(myDos!=null){
			try {
				myDos.close();
			} catch (IOException e) {
			}
			myDos=null;
		}
		if(myDis!=null){
			try {
				myDis.close();
			} catch (IOException e) {
			}
			myDis=null;
		}
		if(myOs!=null){
			try {
				myOs.close();
			} catch (IOException e) {
			}
			myOs=null;	
		}
		if(mySocket!=null){
			try {
				mySocket.close();
			} catch (IOException e) {

			}
			mySocket=null;
		}
	}
	// <---------------------------------------------------------------------------------------------
	// <<<<<<<<--------------------end connect methods----------------->>>>>>>>>>
	// --------------------------------------------------------------------------------------------->
	

	private class BluetoothDeviceFoundReceive extends BroadcastReceiver{
		
		/**
		 * Runs on the thread that registered the receiver, and carries the flow from discovery to
		 * connection to the start of the handshake.
		 */
		@SuppressLint("LongLogTag") public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(isDebug){
				Log.e("","[BluetoothSPP]onReceive=>action="+action);
			}
			if(BluetoothDevice.ACTION_FOUND.equals(action)){
				BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e("","发现蓝牙::"+device.getName()+"::"+device.getAddress());
				//按蓝牙名称筛选可连接的设备
				if(device.getName()!=null){
					// Devices are accepted by exact advertised name; a match is followed by the
					// address-prefix exclusions below.
					if(device.getName().equals("finltop")||device.getName().equals("FINLTOP")||device.getName().equals("Finltop")||device.getName().equals("yicheng")||device.getName().equals("YiCheng")||device.getName().equals("finltop_NIBP")||device.getName().equals("finltop_Spo2")||device.getName().equals("finltop_Scale")||device.getName().equals("finltop_Ecg")||device.getName().equals("finltop_URAN")||device.getName().equals("finltop_Glu")||device.getName().equals("BLUESOLEIL E")){
						String myDeviceAddr=device.getAddress();
						// substring(0,8) is the first three address octets, for example
						// "XX:XX:XX"; the listed prefixes are skipped, and one of them only under
						// one name.
						if(myDeviceAddr.substring(0,8).compareTo("D9:F5:BF")==0){
							return;
						}
						if(myDeviceAddr.substring(0,8).compareTo("C0:15:83")==0){
							return;
						}
						if(myDeviceAddr.substring(0,8).compareTo("78:A5:04")==0){
							if(device.getName().equals("finltop")){
								return;
							}
						}
						// Cancelling on the first match ends discovery early, which triggers
						// DISCOVERY_FINISHED and the connection to that device.
						if(mAdapter.isDiscovering()){
							mAdapter.cancelDiscovery();
						}
						mBleDevicesList.add(device);
						Log.e("AAAAA",device.getAddress());
					}
				}else{
					// Devices that report no name are accepted only by two address prefixes.
					String addr = device.getAddress();
					if(addr!=null&&(addr.startsWith("00:15:83")||addr.startsWith("8C:DE:52"))){
						Log.e("addr", addr);
						mBleDevicesList.add(device);
						String name = device.getName();
						Log.e("name", name+"");
					}					
				}
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
				// Only the first device in the list is connected; any later matches are ignored.
				if(mBleDevicesList.size()!=0){
					final BluetoothDevice device=mBleDevicesList.get(0);
					//socket的connect会阻塞，不在主线程里连接
					new Thread(){
						public void run(){
							connectBluetooth(device);
						}
					}.start();
				}else{
					mListener.onStateResponed(ExchangeInterface.DEVICE_NOTFOUND);
				}
				Log.e("listDAXIAO", mBleDevicesList.size()+"");
				// Resets the scan flags so startScan can run again after this attempt.
				stopScan();
			}
			/**
			 * 蓝牙连接成功后，获取socket输入输出流，开始读取数据并进行设备握手
			 */
			else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
				// ACL_CONNECTED fires for any device's link; it is acted on only when
				// connectBluetooth has created a socket.
				if(mySocket!=null){
					try {
						Log.e("BluetoothDevice.ACTION_ACL_CONNECTED","2.0蓝牙连接成功");
						/**
						 * 获取socket输入输出流
						 */
						myOs=mySocket.getOutputStream();
						myDos=new DataOutputStream(myOs);
						myDis=new DataInputStream(mySocket.getInputStream());
						if(mListener!=null){
							mListener.onStateResponed(ExchangeInterface.BLUETOOTH_CONNECTED);
						}
						isRunning=true;
						isConnecting=true;
						// The reader starts before the handshake thread, so the first broadcast
						// reply cannot arrive with nobody reading.
						new ProcessReadThread().start();
						devThreadStart();// 蓝牙连接完毕后，处理设备交互。进行设备握手流程
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				Log.e("BluetoothDevice.ACTION_ACL_CONNECTED","蓝牙断开");
				Log.e("onDeviceDisconnected", "+++++++++++++++设备已经断开");
				// Any ACL disconnect, from this device or another, closes the streams and stops
				// the handshake thread.
				isConnecting=false;
				disconnect();
				//断开的时候，停掉设备交互线程
				devThreadStop();
				mListener.onStateResponed(ExchangeInterface.BLUETOOTH_DISCONNECT);
			}
		}
	}
}
