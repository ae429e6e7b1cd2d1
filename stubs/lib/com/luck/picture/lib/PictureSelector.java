// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelector): picks images through Android's own
// gallery (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE) intents, and hands the chosen images back as
// local files, saved in the picked image format.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    static Context context;
    static Uri cameraUri;
    static int maxSelectNum = 9;
    static String imageFormat = ".jpg";
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored, so only images are offered, unlike the library, which can also pick
     * video or audio.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /** 选中的图片，各存为缓存目录里的一个文件 */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraUri != null) {
            uris.add(cameraUri);
        }
        cameraUri = null;
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(uris.size(), maxSelectNum))) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) continue;
                // Every pick is decoded and re-encoded at quality 90 into the cache folder,
                // whereas the library returns the original file path unless compression is on.
                File file = new File(PictureFileUtils.getCacheDir(context), System.nanoTime() + imageFormat);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(imageFormat.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                }
                result.add(new LocalMedia(file.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    static void start(Activity activity, boolean camera, boolean multiple, int requestCode) {
        Intent intent;
        if (camera) {
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
