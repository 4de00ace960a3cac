// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.io.File;

public class CosXmlService {
    private final Context context;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.context = context;
        this.credentialProvider = credentialProvider;
    }

    public Context getContext() {
        return context;
    }

    public BasicLifecycleCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    /** Where the object cosPath of bucket lives on this machine. */
    public static File objectFile(Context context, String bucket, String cosPath) {
        return new File(context.getFilesDir(), "cos/" + bucket + "/" + cosPath);
    }
}
