// Stand-in for the cloud core library's credentials with a lifetime.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();
}
