// Stand-in for Phoenix's MimeType: the kind of media to pick.
package com.guoxiaoxing.phoenix.core.model;

public final class MimeType {

    private static final int IMAGE = 1;

    private MimeType() {
    }

    public static int ofImage() {
        return IMAGE;
    }
}
