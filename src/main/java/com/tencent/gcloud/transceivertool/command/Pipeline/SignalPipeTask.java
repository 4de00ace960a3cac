/*
 * Runs one signal command and records its outcome for reporting. executeTask moves the task's
 * status forward, checks the retry limit, the message fields and the OS level, and then acts on
 * the "signal" value. Two reserved names switch SDK log mode on or off. Any other name is passed
 * as JSON to the game's registered callback. Timing, result codes and network details go into the
 * result map. reportResult must run after executeTask: it sends that map only once the status is
 * final, then sets it to UPLOAD so the same result is not sent twice.
 */
package com.tencent.gcloud.transceivertool.command.Pipeline;

import android.os.Build;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignalPipeTask extends TNetCommandTask {
    private String TAG = ConfigConsts.LOG_TAG;

    /**
     * Every result key is set to an empty string up front, so a report has the same keys even when
     * the task stops early. event_id is created once per instance, so retries of the same task
     * object share it.
     */
    public SignalPipeTask(String name, long taskID, String type, Map<String, String> msg) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(msg);

        this.result.put("taskid", String.valueOf(this.taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type",name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("signal_name","");
        this.result.put("signal_time","");
        this.result.put("signal_result","");

        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask(){
        long executeTaskStart = System.currentTimeMillis();

        if(this.status == TaskStatus.TODO.getKey()){
            this.status = TaskStatus.DOING.getKey();
        }else if(this.status == TaskStatus.DOING.getKey()){
            this.status = TaskStatus.REDO.getKey();
        } else if(this.status ==TaskStatus.REDO.getKey()){
        } else{
            LogUtil.e(TAG,  String.format("[SignalPipeTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",
                    this.taskID,this.status));
            this.status =TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Begin,Current status is %d ",this.taskID, this.status));
        LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Detail: \ntaskid=%d\n name=%s\n type=%s\n msg=%s",
                this.taskID, taskID, name, type,this.data.toString()));

        try{
            // The counter is raised before the check, so the limit counts allowed runs. With
            // MAX_EXECUTE_COUNT of 3, the fourth call is discarded. This and the other early
            // returns below are inside the try, so the finally block still records their error
            // code and elapsed time.
            executeCount++;
            if(this.executeCount > ConfigConsts.MAX_EXECUTE_COUNT){
                LogUtil.e(TAG,  String.format("[SignalPipeTask.executeTask] Taskid=%d Discard: it has run %d times",
                        this.taskID,executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }
            if(!this.checkParamValid()){
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Failed: CheckParamValid fail", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }
            if (!this.checkOSVerion()) {
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Failed: CheckOSVerion fail", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                return;
            }

            String signalCtx = this.data.get("signal");
            if(signalCtx == null){
                LogUtil.e(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Failed: CheckContext fail", this.taskID));
                this.status =TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                return;
            }

            // A match ignores case, so any capitalisation of the reserved names takes this branch.
            // signal_time holds only the duration of the log-mode call in milliseconds, not the
            // whole task.
            if(signalCtx.compareToIgnoreCase(ConfigConsts.SDK_OPEN_LOG) == 0){
                LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk openSDKLogMode execute begin ",this.taskID,signalCtx));
                long callbackStart = System.currentTimeMillis();
                int callbackExecuteRes = TransceiverManager.getInstance().openSDKLogMode();
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - callbackStart));
                LogUtil.i(TAG,  String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk openSDKLogMode execute end ",this.taskID,signalCtx));
                this.result.put("signal_result", String.valueOf(callbackExecuteRes));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            } else if(signalCtx.compareToIgnoreCase(ConfigConsts.SDK_CLOSE_LOG) == 0){
                LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk closeSDKLogMode execute begin ",this.taskID,signalCtx));
                long callbackStart = System.currentTimeMillis();
                int callbackExecuteRes = TransceiverManager.getInstance().closeSDKLogMode();
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - callbackStart));
                LogUtil.i(TAG,  String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:sdk closeSDKLogMode execute end ",this.taskID,signalCtx));
                this.result.put("signal_result", String.valueOf(callbackExecuteRes));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            }else{
                // When no callback is registered, the error code is stored as the signal result.
                // The status still becomes DONE, because it is set after this branch for every
                // path that reaches it.
                if(TransceiverManager.getInstance().signalPipeCallback == null){
                    LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Fail:game callback unregisted ",this.taskID));
                    this.result.put("signal_time", "0");
                    this.result.put("signal_result", ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                    this.errorCode =ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
                }else {
                    LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:game callback execute begin ",this.taskID,signalCtx));
                    long callbackStart = System.currentTimeMillis();

                    // The callback gets a one-field JSON object whose "signalpipe" value is the
                    // raw signal name. Any exception from building it or from the callback is
                    // caught below and marks the task FAILED.
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("signalpipe",signalCtx);
                    int callbackExecuteRes = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonData.toString());
                    this.result.put("signal_time", String.valueOf(System.currentTimeMillis() - callbackStart));
                    LogUtil.i(TAG,  String.format("[SignalPipeTask.executeTask] Taskid=%d signalName=%s:game callback execute end ",this.taskID,signalCtx));
                    this.result.put("signal_result", String.valueOf(callbackExecuteRes));
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                }
            }
            // Address, network type and signal name are filled only when the command runs to the
            // end. After an early return or an exception they keep the empty defaults from the
            // constructor.
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("signal_name",signalCtx);
            this.status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(TAG, String.format("[SignalPipeTask.executeTask] Taskid=%d Fail:\n%s ",this.taskID,e.toString()));
        }finally {
            LogUtil.i(TAG,  String.format("[SignalPipeTask.executeTask] Taskid=%d End ",this.taskID));
            this.result.put("event_code", String.valueOf(this.errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(executeTaskEnd-executeTaskStart) );
        }
    }

    @Override
    public boolean checkParamValid(){
        if (this.data == null)  return false;
        if (!this.data.containsKey("type"))  return false;
        if (!this.data.containsKey("signal"))  return false;
        if (this.data.get("signal") == null)  return false;
        if (this.data.get("signal").length() < 1) return false;
        if (this.data.get("signal").length() > 25) return false;
        return true;
    }

    @Override
    public void reportResult(){
        LogUtil.i(this.TAG,"report status="+this.status);
        if( this.status != TaskStatus.UPLOAD.getKey()
                && this.status != TaskStatus.REDO.getKey()
                && this.status != TaskStatus.DOING.getKey()
                && this.status != TaskStatus.TODO.getKey() ){

            ReportBase.getInstance().report2Tdm(this.type,this.result);
            this.status = TaskStatus.UPLOAD.getKey();
        }
    }

    /**
     * The check passes when the device's API level equals or exceeds MIN_OSVERSON.
     */
    private boolean checkOSVerion() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= ConfigConsts.MIN_OSVERSON) result = true;
        return result;
    }
}
