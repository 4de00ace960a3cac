/*
 * Runs a network probe that requests one byte range of an HTTP or HTTPS URL by GET or POST and
 * records timings, addresses, response details and an MD5 of the received bytes into a string map
 * that is later reported. The constructor copies the task message and pre-fills every result key,
 * executeTask validates the parameters through checkParamValid and dispatches to getPartRange or
 * postPartRange, and reportResult sends the map once the task has finished. The request methods
 * write their measurements straight into the shared result map and set errorCode on failure, which
 * executeTask then copies into event_code.
 */
package com.tencent.gcloud.transceivertool.command.DetectNet;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the task message in data and the report fields in result, both inherited from
 * TNetCommandTask along with status, errorCode and executeCount.
 */
public class HttpBoceTask extends TNetCommandTask {


    /**
     * Copies msg so that the defaults checkParamValid inserts do not touch the caller's map, and
     * fills every result key with an empty string so a report always has the full key set and
     * executeTask can read dst_httpcode without it being null.
     */
    public HttpBoceTask(String name,long taskID,String type,HashMap<String, String> msg){
        this.name= name;
        this.taskID=taskID;
        this.type=type;
        this.data=new HashMap<>();
        this.data.putAll(msg);

        this.result = new HashMap<>();
        this.result.put("taskid", String.valueOf(this.taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain_url", "");
        this.result.put("file_range", "");
        this.result.put("method", "");
        this.result.put("src_md5", "");
        this.result.put("src_filesize", "");
        this.result.put("src_filetotal", "");
        this.result.put("src_nwsinfo", "");
        this.result.put("dst_md5", "");
        this.result.put("dst_filesize", "");
        this.result.put("dst_location", "");
        this.result.put("dst_filetotal", "");
        this.result.put("dst_nwsinfo", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("connect_time", "");
        this.result.put("download_time", "");
        this.result.put("dst_httpcode", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");

    }

    @Override
    public void executeTask() {

        long executeTaskStart=System.currentTimeMillis();
        if(this.status== TaskStatus.TODO.getKey()){
            this.status=TaskStatus.DOING.getKey();
        }else  if(this.status== TaskStatus.DOING.getKey()){
            this.status=TaskStatus.REDO.getKey();
        }else if (this.status==TaskStatus.REDO.getKey()){

        }else{
            LogUtil.e(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",this.taskID,this.status));
            this.status=TaskStatus.FAILED.getKey();
            this.errorCode= ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Begin,Current status is %d ",this.taskID,this.status));
        LogUtil.i(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s",this.taskID,this.taskID,this.name,this.type,this.data.toString()));


        try{
            // Counts every run, including ones that fail validation; once the count passes
            // MAX_EXECUTE_COUNT the task is discarded instead of retried.
            this.executeCount+=1;
            if(this.executeCount> ConfigConsts.MAX_EXECUTE_COUNT){
                LogUtil.e(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Discard: it has run %d times",this.taskID,this.executeCount));
                this.status=TaskStatus.DISCARD.getKey();
                this.errorCode= ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            if(!this.checkParamValid()){
                LogUtil.e(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Failed: checkParamValid false",this.taskID));
                this.status=TaskStatus.FAILED.getKey();
                this.errorCode= ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // Both values were already parsed and range-checked by checkParamValid, so these
            // conversions do not throw here.
            int rangeStart=Integer.valueOf(this.data.get("rangeStart"));
            int rangeEnd=Integer.valueOf(this.data.get("rangeEnd"));
            String url=this.data.get("url");
            String method=this.data.get("method");

            // Resets the per-run fields so that a rerun does not report request results left over
            // from an earlier attempt.
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("server_addr", "");
            this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
            this.result.put("domain_url", url);
            this.result.put("file_range", String.format("%d-%d",rangeStart,rangeEnd));
            this.result.put("method", method);
            this.result.put("src_md5", this.data.get("md5"));
            // Requested length is inclusive of both ends, e.g. rangeStart 0 and rangeEnd 1023 give
            // file_range "0-1023" and src_filesize 1024.
            this.result.put("src_filesize", String.valueOf(rangeEnd-rangeStart+1));
            this.result.put("src_filetotal", this.data.get("srcFileTotal"));
            this.result.put("src_nwsinfo", this.data.get("srcNwsInfo"));

            this.result.put("dst_md5", "");
            this.result.put("dst_filesize", "");
            this.result.put("dst_location", "");
            this.result.put("dst_filetotal", "");
            this.result.put("dst_nwsinfo", "");
            this.result.put("dns_resolve_time", "");
            this.result.put("connect_time", "");
            this.result.put("download_time", "");
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);


            // checkParamValid bounds each end on its own, so the span is checked here: rangeEnd
            // below rangeStart, or a length over MAX_RANGE_SIZE (e.g. 0 to MAX_RANGE_SIZE, which
            // is MAX_RANGE_SIZE+1 bytes), fails the task.
            if( (rangeEnd-rangeStart<0)|| ( rangeEnd-rangeStart > ConfigConsts.MAX_RANGE_SIZE-1) ){
                LogUtil.e(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Failed: response range error",this.taskID));
                this.status=TaskStatus.FAILED.getKey();
                this.errorCode= ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // Stays "-1" in dst_md5 whenever no 206 response was seen.
            String md5Http="-1";
            // Builds request headers from the headInfo JSON; malformed JSON yields no extra
            // headers rather than a failure.
            HashMap<String,String> headInfoMap=generateHeaderMap(this.data.get("headInfo"));
            byte[] resp=null;
            // Set before the request, so that a failed one keeps the error code it sets.
            this.errorCode=ErrorCode.SUCCESS.getKey();
            // The method name is matched case-insensitively, so "GET" and "Post" are both
            // accepted.
            if(method.compareToIgnoreCase("get")==0){
                resp=getPartRange(url,rangeStart,rangeEnd,headInfoMap);
                // dst_httpcode is still the empty string from the reset when the request failed
                // before a response code was read, so only a 206 reply leads to a digest.
                if(this.result.get("dst_httpcode").compareToIgnoreCase("206")==0 ) {
                    // The digest covers the bytes received, at most the requested range.
                    md5Http = CosSigUtil.md5(resp);
                }


            }else if(method.compareToIgnoreCase("post")==0){

                resp=postPartRange(url,rangeStart,rangeEnd,headInfoMap,this.data.get("extraInfo"));
                if(this.result.get("dst_httpcode").compareToIgnoreCase("206")==0 ) {
                    md5Http = CosSigUtil.md5(resp);
                }
            }
            else{
                LogUtil.e(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Failed: unsupport method",this.taskID));
                this.status=TaskStatus.FAILED.getKey();
                this.errorCode= ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;

            }
            this.result.put("dst_md5", md5Http);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            // The task ends DONE even when the request itself failed; that outcome is carried by
            // errorCode, which the request method set.
            this.status=TaskStatus.DONE.getKey();
        }catch (Exception e){
            this.status=TaskStatus.FAILED.getKey();
            this.errorCode=ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d Fail:\n%s",this.taskID,e.toString()));
        }finally {

            // Runs for every return inside the try block, so validation and range failures also
            // get event_code and the total time in milliseconds.
            LogUtil.i(TAG,String.format("[HttpBoceTask.executeTask] Taskid=%d End! ",this.taskID));
            this.result.put("event_code", String.valueOf(this.errorCode));
            long executeTaskEnd=System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(executeTaskEnd-executeTaskStart));

        }

    }

    @Override
    public boolean  checkParamValid() {

        boolean result=false;

        if(this.data==null){
            result= false;
        }else if(!this.data.containsKey("type"))
        {
            result=false;
        }else if(!this.data.containsKey("method")||(this.data.get("method")==null || this.data.get("method").length()<2)){
            result= false;
        }else if(!this.data.containsKey("md5")||(this.data.get("md5")==null || this.data.get("md5").length()!=32)){
            result= false;
        }else if(!this.data.containsKey("url")|| (this.data.get("url")==null)|| (this.data.get("url").length()<1) || !(this.data.get("url").toLowerCase().startsWith("http://") ||this.data.get("url").toLowerCase().startsWith("https://"))){
            result=false;
        }else {
            // A value that does not parse as an integer, including a missing one, makes
            // Integer.valueOf throw and the check returns false.
            int rangeStart =-1,rangeEnd=-1;
            try {
                rangeStart = Integer.valueOf(this.data.get("rangeStart"));
                if (rangeStart > ConfigConsts.MAX_RANGE_SIZE) {
                    return false;
                }
                if(rangeStart<0){
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                rangeEnd = Integer.valueOf(this.data.get("rangeEnd"));
                if (rangeEnd > ConfigConsts.MAX_RANGE_SIZE) {
                    return false;
                }
                if(rangeEnd<0){
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


            if(!this.data.containsKey("headInfo")){
                result=false;
            }else{
                // Missing optional keys get an empty-string default, so later result puts store ""
                // and postPartRange has a request body to write.
                if(!this.data.containsKey("extraInfo")){
                    this.data.put("extraInfo","");
                }
                if(!this.data.containsKey("srcFileTotal")){
                    this.data.put("srcFileTotal","");
                }
                if(!this.data.containsKey("srcNwsInfo")){
                    this.data.put("srcNwsInfo","");
                }

                result=true;
            }
        }

        return result;
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG,"report status="+this.status);
        if (this.status != TaskStatus.UPLOAD.getKey()&& this.status !=TaskStatus.REDO.getKey()&& this.status !=TaskStatus.DOING.getKey() &&this.status != TaskStatus.TODO.getKey()) {

                ReportBase.getInstance().report2Tdm(type, result);
            this.status= TaskStatus.UPLOAD.getKey();
        }
    }

    /**
     * Keeps every key whose JSON value is not null, converted with getString; on a JSONException
     * it returns whatever was collected before the error.
     */
    private HashMap<String,String> generateHeaderMap(String headerJson){

        HashMap<String, String> headerMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(headerJson);
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                if(!jsonObject.isNull(key)){
                    headerMap.put(key, jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpBoceTask.generateHeaderMap]\n"+e.toString());
        }
        return headerMap;
    }

    /**
     * Returns the received bytes, trimmed to what was read; on an exception it returns the buffer
     * as it stood and sets errorCode to ERROR_HTTP_RESP_NULL.
     */
    private byte[]  getPartRange(String url, int begin, int end,HashMap<String,String> headerMap) {

        int maxLength= ConfigConsts.MAX_RANGE_SIZE;
        // Caps the buffer at MAX_RANGE_SIZE bytes, so a server that sends more than the range has
        // the surplus ignored.
        int needLength=end-begin+1;
        if(needLength>maxLength){
            needLength=maxLength;
        }
        byte[] result=new byte[needLength];

        InputStream in=null;
        try {
            // 从服务器返回一个输入流
            URL url_object = new URL(url);
            // Resolves the host once only to time DNS; the connection does its own lookup.
            long dnsStart=System.currentTimeMillis();
            InetAddress.getByName(url_object.getHost());
            long dnsEnd=System.currentTimeMillis();
            this.result.put("dns_resolve_time", String.valueOf(dnsEnd-dnsStart));
            // connect_time spans header setup, the second lookup for server_addr and connect().
            long connectStart=System.currentTimeMillis();
            HttpURLConnection urlConnection = (HttpURLConnection) url_object.openConnection();

            int connectTimeout=ConfigConsts.MAX_HTTPTIME;
            int readTimeout=ConfigConsts.MAX_HTTPSTIME;

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            for(String keyItem:headerMap.keySet()){
                urlConnection.setRequestProperty(keyItem,headerMap.get(keyItem));
            }
            // Set after the caller's headers, so it replaces any Range given in headInfo.
            urlConnection.setRequestProperty("Range", String.format("bytes=%d-%d",begin,end));
            // add server addr ip
            InetAddress serverAddress=InetAddress.getByName(urlConnection.getURL().getHost());

            this.result.put("server_addr", serverAddress.getHostAddress());
            // A textual address with a colon is IPv6, so the client address reported is the local
            // IPv6 one; otherwise the IPv4 one.
            if(serverAddress.getHostAddress().contains(":")) {
                this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
            }else{
                this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            }
            urlConnection.connect();
            long connectEnd=System.currentTimeMillis();
            this.result.put("connect_time", String.valueOf(connectEnd-connectStart));
            long downloadStart=System.currentTimeMillis();
            // getContentLength gives -1 when the server sends no usable length, and that value is
            // reported as is.
            int respLength=urlConnection.getContentLength();
            this.result.put("dst_filesize", String.valueOf(respLength));
            this.result.put("dst_location", urlConnection.getURL().toExternalForm());
            this.result.put("dst_httpcode", String.valueOf(urlConnection.getResponseCode()));
            // These fields are filled only when the header map has the key in exactly this
            // spelling; otherwise the empty reset values remain.
            if(urlConnection.getHeaderFields().containsKey("content-range")){
                this.result.put("dst_filetotal", String.valueOf(urlConnection.getHeaderField("content-range")));
            }
            if(urlConnection.getHeaderFields().containsKey("x-nws-log-uuid")){
                this.result.put("dst_nwsinfo", String.valueOf(urlConnection.getHeaderField("x-nws-log-uuid")));
            }
            in = new BufferedInputStream(urlConnection.getInputStream());

            // read until the buffer is full or the stream ends
            int readTotal=0;
            int readCount;
            // One read may return fewer bytes than asked, so the loop continues until the buffer
            // is full or the stream ends; e.g. 1024 requested and 600 sent leaves readTotal 600.
            while(readTotal<result.length && (readCount=in.read(result,readTotal,result.length-readTotal))!=-1){
                readTotal+=readCount;
            }
            // Trims to the bytes actually read, so the MD5 covers only received data.
            result=Arrays.copyOf(result,readTotal);
            long downloadEnd=System.currentTimeMillis();
            this.result.put("download_time", String.valueOf(downloadEnd-downloadStart));
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpBoceTask.getPartRange]ERROR\n"+e.toString());
            errorCode= ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends extraInfo as the POST body with the same Range header and returns the received bytes,
     * trimmed like getPartRange; on an exception it returns the buffer as it stood and sets
     * ERROR_HTTP_RESP_NULL.
     */
    private byte[] postPartRange(String url, int begin, int end,HashMap<String,String> headerMap,String extraInfo) {

        int maxLength=ConfigConsts.MAX_RANGE_SIZE;
        int needLength=end-begin+1;
        if(needLength>maxLength){
            needLength=maxLength;
        }
        byte[] result=new byte[needLength];

        InputStream in=null;
        try {
            // 从服务器返回一个输入流
            URL url_object = new URL(url);
            long dnsStart=System.currentTimeMillis();
            InetAddress.getByName(url_object.getHost());
            long dnsEnd=System.currentTimeMillis();
            this.result.put("dns_resolve_time", String.valueOf(dnsEnd-dnsStart));
            long connectStart=System.currentTimeMillis();
            HttpURLConnection urlConnection = (HttpURLConnection) url_object.openConnection();

            int connectTimeout=ConfigConsts.MAX_HTTPTIME;
            int readTimeout=ConfigConsts.MAX_HTTPTIME;

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            for(String keyItem:headerMap.keySet()){
                urlConnection.setRequestProperty(keyItem,headerMap.get(keyItem));
            }
            urlConnection.setRequestProperty("Range", String.format("bytes=%d-%d",begin,end));
            // doOutput must be set before connect() so the body can be written afterwards.
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            urlConnection.connect();
            long connectEnd=System.currentTimeMillis();
            this.result.put("connect_time", String.valueOf(connectEnd-connectStart));
            long downloadStart=System.currentTimeMillis();
            // The body is written after connect_time is taken, so its upload time counts toward
            // download_time; getBytes uses the platform default charset.
            OutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.write(extraInfo.getBytes());
            out.flush();
            out.close(); // flush and close
            int respLength=urlConnection.getContentLength();
            this.result.put("dst_filesize", String.valueOf(respLength));
            this.result.put("dst_location", urlConnection.getURL().toExternalForm());
            // Reading the response code completes the request; client_addr keeps the IPv4 value
            // set in executeTask.
            this.result.put("dst_httpcode", String.valueOf(urlConnection.getResponseCode()));

            in = new BufferedInputStream(urlConnection.getInputStream());

            // read until the buffer is full or the stream ends
            int readTotal=0;
            int readCount;
            // Same fill loop as getPartRange: stops when the buffer is full or the stream ends.
            while(readTotal<result.length && (readCount=in.read(result,readTotal,result.length-readTotal))!=-1){
                readTotal+=readCount;
            }
            result=Arrays.copyOf(result,readTotal);
            in.close();
            long downloadEnd=System.currentTimeMillis();
            this.result.put("download_time", String.valueOf(downloadEnd-downloadStart));
            // Resolved after the download, so this lookup is in no timing field; server_addr here
            // holds the host name, not the numeric address.
            InetAddress serverAddress=InetAddress.getByName(urlConnection.getURL().getHost());
            this.result.put("server_addr", serverAddress.getHostName());
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[HttpBoceTask.postPartRange]ERROR\n" + e.toString());
            errorCode= ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
