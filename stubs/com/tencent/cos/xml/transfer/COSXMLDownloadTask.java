// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

import java.io.File;

public class COSXMLDownloadTask extends COSXMLTask {
    COSXMLDownloadTask(CosXmlService service, long sliceSize, File source, File target) {
        super(service, sliceSize, source, target);
    }
}
