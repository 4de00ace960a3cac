/*
 * Shared state for command tasks: identity fields, input and result string maps, and status,
 * errorCode and executeCount that subclasses update as they run.
 */
package com.tencent.gcloud.transceivertool.command;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;

import java.util.HashMap;

/**
 * 任务基类：TransceiverManager 依次执行 executeTask 与 reportResult
 */
public abstract class TNetCommandTask {
    protected String TAG = ConfigConsts.LOG_TAG;

    public String name;
    public long taskID;
    public String type;
    // 云控下发的任务参数
    public HashMap<String, String> data;
    // 上报的结果
    public HashMap<String, String> result;

    /**
     * Holds a TaskStatus key rather than the enum, so every check compares against getKey().
     */
    public int status = TaskStatus.TODO.getKey();
    public int errorCode = ErrorCode.SUCCESS.getKey();
    /**
     * Subclasses increment this on each run and compare it with a maximum, as AutoDnsTask does.
     */
    public int executeCount = 0;

    public abstract void executeTask();

    public abstract boolean checkParamValid();

    public abstract void reportResult();
}
