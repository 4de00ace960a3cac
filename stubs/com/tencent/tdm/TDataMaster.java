// Stand-in for the TDM reporting library that ReportBase finds by reflection: it prints each
// report and keeps it in memory, in arrival order, for a run or a test to read.
package com.tencent.tdm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TDataMaster {
    private static final TDataMaster instance = new TDataMaster();

    private final String uid = UUID.randomUUID().toString();

    /** Each event's name, and its params under the same index of eventParams. */
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, String>> eventParams = new ArrayList<>();
    /** Uploaded files by name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    public static TDataMaster getInstance() {
        return instance;
    }

    public String getTDMUID() {
        return uid;
    }

    public synchronized void reportEvent(int srcId, String name, Map<String, String> params) {
        System.out.println("[TDataMaster] event srcId=" + srcId + " name=" + name + " params=" + params);
        eventNames.add(name);
        eventParams.add(new HashMap<>(params));
    }

    public synchronized void reportBinary(int srcId, String name, byte[] data, int len) {
        System.out.println("[TDataMaster] binary srcId=" + srcId + " name=" + name + " bytes=" + len);
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        files.put(name, copy);
    }
}
