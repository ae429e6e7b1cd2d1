// Stand-in for PictureSelector's com.luck.picture.lib.entity.LocalMedia: one picked image, as a local file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
