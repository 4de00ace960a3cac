/*
 * Traces the route to a host by running the system ping command with a growing TTL, then pings
 * each hop it finds to measure delay, and collects the outcome in a string map for reporting.
 * executeTask advances the task status, calls checkParamValid to validate and normalise the
 * parameters, resolves the host, picks an IPv4 or IPv6 address and hands it to doTraceCmd.
 * doTraceCmd runs each command through pingCmd and reads its text output with parseIpFromPing and
 * parseDelayFromPing. In "all" mode with both address families, the IPv4 route is traced here, and
 * a copy of the task limited to "v6" is queued on the manager's task list. reportResult sends the
 * result map once the status has left the pending states, then marks it UPLOAD so it is not sent
 * again.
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
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class TracertTask extends TNetCommandTask {
    /**
     * All match strings are lower case because both parsers lower-case the command output before
     * searching it.
     */
    final String MATCH_TTL_EXCEEDED_4 = "time to live exceeded";
    final String MATCH_TTL_EXCEEDED_6 = "time exceeded: hop limit";
    /**
     * Matches the target's own echo reply; with "-c 1" the only sequence number is 1, so this text
     * appears only when the probe reached the destination.
     */
    final String MATCH_TTL_IP = "icmp_seq=1 ttl=";
    final String MATCH_TARGET_PKG_LOSS = "packet loss"; //丢包率
    final String MATCH_TARGET_PKG_TRANS = "packets transmitted"; //传输数据包
    final String MATCH_TARGET_PKG_RTT = "min/avg/max"; //RTT

    /**
     * Set once this instance has queued its IPv6 copy, so running the same instance again (status
     * REDO) does not queue a second copy.
     */
    private boolean hasDivided = false;

    /**
     * The parameters are copied into a new map, so the defaults written by checkParamValid do not
     * change the caller's map. Every result key is pre-filled with an empty string, so a report
     * from a task that failed early still carries the full key set. Each instance gets a fresh
     * event_id, so the queued IPv6 copy shares taskid but not event_id.
     */
    public TracertTask(String name, long taskID, String type, HashMap<String, String> msg) {
        super();
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<String, String>();
        this.data.putAll(msg);
        this.result = new HashMap<String, String>();

        result.put("taskid",String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type",name);
        result.put("client_type","");
        result.put("client_iptype","");
        result.put("client_addr","");
        result.put("server_addr","");
        result.put("local_dns","");
        result.put("domain","");
        result.put("network_type","");
        result.put("size","");
        result.put("count","");
        result.put("maxHops","");
        result.put("method","");
        result.put("trace_info","");
        result.put("dns_resolve_time","");
        result.put("event_code","");
        result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        long executeTaskStart = System.currentTimeMillis();

        if(this.status == TaskStatus.TODO.getKey()){
            this.status = TaskStatus.DOING.getKey();
        }
        else if (this.status == TaskStatus.DOING.getKey()){
            this.status = TaskStatus.REDO.getKey();
        }
        else if (this.status == TaskStatus.REDO.getKey()){
        }
        else {
            //只接受以上几种状态
            LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",
                    this.taskID,this.status));
            // This return comes before the try block, so the finally block does not run and
            // event_code and event_total_time stay empty.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }

        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Begin,Current status is %d ", this.taskID, this.status));
        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s",
                this.taskID,this.taskID,this.name,this.type,this.data.toString()));

        String trace_info = "";

        try {
            // The counter is incremented before the check, so with a limit of 3 the fourth call is
            // discarded. Returns inside the try still run the finally block, so event_code records
            // the error.
            this.executeCount ++;
            if(this.executeCount > ConfigConsts.MAX_EXECUTE_COUNT){
                LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Discard: it has run %d times", this.taskID,this.executeCount));
                this.status = TaskStatus.DISCARD.getKey();
                this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            if(checkParamValid() == false) {
                LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Fail: checkParamValid false",this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            // These parses cannot fail here, because checkParamValid has already replaced missing,
            // non-numeric or out-of-range values with defaults.
            int method = Integer.valueOf(data.get("method"));
            int maxHops = Integer.valueOf(data.get("maxHops"));

            // The result echoes the normalised values, not the raw input.
            result.put("size",data.get("size"));
            result.put("count",data.get("count"));
            result.put("method",data.get("method"));
            result.put("maxHops",data.get("maxHops"));

            String host = data.get("host"); //域名
            result.put("domain",host);

            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);

            String ipv4 = null; //Host解析后IPV4
            String ipv6 = null; //Host解析后IPV6

            long getDnsStart = System.currentTimeMillis();

            ArrayList<String> ipList = NetUtil.getIPByLocalDns(host);
            // Covers only the local lookup, not the address selection below.
            result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis() - getDnsStart));

            //分离成IPV4和IPV6两条线路
            for(int i =0;i<ipList.size();i++){
                // Only the first IPv6 and the first IPv4 address in list order are kept; later
                // ones are ignored. An empty list leaves both null.
                if(InetAddress.getByName(ipList.get(i)) instanceof Inet6Address){
                    if(ipv6==null) {
                        ipv6 = ipList.get(i);
                    }
                }
                else if(InetAddress.getByName(ipList.get(i)) instanceof Inet4Address){
                    if(ipv4==null) {
                        ipv4 = ipList.get(i);
                    }
                }
            }

            LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s",this.taskID,ipv4,ipv6,data.get("v4v6")));

            // checkParamValid guarantees a non-null value. A value other than all, v6 or v4 traces
            // nothing and still ends as DONE with an empty trace_info.
            if(data.get("v4v6").compareToIgnoreCase("all") == 0){
                //处理ipv4
                if(ipv4 != null){
                    result.put("client_addr",TransceiverManager.getInstance().localIp4);
                    result.put("server_addr",ipv4);
                    result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype","4");
                    trace_info = doTraceCmd(ipv4,data.get("count"), data.get("size"), method, maxHops);
                }

                //处理ipv6
                if(ipv6 != null && (hasDivided == false)){
                    if(ipv4 == null){
                        result.put("client_addr",TransceiverManager.getInstance().localIp6);
                        result.put("server_addr",ipv6);
                        result.put("local_dns",TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype","6");
                        trace_info = doTraceCmd(ipv6,data.get("count"), data.get("size"), method, maxHops);
                    }//有ipv4的话添加一个新任务 再去执行
                    else {
                        HashMap<String, String> newTask = new HashMap<String, String>();
                        newTask.putAll(data);
                        newTask.put("v4v6","v6");
                        TracertTask v6Task = new TracertTask(this.name,
                                this.taskID,
                                "tracert",
                                newTask);
                        TransceiverManager.getInstance().taskList.add(v6Task);
                        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s",
                                this.taskID,host,ipv4,ipv6,data.get("v4v6")));
                        hasDivided = true;
                    }
                }

            }
            else if(data.get("v4v6").compareToIgnoreCase("v6") == 0){
                if(ipv6 != null){
                    result.put("client_addr",TransceiverManager.getInstance().localIp6);
                    result.put("server_addr",ipv6);
                    result.put("local_dns",TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype","6");
                    trace_info = doTraceCmd(ipv6, data.get("count"), data.get("size"), method, maxHops);
                }
            }
            else if(data.get("v4v6").compareToIgnoreCase("v4") == 0){
                if(ipv4 != null){
                    result.put("client_addr",TransceiverManager.getInstance().localIp4);
                    result.put("server_addr",ipv4);
                    result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype","4");
                    trace_info = doTraceCmd(ipv4, data.get("count"), data.get("size"), method, maxHops);
                }
            }

            // If the requested family had no address, trace_info is empty but the status is still
            // DONE.
            result.put("trace_info",trace_info);
            this.status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Catches failures such as getByName rejecting an entry of the address list, or a
            // missing manager value.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Fail:\n%s",this.taskID,e.toString()));
        } finally {
            LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d End! ", this.taskID));
            // Records whatever errorCode holds at this point, which pingCmd may have set even for
            // a task that ends as DONE.
            result.put("event_code",String.valueOf(this.errorCode));
            long executeTaskEnd = System.currentTimeMillis();
            result.put("event_total_time",String.valueOf(executeTaskEnd - executeTaskStart));
        }
    }

    @Override
    public boolean checkParamValid() {
        // type host
        if (this.data == null) {
            return false;
        }
        // Only the presence of the type key is required; its value is not checked.
        if (this.data.containsKey("type") == false) {
            return false;
        }
        if (this.data.containsKey("host") == false || this.data.get("host") == null
                || this.data.get("host").length() < 1) {
            return false;
        }

        try {
            // Integer.valueOf throws on null or non-numeric text, and both paths fall back to the
            // default. For example, "40" is out of the 1..32 range and is replaced, and "abc" is
            // caught and replaced.
            int maxHops = Integer.valueOf(data.get("maxHops"));
            if(maxHops > 32 || maxHops <1){
                data.put("maxHops",String.valueOf(ConfigConsts.DEFAULT_TRACERT_MAX_HOP));
            }
        }
        catch (Exception e){
            data.put("maxHops",String.valueOf(ConfigConsts.DEFAULT_TRACERT_MAX_HOP));
        }

        try {
            int method = Integer.valueOf(data.get("method"));
            // method must be 1..9; doTraceCmd compares it with the default value to decide whether
            // a silent hop ends the trace.
            if(method > 9 || method <1){
                data.put("method",String.valueOf(ConfigConsts.DEFAULT_TRACERT_METHOD));
            }
        }
        catch (Exception e){
            data.put("method",String.valueOf(ConfigConsts.DEFAULT_TRACERT_METHOD));
        }

        try {
            int count = Integer.valueOf(data.get("count"));
            // count and size take the ping defaults; valid ranges are 1..10 replies per hop and
            // 1..64 bytes of payload.
            if(count > 10 || count <1){
                data.put("count",String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
            }
        }
        catch (Exception e){
            data.put("count",String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }

        try {
            int size = Integer.valueOf(data.get("size"));
            if(size > 64 || size <1){
                data.put("size",String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
            }
        }
        catch (Exception e){
            data.put("size",String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
        }

        // A v4v6 value that is present is kept as it is, even if it is not one of all, v4 or v6.
        if (this.data.containsKey("v4v6") && (this.data.get("v4v6") != null) ) {
        }
        else{
            this.data.put("v4v6","all");
        }

        return true;
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + this.status);
        // Pending and already-uploaded tasks are skipped, so DONE, FAILED and DISCARD results are
        // each sent once and then marked UPLOAD.
        if (this.status == TaskStatus.UPLOAD.getKey()
                || this.status == TaskStatus.REDO.getKey()
                || this.status == TaskStatus.DOING.getKey()
                || this.status == TaskStatus.TODO.getKey()) {
            //do nothing
            return;
        } else {
            ReportBase.getInstance().report2Tdm(this.type, this.result);
            this.status = TaskStatus.UPLOAD.getKey();
        }
    }

    /**
     *  sip  host ip or other ip
     *  count 每跳ping的次数 用来测均时
     *  size 包大小
     *  method 探测方式 这里只用ICMP(ping)实现
     *  maxHops 最大跳
     */
    private String doTraceCmd(String sip, String count, String size, int method, int maxHops) {
        String pingCmd,pingOutput;
        String traceCmd,traceOutput;
        String pingIp,delay;
        StringBuilder sb = new StringBuilder();
        for( int i =1;i<=maxHops;i++) {
            traceCmd = String.format("ping -c 1 -W 1 -t %d %s", i, sip);
            // An address containing ':' is treated as IPv6 and uses ping6 with the same options.
            if(sip.contains(":")) {
                traceCmd = String.format("ping6 -c 1 -W 1 -t %d %s", i, sip);
            }

            traceOutput = pingCmd(traceCmd);

            pingIp = parseIpFromPing(traceOutput);
            if (pingIp == null || pingIp.length() == 0) {
                pingIp = "***";
                delay = "*";

                // A silent hop is recorded as "i *** *;". With the default method the trace stops
                // there; any other method moves on to the next TTL.
                if (method == ConfigConsts.DEFAULT_TRACERT_METHOD) {
                    break;
                }
            } else {
                pingCmd = String.format("ping -c %s -W 1 -s %s %s", count, size, pingIp);
                if(sip.contains(":")) {
                    pingCmd = String.format("ping6 -c %s -W 1 -s %s %s",count, size, pingIp);
                }
                pingOutput = pingCmd(pingCmd);
                delay = parseDelayFromPing(pingOutput);
            }
            sb.append(String.format("%d %s %s;", i, pingIp,delay));
            // The trace ends early once the hop address equals the target, which happens when
            // parseIpFromPing matched the target's own echo reply.
            if(pingIp.compareToIgnoreCase(sip) == 0){
                break;
            }
        }
        return sb.toString();
    }


    /**
     * 实际的ping命令模块
     * @param cmdIpv 要执行的命令
     * @return 执行结果
     */
    private String pingCmd(String cmdIpv) {
        //在这里ping一下
        Process process = null;
        InputStreamReader inReader = null;
        LineNumberReader returnData = null;
        StringBuilder sb = new StringBuilder();
        try {
            // exec splits the command on whitespace. The error stream is read to its end before
            // standard output, so the returned text is stderr followed by stdout, each line ending
            // in a newline.
            process = Runtime.getRuntime().exec(cmdIpv);
            inReader = new InputStreamReader(process.getErrorStream());
            returnData = new LineNumberReader(inReader);
            String tempLine = "";
            while ((tempLine = returnData.readLine()) != null) {
                sb.append(tempLine);
                sb.append("\n");
            }

            inReader = new InputStreamReader(process.getInputStream());
            returnData = new LineNumberReader(inReader);
            while ((tempLine = returnData.readLine()) != null) {
                sb.append(tempLine);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Sets the task's errorCode, so one failed command marks the whole task even if later
            // hops succeed.
            this.errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
        } finally {
            try {
                if (inReader != null) {
                    inReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
                if (returnData != null) {
                    returnData.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Exceptions are printed and set the error code; the result may be partial or empty. It is
        // never null.
        return sb.toString();
    }

    private String parseIpFromPing(String res){
        String rip = "";

        if(res ==null || res.length() <= 0){
            return "";
        }
        String ping = res.toLowerCase();
        try {
            if (ping.contains(MATCH_TTL_EXCEEDED_4)) {
                String[] exceedList = ping.split(MATCH_TTL_EXCEEDED_4)[0].split("\n");
                if (exceedList.length > 0) {
                    rip = exceedList[exceedList.length - 1].split(":")[0].split(" ")[1];
                }
            }
            else if (ping.contains(MATCH_TTL_EXCEEDED_6)) {
                String[] exceedList = ping.split(MATCH_TTL_EXCEEDED_6)[0].split("\n");
                if (exceedList.length > 0) {
                    String targetLine = exceedList[exceedList.length - 1];
                    // IPv6 addresses contain colons, so the line is split only on spaces. For
                    // "from 2001:db8::1 icmp_seq=1 time exceeded: hop limit", the second token is
                    // "2001:db8::1".
                    rip = targetLine.trim().split(" ")[1];
                }
            }

            else if (ping.contains("time=") && ping.contains(MATCH_TTL_IP)) {
                String[] targetList = ping.split(MATCH_TTL_IP)[0].split("\n");
                if (targetList.length > 0) {
                    String[] spaceList = targetList[targetList.length-1].trim().split(" ");
                    rip = spaceList[spaceList.length-1];
                    if(rip.endsWith(":")){
                        rip = rip.substring(0, rip.length()-1);
                    }
                }
            }
        } catch (Exception e) {
            // A line in an unexpected layout throws an index error here; rip then keeps its last
            // value, normally "", and doTraceCmd treats that as a silent hop.
            e.printStackTrace();
        }
        return rip;
    }


    private String parseDelayFromPing(String res){
        String delay = "";
        if(res ==null || res.length() <= 0){
            return "";
        }
        String ping = res.toLowerCase();
        try {
            String[] ss = ping.split("\\n");
            for(String line: ss){
                // Each reply line adds the token after "time=", so "time=12.3 ms" adds 12.3, and
                // several replies give "12.3 11.9". The leading space from the first append is
                // trimmed, and no reply lines gives "".
                if (line.contains("icmp_seq=") && line.contains("ttl=") && line.contains("time=")) {
                    delay = String.format("%s %s",delay, line.split("time=")[1].split(" ")[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delay.trim();
    }
}
