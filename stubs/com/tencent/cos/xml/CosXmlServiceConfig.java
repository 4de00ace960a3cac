// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    public static class Builder {
        public Builder setRegion(String region) {
            return this;
        }

        public Builder isHttps(boolean https) {
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig();
        }
    }
}
