// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
