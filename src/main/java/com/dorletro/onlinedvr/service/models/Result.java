/*
 * Generic response envelope: a code, a message and a typed Data payload.
 */
package com.dorletro.onlinedvr.service.models;

public class Result<T> {
    public String Code;
    public String Message;
    public T Data;
}
