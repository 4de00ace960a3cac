package com.tencent.gcloud.transceivertool;

/**
 * 游戏注册的信号管道回调
 */
public interface VmpCallback {

    /**
     * @param json 信号内容，如 {"signalpipe":"..."}
     * @return 游戏的处理结果
     */
    int notifySystemInfo(String json);
}
