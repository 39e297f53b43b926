package com.pelleren.tyzp.bean;

/**
 * Public fields code, count, msg and a nested DataBean holding open, id, link and name.
 */
public class Version {

    public int code;
    public int count;
    public DataBean data;
    public Object msg;

    public static class DataBean {
        public int open;
        public int id;

        public String link;
        public String name;
    }
}
