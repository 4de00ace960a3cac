/*
 * Fetches a list of probe tasks from a cloud configuration endpoint, turns each entry into a task
 * object on the shared TransceiverManager task list, and records timing metrics for reporting.
 * executeTask moves the status forward, builds the request from the manager's client identity
 * fields, and calls queryTaskFromCloud. On success it calls prepareAutoDns, which resolves the
 * random host name created while parsing and queues a DNS task. reportResult sends the metrics
 * once the task has reached a final state and then marks it UPLOAD. State is shared through the
 * TransceiverManager singleton: taskList, randomUrl, localDns4, cloudConfigResp, localIp4 and
 * lastQueryTaskCloudTime.
 */
package com.tencent.gcloud.transceivertool.command.AutoTask;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.DetectNet.BoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.HttpBoceTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.PingTask;
import com.tencent.gcloud.transceivertool.command.DetectNet.TracertTask;
import com.tencent.gcloud.transceivertool.command.Pipeline.SignalPipeTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.command.TransferFile.TransferFileTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.json.CCTaskConfig;
import com.tencent.gcloud.transceivertool.json.CCTaskConfigSub;
import com.tencent.gcloud.transceivertool.json.CCTaskReq;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AutoInitTask extends TNetCommandTask{

    /**
     * Copies the entries of msg into a new map, so later changes to the caller's map do not reach
     * this task. A null msg makes putAll throw. result is seeded with an empty response_code, so a
     * report still carries that key when no response was parsed.
     */
    public AutoInitTask(String name,long taskID,String type,HashMap<String,String> msg)
    {
        this.name=name;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(msg);
        this.result = new HashMap<>();
        result.put("response_code","");
    }

    @Override
    public void executeTask() {
        // The counter is raised before the check, so with a limit of 3 the fourth call is
        // discarded without running.
        executeCount++;
        if(executeCount>ConfigConsts.MAX_EXECUTE_COUNT)
        {
            LogUtil.e(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d Discard: it has run %d times", taskID,executeCount));
            status = TaskStatus.DISCARD.getKey();
            errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
            return;
        }

        long executeTaskStart = System.currentTimeMillis();

        if(status==TaskStatus.TODO.getKey())
        {
            status = TaskStatus.DOING.getKey();
        }
        else if(status==TaskStatus.DOING.getKey())
        {
            status = TaskStatus.REDO.getKey();
        }
        else if(status!=TaskStatus.REDO.getKey())
        {
            LogUtil.e(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID,status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID,status) );

        LogUtil.i(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d Detail: \n"+
                "taskid=%d\n"+
                " name=%s\n"+
                " type=%s\n"+
                " msg=%s",
                taskID,taskID,name,type,data.toString()) );

        boolean respResult = false;

        // checkParamValid here always returns true, so execution continues.
        if(!checkParamValid())
        {
            errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            return;
        }

        // The request is built from the singleton's identity fields, so these must be set before
        // this task runs.
        CCTaskReq ccTaskReq = new CCTaskReq(
                TransceiverManager.getInstance().openid,
                TransceiverManager.getInstance().version,
                TransceiverManager.getInstance().netprottype,
                TransceiverManager.getInstance().netaccesstype,
                TransceiverManager.getInstance().appid);
        String cloudConfigurl = ConfigConsts.RELEASE_CLOUDCONFIG_URL;
        String requestStr = ccTaskReq.generatePostParam();
        long ldnsCost = 0;

        // A null request string ends the run as FAILED with no HTTP call, and ldnsCost stays 0.
        if(requestStr==null){
            LogUtil.e(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d Failed,generate request info failed ", taskID) );
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }
        else {
            LogUtil.i(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d  request info \n%s ", taskID, requestStr));

            respResult = queryTaskFromCloud(cloudConfigurl, requestStr);

            if (respResult) {
                status = TaskStatus.DONE.getKey();
                errorCode = ErrorCode.SUCCESS.getKey();
                // DNS probing follows only a successful query, because randomUrl is set only while
                // parsing tasks that need it.
                ldnsCost = prepareAutoDns();
            } else {
                // Only an empty HTTP response leads to REDO, so the next executeTask retries,
                // still bounded by the execute count. A parse failure is final.
                if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                    status = TaskStatus.REDO.getKey();
                    LogUtil.e(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d Failed,response info is null ", taskID));
                } else {
                    status = TaskStatus.FAILED.getKey();
                    LogUtil.e(TAG, String.format("[AutoInitTask.executeTask] Taskid=%d Failed,parse response info failed ", taskID));
                }
            }
        }
        // initTime covers everything since the start, including the request, the parsing and the
        // DNS lookup.
        long initTime = System.currentTimeMillis()-executeTaskStart;
        LogUtil.i(TAG, String.format("[AutoInitTask.init] process done,cost %dms,errorCode=%d", initTime,errorCode));

        // task_num counts the whole shared list, including tasks queued earlier and any DNS task
        // inserted just before.
        result.put("task_num", String.valueOf(TransceiverManager.getInstance().taskList.size()));
        result.put("ldns_time", String.valueOf(ldnsCost));
        // http_time is derived by subtraction: a total of 800 ms with a 300 ms lookup gives 500
        // ms.
        result.put("http_time", String.valueOf(initTime - ldnsCost));
        result.put("event_code", String.valueOf(errorCode));
        result.put("event_total_time", String.valueOf(initTime));

        // This timestamp is set on every path that reaches this point, failures included, but not
        // on the early returns above.
        TransceiverManager.getInstance().lastQueryTaskCloudTime = System.currentTimeMillis();
    }

    @Override
    public boolean checkParamValid() {

        return true;
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status="+status);
        // Non-final states are not reported. After one report the status becomes UPLOAD, so
        // repeated calls do not report twice.
        if(status==TaskStatus.UPLOAD.getKey()||status==TaskStatus.REDO.getKey()||status==TaskStatus.DOING.getKey()||status==TaskStatus.TODO.getKey())
        {
            return;
        }

        ReportBase.getInstance().report2Tdm(type,result);

        status = TaskStatus.UPLOAD.getKey();
    }

    private boolean queryTaskFromCloud(String url,String data)
    {
        // These are the names for which a random probe host name is created. "signal" is matched
        // by the branch before, and an "ldns" entry creates the host name but adds no task.
        ArrayList<String> needDnsList = new ArrayList<>(10);
        needDnsList.add("ldns");
        needDnsList.add("ping");
        needDnsList.add("boce");
        needDnsList.add("httpboce");
        needDnsList.add("signal");
        needDnsList.add("tracert");

        CCTaskConfig ccTaskConfig = new CCTaskConfig();
        HttpUtil postClient = new HttpUtil();

        postClient.setConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
        postClient.setReadTimeout(ConfigConsts.MAX_HTTPSTIME);

        // A null return is treated as no response, for example when the connection fails or times
        // out.
        String res = postClient.post(url,data);

        boolean result=true;

        LogUtil.i(TAG, String.format("[AutoInitTask.queryTaskFromCloud] cloudconfig response:%s\n",res));
        if(res==null)
        {
            result=false;
            errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            TransceiverManager.getInstance().cloudConfigResp = "null";
        }
        else {
            try {
                // The raw response is stored before parsing, so it stays available even if parsing
                // throws. A missing response is stored as the string "null".
                TransceiverManager.getInstance().cloudConfigResp = res;
                JSONObject resJson = new JSONObject(res);
                ccTaskConfig.parseJson(resJson);
                result=true;
                this.result.put("response_code",String.valueOf(ccTaskConfig.code));
                TransceiverManager.getInstance().localIp4 = ccTaskConfig.ip;
                int maxTaskNum = 0;
                // The list is capped at MAX_TASK_NUM: with 12 entries and a limit of 10, only the
                // first 10 become tasks.
                if(ccTaskConfig.task.size()>ConfigConsts.MAX_TASK_NUM)
                {
                    maxTaskNum = ConfigConsts.MAX_TASK_NUM;
                }
                else
                {
                    maxTaskNum = ccTaskConfig.task.size();
                }
                for (CCTaskConfigSub taskItem : ccTaskConfig.task.subList(0,maxTaskNum)) {
                    // Names match regardless of case. Each task gets the lowercase type string,
                    // whatever case the server used.
                    if (taskItem.name.compareToIgnoreCase("log") == 0) {
                        TransceiverManager.getInstance().taskList.add(new TransferFileTask(taskItem.name, taskItem.taskID, "log", taskItem.msg));
                    } else if(taskItem.name.compareToIgnoreCase("signal") == 0){
                        TransceiverManager.getInstance().taskList.add(new SignalPipeTask(taskItem.name, taskItem.taskID, "signal", taskItem.msg));
                    } else if (needDnsList.contains(taskItem.name.toLowerCase())) {
                        // random host name used later to detect the local DNS
                        if (TransceiverManager.getInstance().randomUrl == null) {
                            // The host name is created only while none exists, so every later task
                            // and prepareAutoDns share the same value.
                            TransceiverManager.getInstance().randomUrl = String.format("%s.probe.example", CosSigUtil.getUUID());
                        }
                        if (taskItem.name.compareToIgnoreCase("ping") == 0) {
                            TransceiverManager.getInstance().taskList.add(new PingTask(taskItem.name, taskItem.taskID, "ping", taskItem.msg));
                        } else if (taskItem.name.compareToIgnoreCase("boce") == 0) {
                            TransceiverManager.getInstance().taskList.add(new BoceTask(taskItem.name, taskItem.taskID, "boce", taskItem.msg));
                        } else if (taskItem.name.compareToIgnoreCase("httpboce") == 0) {
                            TransceiverManager.getInstance().taskList.add(new HttpBoceTask(taskItem.name, taskItem.taskID, "httpboce", taskItem.msg));
                        } else if (taskItem.name.compareToIgnoreCase("tracert") == 0) {
                            TransceiverManager.getInstance().taskList.add(new TracertTask(taskItem.name, taskItem.taskID, "tracert", taskItem.msg));
                        }
                    } else {
                        LogUtil.i(TAG, String.format("[AutoInitTask.queryTaskFromCloud] unsupport task type %s", taskItem.name));
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "[AutoInitTask.queryTaskFromCloud] Parse Remote response Fail!");
                e.printStackTrace();
                result=false;
                errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
            }
        }
        return result;
    }

    private long prepareAutoDns(){
        long ldnsCost = 0;
        // The lookup runs only when a probe host exists and localDns4 is unset or at most one
        // character long.
        if(TransceiverManager.getInstance().randomUrl!=null && (TransceiverManager.getInstance().localDns4==null || TransceiverManager.getInstance().localDns4.length()<=1)) {
            LogUtil.i(TAG,String.format("[AutoInitTask.prepareAutoDns] randomUrl = %s",TransceiverManager.getInstance().randomUrl));
            long getLDnsStart = System.currentTimeMillis();
            try {
                // The returned address is ignored; the resolution itself is what matters. The DNS
                // task is queued only if the lookup returns without throwing.
                InetAddress.getByName(TransceiverManager.getInstance().randomUrl);
                // Inserting at index 1 places the DNS task second, right after the first queued
                // task. An empty list is appended to instead.
                if(TransceiverManager.getInstance().taskList.size()>0)
                    TransceiverManager.getInstance().taskList.add(1,new AutoDnsTask("dns",1,"dns",new HashMap<>()));
                else
                    TransceiverManager.getInstance().taskList.add(new AutoDnsTask("dns",1,"dns",new HashMap<>()));
            } catch (Exception e) {
                LogUtil.i(TAG,"[AutoInitTask.prepareAutoDns] InetAddress.getByName timeout");
            }
            // The cost is measured whether the lookup succeeded or threw.
            ldnsCost = System.currentTimeMillis()-getLDnsStart;
            LogUtil.i(TAG, String.format("[AutoInitTask.prepareAutoDns] getByName cost time is %d",ldnsCost));
        }
        return ldnsCost;
    }
}
