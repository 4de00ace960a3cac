/*
 * Parses the cloud-control response into a code, the client address and a list of tasks, each with
 * its parameters copied into a string map.
 */
package com.tencent.gcloud.transceivertool.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 云控任务回包：{"code":0,"ip":"...","task":[{"name":"ping","taskid":1,"msg":{...}}]}
 */
public class CCTaskConfig {
    public int code;
    // 云控服务看到的客户端地址
    public String ip;
    public ArrayList<CCTaskConfigSub> task = new ArrayList<>();

    public void parseJson(JSONObject json) throws JSONException {
        // code is required, so getInt throws JSONException when it is missing; ip falls back to an
        // empty string through optString.
        code = json.getInt("code");
        ip = json.optString("ip");
        // Old tasks are cleared so that parsing again replaces the list instead of appending to
        // it.
        task.clear();
        JSONArray tasks = json.optJSONArray("task");
        // A missing task array yields an empty list. Inside each item, name, taskid and msg are
        // required, and a failure partway through leaves the tasks parsed so far in the list.
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject item = tasks.getJSONObject(i);
            CCTaskConfigSub sub = new CCTaskConfigSub();
            sub.name = item.getString("name");
            sub.taskID = item.getLong("taskid");
            JSONObject msg = item.getJSONObject("msg");
            Iterator<String> keys = msg.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sub.msg.put(key, msg.getString(key));
            }
            task.add(sub);
        }
    }
}
