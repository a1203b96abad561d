/*
 * Groups cloud settings into three nested holders, two with bucket, key id, secret and server URL
 * strings and one with a map API key; the holders are created eagerly, so they are non-null while
 * their fields start null.
 */
package com.dorletro.onlinedvr.service.models;

public class CloudConfig {

    public class MapCollectionApi {
        public String BucketName;
        public String KeyId;
        public String SecretKey;
        public String ServerUrl;
    }

    public class AliyunApi {
        public String BucketName;
        public String KeyId;
        public String SecretKey;
        public String ServerUrl;
    }

    public class GoogleApi {
        public String MapApiKey;
    }

    public GoogleApi Google = new GoogleApi();
    public AliyunApi Aliyun = new AliyunApi();
    public MapCollectionApi AliyunMapCollection=new MapCollectionApi();
}
