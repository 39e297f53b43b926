package com.pelleren.tyzp.bean;

/**
 * Holds a single url string, set by the constructor and publicly mutable.
 */
public class ImageBean {
    public ImageBean(String url) {
        this.url = url;
    }

    public String url;
}
