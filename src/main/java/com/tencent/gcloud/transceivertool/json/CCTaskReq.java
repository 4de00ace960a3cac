/*
 * Holds the five request fields and turns them into a JSON object string for posting to the
 * cloud-control service.
 */
package com.tencent.gcloud.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云控任务请求
 */
public class CCTaskReq {
    private String openid;
    private String version;
    private String netprottype;
    private String netaccesstype;
    private String appid;

    /**
     * The values are stored as given; nothing is checked here, and null values only matter when
     * the JSON is built.
     */
    public CCTaskReq(String openid, String version, String netprottype, String netaccesstype, String appid) {
        this.openid = openid;
        this.version = version;
        this.netprottype = netprottype;
        this.netaccesstype = netaccesstype;
        this.appid = appid;
    }

    /**
     * @return 请求的 JSON 字符串，失败返回 null
     */
    public String generatePostParam() {
        try {
            JSONObject json = new JSONObject();
            // In org.json, put with a null value removes the key, so a null field is left out of
            // the JSON instead of being written as null.
            json.put("openid", openid);
            json.put("version", version);
            json.put("netprottype", netprottype);
            json.put("netaccesstype", netaccesstype);
            json.put("appid", appid);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
