/*
 * Configures and runs image compression: a Builder fills one ImageCompressor, and compress hands
 * its settings to ImageCompressHelper.compressToFile for each source file.
 */
package com.jalvera.module.fetal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class ImageCompressor {

    private Context context;
    /**
     * Defaults fit images inside 720x960 as JPEG at quality 80 with ARGB_8888; the Builder has no
     * setter for the bounds or the config, so those keep these values.
     */
    private float maxWidth = 720.0f;
    private float maxHeight = 960.0f;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String destDir;
    private String prefix;
    private String fileName;

    private ImageCompressor(Context context) {
        super();
        this.context = context;
        // Output goes to a CompressUtil folder in the app cache directory unless setDestDir
        // replaces it.
        this.destDir = this.context.getCacheDir().getPath() + File.separator + "CompressUtil";
    }

    /**
     * With fileName set, every call writes the same path and overwrites the previous output.
     */
    public File compress(File file) {
        return ImageCompressHelper.compressToFile(
                context, Uri.fromFile(file),
                maxWidth, maxHeight,
                format, config, quality,
                destDir, prefix, fileName);
    }

    public static class Builder {

        /**
         * Setters mutate this one instance and build returns it directly, so calls made after
         * build still change the compressor already handed out.
         */
        private ImageCompressor compressor;

        public Builder(Context context) {
            compressor = new ImageCompressor(context);
        }

        public Builder setQuality(int quality) {
            compressor.quality = quality;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            compressor.format = format;
            return this;
        }

        public Builder setDestDir(String destinationDirectoryPath) {
            compressor.destDir = destinationDirectoryPath;
            return this;
        }

        public ImageCompressor build() {
            return compressor;
        }

        public Builder setFileName(String fileName) {
            compressor.fileName = fileName;
            return this;
        }
    }
}
