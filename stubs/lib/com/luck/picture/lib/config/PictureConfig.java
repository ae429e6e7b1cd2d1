// Stand-in for PictureSelector's com.luck.picture.lib.config.PictureConfig: request code and selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
    public static final int MULTIPLE = 2;
}
