/*
 * Bundles the key, URL, device, company and id strings plus raw data for one map capture result;
 * the constructor assigns each argument as given.
 */
package com.dorletro.onlinedvr.service.models;

public class MapResult {
    public MapResult(String key, String url, String deviceId, String companyId, String id, String rawData) {
        this.key = key;
        Url = url;
        DeviceId = deviceId;
        CompanyId = companyId;
        Id = id;
        RawData = rawData;
    }

    public String key;
    public String Url;
    public String DeviceId;
    public String CompanyId;
    public String Id;
    public String RawData;
}
