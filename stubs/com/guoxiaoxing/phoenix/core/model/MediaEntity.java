// Stand-in for Phoenix's MediaEntity: one picked file.
package com.guoxiaoxing.phoenix.core.model;

public class MediaEntity {

    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
