/*
 * Carries a single reload flag, false unless set.
 */
package com.dorletro.onlinedvr.service.models;

public class ChangeConfig {
    public boolean reload=false;
    public ChangeConfig(){}
}
