// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

import java.io.File;

public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String localPath, String region) {
        return new COSXMLUploadTask(service, config.sliceSizeForUpload, new File(localPath),
                CosXmlService.objectFile(service.getContext(), bucket, cosPath));
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String localDir, String fileName) {
        return new COSXMLDownloadTask(service, config.sliceSizeForUpload,
                CosXmlService.objectFile(context, bucket, cosPath), new File(localDir, fileName));
    }
}
