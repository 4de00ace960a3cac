/*
 * Drives the COS XML transfer library from native code through one shared instance. SetContext and
 * then Init build the credential provider, the service and the transfer manager. After that,
 * Upload and Download start transfers and return an integer task id. Each task is kept in a map
 * under that id so CancelTask, PauseTask and ResumeTask can reach it. Library callbacks for
 * progress, result and state are passed to native methods along with the listener value given to
 * Init. Entries leave the map on success, failure or cancel, and the counter and map are changed
 * only while holding the instance lock.
 */
package com.tencent.gcloud.leap.cos;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.util.HashMap;

public class COSManager
{
    private static final String tag = "COSManager";

    /**
     * The single shared instance; the private constructor leaves no other way to create one, so
     * every task and the native listener live here.
     */
    public static final COSManager Instance = new COSManager();

    private StaticCredentialProvider m_credentialProvider = null;
    private CosXmlServiceConfig m_serviceConfig = null;
    private CosXmlService m_cosXmlService = null;
    private TransferConfig m_transferConfig = null;
    private TransferManager m_transferManager = null;
    /**
     * Counts task ids; it is incremented before use, so the first task gets 1, and it changes only
     * inside the synchronized Upload and Download.
     */
    private int m_lastTaskID = 0;
    /**
     * Active tasks by id. Upload and Download add entries; the result callbacks and CancelTask
     * remove them. The callbacks run outside the synchronized methods, so each of them takes the
     * instance lock before touching the map.
     */
    private HashMap<TaskKey, TaskInfo> m_tasks = new HashMap<>();
    /**
     * Opaque value from Init, handed back unchanged as the first argument of every native
     * callback; it stays zero until Init runs.
     */
    private long m_listener = 0;
    private Context m_context = null;

    private COSManager()
    {

    }

    /**
     * Must run before Init. A null context is logged and ignored, which keeps any context set
     * earlier.
     */
    public void SetContext(Context context)
    {
        if (context == null)
        {
            Log.e(tag, "[SetContext] context is null");
            return;
        }
        m_context = context;
    }

    /**
     * Builds the provider, the service and the transfer manager in that order, because each needs
     * the one before it. Without a context it returns early and leaves all of them null. Upload
     * and Download then reach a null m_transferManager, and UpdateToken does nothing.
     */
    public void Init(long listener)
    {
        if (m_context == null)
        {
            Log.e(tag, "[Init] m_context is null, init failed");
            return;
        }

        //待赋值cos listener
        m_listener = listener;

        m_credentialProvider = new StaticCredentialProvider();

        String region = "ap-shanghai";

        m_serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .setDebuggable(true)
                .builder();

        // The service gets its credentials from m_credentialProvider, so values passed later
        // through UpdateToken are the ones it uses. In the transfer config, 5 * 1024 * 1024 =
        // 5,242,880 bytes and 2 * 1024 * 1024 = 2,097,152 bytes. For example, a 3 MiB upload is
        // above the 2 MiB threshold and goes as three 1 MiB slices.
        m_cosXmlService = new CosXmlService(m_context, m_serviceConfig, m_credentialProvider);

        //设置上传、复制的分片信息
        m_transferConfig = new TransferConfig.Builder()
                .setDividsionForCopy(5 * 1024* 1024) // 是否分块复制的最小对象大小限制
                .setSliceSizeForCopy(5 * 1024* 1024) // 分块复制时的分块大小
                .setDivisionForUpload(2 * 1024* 1024) // 是否启用分块上传的最小对象大小限制
                .setSliceSizeForUpload(1024 * 1024) // 分块块上传时的分块大小
                .build();

        //TransferManager为高级接口，提供断点续传、高级下载、批量上传等功能
        m_transferManager = new TransferManager(m_cosXmlService, m_transferConfig);
    }

    /**
     * 实现COS自定义会话
     */
    private class StaticCredentialProvider extends BasicLifecycleCredentialProvider
    {
        /**
         * These hold the last values passed to UpdateToken. Until then, the three strings are null
         * and both times are zero.
         */
        private String m_secretID;
        private String m_secretKey;
        private String m_sessionToken;
        private long m_beginTime = 0;
        private long m_expiredTime = 0;

        /**
         * Only stores the values. They take effect the next time the base provider calls
         * fetchNewCredentials.
         */
        public void UpdateToken(String secretID, String secretKey, String sessionToken,
                                long beginTime, long expiredTime)
        {
            m_secretID = secretID;
            m_secretKey = secretKey;
            m_sessionToken = sessionToken;
            m_beginTime = beginTime;
            m_expiredTime = expiredTime;
        }

        /**
         * Builds a new session credentials object from the current fields each time the base
         * provider asks for one.
         */
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException
        {
            return new SessionQCloudCredentials(m_secretID, m_secretKey, m_sessionToken, m_beginTime, m_expiredTime);
        }
    }

    /**
     * Implemented in native code. Each call gets m_listener first, followed by the id that Upload
     * or Download returned for the task.
     */
    private native void nativeOnProgress(long l, int taskID, int progress, int total);
    private native void nativeOnSuccess(long l, int taskID);
    private native void nativeOnFail(long l, int taskID, String errMsg);
    /**
     * The state is the TransferState ordinal, so the native side depends on the order of that
     * enum's constants.
     */
    private native void nativeOnStateChanged(long l, int taskID, int state);


    /**
     * Passes temporary credentials to the provider. The call is ignored until Init succeeds,
     * because the provider is null before then.
     */
    public void UpdateToken(String secretID, String secretKey, String sessionToken,
                            long beginTime, long expiredTime)
    {
        if (m_credentialProvider != null)
        {
            m_credentialProvider.UpdateToken(secretID, secretKey, sessionToken, beginTime, expiredTime);
        }
    }

    /**
     * Starts an upload and returns its id at once; progress, result and state arrive later through
     * the three listeners set below. Being synchronized keeps the id increment and the map insert
     * together against other calls and the callbacks' removals.
     */
    public synchronized int Upload(String bucketName, String cosPath, String localPath)
    {
        m_lastTaskID++;
        Log.i(tag, String.format("[Upload] taskID: %d, bucketName: %s, cosPath: %s, localPath: %s",
                m_lastTaskID, bucketName, cosPath, localPath));

        String regionStr = null;
        COSXMLUploadTask cosxmlUploadTask = m_transferManager.upload(bucketName, cosPath, localPath, regionStr);

        // A fresh key built with the same id finds this entry later, because TaskKey compares only
        // ids.
        TaskKey taskKey = new TaskKey();
        taskKey.m_taskID = m_lastTaskID;

        TaskInfo taskInfo = new TaskInfo();
        taskInfo.m_taskID = m_lastTaskID;
        taskInfo.m_uploadTask = cosxmlUploadTask;
        taskInfo.m_downloadTask = null;

        m_tasks.put(taskKey, taskInfo);

        //设置上传进度回调
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            // Captures the id while still inside this synchronized call. Reading m_lastTaskID when
            // the event fires would give the newest task's id instead. For example, if uploads 1
            // and 2 start before upload 1 reports progress, its events must still carry 1.
            private final int taskID = m_lastTaskID;
            @Override
            public void onProgress(long complete, long target) {
                Log.i(tag, String.format("[nativeOnProgress] upload taskID: %d, complete: %d, target: %d",
                        taskID, complete, target));
                nativeOnProgress(m_listener, taskID, (int)complete, (int)target);
            }
        });
        //设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            private final int taskID = m_lastTaskID;

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Log.i(tag, String.format("[nativeOnSuccess] upload taskID: %d", taskID));
                // The native side is notified first. The entry is removed next, under the instance
                // lock, and after that, cancel, pause and resume for this id do nothing.
                nativeOnSuccess(m_listener, taskID);

                TaskKey taskKey = new TaskKey();
                taskKey.m_taskID = taskID;
                synchronized (COSManager.this)
                {
                    m_tasks.remove(taskKey);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // A client exception takes priority. The service exception's message is used only
                // when the client exception is null.
                String errMsg = "";
                if (clientException == null)
                {
                    errMsg = serviceException.getMessage();
                }
                else
                {
                    errMsg = clientException.toString();
                }

                Log.e(tag, String.format("[nativeOnFail] upload taskID: %d, errMsg: %s", taskID, errMsg));
                nativeOnFail(m_listener, taskID, errMsg);

                TaskKey taskKey = new TaskKey();
                taskKey.m_taskID = taskID;
                synchronized (COSManager.this)
                {
                    m_tasks.remove(taskKey);
                }
            }
        });
        //设置任务状态回调, 可以查看任务过程
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            // Captured the same way as the progress listener's id, so state changes stay tied to
            // this task.
            private final int taskID = m_lastTaskID;

            @Override
            public void onStateChanged(TransferState state) {
                Log.i(tag, String.format("[nativeOnStateChanged] upload taskID: %d, state: %d",
                        taskID, state.ordinal()));
                nativeOnStateChanged(m_listener, taskID, state.ordinal());
            }
        });

        return taskInfo.m_taskID;
    }

    /**
     * Same flow as Upload, writing to localFileName inside localDir. It draws from the same
     * counter as Upload, so ids are unique across uploads and downloads.
     */
    public synchronized int Download(String bucketName, String cosPath, String localDir, String localFileName)
    {
        m_lastTaskID++;
        Log.i(tag, String.format("[Download] taskID: %d, bucketName: %s, cosPath: %s, localDir: %s, fileName: %s",
                m_lastTaskID, bucketName, cosPath, localDir, localFileName));

        // Download also takes m_context, another reason SetContext must come before any transfer.
        COSXMLDownloadTask cosxmlDownloadTask = m_transferManager.download(m_context, bucketName, cosPath, localDir, localFileName);

        TaskKey taskKey = new TaskKey();
        taskKey.m_taskID = m_lastTaskID;

        TaskInfo taskInfo = new TaskInfo();
        taskInfo.m_taskID = m_lastTaskID;
        taskInfo.m_downloadTask = cosxmlDownloadTask;
        taskInfo.m_uploadTask = null;

        m_tasks.put(taskKey, taskInfo);

        //设置下载进度回调
        cosxmlDownloadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            private final int taskID = m_lastTaskID;
            @Override
            public void onProgress(long complete, long target) {
                Log.i(tag, String.format("[nativeOnProgress] download taskID: %d, complete: %d, target: %d",
                        taskID, complete, target));
                nativeOnProgress(m_listener, taskID, (int)complete, (int)target);
            }
        });
        //设置返回结果回调
        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            // Holds this download's id for the result callbacks, which remove the entry just as
            // the upload ones do.
            private final int taskID = m_lastTaskID;

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Log.i(tag, String.format("[nativeOnSuccess] download taskID: %d", taskID));
                nativeOnSuccess(m_listener, taskID);

                TaskKey taskKey = new TaskKey();
                taskKey.m_taskID = taskID;
                synchronized (COSManager.this)
                {
                    m_tasks.remove(taskKey);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // Same message choice as for uploads: the client exception's text when present,
                // otherwise the service exception's message.
                String errMsg = "";
                if (clientException == null)
                {
                    errMsg = serviceException.getMessage();
                }
                else
                {
                    errMsg = clientException.toString();
                }

                Log.e(tag, String.format("[nativeOnFail] download taskID: %d, errMsg: %s", taskID, errMsg));
                nativeOnFail(m_listener, taskID, errMsg);

                TaskKey taskKey = new TaskKey();
                taskKey.m_taskID = taskID;
                synchronized (COSManager.this)
                {
                    m_tasks.remove(taskKey);
                }
            }
        });
        //设置任务状态回调, 可以查看任务过程
        cosxmlDownloadTask.setTransferStateListener(new TransferStateListener() {
            private final int taskID = m_lastTaskID;

            @Override
            public void onStateChanged(TransferState state) {
                Log.i(tag, String.format("[nativeOnStateChanged] download taskID: %d, state: %d",
                        taskID, state.ordinal()));
                nativeOnStateChanged(m_listener, taskID, state.ordinal());
            }
        });

        return taskInfo.m_taskID;
    }

    /**
     * Cancels the task and removes its entry right away, without waiting for a result callback.
     * Ids that are unknown, finished or already cancelled are ignored.
     */
    public synchronized void CancelTask(int taskID)
    {
        Log.i(tag, String.format("[CancelTask] taskID: %d", taskID));

        //取消任务
        TaskKey taskKey = new TaskKey();
        taskKey.m_taskID = taskID;
        if (m_tasks.containsKey(taskKey))
        {
            TaskInfo taskInfo = m_tasks.get(taskKey);
            // Upload and Download each set exactly one of the two task fields, so whichever one is
            // non-null tells the kind.
            if (taskInfo.m_uploadTask != null)
            {
                taskInfo.m_uploadTask.cancel();
            }
            else if (taskInfo.m_downloadTask != null)
            {
                taskInfo.m_downloadTask.cancel();
            }

            m_tasks.remove(taskKey);
        }
    }

    /**
     * Pausing keeps the entry so ResumeTask can still find the task. Ids no longer in the map are
     * ignored.
     */
    public synchronized void PauseTask(int taskID)
    {
        Log.i(tag, String.format("[PauseTask] taskID: %d", taskID));

        //暂停任务
        TaskKey taskKey = new TaskKey();
        taskKey.m_taskID = taskID;
        if (m_tasks.containsKey(taskKey))
        {
            TaskInfo taskInfo = m_tasks.get(taskKey);
            if (taskInfo.m_uploadTask != null)
            {
                taskInfo.m_uploadTask.pause();
            }
            else if (taskInfo.m_downloadTask != null)
            {
                taskInfo.m_downloadTask.pause();
            }
        }
    }

    /**
     * Resumes a task that PauseTask kept in the map; it does nothing for ids that were removed.
     */
    public synchronized void ResumeTask(int taskID)
    {
        Log.i(tag, String.format("[ResumeTask] taskID: %d", taskID));

        //重启任务
        TaskKey taskKey = new TaskKey();
        taskKey.m_taskID = taskID;
        if (m_tasks.containsKey(taskKey))
        {
            TaskInfo taskInfo = m_tasks.get(taskKey);
            if (taskInfo.m_uploadTask != null)
            {
                taskInfo.m_uploadTask.resume();
            }
            else if (taskInfo.m_downloadTask != null)
            {
                taskInfo.m_downloadTask.resume();
            }
        }
    }

    //记录上传或下载任务
    private class TaskInfo
    {
        /**
         * Repeats the map key's id; Upload and Download return this value to the caller.
         */
        public int m_taskID = 0;
        public COSXMLUploadTask m_uploadTask = null;
        public COSXMLDownloadTask m_downloadTask = null;
    }

    /**
     * Map key that wraps a task id. Both equals and hashCode use only m_taskID, so any key built
     * with the same id matches the stored one.
     */
    private class TaskKey
    {
        int m_taskID = 0;

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof TaskKey))
            {
                return false;
            }
            // Two keys are equal exactly when their ids match. For example, two separate keys that
            // both hold 3 are equal.
            return m_taskID == ((TaskKey) obj).m_taskID;
        }

        @Override
        public int hashCode()
        {
            // The id itself serves as the hash, so a key holding 3 hashes to 3, in line with
            // equals.
            return m_taskID;
        }
    }
}
