/*
 * A single manager holds session data (openid, appid, network type) and a list of command tasks,
 * and runs them on one background thread. init must come first. It stores the context and ids,
 * records network state, enables verbose logging if a debug file exists, sets up reporting, seeds
 * one AutoInitTask and rewrites the cloud config URLs with an https prefix. start launches a
 * worker that may append another AutoInitTask and then runs pending tasks one at a time until none
 * are left or stop clears the running flag. openSDKLogMode and closeSDKLogMode create or delete
 * the debug file that drives the log level.
 */
package com.tencent.gcloud.transceivertool;

import android.content.Context;
import android.util.Log;

import com.tencent.gcloud.transceivertool.command.AutoTask.AutoInitTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * vmp上报管理类，提供任务管理器的初始化功能
 */
public class TransceiverManager {

    // 用户openid
    public String openid = "";
    // SDK版本号
    public String version = ConfigConsts.VERSION;
    // 游戏appid
    public String appid = "";
    // 网络协议类型
    public String netprottype = "";
    // 网络接入类型
    public String netaccesstype = "";

    // 本地ipv4的dns
    public String localDns4 = null;
    // 本地ipv6的dns
    public String localDns6 = "";
    // 本地ipv4
    public String localIp4 = "";
    // 本地ipv6
    public String localIp6 = "";

    public String randomUrl = null;

    /**
     * Doubles as the initialized marker: init returns early once it is set, and the log-mode
     * methods return ERROR_DATA_INIT_INVALID while it is null.
     */
    private Context _context = null;

    private String TAG = ConfigConsts.LOG_TAG;

    // 任务列表
    public ArrayList<TNetCommandTask> taskList = new ArrayList<>();
    // 云控协议回包
    public String cloudConfigResp = "";
    // 上一次查询云控的时间
    public long lastQueryTaskCloudTime = 0;
    // 已经存在的任务id，用于任务去重
    private HashSet<String> existedTaskIdSet = new HashSet<>();
    // 回调
    public VmpCallback signalPipeCallback = null;

    /**
     * Replaced in start only when it is null or no longer alive; stop leaves it set, so a later
     * start can join the old worker.
     */
    private Thread mThread = null;

    /**
     * Volatile so the worker loop sees stop's write; it is checked before each task, so a task
     * already running finishes first.
     */
    private volatile boolean runningFlag = false;

    private TransceiverManager() {
    }

    /**
     * INSTANCE is built when this holder class is first loaded, on the first getInstance call, and
     * JVM class initialization makes that single creation thread safe.
     */
    private static class TaskManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

    public static TransceiverManager getInstance() {
        return TaskManagerInstance.INSTANCE;
    }

    /**
     * 初始化工作，存储关键信息到静态管理类
     *
     * @param openid  用户openid
     * @param appid  游戏appid
     * @param context 进程的上下文
     */
    public void init(String openid, String appid, Context context) {
        // 防止重复初始化
        if (_context != null) {
            // A second call is ignored even with different ids; the first openid and appid stay.
            LogUtil.i(TAG, "[TransceiverManager.init] repeat init,so quit ");
            return;
        }

        // Checked after the repeat guard and before _context is set, so a rejected call leaves the
        // manager uninitialized and a later valid init can still succeed.
        if ((context == null) || (openid == null) || (appid == null)) {
            LogUtil.e(TAG, "[TransceiverManager.init] invalid params");
            return;
        }

        _context = context;
        this.openid = openid;
        this.appid = appid;

        // Network values are read once here and not refreshed by anything in this class.
        netprottype = NetUtil.getNetworkProtocol();
        netaccesstype = NetUtil.getNetworkState(_context);

        // 若存在日志调式模式文件，此处会开启日志调试模式。
        initLogMode();

        // 上报管理类初始化
        ReportBase.getInstance().init(this.openid, this.appid);

        // 初始化全局任务
        HashMap<String, String> msg = new HashMap<>();
        // This seed task is what lets start run after init, since start refuses while taskList is
        // empty.
        taskList.add(new AutoInitTask("sdk", 0, "sdk", msg));

        // 取包名得到游戏名
        String packageName = getGamePackageName();
        // Example: a package named com.example.mygame splits on literal dots into three parts, so
        // the last part, mygame, is prepended to the cloud config URL. A name with two or fewer
        // parts leaves the URL unchanged.
        if ((packageName != null) && (packageName.length() > 1)) {
            String[] gameNameList = packageName.split("\\.");
            if (gameNameList.length > 2) {
                String gameName = gameNameList[gameNameList.length - 1];
                ConfigConsts.RELEASE_CLOUDCONFIG_URL = String.format("%s%s", gameName, ConfigConsts.RELEASE_CLOUDCONFIG_URL);
            }
        }

        // These shared static fields are rewritten in place. The https prefix is added only once
        // because the repeat-init guard stops later calls before reaching here.
        ConfigConsts.RELEASE_CLOUDCONFIG_URL = String.format("https://%s", ConfigConsts.RELEASE_CLOUDCONFIG_URL);
        ConfigConsts.RELEASE_LDNS_HOST_URL = String.format("https://%s", ConfigConsts.RELEASE_LDNS_HOST_URL);
        ConfigConsts.RELEASE_V6IP_HOST_URL = String.format("https://%s", ConfigConsts.RELEASE_V6IP_HOST_URL);

        LogUtil.i(TAG, String.format("[TransceiverManager.init] url=%s,openid=%s,appid=%s,netprottype=%s,netaccesstype=%s",
                                            ConfigConsts.RELEASE_CLOUDCONFIG_URL,
                                            this.openid,
                                            this.appid,
                                            netprottype,
                                            netaccesstype));

        LogUtil.i(TAG, "[TransceiverManager.init] init over");

    }

    /**
     * 从任务列表里面找到可以运行的单个任务执行，执行后再循环
     */
    private void executeSingleTask() {

        for (TNetCommandTask taskItem : taskList) {

            // 只有待执行的才能执行
            if ((taskItem.status == TaskStatus.TODO.getKey())
                    || taskItem.status == TaskStatus.DOING.getKey()
                    || taskItem.status == TaskStatus.REDO.getKey()) {

                taskItem.executeTask();
                taskItem.reportResult();

                break;
            }
        }
    }

    /**
     * 获取列表中未被执行的任务数量
     * <p>
     * 正在执行的任务也会被计入
     *
     * @return 未执行的任务数量
     */
    private int getUnexecuteTaskNum() {
        // Counts the same three statuses executeSingleTask picks from; the two must stay in step,
        // or the worker loop would wait on tasks it never runs.
        int num = 0;
        for (TNetCommandTask taskItem : taskList) {
            if ((taskItem.status == TaskStatus.TODO.getKey())
                    || taskItem.status == TaskStatus.DOING.getKey()
                    || taskItem.status == TaskStatus.REDO.getKey()) {
                num++;
            }
        }

        return num;
    }

    /**
     * 注册回调，供接口层操作
     *
     * @param cb 回调
     */
    public void registerCallback(VmpCallback cb) {
        // Only the first non-null callback is kept; later ones are logged and dropped.
        if (cb != null) {
            if (signalPipeCallback == null) {
                signalPipeCallback = cb;
                LogUtil.d(TAG, "[TransceiverManager.registerCallback] success");
            } else {
                LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,repeat registe");
            }

        } else {
            LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,callback is null");
        }
    }

    /**
     * 重组任务，在任务池中还没有未执行任务的情况下，下发新任务
     *
     * @return 是否下发成功
     */
    private boolean rebuildTaskList() {
        // Checks run in order: pending tasks, then list size cap, then query interval; the first
        // that fails stops the rebuild and returns false.
        boolean needNewTask = true;
        int unexecuteNum = getUnexecuteTaskNum();
        if (unexecuteNum > 0) {

            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, unexecuteTaskNum(%d) is not 0", unexecuteNum));
            needNewTask = false;
        } else if (taskList.size() > ConfigConsts.MAX_TASKLIST_SIZE) {

            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, tasklist size(%d) is too long", taskList.size()));
            needNewTask = false;
        } else {

            long curTs = System.currentTimeMillis();
            // This method only reads lastQueryTaskCloudTime and does not update it. getInstance()
            // here is the same object as this.
            if (getInstance().lastQueryTaskCloudTime + ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL > curTs) {
                LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, query too frequently; last is %d, current is %d, min is %d",
                                                    getInstance().lastQueryTaskCloudTime,
                                                    curTs,
                                                    ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL));
                needNewTask = false;
            } else {
                HashMap<String, String> msg = new HashMap<>();
                // Appends the same kind of seed task that init adds, so the worker's loop then has
                // one pending task to run.
                taskList.add(new AutoInitTask("sdk", 0, "sdk", msg));

                needNewTask = true;

                LogUtil.i(TAG, "[TransceiverManager.rebuildTaskList] success");
            }
        }

        return needNewTask;
    }


    /**
     * 获取游戏的包名
     *
     * @return 包名
     */
    public String getGamePackageName() {
        // Throws NullPointerException if called before init, since _context is still null.
        return _context.getPackageName();
    }

    /**
     * 获取游戏外部存储根目录
     *
     * @return 外部存储目录
     */
    public String getExFileDir() {
        return FileUtil.getExFileDir(_context);
    }

    /**
     * 判断任务是否去重
     * @param taskId 任务id
     * @return true if this task is Exists.
     */
    public boolean checkTaskExisted(String taskId) {
        // Checks and records in one step: the first call with an id returns false and stores the
        // id, and every later call with it returns true.
        boolean existed = false;

        if (!existedTaskIdSet.contains(taskId)) {
            LogUtil.i(TAG, String.format("[TransceiverManager.checkTaskExisted] add %s to existedTaskIdSet", taskId));
            existedTaskIdSet.add(taskId);
        } else {
            existed = true;
        }

        return existed;
    }

    /**
     * 检测日志调试模式文件，若检测存在开启SDK日志调试模式
     */
    private void initLogMode() {
        // Only the debug file's existence matters. When it is found the level is raised to
        // verbose; this method never lowers it.
        String exFilePath = FileUtil.getExFileDir(_context);
        String logFilePath = exFilePath + "/" + ConfigConsts.DEBUG_LOG_FILE;

        if (LogUtil.checkDebugLogFile(logFilePath)) {
            LogUtil.d(TAG, "[TransceiverManager.checkLogMode]: found log file. logfile path: " + logFilePath);
            LogUtil.setLevel(Log.VERBOSE);
        }
    }

    /**
     * 开启SDK日志调试模式，用于诊断游戏无法连接框架服务的问题。
     *
     * @return 错误码
     */
    public int openSDKLogMode() {

        int ret = ErrorCode.SUCCESS.getKey();
        // Before init no file is touched and only the error code is returned.
        if (_context == null) {
            ret = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        } else {
            try {
                String exFilePath = FileUtil.getExFileDir(_context);
                String logFilePath = exFilePath + "/" + ConfigConsts.DEBUG_LOG_FILE;
                File file = new File(logFilePath);
                // An existing file is left as it is; initLogMode then finds it and switches to
                // verbose logging.
                if (!file.exists()) {
                    file.createNewFile();
                }
                initLogMode();
            } catch (Exception e) {
                LogUtil.e(TAG, String.format("[TransceiverManager.openSDKLogMode]%s", e.toString()));
                ret = ErrorCode.ERROR_SYSTEM_IO.getKey();
                // Returns early so the success log is skipped; ret already holds the IO error
                // code.
                return ret;
            }
            LogUtil.i(TAG, "[TransceiverManager.openSDKLogMode]开启SDK日志模式成功");
        }

        return ret;
    }

    /**
     * 关闭SDK日志调试模式，同时删除日志调试模式文件
     *
     * @return 错误码
     */
    public int closeSDKLogMode() {

        int ret = ErrorCode.SUCCESS.getKey();
        if (_context == null) {
            ret = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        } else {
            try {
                String exFilePath = FileUtil.getExFileDir(_context);
                String logFilePath = exFilePath + "/" + ConfigConsts.DEBUG_LOG_FILE;
                File file = new File(logFilePath);
                // The delete result is not checked; closeAllLogMode runs whether or not the file
                // was present.
                if (file.exists()) {
                    file.delete();
                }
                LogUtil.closeAllLogMode();
                Log.i(TAG, "[TransceiverManager.closeSDKLogMode]关闭SDK日志模式成功");
            } catch (Exception e) {
                LogUtil.e(TAG, String.format("[TransceiverManager.closeSDKLogMode]%s", e.toString()));
                ret = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return ret;

            }
        }

        return ret;
    }

    public int stop() {

        // Cleared first, so the worker exits after its current task even though the loop never
        // checks the interrupt status.
        runningFlag = false;

        // Returns 0 when no thread was ever started and when the stop request went through; it
        // returns 1 only if an exception occurs.
        int ret = 1;
        if (mThread == null) {
            LogUtil.e(TAG, "[TransceiverManager.stop] 任务线程并没有被开启");
            ret = 0;
        } else {
            try {

                if (mThread.isAlive()) {
                    // Interrupting only sets the thread's interrupt flag; the worker loop itself
                    // ends by reading runningFlag.
                    mThread.interrupt();
                    LogUtil.e(TAG, String.format("[TransceiverManager.stop] 任务线程被强制终止,alive:%s,interrupt:%s", mThread.isAlive(), mThread.isInterrupted()));
                } else {
                    LogUtil.e(TAG, "[TransceiverManager.stop] 任务线程已经自动退出");
                }
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, String.format("[TransceiverManager.stop] 任务线程终止异常:%s", e.toString()));
                ret = 1;
            }
        }
        return ret;
    }

    public int start() {

        int ret = 0;

        if (mThread != null) {

            LogUtil.e(TAG, "[TransceiverManager.start] mThread is not null; mThread.isAlive:" + mThread.isAlive());
        } else {

            LogUtil.e(TAG, "[TransceiverManager.start] mThread is null");
        }

        // An empty taskList means init never ran or rejected its parameters, since a successful
        // init always adds the seed task.
        if ((taskList.size() == 0) || (_context == null) || (openid == null) || (appid == null)) {
            LogUtil.e(TAG, "[TransceiverManager.start] please init first!");
            ret = -1;
        } else {
            try {
                // A worker that stop asked to end is waited for, so that a new one replaces it.
                if ((mThread != null) && (!runningFlag)) {
                    mThread.join();
                }
                // If the old worker is still alive and runningFlag is true, no second worker
                // starts and ret stays 0, so repeated start calls are harmless.
                if ((mThread == null)
                        || (!mThread.isAlive())) {
                    // Set before the thread starts so the loop's first check already sees true.
                    runningFlag = true;
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // After init the seed task is still pending, so the rebuild declines
                            // and the loop runs it. On a later start, when every task is done, the
                            // rebuild may append a fresh AutoInitTask if the query interval has
                            // passed.
                            TransceiverManager.getInstance().rebuildTaskList();
                            while ((runningFlag) && (TransceiverManager.getInstance().getUnexecuteTaskNum() > 0)) {
                                TransceiverManager.getInstance().executeSingleTask();

                            }
                        }
                    }, "tranceiver");
                    mThread.start();

                    LogUtil.e(TAG, "[TransceiverManager.start] 任务线程已经被开启" + mThread.getState().toString());
                    ret = 0;
                }
            } catch (Exception ex) {
                // join can throw InterruptedException. The flag is reset so a later stop and start
                // cycle begins from a stopped state.
                runningFlag = false;
                LogUtil.e(TAG, String.format("[TransceiverManager.start] 任务线程开启出现异常%s", ex.toString()));
                ret = -1;
            }
        }

        return ret;
    }
}
