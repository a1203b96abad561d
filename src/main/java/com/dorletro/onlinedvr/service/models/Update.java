/*
 * Update descriptor of version, force flag, URL and checksum, defaulting to zero or empty.
 */
package com.dorletro.onlinedvr.service.models;

public class Update {
    public int version = 0;
    public int force = 0;
    public String url = "";
    public String checksum = "";
}
