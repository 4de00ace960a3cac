/*
 * Runs one network probe task: it checks its parameters and fills in defaults, resolves the host
 * through the local DNS, keeps the first IPv4 and the first IPv6 address, sends a counted series
 * of UDP or TCP packets through NetUtil, and turns the per-packet times into string fields of the
 * result map. The constructor fills every report key with an empty string, executeTask overwrites
 * the keys it reaches, and reportResult passes the map to ReportBase once the task has a finished
 * status. In "all" mode, a host that has both address families makes this task probe IPv4 itself
 * and add a copy of itself, set to "v6", to the shared TransceiverManager task list.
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

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class BoceTask extends TNetCommandTask {

    /**
     * Set once this instance has added its IPv6 copy to the task list, so a rerun of the same
     * instance (status REDO) neither adds a second copy nor probes IPv6 itself.
     */
    private boolean hasDivided=false;
    public BoceTask(String name, long taskID, String type, HashMap<String,String>msg) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>();

        // The parameters are copied into a map this task owns, because checkParamValid writes
        // defaults into data and the split in executeTask copies data again.
        this.data.putAll(msg);

        // Every report key is created up front with an empty string, so a task that stops early
        // still reports the full key set, with blanks for the steps it never reached.
        result = new HashMap<>();
        result.put("taskid",String.valueOf(taskID));
        //post非Json项 (动态配置)初始化
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type",name);
        result.put("client_type","");
        result.put("client_iptype","");
        result.put("client_addr","");
        result.put("server_addr","");
        result.put("local_dns","");
        result.put("domain","");
        result.put("protocol","");
        result.put("port","");
        result.put("network_type","");
        result.put("send_pkg","");
        result.put("rece_pkg","");
        result.put("send_pkg_total_time","");
        result.put("rece_pkg_total_time","");
        result.put("send_pkg_avg_time","");
        result.put("rece_pkg_avg_time","");
        result.put("dns_resolve_time","");
        result.put("connect_time","");
        result.put("event_code","");
        result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        long executeTaskStart = System.currentTimeMillis();

        if(status==TaskStatus.TODO.getKey()){
            status = TaskStatus.DOING.getKey();
        }else if(status==TaskStatus.DOING.getKey()){
            status = TaskStatus.REDO.getKey();
        }else if(status!=TaskStatus.REDO.getKey()){
            LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",
                    taskID,status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG, String.format("[BoceTask.executeTask] Taskid=%d Begin,Current status is %d ",taskID,status));
        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s",
                taskID,
                taskID,
                name,
                type,
                data.toString()));
        try {
            // The count rises before the check, so with a MAX_EXECUTE_COUNT of 3 the fourth run is
            // discarded. The finally block still records event_code in that case.
            executeCount++;
            if(executeCount> ConfigConsts.MAX_EXECUTE_COUNT){
                LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Discard: it has run %d times",taskID,executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }

            // Besides validating, checkParamValid writes defaults for count, content and v4v6 into
            // data, and the probe code below relies on those keys being present.
            if (!checkParamValid()) {
                LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Failed: checkParamValid false",taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
            }

            //post非Json项 写入初始化
            result.put("domain", data.get("host"));
            result.put("protocol", data.get("method"));
            result.put("port", data.get("port"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
            String ipv4 = null;
            String ipv6 = null;

            //默认使用localDNS 解析域名
            ArrayList<String> ipList = NetUtil.getIPByLocalDns(data.get("host"));
            // This is measured from executeTaskStart, so it also includes the status checks and
            // logging that come before the lookup, not only the DNS query.
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - executeTaskStart));

            // Only the first address of each family is kept: for the list [v6 a, v4 b, v4 c], ipv6
            // is a and ipv4 is b. Addresses of neither family are skipped.
            for (int i=0;i<ipList.size();i++){
                if (InetAddress.getByName(ipList.get(i)) instanceof Inet6Address){
                    if (ipv6 == null)
                        ipv6 = ipList.get(i);
                }else if(InetAddress.getByName(ipList.get(i)) instanceof Inet4Address){
                    if (ipv4 == null)
                        ipv4 = ipList.get(i);
                }
            }

            // This stays empty when the host has no address of the wanted family, when v4v6 is not
            // all, v4 or v6, or when method is neither UDP nor TCP. The task then still ends DONE,
            // with the probe fields left blank.
            ArrayList<String>boceResult =new ArrayList<>();
            if (data.get("v4v6").compareToIgnoreCase("all") == 0) {
                if (ipv4 != null) {
                    //post非Json项 写入
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");

                    if (data.get("method").compareToIgnoreCase("UDP") == 0) {
                        boceResult = NetUtil.sendUDPClient(ipv4, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                    } else if (data.get("method").compareToIgnoreCase("TCP") == 0) {
                        boceResult = NetUtil.sendTCPClient(ipv4, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                    }
                }
                // Once hasDivided is true this whole IPv6 branch is skipped, so a rerun of the
                // parent only repeats the IPv4 probe.
                if (ipv6 != null&& hasDivided==false) {
                    //若此域名无v4，则在主务中继续执行
                    if(ipv4==null){
                        //post非Json项 写入
                        result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        result.put("server_addr", ipv6);
                        result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype", "6");

                        if (data.get("method").compareToIgnoreCase("UDP") == 0) {
                            boceResult = NetUtil.sendUDPClient(ipv6, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                        } else if (data.get("method").compareToIgnoreCase("TCP") == 0) {
                            boceResult = NetUtil.sendTCPClient(ipv6, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                        }
                    }
                    //若存在v4则分裂
                    else{
                        // The copy keeps every parameter, including the defaults already filled
                        // in, but forces v4v6 to v6, so the new task takes the v6 branch and can
                        // never split again. It keeps the same name and taskID, and its type is
                        // always "boce" rather than this task's type.
                        HashMap<String,String>map = new HashMap<>();
                        map.putAll(data);
                        map.put("v4v6","v6");
                        //分叉
                        TransceiverManager.getInstance().taskList.add(new BoceTask(name,taskID,"boce",map));
                        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s",
                                taskID,
                                data.get("host"),
                                ipv4,
                                ipv6,
                                data.get("v4v6")));
                        hasDivided=true;
                    }
                }
            } else if(data.get("v4v6").compareToIgnoreCase("v6") == 0){
                if (ipv6 != null) {
                    //post非Json项 写入
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    result.put("server_addr", ipv6);
                    result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype", "6");

                    if (data.get("method").compareToIgnoreCase("UDP") == 0) {
                        boceResult = NetUtil.sendUDPClient(ipv6, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                    } else if (data.get("method").compareToIgnoreCase("TCP") == 0) {
                        boceResult = NetUtil.sendTCPClient(ipv6, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                    }
                }
            } else if(data.get("v4v6").compareToIgnoreCase("v4") == 0){
                if (ipv4 != null) {
                    //post非Json项 写入
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");

                    if (data.get("method").compareToIgnoreCase("UDP") == 0) {
                        boceResult = NetUtil.sendUDPClient(ipv4, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                    } else if (data.get("method").compareToIgnoreCase("TCP") == 0) {
                        boceResult = NetUtil.sendTCPClient(ipv4, data.get("port"), Integer.valueOf(data.get("count")), data.get("content"));
                    }
                }
            }
            float sendAll = 0.0f;
            float receAll = 0.0f;
            int sendPkg = 0;
            int recePkg = 0;
            // Element 0 holds the connect time. Each later element is "send;receive". A receive
            // value of "0" counts as sent but lost, and its times are left out of both totals and
            // both averages. For example ["12","3;5","4;0","2;7"] gives send_pkg 3, rece_pkg 2,
            // send total 5.0, receive total 12.0, send average 2.5, and receive average 6.0.
            if(boceResult.size()>=1){
                //post非Json项 写入
                result.put("connect_time", String.valueOf(boceResult.get(0)));
                if(boceResult.size()>1) {
                    for (int i = 1; i < boceResult.size(); i++) {
                        // A result element without a ';' makes index [1] throw, and a non-numeric
                        // time makes Float.valueOf throw. Either one lands in the catch and fails
                        // the whole task, even though some fields have already been written.
                        String sendItem = boceResult.get(i).split(";")[0];
                        String receiveItem = boceResult.get(i).split(";")[1];
                        sendPkg += 1;
                        if (receiveItem.compareToIgnoreCase("0") != 0) {
                            sendAll += Float.valueOf(sendItem);
                            receAll += Float.valueOf(receiveItem);
                            recePkg += 1;
                        }
                    }
                    //post非Json项 写入
                    result.put("send_pkg", String.valueOf(sendPkg));
                    result.put("rece_pkg", String.valueOf(recePkg));

                    result.put("send_pkg_total_time", String.valueOf(sendAll));
                    result.put("rece_pkg_total_time", String.valueOf(receAll));
                    // Both averages divide by the received count, not the sent count, because lost
                    // packets add to neither total. When no packet is received, both averages are
                    // the string "0".
                    if (recePkg > 0) {
                        result.put("send_pkg_avg_time", String.valueOf(sendAll / recePkg));
                    } else {
                        result.put("send_pkg_avg_time", "0");
                    }
                    if (recePkg > 0) {
                        result.put("rece_pkg_avg_time", String.valueOf(receAll / recePkg));
                    } else {
                        result.put("rece_pkg_avg_time", "0");
                    }
                }
            }
            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            // Any exception thrown inside the try marks the task FAILED. Result fields written
            // before the exception stay in the map and are reported with it.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[BoceTask.executeTask] Taskid=%d Fail:\n%s",taskID,e.toString()));
        }finally {
            LogUtil.i(TAG, String.format("[BoceTask.executeTask] Taskid=%d End! ", taskID));

            //post非Json项 写入
            result.put("event_code", String.valueOf(errorCode));

            long executeTaskEnd = System.currentTimeMillis();
            // The total spans the whole call, including the DNS lookup and the probing.
            result.put("event_total_time",String.valueOf(executeTaskEnd-executeTaskStart));
        }
    }

    @Override
    public boolean checkParamValid() {
        // The method returns false at once for any of these: data is null, the type key is
        // missing, method is not exactly three characters, host is empty, or port is missing,
        // non-numeric or outside 1 to 65535. The checks after port never fail; they repair data in
        // place instead.
        boolean res = false;
        if(data ==null){
            res = false;
            return res;
        }
        if(!data.containsKey("type")){
            res = false;
            return res;
        }
        // Only the length is checked here, so a three-letter value other than UDP or TCP passes,
        // and executeTask then sends nothing.
        if(data.containsKey("method") && data.get("method")!=null&& data.get("method").length()==3){
            res = true;
        }else{
            return false;
        }
        if(data.containsKey("host") && data.get("host")!=null && data.get("host").length()>=1){
            res = true;
        }else{
            return false;
        }
        try {
            // A missing port gives Integer.valueOf(null), which throws NumberFormatException and
            // is caught below, making the task invalid.
            int port = Integer.valueOf(data.get("port"));
            if(port>65535||port<1){
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        int count;
        try{
            count  = Integer.valueOf(data.get("count"));
            // Out-of-range or unparsable counts are replaced rather than rejected: "15", "0" and
            // "abc" all become DEFAULT_PING_COUNT.
            if(count > 10 || count < 1){
                data.put("count",String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
            }
        }catch (Exception e){
            data.put("count",String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }
        // Content that is empty or longer than 128 characters is replaced by "boce" rather than
        // truncated.
        if(!data.containsKey("content") || data.get("content")==null || data.get("content").length()>128 || data.get("content").length()<1){
            data.put("content","boce");
        }
        // An absent v4v6 means probe both families. A value that is present but unknown is kept,
        // and it later matches no branch in executeTask.
        if(!data.containsKey("v4v6") || data.get("v4v6")==null){
            data.put("v4v6","all");
        }
        return res;
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status="+status);
        // Tasks that are still waiting, running, being redone or already uploaded are not
        // reported. Any other status, such as DONE, FAILED or DISCARD, is sent.
        if(status==TaskStatus.UPLOAD.getKey()
                || status==TaskStatus.REDO.getKey()
                || status==TaskStatus.DOING.getKey()
                || status==TaskStatus.TODO.getKey()){
            return;
        }

        //post非Json项
        ReportBase.getInstance().report2Tdm(type,result);
        // Setting UPLOAD makes any later call return early, so each finished task is reported once
        // unless its status is reset.
        status = TaskStatus.UPLOAD.getKey();
    }
}
