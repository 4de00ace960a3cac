// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
