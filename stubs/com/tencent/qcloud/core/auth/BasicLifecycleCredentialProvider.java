// Stand-in for the cloud core library's credential provider: each request fetches anew.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider {
    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    public QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        return fetchNewCredentials();
    }
}
