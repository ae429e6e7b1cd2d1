/*
 * Lets the user write a new text entry, or edit an existing one, with up to three images, and
 * publish it to the server. loadData picks the mode: a "flag" extra means the form is filled from
 * a passed TXRecordTimeData and saved as a modification; without it, the current date is shown for
 * a new entry. imgList holds the chosen images, either as server URLs or as local file paths, and
 * refreshImgList redraws the three slots from it after each load, pick or delete. Publishing runs
 * publish, then uploadImages (compress and upload local files), then submitRecord (post text and
 * image names). The publish button stays unclickable until a step fails or the screen closes.
 */
package com.jalvera.module.fetal.ui.record.time;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.DateUtils;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.PermissionCallback;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.TXRecordTimeData;
import com.jalvera.module.fetal.helper.UserInfoHelper;
import com.jalvera.module.fetal.utils.FileUtils;
import com.jalvera.module.fetal.utils.compress.ImageCompressor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心监护--时光模式发布时光、编辑时光
 */

public class TXRecordTimeEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backIBtn;
    private TextView publishBtn;
    private EditText contentEdit;
    private TextView dateText;
    /**
     * Slot views and their delete buttons, indexed 0 to 2; slot i always shows imgList entry i, or
     * the default image when there is none.
     */
    private ImageView[] imgViews = new ImageView[]{null, null, null};
    private ImageView[] delBtns = new ImageView[]{null, null, null};
    /**
     * Images in slot order. An entry starting with "http" is already on the server; any other
     * entry is a local path returned by the picker.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private List<LocalMedia> selectList = new ArrayList<>();
    private String userid;
    /**
     * Server-side file name for each slot, filled by uploadImages and read by submitRecord. An
     * existing image keeps the last segment of its URL; a new one gets the name of its compressed
     * file.
     */
    private String[] uploads = new String[]{"", "", ""};
    /**
     * Id of the record being edited; submitRecord sends it only in modify mode.
     */
    private int sgid;
    private boolean isModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_record_time_edit);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        loadData();
    }

    private void initViews() {
        backIBtn = (ImageButton) findViewById(R.id.tx_record_back_ibtn);
        backIBtn.setImageResource(R.mipmap.bdk_arrow_left_white);
        backIBtn.setOnClickListener(this);
        publishBtn = (TextView) findViewById(R.id.tx_record_publish_tv);
        publishBtn.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.edit);
        dateText = (TextView) findViewById(R.id.txt_date);

        findViewById(R.id.img_btn).setOnClickListener(this);
        findViewById(R.id.photo_btn).setOnClickListener(this);

        imgViews[0] = (ImageView) findViewById(R.id.img1);
        delBtns[0] = (ImageView) findViewById(R.id.del1);
        imgViews[1] = (ImageView) findViewById(R.id.img2);
        delBtns[1] = (ImageView) findViewById(R.id.del2);
        imgViews[2] = (ImageView) findViewById(R.id.img3);
        delBtns[2] = (ImageView) findViewById(R.id.del3);

        // Delete buttons start hidden; refreshImgList shows a button only when its slot holds an
        // image.
        for (int i = 0; i < 3; i++) {
            delBtns[i].setOnClickListener(this);
            delBtns[i].setVisibility(View.GONE);
        }
    }

    private void loadData() {
        userid = UserInfoHelper.getUserId(context);
        Intent intent = getIntent();

        // Any non-null "flag" extra selects modify mode; the value itself is never compared.
        String isModify = intent.getStringExtra("flag");
        if (isModify != null) { // 修改已发布的模式记录
            this.isModify = true;
            Bundle bundle = intent.getExtras();
            TXRecordTimeData recordTimeData = (TXRecordTimeData) bundle.getSerializable("TXRecordTimeData");
            if (recordTimeData == null) {
                finish();
                return;
            }

            sgid = recordTimeData.getSgid();
            String lr = recordTimeData.getLr();
            String jlsj = recordTimeData.getJlsj();
            String tp1 = recordTimeData.getTp1();
            String tp2 = recordTimeData.getTp2();
            String tp3 = recordTimeData.getTp3();

            contentEdit.setText(lr);
            // Places the cursor after the loaded text.
            contentEdit.setSelection(lr.length());
            String dateStr = "";
            if (!TextUtils.isEmpty(jlsj)) {
                // jlsj is parsed to milliseconds and reformatted for display; an empty value
                // leaves the date label blank.
                long time = DateUtils.parseDate(jlsj);
                dateStr = DateUtils.formatDate(time);
            }
            dateText.setText(dateStr);

            // 图片地址
            if (!tp1.equals("null") && !tp1.contains("zzz")) {
                imgList.add("http://www.monitor.example:8133/webs/app_jk" + tp1);
            }
            if (!tp2.equals("null") && !tp2.contains("zzz")) {
                imgList.add("http://www.monitor.example:8133/webs/app_jk" + tp2);
            }
            if (!tp3.equals("null") && !tp3.contains("zzz")) {
                imgList.add("http://www.monitor.example:8133/webs/app_jk" + tp3);
            }
            // Only stored values that are not "null" and do not contain "zzz" were added above, so
            // imgList is compacted. For example, with only tp2 and tp3 set, they fill slots 0 and
            // 1.
            refreshImgList();
        } else { // 生成新的模式记录
            // The date is only displayed; submitRecord does not send it.
            String dateStr = DateUtils.formatDate(System.currentTimeMillis());
            dateText.setText(dateStr);
        }
    }

    /**
     * For each of the three slots, loads entry i when imgList has one, as a URL for "http" entries
     * and as a File otherwise, and shows its delete button. An empty slot gets the default image
     * and loses its button. skipMemoryCache keeps these loads out of Glide's memory cache.
     */
    private void refreshImgList() {
        for (int i = 0; i < 3; i++) {
            if (imgList.size() > i) {
                String path = imgList.get(i);
                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .override(300, 400)
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.bdk_tx_record_time_edit_default)
                        .error(R.mipmap.bdk_tx_record_time_edit_default);
                Glide.with(TXRecordTimeEditActivity.this)
                        .load(path.startsWith("http") ? path : new File(path))
                        .apply(options)
                        .into(imgViews[i]);
                delBtns[i].setVisibility(View.VISIBLE);
            } else {
                imgViews[i].setImageResource(R.mipmap.bdk_tx_record_time_edit_default);
                delBtns[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the camera or the gallery, limited to the free slots. With one image stored, residue
     * is 3 - 1 = 2, so at most two can be picked. With all three slots full, it only shows a
     * toast. Both paths return through onActivityResult with CHOOSE_REQUEST.
     */
    private void openPicker(boolean isCamera) {
        if (imgList.size() >= 3) {
            ToastUtils.show(context.getString(R.string.tip_tx_record_more_3));
        } else {
            int residue = 3 - imgList.size();
            if (isCamera) {
                PictureSelector.create(TXRecordTimeEditActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .theme(R.style.picture_selector_style)
                        .maxSelectNum(residue)
                        .minSelectNum(1)
                        .previewImage(true)
                        .enableCrop(false)
                        .compress(true)
                        .imageFormat(".png")
                        .isGif(false)
                        .openClickSound(false)
                        .previewEggs(true)
                        .minimumCompressSize(100) // 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else {
                PictureSelector.create(TXRecordTimeEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_selector_style)
                        .maxSelectNum(residue)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .isCamera(false)
                        .isZoomAnim(true)
                        .imageFormat(".png")
                        .enableCrop(false)
                        .compress(true)
                        .synOrAsy(true)
                        .isGif(false)
                        .previewEggs(false)
                        .minimumCompressSize(100) // 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        }
    }

    /**
     * 申请权限，获得后打开相册或相机
     *
     * @param permission 申请的权限
     */
    private void requestStoragePermission(String permission) {
        String[] arrayPermission = new String[]{permission};
        checkPermissions(new PermissionCallback() {
            @Override
            public void onAllGranted() {

            }

            @Override
            public void onGranted(String permission) {
                // openPicker is reached only from here. The granted permission's name chooses the
                // gallery for READ_EXTERNAL_STORAGE and the camera for CAMERA; a denial does
                // nothing.
                switch (permission) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        openPicker(false);
                        break;
                    case Manifest.permission.CAMERA:
                        openPicker(true);
                        break;
                }
            }

            @Override
            public void onDenied(String permission) {

            }
        }, arrayPermission);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList.clear();
                    // The picker's result replaces selectList. Each selected local path is
                    // appended after the existing entries, and the picker's limit of free slots
                    // keeps the total at three or fewer.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        Logger.info(tag, media.getPath());
                        imgList.add(media.getPath());
                    }
                    refreshImgList();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tx_record_back_ibtn) {
            finish();
        } else if (id == R.id.img_btn) { // 从相册选择图片
            requestStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (id == R.id.photo_btn) { // 拍照
            requestStoragePermission(Manifest.permission.CAMERA);
        } else if (id == R.id.tx_record_publish_tv) { // 发布
            // Disabled so a second tap cannot start another publish. Each failure branch in
            // publish, uploadImages and submitRecord, and the success path before closing, makes
            // it clickable again.
            publishBtn.setClickable(false);
            publish();
        } else if (id == R.id.del1) { // 删除第一张图片
            removeImgFromList(0);
        } else if (id == R.id.del2) { // 删除第二张图片
            removeImgFromList(1);
        } else if (id == R.id.del3) { // 删除第三张图片
            removeImgFromList(2);
        }
    }

    /**
     * 发布时光/编辑时光记录
     */
    private void publish() {
        String content = contentEdit.getText().toString().trim();

        int len = imgList.size();

        // Text over 400 characters after trimming is rejected before the loading dialog appears.
        if (content.length() > 400) {
            ToastUtils.show(context.getString(R.string.tip_tx_record_edit_over_400));
            publishBtn.setClickable(true);
            return;
        }

        showLoading(null);

        // Blank text is allowed only if at least one image entry is non-empty and not "zzz". For
        // example, blank text with an empty imgList leaves flag true, so the dialog is dismissed
        // and a toast is shown here.
        if (TextUtils.isEmpty(content)) {
            boolean flag = true;
            for (int i = 0; i < len; i++) {
                String path = imgList.get(i);
                if (TextUtils.isEmpty(path) || path.equals("zzz")) {
                    continue;
                }
                flag = false;
                break;
            }
            if (flag) {
                dismissLoading();
                ToastUtils.show(context.getString(R.string.tip_tx_record_edit_empty));
                publishBtn.setClickable(true);
                return;
            }
        }

        uploadImages();
    }

    /**
     * 压缩、上传图片
     */
    private void uploadImages() {
        // ts is taken once so that new images in one publish get distinct names: slot i uses ts +
        // i * 1000, one second apart, before formatting.
        long ts = System.currentTimeMillis();
        final List<File> fileList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            String path = imgList.get(i);
            if (TextUtils.isEmpty(path) || path.equals("zzz")) {
                continue;
            }
            // Images already on the server are not uploaded again; only the part after the last
            // '/' is kept for submitRecord.
            if (path.startsWith("http")) {
                uploads[i] = path.substring(path.lastIndexOf("/") + 1);
            } else {
                // A new image first gets the name sg_, then userid, then the formatted time. It is
                // then compressed at quality 80 into the BDK folder on external storage, as PNG
                // when the path ends in ".png" and as JPEG otherwise.
                uploads[i] = "sg_" + userid + "_" + DateUtils.formatTimestamp(ts + i * 1000);
                // 压缩图片
                File file = new ImageCompressor(this)
                        .setQuality(80) //设置压缩后图片的质量
                        .setCompressFormat(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                        .setFileName(uploads[i]) // 设置压缩后图片的名字
                        .setDestinationDirectoryPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BDK/") // 缓存到指定位置
                        .build()
                        .compressToFile(new File(path));
                Logger.debug(tag, String.format("压缩后图片大小 : %s", FileUtils.formatFileSize(file.length())));
                // The compressed file's actual name replaces the preliminary one, so submitRecord
                // sends the name of the file that is uploaded.
                uploads[i] = file.getName();
                fileList.add(file);
            }
        }

        // When every image is already on the server, nothing is uploaded and the record is
        // submitted directly.
        if (fileList.isEmpty()) {
            submitRecord();
        } else {
            PostRequest request = OkGo.post("http://www.monitor.example:8133/webs/app_jk/sq/upfile_tpht.jsp")
                    .tag("upload_file")
                    .isMultipart(true)
                    .addFileParams("fileList", fileList);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String result = s.trim();
                    Logger.debug(tag, "图片上传：" + result);
                    // The upload counts as successful only when the trimmed body is exactly
                    // "true". The record is then submitted and the picker's cache directory
                    // cleared; any other body, or onError, ends the publish with a toast.
                    if (!TextUtils.isEmpty(result) && result.equals("true")) {
                        submitRecord();
                        PictureFileUtils.deleteCacheDirFile(TXRecordTimeEditActivity.this);
                    } else {
                        dismissLoading();
                        publishBtn.setClickable(true);
                        ToastUtils.show(TXRecordTimeEditActivity.this.context.getString(R.string.tip_tx_record_pic_upload_fail));
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    dismissLoading();
                    publishBtn.setClickable(true);
                    ToastUtils.show(getResources().getString(R.string.tip_network_error));
                }
            });
        }
    }

    /**
     * 提交时光记录
     */
    private void submitRecord() {
        // Posts one request that either adds a new record or modifies the one identified by sgid,
        // depending on isModify.
        PostRequest request = OkGo.post("http://www.monitor.example:8133/webs/app_jk/sq/txb/sgjl_zj_sc_xg.jsp")
                .tag("upload_data");
        request.params("userid", userid, new boolean[0]);
        if (isModify) {
            request.params("action", "modify", new boolean[0]);
            request.params("sgid", "" + sgid, new boolean[0]);
        } else {
            request.params("action", "add", new boolean[0]);
        }
        request.params("lr", contentEdit.getText().toString(), new boolean[0]);
        // tp1 to tp3 each get the images path joined with uploads[i] when imgList has an entry for
        // that slot, and "zzz" otherwise. For example, with two images, tp1 and tp2 hold paths and
        // tp3 is "zzz", which loadData skips when the record is edited again.
        for (int i = 0; i < 3; i++) {
            if (imgList.size() > i) {
                request.params("tp" + (i + 1), "/sq/txb/images/" + uploads[i], new boolean[0]);
            } else {
                request.params("tp" + (i + 1), "zzz", new boolean[0]);
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String result = s.trim();
                Logger.debug(tag, "发布时光记录：" + result);

                // Only a trimmed body of exactly "true" is success. The success toast shows, then
                // a background thread waits one second before the UI thread dismisses the dialog
                // and closes the screen.
                if (!TextUtils.isEmpty(result) && result.equals("true")) {
                    ToastUtils.show(context.getString(R.string.tip_tx_record_release_success));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    publishBtn.setClickable(true);
                                    finish();
                                }
                            });
                        }
                    }).start();
                } else {
                    dismissLoading();
                    ToastUtils.show(context.getString(R.string.tip_tx_record_release_fail));
                    publishBtn.setClickable(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissLoading();
                ToastUtils.show(getResources().getString(R.string.tip_network_error));
                publishBtn.setClickable(true);
            }
        });
    }

    /**
     * Removes entry index if it exists, and later entries shift down. For example, deleting slot 0
     * of three moves the second and third images into slots 0 and 1. That is why refreshImgList
     * redraws every slot and hides the delete button of the now-empty third slot.
     */
    private void removeImgFromList(int index) {
        if (imgList != null && imgList.size() >= index + 1) {
            imgList.remove(index);
        }
        imgViews[index].setImageResource(R.mipmap.bdk_tx_record_time_edit_default);
        delBtns[index].setVisibility(View.GONE);
        // 删除后后面的图片前移，需要重新显示全部图片
        refreshImgList();
    }

}
