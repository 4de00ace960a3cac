package com.tencent.gcloud.transceivertool.command.DetectNet;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class PingTask extends TNetCommandTask {
    /**
     * Set once this object has queued its v6 copy, so a rerun with v4v6 set to all does not queue
     * a second copy.
     */
    private boolean hasDivided = false;
    //msg:  {host,count,size,v4/v6}

    public PingTask(String name, long taskID, String type, HashMap<String, String> msg ){
        this.name = name;
        this.taskID = taskID;
        this.type = type;

        // Entries are copied, so normalization in checkParamValid writes to this map and not to
        // the caller's; the keys read later are type, host, count, size and v4v6.
        this.data = new HashMap<String, String>();
        this.data.putAll(msg);

        // Every report field starts as an empty string, so the uploaded map has the same keys
        // whether or not a ping ran.
        this.result = new HashMap<String, String>();
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("network_type", "");
        result.put("ttl", "");
        result.put("send_pkg", "");
        result.put("rece_pkg", "");
        result.put("min_rtt", "");
        result.put("max_rtt", "");
        result.put("avg_rtt", "");
        result.put("pkg_loss_rate", "");
        result.put("dns_resolve_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask(){
        // Taken before the status check, so event_total_time covers the whole call.
        long executeTaskStart = System.currentTimeMillis();
        if (status == TaskStatus.TODO.getKey()){
            status = TaskStatus.DOING.getKey();
        } else  if (status == TaskStatus.DOING.getKey()){
            status = TaskStatus.REDO.getKey();
        } else if (status == TaskStatus.REDO.getKey()){

        } else{
            LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID, status));

            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Begin,Current status is %d ", taskID, status));
        LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s", taskID, taskID, name, type, this.data.toString()));
        try{
            // Counted before validation, so every attempt counts toward MAX_EXECUTE_COUNT. Returns
            // inside this try still run the finally block, so event_code records the discard or
            // parameter error.
            executeCount ++;
            if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT){
                LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            if (!checkParamValid()){
                LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d Fail: checkParamValid false", taskID));

                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            String host = this.data.get("host");
            this.result.put("domain", host);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);

            this.result.put("client_type", TransceiverManager.getInstance().netprottype);

            //脱机诊断使用domain，去解析得到ipv4和ipv6地址
            String ipv4 = null;
            String ipv6 = null;
            long getDnsStart = System.currentTimeMillis();
            // dns_resolve_time is the milliseconds spent in this lookup alone.
            ArrayList<String> ipList = NetUtil.getIPByLocalDns(host);
            this.result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - getDnsStart));
            // Only the first address of each family is kept; later ones are ignored, and entries
            // that are neither family are skipped.
            for (int i = 0; i < ipList.size(); i ++){
                if (InetAddress.getByName(ipList.get(i)) instanceof Inet6Address){
                    if (ipv6 == null){
                        ipv6 = ipList.get(i);
                    }
                } else if (InetAddress.getByName(ipList.get(i)) instanceof  Inet4Address){
                    if (ipv4 == null){
                        ipv4 = ipList.get(i);
                    }
                }
            }
            // From here v4v6 is non-null, because checkParamValid defaults it to all; the match
            // below ignores case.
            LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", taskID, ipv4, ipv6, this.data.get("v4v6")));

            //以下实现只有v4，只有v6或者都有时的ping逻辑

            if (this.data.get("v4v6").compareToIgnoreCase("all") == 0 ) {
                //参数标志为all时，
                // 先对IPV4执行这一次Ping任务 ,
                //如果存在v6的结果，新建一个任务去ping v6。
                //PING的结果也有两份

                if ( ipv4  != null ){
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", ipv4);
                    this.result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");
                    // An empty method string gives the command ping, and "6" gives ping6.
                    errorCode = doPingCmd(ipv4, this.data.get("count"), this.data.get("size"), "");
                }

                // With both families resolved, the v6 ping goes to a new PingTask with the same
                // name and taskID, so two reports share a taskid and differ in event_id.
                // hasDivided keeps a REDO rerun of this object from adding another.
                if ( ipv6 != null && !hasDivided) {
                    if (ipv4 == null ){
                        this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        this.result.put("server_addr", ipv6);
                        this.result.put("local_dns",TransceiverManager.getInstance().localDns6);
                        this.result.put("client_iptype", "6");
                        errorCode = doPingCmd(ipv6,  this.data.get("count"), this.data.get("size"), "6");
                    } else{
                        HashMap<String, String> newTask = new HashMap<String, String>();
                        newTask.putAll(data);
                        newTask.put("v4v6", "v6");
                        // The copy's data is forced to v6, and its constructor builds its own
                        // result map.
                        TransceiverManager.getInstance().taskList.add(new PingTask(name, taskID, "ping", newTask));
                        LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s", taskID, host, ipv4, ipv6, this.data.get("v4v6")));

                        hasDivided = true;
                    }

                }

            } else if (this.data.get("v4v6").compareToIgnoreCase("v6") == 0 ){
                if ( ipv6 != null ){
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    this.result.put("server_addr", ipv6);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    this.result.put("client_iptype", "6");
                    errorCode = doPingCmd(ipv6, this.data.get("count"), this.data.get("size"), "6");
                }

            } else if (this.data.get("v4v6").compareToIgnoreCase("v4") == 0 ) {
                if ( ipv4  != null ) {
                    this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    this.result.put("server_addr", ipv4);
                    this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    this.result.put("client_iptype", "4");
                    errorCode = doPingCmd( ipv4, this.data.get("count"), this.data.get("size"), "");
                }
            }

            // Also reached when v4v6 matches none of all, v6 or v4, or when the wanted family had
            // no address; then no ping runs and errorCode keeps its prior value.
            status = TaskStatus.DONE.getKey();

        }catch (Exception e){
            // Any exception from resolution or from the branches above ends here, overriding the
            // DONE path.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[PingTask.executeTask] Taskid=%d Fail:\n%s",taskID, e.toString()));
        } finally {
            LogUtil.i(TAG, String.format("[PingTask.executeTask] Taskid=%d End! ", taskID));
            this.result.put("event_code", String.valueOf(errorCode));

            long    executeTaskEnd = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(executeTaskEnd - executeTaskStart));
        }
    }

    @Override
    public boolean checkParamValid(){
        // Returns false only for missing data, a missing type key, or a missing or empty host. Bad
        // count, size or v4v6 values are repaired in place, not rejected.
        boolean re = true;
        if (this.data == null){
            re = false;
        } else if (!this.data.containsKey("type")){
            re = false;
        } else if (!this.data.containsKey("host") ||  this.data.get("host") == null || this.data.get("host").length() < 1 ) {
            re = false;
        } else{
            try {
                // Count must be between 1 and 10. For example "20" is replaced with
                // DEFAULT_PING_COUNT, and "abc" or a missing value throws NumberFormatException
                // and gets the same default.
                int count = Integer.valueOf(this.data.get("count"));
                if (count > 10 || count < 1) {
                    this.data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
                }
            } catch ( Exception e){
                this.data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
            }
            try {
                // Size must be between 1 and 64; out-of-range or unparsable values fall back to
                // DEFAULT_PING_SIZE.
                int size = Integer.valueOf(this.data.get("size"));
                if (size > 64 || size < 1) {
                    this.data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
                }
            } catch ( Exception e){
                this.data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
            }

            if (!this.data.containsKey("v4v6") || this.data.get("v4v6") == null){
                this.data.put("v4v6", "all");
            }
        }

        return re;
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status="+status);
        // Tasks still in progress or already uploaded are skipped. DONE, FAILED and DISCARD tasks
        // are sent once, and the switch to UPLOAD stops repeat calls from sending again.
        if (status == TaskStatus.UPLOAD.getKey() || status == TaskStatus.REDO.getKey()
                || status == TaskStatus.DOING.getKey() || status == TaskStatus.TODO.getKey()) {
            return;
        }

        ReportBase.getInstance().report2Tdm(type, result);
        status = TaskStatus.UPLOAD.getKey();
    }

    // {ttl ,loss,max,min,avg}
    private HashMap<String, String> parseDetailFromPing(String res){
        LogUtil.v(TAG, String.format("[PingTask.parseDetailFromPing] ping result:\n%s ", res));
        // The returned map always holds these seven keys, empty unless parsing fills them.
        float transmit = 0, error = 0, receive = 0, lossRate = 0;
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("pkg_loss_rate", "");
        info.put("min_rtt", "");
        info.put("avg_rtt", "");
        info.put("max_rtt", "");
        info.put("send_pkg", "");
        info.put("rece_pkg", "");
        info.put("ttl", "");

        if (res == null || res.length() <= 0 ){
            return info;
        }

        // Lowercasing lets TTL, Statistics and similar mixed-case output match the searches below.
        res = res.toLowerCase();

        try {

            //ttl
            if (res.contains("ttl")) {
                // Uses the first ttl occurrence. From "ttl=53 time=9.8 ms" it takes the text after
                // the next "=" up to the first space, giving 53.
                String str = res.substring(res.indexOf("ttl"));
                info.put("ttl", String.valueOf(Integer.parseInt(str.substring(str.indexOf("=") + 1).split(" ")[0])));
            }

            //RTT
            if (res.contains("rtt")){
                String str = res.substring(res.indexOf("rtt"));
                // For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" it skips "= " and splits on
                // "/", giving min 10.1, avg 12.3 and max 15.0.
                String[] tokens = str.substring(str.indexOf("=") + 2).split("/");
                info.put("min_rtt", String.valueOf(Float.parseFloat(tokens[0])));
                info.put("avg_rtt", String.valueOf(Float.parseFloat(tokens[1])));
                info.put("max_rtt", String.valueOf(Float.parseFloat(tokens[2])));
            }
            //loss
            if (res.contains("statistics")) {
                // Reads the line after the statistics header, such as "4 packets transmitted, 3
                // received, 25% packet loss", and splits it on commas. Float.parseFloat trims the
                // spaces around each number, so " 3 received" yields 3.
                String str = res.substring(res.indexOf("\n", res.indexOf("statistics"))+1);
                String[] tokens = str.substring(0, str.indexOf("\n")).split(",");
                for (String rec : tokens) {
                    if (rec.contains("packets transmitted")) {
                        transmit = Float.parseFloat(rec.substring(0, rec.indexOf("packets transmitted")));
                    } else if (rec.contains("received")) {
                        receive = Float.parseFloat(rec.substring(0, rec.indexOf("received")));
                    } else if (rec.contains("errors")) {
                        error = Float.parseFloat(rec.substring(0, rec.indexOf("errors")));
                    } else if (rec.contains("packet loss")) {
                        // The text before "%" is parsed, so " 25% packet loss" yields 25.
                        lossRate = Float.parseFloat(rec.substring(0, rec.indexOf("%")));
                    }
                }
            }

            // When the output shows 100% and no "exceed", the parsed loss percentage and counts
            // are reported as they are.
            if (res.contains("100%") && !res.contains("exceed")){
                info.put("pkg_loss_rate", String.valueOf(lossRate));
                info.put("send_pkg", String.valueOf(transmit));
                info.put("rece_pkg", String.valueOf(receive));
            } else if ( transmit != 0){
                // Here loss comes from the received count: 4 transmitted with 3 received gives 25.0
                // and rece_pkg 3.0.
                info.put("pkg_loss_rate", String.valueOf(100.0f * (transmit - receive) / transmit));
                info.put("send_pkg", String.valueOf(transmit));
                info.put("rece_pkg", String.valueOf(receive));
            } else if( lossRate == 0 && (error + receive) != 0) {
                info.put("pkg_loss_rate", String.valueOf(100.0f * error / (error + receive)));
                info.put("send_pkg", String.valueOf(error + receive));
                info.put("rece_pkg", String.valueOf(receive));
            } else{
                // Otherwise only the parsed loss percentage is reported, and both packet counts
                // stay empty.
                info.put("pkg_loss_rate", String.valueOf(lossRate));
            }

        }catch(Exception e){
            // A parse failure keeps whatever fields were filled before the exception.
            LogUtil.e(ConfigConsts.LOG_TAG, "[PingTask.parseDetailFromPing]ERROR\n" + e.toString());
        }

        return info;
    }

    private int doPingCmd(String ip, String count, String size, String method) {
        String cmdIpv = String.format("ping%s -c %s -s %s %s", method, count, size, ip);

        //多种方式去读取ping的结果
        Process process = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader inReader = null;
        LineNumberReader returnData = null;
        // Stays SUCCESS unless spawning or reading throws. The ping exit status is not read, so an
        // unreachable host still returns success, and its loss shows up in the parsed fields.
        int ret = ErrorCode.SUCCESS.getKey();

        try {
            process = Runtime.getRuntime().exec(cmdIpv);


            // Error output is read to the end before standard output, and both go into one buffer,
            // so the parser also sees any error text.
            inReader =  new InputStreamReader(process.getErrorStream());
            returnData = new LineNumberReader(inReader);
            String line = "";

            while((line = returnData.readLine()) != null){
                sb.append(line).append("\n");
            }

            inReader = new InputStreamReader(process.getInputStream());
            returnData = new LineNumberReader(inReader);
            while((line = returnData.readLine()) != null){
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            ret = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, "[PingTask.doPingCmd]ERROR\n" + e.toString());
        } finally {
            // Closes the reader, ends the process, then closes the line reader. A failure here is
            // only printed and does not change ret.
            try {
                if (inReader != null)
                    inReader.close();
                if (process != null)
                    process.destroy();
                if (returnData != null)
                    returnData.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Parsing runs even after a failed command. An empty buffer gives empty strings, which
        // overwrite any earlier values for these seven fields in result.
        HashMap<String, String> detail_result = parseDetailFromPing( sb.toString());
        this.result.put("ttl" , detail_result.get("ttl"));
        this.result.put("send_pkg" ,detail_result.get("send_pkg"));
        this.result.put("rece_pkg" ,detail_result.get("rece_pkg"));
        this.result.put("min_rtt" ,detail_result.get("min_rtt"));
        this.result.put("max_rtt" ,detail_result.get("max_rtt"));
        this.result.put("avg_rtt" ,detail_result.get("avg_rtt"));
        this.result.put("pkg_loss_rate" ,detail_result.get("pkg_loss_rate"));

        return ret;
    }
}
