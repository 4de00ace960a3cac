// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
