/*
 * Holds two public string constants: the SDK version and the tag value "vip".
 */
package com.tencent.android.tpush;

public class XGPushConstants {
    public static final String SDK_VERSION = "1.1.5.5";
    public static final String VIP_TAG = "vip";
}
