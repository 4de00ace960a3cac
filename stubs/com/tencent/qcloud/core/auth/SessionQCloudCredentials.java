// Stand-in for the cloud core library's temporary session credentials.
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long beginTime, long expiredTime) {
        this.secretId = secretId;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }
}
