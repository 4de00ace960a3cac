/*
 * Runs a remote command that gathers files from a given path, zips the newest of them and uploads
 * the archive, then records the outcome for reporting. The constructor seeds the result map with
 * empty report fields. executeTask moves the task status forward, then checks and normalizes
 * parameters through checkParamValid and checks the path through checkFileGDPR. It then lists the
 * files newest first, checks their total size, zips them with compressFile and uploads the archive
 * through ReportBase. The status, errorCode, executeCount, data and result fields come from
 * TNetCommandTask and are shared by all methods, and reportResult only sends the result once
 * executeTask has left a final status.
 */
package com.tencent.gcloud.transceivertool.command.TransferFile;

import android.util.Log;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传文件类命令处理类
 */

public class TransferFileTask extends TNetCommandTask {
    private String TAG = ConfigConsts.LOG_TAG;

    /**
     * Pairs a file with its modification time so that files can be sorted by age. The time is read
     * once, when the object is built, so later changes to the file on disk do not change the sort
     * order.
     */
    private static class UploadFileInfo implements Comparable<UploadFileInfo>{
        private File fileHandle;
        private long modifyTime;      // 文件最后修改时间：用与升序排列
        private UploadFileInfo(File file){
            this.fileHandle = file;
            this.modifyTime = file.lastModified();
        }

        @Override
        public int compareTo(UploadFileInfo info) {
            // Sorts by ascending modification time, so older files come first.
            // getFileListOrderByTimeDesc reverses the sorted list to put the newest files first.
            return Long.compare(modifyTime, info.modifyTime);
        }
    }

    public TransferFileTask(String name, long taskID,String type,Map<String,String> msg) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;

        // The result map collects every field sent by reportResult, and data holds the command
        // parameters that executeTask and checkParamValid read and normalize.
        result = new HashMap<>();
        data = new HashMap<>();

        // The parameters are copied into a map owned by this task, so the defaults that
        // checkParamValid writes back (bucket, maxFileNum, maxFileSize) do not touch the caller's
        // map.
        data.putAll(msg);

        //默认请求指令
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());//申请唯一标识
        result.put("event_type", name);
        result.put("network_type", "");//网络接入类型：wifi 4g
        result.put("client_addr", "");//本地ip
        result.put("filename", "");//源文件名
        result.put("filesize", "");//源文件大小
        result.put("client_path", "");//源文件路径
        result.put("server_path", "");//可以访问查询的路径
        result.put("upload_time", "");//传输耗时
        result.put("event_code", "");//返回码
        result.put("event_total_time", "");//总耗时
    }

    @Override
    public void executeTask() {
        // The start time is taken before any checks, so event_total_time in the finally block
        // covers the whole run, including early returns.
        long eventTotalTimeStart = System.currentTimeMillis();

        // 更新任务状态到DOING／REDO
        if(status== TaskStatus.TODO.getKey())
        {
            status = TaskStatus.DOING.getKey();
        }
        else if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.REDO.getKey();
        }
        else if(status == TaskStatus.REDO.getKey()) {
            //状态保持REDO
        }
        else {
            LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",taskID,status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Begin,Current status is %d ",taskID,status));
        LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Detail: \ntaskid=%d\n name=%s\n type=%s\n msg=%s",taskID,taskID, name, type, data.toString()));

        try {

            // The count grows before the limit check, so with a limit of 3 the fourth call is the
            // first to be discarded.
            executeCount++;
            // 判断指令执行次数
            if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Discard: it has run %d times",taskID,executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            // 1、检查参数合法性
            if (!checkParamValid()) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: CheckParamValid fail",taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // This check runs after checkParamValid, which guarantees that logPath is non-null and
            // non-empty before checkFileGDPR calls contains on it.
            if(!checkFileGDPR(data.get("logPath"))){
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: checkFileGDPR fail",taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return;
            }
            /**
             * 设置获取远端赋值的参数
             */
            result.put("filename", data.get("logPath"));
            result.put("client_path", data.get("logPath"));
            result.put("server_path", data.get("destName"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            String logPath = data.get("logPath");
            // 相对路径: 相对外部存储目录
            if (!logPath.startsWith("/")) {
                logPath = TransceiverManager.getInstance().getExFileDir() + File.separator + data.get("logPath");
            }

            // 2、检查文件是否存在
            // 存在:文件夹下包含文件||文件||压缩包
            // 不存在:返回错误
            if (!FileUtil.checkFileExsits(logPath)) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Can not find log file:%s",taskID,logPath));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                return;
            }
            // 3、获取按时间降序的待压缩文件列表
            int maxFileNum = Integer.valueOf(data.get("maxFileNum"));
            ArrayList<UploadFileInfo> logSrcFileListOrderByTimeDesc = getFileListOrderByTimeDesc(logPath);
            for(UploadFileInfo fileInfo :logSrcFileListOrderByTimeDesc){
                Log.v(TAG, String.format("%s %s %d %d",
                        fileInfo.fileHandle.getParent(),fileInfo.fileHandle.getAbsolutePath(),
                        fileInfo.fileHandle.lastModified(),fileInfo.fileHandle.length()));
            }
            if (logSrcFileListOrderByTimeDesc.size() == 0) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Get src filelist is empty: %s",
                        taskID,String.valueOf(logSrcFileListOrderByTimeDesc.size())));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }

            // 4、检查文件大小
            int fileSize = getFileSize(logSrcFileListOrderByTimeDesc,maxFileNum);
            result.put("filesize", String.valueOf(fileSize));
            int maxFileSize = Integer.valueOf(data.get("maxFileSize"));
            if (!checkFileSize(fileSize,maxFileSize)) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Src filesize is not ok: %s",
                       taskID,String.valueOf(fileSize)));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            // 5、文件压缩
            String logZipPath = logPath + "enq.zip";
            //路径以"/"结尾，文件命名去除"/"
            if(logPath.endsWith("/")){
                // A trailing slash is dropped first, so /a/logs/ also gives /a/logsenq.zip and not
                // /a/logs/enq.zip.
                logZipPath = logPath.substring(0,logPath.length()-1)+"enq.zip";
            }
            errorCode = compressFile(logSrcFileListOrderByTimeDesc,logZipPath,maxFileNum);
            // The compression end time marks the start of the upload, so upload_time measures only
            // the upload2Tdm call.
            long compressEnd = System.currentTimeMillis();
            if(errorCode != ErrorCode.SUCCESS.getKey()) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Compress zip file %s",taskID,logZipPath));
                status = TaskStatus.FAILED.getKey();
                return;
            }
            if (!FileUtil.checkFileExsits(logZipPath)) {
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Failed: Can not find zip file %s",taskID,logZipPath));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                return;
            }

            // 6、文件上传
            errorCode = ReportBase.getInstance().upload2Tdm(logZipPath, data.get("destName"), data.get("url"),data.get("authCode"));
            long uploadFileEnd = System.currentTimeMillis();
            result.put("upload_time", String.valueOf(uploadFileEnd - compressEnd));
            if (errorCode == ErrorCode.SUCCESS.getKey()) {
                status = TaskStatus.DONE.getKey();
            }
            else if(errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()){
                status = TaskStatus.REDO.getKey();
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Fail:response is null(timeout) ",taskID));
            }
            else {
                status = TaskStatus.FAILED.getKey();
                LogUtil.e(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Faild:remote cos server error(auth fail/parse fail) ",taskID));
            }

        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d Fail:\n%s",taskID,e.toString()));
        }finally {
            LogUtil.i(TAG, String.format("[TransferFileTask.executeTask] Taskid=%d End ",taskID));
            // The finally block runs on every return path, so event_code always holds the
            // errorCode left by whichever step stopped the run.
            result.put("event_code", String.valueOf(errorCode));
            long eventTotalTimeEnd = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(eventTotalTimeEnd - eventTotalTimeStart));
        }
    }

    @Override
    public boolean checkParamValid() {
        // 参数合法性判断
        // 检查任务中相关参数
        if (data == null) {
            return false;
        }
        // Only the presence of the type key is checked; its value may be null or empty.
        if (!data.containsKey("type")) {
            return false;
        }
        if (!data.containsKey("logPath")
                || null == data.get("logPath")
                || data.get("logPath").length() < 1) {
            return false;
        }
        if (!data.containsKey("authCode")
                || null == data.get("authCode")
                || data.get("authCode").length() < 1) {
            return false;
        }
        if (!data.containsKey("url")
                || null == data.get("url")
                || data.get("url").length() < 1) {
            return false;
        }
        if (!data.containsKey("destName")
                || null == data.get("destName")
                || data.get("destName").length() < 1) {
            return false;
        }
        // A missing or empty bucket is not an error; the configured default bucket is written back
        // into data instead.
        if (!data.containsKey("bucket")
                || null == data.get("bucket")
                || data.get("bucket").length() < 1) {
            data.put("bucket", ConfigConsts.COS_DEFAULT_BUCKET);
        }

        // A maxFileNum that is absent, not a number, below 1 or above FILE_DEFAUT_MAXNUM is
        // replaced by FILE_DEFAUT_MAXNUM. For example, both "0" and "abc" become the default.
        try {
            int temp = Integer.valueOf(data.get("maxFileNum"));
            if (temp < 1 || temp > ConfigConsts.FILE_DEFAUT_MAXNUM) {
                data.put("maxFileNum", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXNUM));
            }
        } catch (Exception e) {
            data.put("maxFileNum", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXNUM));
        }

        // maxFileSize is normalized the same way, against FILE_DEFAUT_MAXSIZE, so later
        // Integer.valueOf calls on it cannot throw.
        try {
            int temp = Integer.valueOf(data.get("maxFileSize"));
            if (temp < 1 || temp > ConfigConsts.FILE_DEFAUT_MAXSIZE) {
                data.put("maxFileSize", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXSIZE));
            }
        } catch (Exception e) {
            data.put("maxFileSize", String.valueOf(ConfigConsts.FILE_DEFAUT_MAXSIZE));
        }
        return true;
    }

    /**
     * 将执行结果上报
     */
    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status="+status);
        // Reporting is skipped while the task is still pending or being retried, and after it has
        // already been reported. Setting UPLOAD afterwards makes the report for a DONE, FAILED or
        // DISCARD task go out only once.
        if (status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey() || status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey() ) {
            return;
        } else {
            // 用户上报指定的文件/目录
            ReportBase.getInstance().report2Tdm(type, result);
            status = TaskStatus.UPLOAD.getKey();
        }
    }

    /**
     * 获取文件列表中前n个文件总大小
     *
     * @param fileList    文件列表
     * @param maxFileNum 文件个数最大值
     * @return 文件总大小,异常情况返回0
     */
    private int getFileSize(ArrayList<UploadFileInfo> fileList,int maxFileNum) {
        int fileSize = 0;
        // A count outside 1..FILE_DEFAUT_MAXNUM yields 0, which checkFileSize then rejects.
        if(maxFileNum<1||maxFileNum> ConfigConsts.FILE_DEFAUT_MAXNUM){
            return fileSize;
        }
        int i = 0;
        for(UploadFileInfo fileInfo:fileList){
            if(i>=maxFileNum){
                break;
            }
            fileSize += fileInfo.fileHandle.length();
            i++;
        }
        return fileSize;
    }

    /**
     * 判断文件大小范围是否满足要求
     *
     * @param fileSize 文件总大小
     * @param maxFileSize 文件大小最大值
     * @return 满足条件:true; 不满足:false
     */
    private boolean checkFileSize(int fileSize,int maxFileSize) {
        // An empty total is rejected as well as one above the limit; a total exactly equal to
        // maxFileSize passes.
        if (maxFileSize < fileSize || fileSize == 0) {
            return false;
        }
        return true;
    }

    /**
     * 压缩文件/目录
     *
     * @param fileList 待压缩文件列表
     * @param dstPath 压缩文件目标路径
     * @param maxFileNum 待压缩文件最大个数
     * @return 错误码
     */
    private int compressFile(ArrayList<UploadFileInfo> fileList, String dstPath, int maxFileNum) {
        int retCode = ErrorCode.SUCCESS.getKey();
        // The same variable first names the archive and is then reused for each source file inside
        // the loop.
        File file1 = new File(dstPath);

        ZipOutputStream zos = null;
        FileInputStream fis = null;
        int fileNum = 0;
        try {
            zos = new ZipOutputStream(new FileOutputStream(file1));
            for (UploadFileInfo fileInfo : fileList) {
                file1 = fileInfo.fileHandle;
                fis = new FileInputStream(file1);//输入流
                // Each entry is named by the bare file name with no directory part. The names do
                // not clash in practice, because the list comes from a single file or from the
                // direct children of one directory.
                zos.putNextEntry(new ZipEntry(file1.getName()));
                int len;
                byte[] buf = new byte[1024];
                while ((len = fis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                fis.close();
                fileNum ++;
                // The list is newest first, so stopping after maxFileNum entries keeps the newest
                // files. With maxFileNum 1, only the most recent file is zipped.
                if(fileNum >= maxFileNum){
                    break;
                }
            }
            zos.close();
        } catch (FileNotFoundException e) {
            // A source file that vanished or cannot be opened after listing gives
            // ERROR_SYSTEM_NO_FILE, while other read or write failures give ERROR_SYSTEM_IO.
            return ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        } finally {
            try {
                if(zos != null){
                    zos.close();
                }
                if(fis != null){
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retCode;
    }

    /**
     * 返回时间降序文件列表
     *
     * @param filePath 文件路径
     * @return 时间降序文件列表/异常情况返回空列表/
     */
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String filePath) {
        ArrayList<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();
        if (FileUtil.checkFileExsits(filePath)) {
            File f = new File(filePath);
            // A single file gives a one-element list. For a directory only its direct regular
            // files are taken, and subdirectories are neither entered nor added.
            if (f.isFile()) {  // 文件
                fileList.add(new UploadFileInfo(f));
            } else if (f.isDirectory()) {   // 目录
                File[] dirList = f.listFiles();
                // listFiles returns null when the directory cannot be read, and that case yields
                // an empty list, which executeTask reports as ERROR_SYSTEM_FILELIST_EMPTY.
                if(dirList == null){
                    return fileList;
                }
                for (File fileItem:dirList) {
                    if (fileItem.isFile()) {
                        fileList.add(new UploadFileInfo(fileItem));
                    }
                }
            }
            //时间降序
            Collections.sort(fileList);
            // Sorting ascending and then reversing gives descending modification time, so index 0
            // holds the newest file.
            Collections.reverse(fileList);
        }
        return fileList;
    }

    /**
     * 检查文件是否有合规性
     *
     * @param logPath 上传文件路径
     * @return  true：合法   false：非法
     */
    private boolean checkFileGDPR(String logPath){
        String filePath = TransceiverManager.getInstance().getExFileDir();
        String pkgName = TransceiverManager.getInstance().getGamePackageName();
        // 路径有效性检查,原则是必须在游戏指定目录内,避免路径穿越漏洞
        if(filePath == null || filePath.length() == 0
                || pkgName == null || pkgName.length() == 0
                || logPath.contains("..")){
            return false;
        }
        // Relative paths that pass the earlier tests are accepted here, because executeTask
        // resolves them under the external files directory. Absolute paths must also pass
        // isInPackageDir.
        if (logPath.startsWith("/")) {
            return isInPackageDir(logPath, pkgName);
        }
        return true;
    }

    /**
     * 绝对路径解析后必须位于以包名命名的目录内
     *
     * @param absPath 绝对路径
     * @param pkgName 游戏包名
     * @return true：在包名目录内   false：不在
     */
    private boolean isInPackageDir(String absPath, String pkgName) {
        String canonicalPath;
        try {
            // Resolving the canonical path removes symbolic links and "." segments before the
            // check, so the test uses the real location.
            canonicalPath = new File(absPath).getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        // The path passes if any single segment equals the package name exactly. For example,
        // /storage/emulated/0/Android/data/com.x.game/files/a.log passes for package com.x.game,
        // while a segment such as com.x.game2 does not.
        for (String segment : canonicalPath.split("/")) {
            if (segment.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }
}
