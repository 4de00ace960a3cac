/*
 * One parsed task, its name, id and msg parameters, filled by CCTaskConfig.parseJson.
 */
package com.tencent.gcloud.transceivertool.json;

import java.util.HashMap;

/**
 * 单个云控任务；msg 的值一律按字符串保存
 */
public class CCTaskConfigSub {
    public String name;
    public long taskID;
    public HashMap<String, String> msg = new HashMap<>();
}
