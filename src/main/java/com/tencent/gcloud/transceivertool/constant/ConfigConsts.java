/*
 * Gathers the SDK's shared settings in public static fields: the log tag and version, task limits,
 * server endpoints, timeouts, probe targets, file size caps and storage defaults.
 */
package com.tencent.gcloud.transceivertool.constant;

public class ConfigConsts {

    public static String LOG_TAG = "ENQSDK";

    /**
     * ReportBase.init copies this value into sdk_version, so it goes into every report map.
     */
    public static String VERSION = "1.0.5";

    /**
     * ReportBase passes this as the first argument to both TDM reportEvent and reportBinary.
     */
    public static int TDM_SRCID = 20014;

    public static String DEBUG_LOG_FILE = "ENQ.log";

    public static int MAX_TASK_NUM = 5;

    public static int MAX_TASKLIST_SIZE = 100;

    /**
     * 10 * 1000 evaluates to 10000.
     */
    public static int MIN_QUERY_TASKCLOUD_INTERVAL = 10 * 1000;

    public static int MAX_EXECUTE_COUNT = 3;


    // cloudconfig
    public static String DEBUG_CLOUDCONFIG_URL = "debug-server.example/probe_server";
    public static String RELEASE_CLOUDCONFIG_URL = "release-server.example/probe_server";

    public static String DEBUG_LDNS_HOST_URL = "debug-server.example/probe_redis";
    public static String RELEASE_LDNS_HOST_URL = "release-server.example/probe_redis";

    // v6
    public static String DEBUG_V6IP_HOST_URL = "v6ip-server.example/getip";
    public static String RELEASE_V6IP_HOST_URL = "v6ip-server.example/getip";

    // 任务超时时间
    public static int MAX_SLEEPTIME = 2 * 1000;
    public static int MAX_HTTPTIME = 1000;
    public static int MAX_HTTPSTIME = 3 * 1000;
    public static int MAX_SOCKTIME = 1500;

    // 默认探测数据
    public static int DEFAULT_PING_SIZE = 16;
    public static int DEFAULT_PING_COUNT = 3;
    public static int DEFAULT_TRACERT_MAX_HOP = 30;
    public static int DEFAULT_TRACERT_METHOD = 1;

    public static String PROBE_HOST_V4 = "203.0.113.10";
    /**
     * The brackets are the form an IPv6 literal takes when it is the host part of a URL.
     */
    public static String PROBE_HOST_V6 = "[2001:db8::1]";
    public static int PROBE_TCP_PORT = 8888;
    public static int PROBE_UDP_PORT = 6666;

    /**
     * 20 * 1024 * 1024 = 20,971,520, which fits well within int range, and both caps share this
     * value.
     */
    public static int FILE_DEFAUT_MAXSIZE = 20 * 1024 * 1024;
    public static int FILE_COMPRESS_MAXSIZE = 20 * 1024 * 1024;
    public static int FILE_DEFAUT_MAXNUM = 10;

    public static String COS_DEFAULT_BUCKET = "transceivertool";
    public static String COS_DEFAULT_APPID = "YOUR_COS_APPID";
    public static String COS_DEFAULT_DOMAIN = ".myqcloud.com";

    public static int MAX_RANGE_SIZE = 200;

    // MinOS Version
    public static int MIN_OSVERSON = 21;

    public static String SDK_OPEN_LOG = "D00QPGxYAdSXy67zRwv";
    public static String SDK_CLOSE_LOG = "D99QmaNDQhsfTUJMkWj";
}
