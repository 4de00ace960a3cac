/*
 * Numeric task error codes grouped by thousands: 1xxx parameters, 2xxx init data, 3xxx network,
 * 4xxx auth, 5xxx system and files, 6xxx process, 7xxx task, 8xxx reporting; 0 is success.
 */
package com.tencent.gcloud.transceivertool.constant;

/**
 * 错误码
 */
public enum ErrorCode {
    SUCCESS(0),

    // 参数
    ERROR_PARAM_REQ_INVALID(1001),
    ERROR_PARAM_TASK_INVALID(1002),

    // 初始化数据
    ERROR_DATA_INIT_INVALID(2001),
    ERROR_DATA_INIT_PARSE(2002),

    // 网络
    ERROR_HTTP_RESP_NULL(3001),

    // 鉴权
    ERROR_AUTH_DECRYPT(4001),

    // 系统与文件
    ERROR_SYSTEM_IO(5001),
    ERROR_SYSTEM_NO_FILE(5002),
    ERROR_SYSTEM_FILELIST_EMPTY(5003),
    ERROR_SYSTEM_FILE_SIZE(5004),
    ERROR_SYSTEM_COMPRESS(5005),
    ERROR_PRIVATE_FILE(5006),
    ERROR_OSVERSION_UNSUPPORT(5007),

    // 进程
    ERROR_PROCESS_EXECUTE_READ(6001),
    ERROR_PROCESS_NO_CMD(6002),

    // 任务
    ERROR_TASK_OVER_MAXIMUM(7001),
    ERROR_TASK_FAIL_UNKNOWN(7002),
    ERROR_STATUS_UNSUPPORT(7003),

    // 上报
    ERROR_REPORTER_UNAVAIL(8001);

    private int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * Returns the key as decimal text, so 3001 becomes "3001", the same text AutoDnsTask writes
     * into event_code with String.valueOf.
     */
    public String getKeyStr() {
        return String.valueOf(key);
    }
}
