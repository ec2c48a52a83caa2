/*
 * Declares the callbacks an implementer must provide and the integer codes those callbacks use.
 * The constants fall into families: measurement kinds (USING_TYPE_), device events and per-device
 * errors (DEV_), Bluetooth connection states, device search states and data-transfer states. The
 * result callbacks each take one data object such as UrineData. onStateResponed carries one of the
 * int codes, and getUserInfo asks the implementer to supply a UserInfo.
 */
package com.ft.analysis.scan;

import com.ft.analysis.obj.BloodfatData;
import com.ft.analysis.obj.BodyData;
import com.ft.analysis.obj.EcgData;
import com.ft.analysis.obj.GluData;
import com.ft.analysis.obj.NibpData;
import com.ft.analysis.obj.Spo2Data;
import com.ft.analysis.obj.TempData;
import com.ft.analysis.obj.UrineData;
import com.ft.analysis.obj.UserInfo;

import java.util.ArrayList;

public interface ExchangeInterface {
    /**
     * USING_TYPE values are not contiguous: 4, 7, 8, 11 and 13 to 16 are unused within this
     * family.
     */
    public static final int USING_TYPE_SPO2 = 1;
    public static final int USING_TYPE_ECG = 2;
    public static final int USING_TYPE_NIBP = 3;
    public static final int USING_TYPE_TEMP = 5;
    public static final int USING_TYPE_GLU = 6;
    public static final int USING_TYPE_BLOODFAT = 9;
    public static final int USING_TYPE_BODY = 10;
    public static final int USING_TYPE_URINE = 12;

    public static final int USING_TYPE_FULL = 17;

    public static final int DEV_BODY = 27;
    public static final int DEV_ECG = 28;
    public static final int DEV_GLU = 29;
    public static final int DEV_SPO2 = 30;
    public static final int DEV_NIBP = 31;
    public static final int DEV_URINE = 32;
    public static final int DEV_BDF = 33;
    public static final int DEV_ERROR = 34;
    public static final int DEV_TEMP   = 35;

    /**
     * Numbered after DEV_TEMP rather than in the 21 to 26 block that holds the other per-device
     * error codes.
     */
    public static final int DEV_TEMP_ERROR   = 36;
    //数据获取完成
    public static final int DEV_GET_OVER   = 37;
    /**
     * The state codes from 1 to 37 are all distinct, but USING_TYPE values reuse some of them; for
     * example, USING_TYPE_SPO2 and BLUETOOTH_LOCAL_DISEABLE are both 1. A received int is only
     * meaningful if the receiver knows which family it belongs to.
     */
    public static final int BLUETOOTH_LOCAL_DISEABLE = 1;
    public static final int BLUETOOTH_CONNECT_FAILED = 2;
    public static final int BLUETOOTH_CONNECTINT_START = 3;
    public static final int BLUETOOTH_CONNECTED = 4;
    public static final int BLUETOOTH_DISCONNECT = 5;
    public static final int BLUETOOTH_SCANING = 6;
    public static final int BLUETOOTH_FIND_DEVICE = 7;

    public static final int DEVICE_NOTFOUND = 9;
    public static final int DEVICE_SEARCHING = 10;
    public static final int DEVICE_GET_WORKMODE = 11;

    public static final int DATA_GET = 12;
    public static final int DATA_GET_READY = 13;
    public static final int DATA_VALID_DATA = 14;
    public static final int DATA_INVALID_DATA = 15;
    public static final int DATA_GET_FINISH = 16;

    /**
     * 17 is skipped in this run of codes; that value is used by USING_TYPE_FULL.
     */
    public static final int DATA_GET_ERROR  = 18; //主机端通信异常，无法获取数据
    public static final int DATA_NIBP_ERROR  = 19; //血压有数据无法上传,数据非法
    public static final int DATA_BODY_ERROR = 20; //身高体重有数，无法上传
    //终端端某个设备异常信息
    public static final int DEV_BODY_ERROR = 21;
    public static final int DEV_ECG_ERROR = 22; //设备本身获取数据失败
    public static final int DEV_GLU_ERROR  = 23;
    public static final int DEV_SPO2_ERROR  = 24;
    public static final int DEV_NIBP_ERROR  = 25;
    public static final int DEV_URINE_ERROR = 26;




    /**
     * Receives one of the shared int codes; the call does not say which family the value comes
     * from.
     */
    public void onStateResponed(int state);
    /**
     * Passes wave samples as an ArrayList of boxed Integers alongside three ints, rather than as
     * one EcgData object as onEcgChanged does.
     */
    public void onEcgWaveChanged(ArrayList<Integer> data, int heartRate, int onCheckKind, int rrInterval);
    public void onEcgChanged(EcgData ecgData);
    public void onGluChanged(GluData gluData);
    public void onSpo2Changed(Spo2Data spo2Data);
    /**
     * The only method here that returns a value: the implementer supplies the UserInfo instead of
     * receiving one.
     */
    public UserInfo getUserInfo();
    public void onNibpChanged(NibpData nibpData);
    /**
     * Takes the UrineData bean, not UrineDataNew.
     */
    public void onUrineChanged(UrineData urineData);
    public void onBodyChanged(BodyData bodyData);
    public void onBFChanged(BloodfatData bloodfatData);
    public void onTempChanged(TempData tempData);
}
