// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, COMPLETED, CANCELED, FAILED
}
