// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    final long sliceSizeForUpload;

    private TransferConfig(long sliceSizeForUpload) {
        this.sliceSizeForUpload = sliceSizeForUpload;
    }

    public static class Builder {
        private long sliceSizeForUpload = 1024 * 1024;

        public Builder setDividsionForCopy(long size) {
            return this;
        }

        public Builder setSliceSizeForCopy(long size) {
            return this;
        }

        public Builder setDivisionForUpload(long size) {
            return this;
        }

        public Builder setSliceSizeForUpload(long size) {
            sliceSizeForUpload = size;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(sliceSizeForUpload);
        }
    }
}
