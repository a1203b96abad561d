/*
 * Device identity and credential strings, each starting empty rather than null.
 */
package com.dorletro.onlinedvr.service.models;

public class Token {
    public String Imei = "";
    public String Token = "";
    public String SerialNumber = "";
    public String Phone = "";
    public String PublicApiKey = "";
    public String DeviceId="";
}
