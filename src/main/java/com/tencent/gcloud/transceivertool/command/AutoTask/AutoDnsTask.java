/*
 * Runs a local-DNS probe task and records its findings in the result map that reportResult sends.
 * executeTask moves status forward, counts attempts, asks a probe endpoint which resolver looked
 * up the shared randomUrl, then tries to fetch the client's IPv6 address; both values are also
 * stored on the TransceiverManager singleton. Each outcome sets status and errorCode, and runs
 * that reach the try block get event_code and total time stamped in finally. reportResult sends
 * only finished results and then marks them UPLOAD.
 */
package com.tencent.gcloud.transceivertool.command.AutoTask;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;

/**
 * 本地DNS探测：randomUrl 已经由本地DNS解析过，探测服务返回向它查询该域名的DNS地址
 */
public class AutoDnsTask extends TNetCommandTask {

    /**
     * msg is copied so later changes to the caller's map do not alter task data; result is
     * pre-filled with each reported key set to empty, so a run that fails early still reports the
     * full key set.
     */
    public AutoDnsTask(String name, long taskID, String type, HashMap<String, String> msg) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(msg);
        this.result = new HashMap<>();
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("domain", "");
        result.put("local_dns", "");
        result.put("client_ipv6", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long executeTaskStart = System.currentTimeMillis();
        if (status == TaskStatus.TODO.getKey()) {
            status = TaskStatus.DOING.getKey();
        } else if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.REDO.getKey();
        } else if (status != TaskStatus.REDO.getKey()) {
            LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID, status));
        try {
            // Counted on every accepted run, so with a maximum of N the run numbered N+1 is
            // discarded; for example, N=3 allows runs 1 to 3.
            executeCount++;
            if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }
            if (!checkParamValid()) {
                LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Fail: checkParamValid false", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }
            // The domain goes into result before the request, so it is reported even when the
            // probe fails.
            String randomUrl = TransceiverManager.getInstance().randomUrl;
            result.put("domain", randomUrl);

            HttpUtil httpClient = new HttpUtil();
            httpClient.setConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
            httpClient.setReadTimeout(ConfigConsts.MAX_HTTPSTIME);
            // 探测服务返回向它查询 randomUrl 的DNS地址，即本地DNS
            String localDns = httpClient.get(ConfigConsts.RELEASE_LDNS_HOST_URL + "?domain=" + randomUrl);
            // A null body is treated as a retryable failure: REDO lets the next executeTask call
            // try again, and reportResult skips REDO tasks, so nothing is sent yet.
            if (localDns == null) {
                LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Fail:response is null ", taskID));
                status = TaskStatus.REDO.getKey();
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return;
            }
            // Trimmed to drop surrounding whitespace such as a trailing newline; the shared
            // localDns4 is overwritten on each successful probe.
            TransceiverManager.getInstance().localDns4 = localDns.trim();
            result.put("local_dns", localDns.trim());

            // 仅在有ipv6出口时才能取到本地ipv6
            String ip6 = httpClient.get(ConfigConsts.RELEASE_V6IP_HOST_URL);
            // A reply containing a colon is taken as an IPv6 address; a null or colon-free reply
            // leaves client_ipv6 empty and does not fail the task.
            if (ip6 != null && ip6.contains(":")) {
                TransceiverManager.getInstance().localIp6 = ip6.trim();
                result.put("client_ipv6", ip6.trim());
            }
            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d Fail:\n%s", taskID, e.toString()));
        } finally {
            LogUtil.i(TAG, String.format("[AutoDnsTask.executeTask] Taskid=%d End! ", taskID));
            // Runs on every exit from the try, including early returns, so event_code matches the
            // final errorCode; for example, the null-response path stores "3001".
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - executeTaskStart));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Requires only a non-empty randomUrl from the manager; the task's own data map is not
        // consulted.
        String randomUrl = TransceiverManager.getInstance().randomUrl;
        return randomUrl != null && randomUrl.length() > 0;
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + status);
        if (status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey()
                || status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey()) {
            return;
        }
        ReportBase.getInstance().report2Tdm(type, result);
        status = TaskStatus.UPLOAD.getKey();
    }
}
