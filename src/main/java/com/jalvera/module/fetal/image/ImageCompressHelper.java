/*
 * Shrinks an image given by a Uri and writes it to a file. compressToFile builds the target path,
 * then decodeScaledBitmap resolves the Uri to a path through UriUtils, reads the bounds, fits them
 * inside the maximum box keeping aspect ratio, decodes a subsampled bitmap sized by
 * calculateInSampleSize, redraws it at the exact target size and rotates it per the EXIF
 * orientation tag. The bitmap is then encoded with the chosen format and quality into the already
 * opened output stream.
 */
package com.jalvera.module.fetal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ImageCompressHelper {

    /**
     * Picks an integer subsampling factor: the smaller of the rounded height and width ratios,
     * raised until the decoded pixel count is at most twice the requested area. For 4000x3000 to
     * 720x540 both ratios round to 6, and 12,000,000 / 36 = 333,333 is under 777,600, so 6 is
     * returned; sources no larger than the request keep 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        int inSampleSize = 1;

        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            final int heightRatio = Math.round((float) srcHeight / reqHeight);
            final int widthRatio = Math.round((float) srcWidth / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio :  widthRatio;
        }

        final float totalPixels = srcWidth * srcHeight;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Taking the smaller ratio can leave a long narrow image far above the target area, so
        // this loop keeps raising the factor until memory use fits the cap.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            ++inSampleSize;
        }

        return inSampleSize;
    }

    /**
     * @param maxWidth,  if Float.MAX_VALUE, no compression
     * @param maxHeight, if Float.MAX_VALUE, no compression
     */
    static Bitmap decodeScaledBitmap(Context context, Uri imgUri, float maxWidth, float maxHeight, Bitmap.Config outputConfig) {
        Bitmap bmp;
        String imgPath = UriUtils.getRealPath(context, imgUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //you try the use the bitmap here, you will get null.
        bmp = BitmapFactory.decodeFile(imgPath, options);
        // The bounds are read again through a FileInputStream; an IOException is only printed and
        // leaves options as the first decode set them.
        if (bmp == null) {
            try {
                InputStream is = new FileInputStream(imgPath);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // BitmapFactory reports -1 in outWidth and outHeight when it cannot read the image, so the
        // EXIF width and length tags are tried next.
        if (actualHeight == -1 || actualWidth == -1) {
            try {
                ExifInterface exif = new ExifInterface(imgPath);
                actualHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH,
                        ExifInterface.ORIENTATION_NORMAL);
                actualWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Last resort: a full decode reveals the size, and if even that fails the method returns
        // null.
        if (actualWidth <= 0 || actualHeight <= 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap == null) {
                return null;
            }
            actualWidth = bitmap.getWidth();
            actualHeight = bitmap.getHeight();
        }
        // Images inside the box keep their size. For 4000x3000 into 720x960, actualRatio 1.33
        // exceeds maxRatio 0.75, so the width-bound branch scales by 0.18 to 720x540.
        float actualRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        //width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Narrower than the box's shape, so height is pinned to maxHeight and width scaled by
            // the same factor: 3000x6000 into 720x960 scales by 0.16 to 480x960.
            if (actualRatio < maxRatio) {
                actualRatio = maxHeight / actualHeight;
                actualWidth = (int) (actualRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (actualRatio > maxRatio) {
                actualRatio = maxWidth / actualWidth;
                actualHeight = (int) (actualRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        // An OutOfMemoryError from either full decode is caught and printed.
        try {
            bmp = BitmapFactory.decodeFile(imgPath, options);
            if (bmp == null) {
                try {
                    InputStream is = new FileInputStream(imgPath);
                    bmp = BitmapFactory.decodeStream(is, null, options);
                    is.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap;
        if (actualHeight > 0 && actualWidth > 0) {
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, outputConfig);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                scaledBitmap = null;
            }
            // After the full decode, options.outWidth and outHeight hold the subsampled size, so
            // these ratios stretch it to the exact target; a 1000-pixel-wide decode drawn at 720
            // gives ratioX 0.72, anchored at the top-left and filtered.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            Matrix scaleMatrix = new Matrix();

            scaleMatrix.setScale(ratioX, ratioY, 0, 0);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

            //check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(imgPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                // EXIF orientations 6, 3 and 8 need 90, 180 and 270 degree clockwise turns to
                // display upright; any other value, including a missing tag read as 0, keeps the
                // identity matrix.
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
                // A 90 or 270 degree turn swaps the dimensions, so a 720x540 result becomes
                // 540x720.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            scaledBitmap = null;
        }
        return scaledBitmap;
    }

    /**
     * The output file is opened before decoding and deleted when decoding yields null. The
     * returned File names the built path whether or not anything was written, and a
     * FileNotFoundException is printed rather than thrown, so callers check exists() or length().
     */
    static File compressToFile(Context ctx, Uri imageUri, float maxWidth, float maxHeight,
                          Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig, int quality,
                          String parentPath, String prefix, String fileName) {
        FileOutputStream out = null;
        // CompressFormat names are upper case, so JPEG becomes "jpeg" here and the jpg suffix in
        // buildOutputPath.
        String filename = buildOutputPath(ctx, parentPath, imageUri, compressFormat.name().toLowerCase(), prefix, fileName);
        try {
            out = new FileOutputStream(filename);
            Bitmap bmpCompressed = decodeScaledBitmap(ctx, imageUri, maxWidth, maxHeight, bitmapConfig);
            if (bmpCompressed != null) {
                bmpCompressed.compress(compressFormat, quality, out);
            } else {
                new File(filename).delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return new File(filename);
    }

    public static String formatFileSize(long size) {
        if (size <= 0)
            return "";
        String[] units = {"", "", "", "", ""};
        // The int cast truncates log base 1024 of the size: 1536 gives index 1 and "1.5" before
        // the unit, while sizes under 1024 give index 0.
        int index = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, index)) + " " + units[index];
    }

    /**
     * Creates destDir when missing and uses fileName when given, ignoring prefix; otherwise prefix
     * plus the source's base name. Source IMG_1.png, prefix "c_" and format "jpeg" give
     * destDir/c_IMG_1.jpg.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static String buildOutputPath(Context context, String destDir, Uri imageUri, String format, String prefix, String fileName) {
        File parentFile = new File(destDir);
        if (!parentFile.exists())
            parentFile.mkdirs();

        String newPrefix = TextUtils.isEmpty(prefix) ? "" : prefix;
        String newFileName = TextUtils.isEmpty(fileName) ?
                newPrefix + UriUtils.splitNameAndExtension(UriUtils.getFileName(context, imageUri))[0] : fileName;

        String suffix = format.equals("jpeg") ? "jpg" : format;

        return parentFile.getAbsolutePath() + File.separator + newFileName + "." + suffix;
    }
}
