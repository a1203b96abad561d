/*
 * Describes one stored image or video by name, duration, size, date and link; the constructor
 * copies each argument unchecked, and the boxed numeric fields may be null.
 */
package com.dorletro.onlinedvr.service.models;

public class Data {
    public enum Type {
        IMAGE ("IMAGE"),
        VIDEO ("VIDEO");
        private String value;
        Type(String name) { this.value = name; }
        public final String getValue( ) { return value; }
    }

    public String name;
    public Integer duration;
    public Long size;
    public Long date;
    public String link;
    public Type type;
    public Data (String name,Integer duration, Long size, Long date, String link, Type type) {
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.date = date;
        this.link = link;
        this.type = type;
    }
}
