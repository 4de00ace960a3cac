/*
 * Sends the SDK's analytics events and binary files through the TDM library, which it reaches only
 * by reflection. The class is a singleton. init must run first: it stores the app id, the user id
 * and device facts, then checkReportSdk looks up TDataMaster and sets the shared static
 * availability flag. report2Tdm adds the caller's event entries to a fresh map of those base
 * fields and hands the map to reportEvent. upload2Tdm reads a whole file and hands its bytes to
 * reportBinary. When TDM is missing or not ready, both methods only log and skip the send.
 */
package com.tencent.gcloud.transceivertool.report;

import android.os.Build;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.util.DeviceInfoUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportBase {
    private static String TAG = ConfigConsts.LOG_TAG;

    private static boolean mIsBeaconAvailable = false;
    /**
     * Only checkReportSdk sets this, once the TDM user id has more than three characters, and both
     * send methods check it before invoking.
     */
    private static boolean mIsTdmAvailable = false;

    //base info
    private String open_id;
    /**
     * init fills these strings and generateCommonInfo copies them into every report; they stay
     * null if init has not run.
     */
    private String os_type;
    private String os_version;
    private String manufacturer;
    private String model;
    private String sdk_version;
    private String mobile_type;
    private String is_root;
    private String appid;

    //tdm
    private static Object sTDMInstance;
    /**
     * These handles are resolved by reflection, so the class loads and runs even when the TDM
     * library is absent.
     */
    private static Method sMethodReportDataToTDMMap;
    private static Method sMethodReportDataToTDMBin;

    //beacon
    private static Method sMethodReportDataToBeacon;

    /**
     * The instance is created eagerly, and with the private constructor getInstance is the only
     * way to reach it.
     */
    private static final ReportBase ourInstance = new ReportBase();

    public static ReportBase getInstance() {
        return ourInstance;
    }

	//check tdm
    private static void checkReportSdk() {
        try {
            // Any failure, including a missing class, is caught below and leaves mIsTdmAvailable
            // false, so reports are skipped.
            Class tdmReport = Class.forName("com.tencent.tdm.TDataMaster");
            Method getinstance = tdmReport.getMethod("getInstance");
            // The target is null because TDataMaster.getInstance is a static method.
            sTDMInstance = getinstance.invoke(null);
            sMethodReportDataToTDMMap = tdmReport.getMethod("reportEvent", new Class[]{int.class, String.class, Map.class});
            sMethodReportDataToTDMBin = tdmReport.getMethod("reportBinary", new Class[]{int.class, String.class, byte[].class, int.class});
            Method getUid = tdmReport.getMethod("getTDMUID");
            String s = (String) getUid.invoke(sTDMInstance);
			LogUtil.d(TAG, "ReportBase: tdmUid is "+s);
            // A null id or a short one such as "abc" (three characters) counts as not ready: the
            // handles are kept but the flag stays false.
            if (s == null || s.length() <= 3) {
                LogUtil.d(TAG, "ReportBase: tdm is not available.");
            } else {
                LogUtil.d(TAG, "ReportBase: tdm is avaiable.");
                mIsTdmAvailable = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "ReportBase: check tdm exception. ");
        }
    }

    private ReportBase() {

    }

    /**
     * Stores the emulator and root checks as "true" or "false" strings, and runs the TDM probe
     * last.
     */
    public void init(String uid, String appid){
        this.appid = appid;
        open_id = uid;
        mobile_type = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        os_type = "android";
        model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        sdk_version = ConfigConsts.VERSION;
        is_root = String.valueOf(DeviceInfoUtil.isRooted());
		checkReportSdk();
    }

    /**
     * The common fields go in first and the event entries are put over them, so an event key such
     * as "model" replaces the device value. The event name gets a prefix, so "ping" becomes
     * "ENQ_ping". The merged map is logged even when the send is skipped.
     */
    public void report2Tdm(String subKey, HashMap<String, String> event){
        Map<String, String> params = generateCommonInfo();
        params.putAll(event);

        LogUtil.d(TAG, params.toString());
        if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMMap != null) {
            try {
                sMethodReportDataToTDMMap.invoke(sTDMInstance, ConfigConsts.TDM_SRCID, "ENQ_"+subKey, params);
            } catch (Exception e) {
                LogUtil.d(TAG, "ReportBase:report2Tdm: exception.");
            }
        } else {
            LogUtil.d(TAG, "ReportBase:report2Tdm: tdm reportEvent is not Available" );
        }
    }

    /**
     * Returns ErrorCode.SUCCESS's key only when reportBinary was invoked without throwing; a file
     * read error, an invoke error or TDM being unavailable gives ERROR_REPORTER_UNAVAIL's key.
     */
    public int upload2Tdm(String srcfile, String name, String option, String callbackUrl) {
        int errCode;
        if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMBin != null) {
            try {
                // The whole file is loaded into memory, and its length is passed as the explicit
                // size argument.
                byte[] bytes = FileUtil.file2ByteArray(srcfile);
                sMethodReportDataToTDMBin.invoke(sTDMInstance, ConfigConsts.TDM_SRCID, name, bytes, bytes.length);
                LogUtil.d(TAG, "ReportBase:upload2Tdm by tdm ok ");
                errCode = ErrorCode.SUCCESS.getKey();
            } catch (Exception e) {
                LogUtil.e(TAG, "ReportBase:upload2Tdm: exception.");
                errCode = ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
            }
        } else {
            LogUtil.d(TAG, "ReportBase:upload2Tdm: tdm reportBinary is not Available");
            errCode = ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
        }

        return errCode;
    }

    /**
     * Builds a new map on each call, so the caller may add to it freely. report_time is the local
     * time as 14 digits running from year down to seconds, with no separators.
     */
    private Map<String, String> generateCommonInfo() {
        Map<String, String> map = new HashMap();

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date curData = new Date(System.currentTimeMillis());
        map.put("report_time", formatter.format(curData));
        map.put("sdk_version", sdk_version);
        map.put("appid", appid);
        map.put("manufacturer", manufacturer);
        map.put("model", model);
        map.put("mobile_type", mobile_type);
        map.put("open_id", open_id);
        map.put("os_type", os_type);
        map.put("os_version", os_version);
        map.put("is_root", is_root);

        return map;
    }

}
