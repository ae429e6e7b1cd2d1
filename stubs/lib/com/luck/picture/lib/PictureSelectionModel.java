// Stand-in for PictureSelector's selection settings (com.luck.picture.lib.PictureSelectionModel). Android's
// own picker has no theme, grid, preview, crop, sound or gif settings, so those setters keep nothing.
package com.luck.picture.lib;

import android.app.Activity;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Activity activity;
    private final boolean camera;
    private int maxSelectNum = 9, selectionMode = PictureConfig.MULTIPLE;
    private String imageFormat = ".jpg";

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel imageFormat(String format) {
        imageFormat = format;
        return this;
    }

    public PictureSelectionModel theme(int styleRes) {
        return this;
    }

    /**
     * The minimum is not enforced here, unlike in the library, which will not confirm fewer picks.
     */
    public PictureSelectionModel minSelectNum(int n) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean b) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean b) {
        return this;
    }

    /** 图片总会重新编码保存 */
    public PictureSelectionModel compress(boolean b) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        return this;
    }

    public PictureSelectionModel isGif(boolean b) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean b) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean b) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.maxSelectNum = maxSelectNum;
        PictureSelector.imageFormat = imageFormat;
        // The system picker cannot cap a multi-selection, so the count is cut to maxSelectNum only
        // when the results are read.
        PictureSelector.start(activity, camera, maxSelectNum > 1 && selectionMode == PictureConfig.MULTIPLE, requestCode);
    }
}
