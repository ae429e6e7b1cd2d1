// Stand-in for PictureSelector's com.luck.picture.lib.config.PictureMimeType: what kind of media to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
