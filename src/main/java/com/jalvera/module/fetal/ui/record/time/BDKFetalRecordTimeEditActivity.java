/*
 * Lets the user write a new time record or edit an existing one, with text of up to 400 characters
 * and up to three images from the gallery or camera. imagePaths is the single list of image
 * sources. It holds local file paths for new picks and full server URLs for images already on an
 * edited record, and refreshImages redraws the three slots from it. Publishing runs submit, then
 * uploadImages, which compresses and uploads only local files and fills fileNames, then
 * submitRecord, which posts the text and three image names. The publish button is disabled on
 * click and re-enabled when a check or request fails, or one second after a successful save.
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
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalRecordTimeData;
import com.jalvera.module.fetal.image.ImageCompressHelper;
import com.jalvera.module.fetal.image.ImageCompressor;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles its own clicks through onClick, which dispatches by view id.
 */
public class BDKFetalRecordTimeEditActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = simpleName;
    /**
     * sgid of the record being edited; it is sent only when isModify is true.
     */
    private int recordId;
    private ImageButton backButton;
    private TextView publishText;
    private TextView dateText;
    private EditText contentEdit;
    private String userId;

    private ArrayList<String> imagePaths = new ArrayList<>();//本地图片路径或已上传图片的网络地址
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Server file name for each slot, at the same index as imagePaths; uploadImages fills it and
     * submitRecord reads it.
     */
    private String[] fileNames = {"", "", ""};
    /**
     * Set when the intent carries a "flag" extra; it makes submitRecord send "modify" with the
     * record id instead of "add".
     */
    private boolean isModify = false;

    /**
     * The three image slots and their delete buttons, indexed 0 to 2 like imagePaths.
     */
    private ImageView[] imageViews = {null, null, null};
    private ImageView[] deleteButtons = {null, null, null};

    /**
     * Removing an entry shifts the later paths down one slot, so refreshImages redraws every slot.
     * For example, deleting index 0 of three images moves the second image into slot 0 and hides
     * slot 2's delete button. The size check stops a click on an already-empty slot from throwing.
     */
    private void removeImage(int index) {
        if (imagePaths != null && imagePaths.size() >= index + 1) {
            imagePaths.remove(index);
        }
        imageViews[index].setImageResource(R.mipmap.bdk_fetal_record_time_edit_default);
        deleteButtons[index].setVisibility(View.GONE);
        refreshImages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_record_time_edit_activity);
        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // initViews must run first because initData writes into the views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.tx_record_back_ibtn);
        backButton.setImageResource(R.mipmap.bdk_arrow_left_white);
        backButton.setOnClickListener(this);
        publishText = (TextView) findViewById(R.id.tx_record_publish_tv);
        publishText.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.edit);
        dateText = (TextView) findViewById(R.id.txt_date);

        findViewById(R.id.img_btn).setOnClickListener(this);
        findViewById(R.id.photo_btn).setOnClickListener(this);

        imageViews[0] = (ImageView) findViewById(R.id.img1);
        deleteButtons[0] = (ImageView) findViewById(R.id.del1);
        imageViews[1] = (ImageView) findViewById(R.id.img2);
        deleteButtons[1] = (ImageView) findViewById(R.id.del2);
        imageViews[2] = (ImageView) findViewById(R.id.img3);
        deleteButtons[2] = (ImageView) findViewById(R.id.del3);

        for (int i = 0; i < 3; i++) {
            deleteButtons[i].setOnClickListener(this);
            deleteButtons[i].setVisibility(View.GONE);
        }
    }

    private void initData() {
        userId = FetalRouterApi.getUserId(activity);
        //判断是添加还是修改
        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");
        // Edit mode depends only on whether the extra is present, not on its value.
        if (flag != null) {
            isModify = true;
            // An edit needs the record as a Serializable extra; without it the screen closes.
            BDKFetalRecordTimeData recordTime = (BDKFetalRecordTimeData) intent.getExtras().getSerializable("BDKFetalRecordTimeData");
            if (recordTime == null) {
                finish();
                return;
            }
            recordId = recordTime.getSgid();
            String content = recordTime.getLr();
            String date = recordTime.getJlsj();
            String pathOne = recordTime.getTp1();
            String pathTwo = recordTime.getTp2();
            String pathThree = recordTime.getTp3();
            contentEdit.setText(content);
            // Puts the cursor at the end of the existing text.
            contentEdit.setSelection(content.length());
            if (!TextUtils.isEmpty(date)) {
                // The stored date string is parsed to milliseconds and shown as a formatted date;
                // an empty date shows blank.
                String chineseDate = DateUtil.formatChineseDate(DateUtil.parseDateTimeSeconds(date));
                dateText.setText(chineseDate);
            } else {
                dateText.setText("");
            }
            // An image field that equals "null" or contains "zzz" counts as an empty slot, which
            // matches the "zzz" that submitRecord sends for unused slots. Any other value is a
            // server-relative path, made into a full URL by prefixing the base address.
            if (!pathOne.equals("null") && !pathOne.contains("zzz")) {
                imagePaths.add("http://www.fetal-record.example:8133/webs/app_jk" + pathOne);
            }
            if (!pathTwo.equals("null") && !pathTwo.contains("zzz")) {
                imagePaths.add("http://www.fetal-record.example:8133/webs/app_jk" + pathTwo);
            }
            if (!pathThree.equals("null") && !pathThree.contains("zzz")) {
                imagePaths.add("http://www.fetal-record.example:8133/webs/app_jk" + pathThree);
            }
            refreshImages();

        } else {
            // A new record shows the current date for display only; submitRecord sends no date.
            String chineseDate = DateUtil.formatChineseDate(System.currentTimeMillis());
            dateText.setText(chineseDate);
        }
    }

    /**
     * @description 刷新图片
     */
    private void refreshImages() {
        // Slot i shows imagePaths[i] when that entry exists; otherwise it shows the default
        // picture and hides its delete button.
        for (int i = 0; i < 3; i++) {
            if (imagePaths.size() > i) {
                String imagePath = imagePaths.get(i);
                RequestOptions options = new RequestOptions().fitCenter()
                        .override(300, 400)
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.bdk_fetal_record_time_edit_default)
                        .error(R.mipmap.bdk_fetal_record_time_edit_default);
                // Paths starting with "http" load as remote images and all others as local files,
                // scaled to 300x400 without the memory cache.
                Glide.with(BDKFetalRecordTimeEditActivity.this).load(imagePath.startsWith("http") ? imagePath : new File(imagePath)).apply(options).into(imageViews[i]);
                deleteButtons[i].setVisibility(View.VISIBLE);
            } else {
                imageViews[i].setImageResource(R.mipmap.bdk_fetal_record_time_edit_default);
                deleteButtons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * @description 提交
     */
    private void submit() {
        String content = contentEdit.getText().toString().trim();
        int imageSize = imagePaths.size();
        // Every rejection path re-enables the publish button that onClick disabled.
        if (content.length() > 400) {
            ToastUtil.showToast(activity.getString(R.string.tip_tx_record_edit_over_400));
            publishText.setClickable(true);
        } else if (!NetworkUtils.isNetworkAvailable(BDKFetalRecordTimeEditActivity.this)) {
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));//没有网络
            publishText.setClickable(true);
        } else {
            showLoading(null);
            // Non-empty trimmed text is enough to publish; with empty text, at least one path that
            // is neither empty nor "zzz" is required.
            if (!TextUtils.isEmpty(content)) {
                uploadImages();//可能没有图片
            } else {
                boolean flag = true;//内容和图片都为空
                for (int i = 0; i < imageSize; i++) {
                    String path = imagePaths.get(i);
                    if (!TextUtils.isEmpty(path) && !path.equals("zzz")) {
                        flag = false;//有图片
                        break;
                    }
                }
                if (flag) {
                    hideLoading();
                    ToastUtil.showToast(activity.getString(R.string.tip_tx_record_edit_empty));
                    publishText.setClickable(true);
                } else {
                    uploadImages();
                }
            }
        }
    }

    /**
     * @description 上传图片
     */
    private void uploadImages() {
        // One timestamp serves the whole publish. Each local image adds i seconds to it, so names
        // in one batch differ; slots 0 and 2 get curr and curr+2000 ms in the form "sg_", userId,
        // "_", compact date.
        long curr = System.currentTimeMillis();
        List<File> files = new ArrayList<>();

        for (int i = 0; i < imagePaths.size(); i++) {
            String imagePath = imagePaths.get(i);
            if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("zzz")) {
                if (imagePath.startsWith("http")) {
                    // 已上传的网络图片，直接取文件名
                    int pos = imagePath.lastIndexOf("/");
                    fileNames[i] = imagePath.substring(pos + 1);
                } else {
                    fileNames[i] = "sg_" + userId + "_" + DateUtil.formatCompact(curr + (i * 1000));
                    // Compresses synchronously at quality 80 into a folder on external storage,
                    // keeping PNG for ".png" paths and JPEG for all others.
                    File file = new ImageCompressor.Builder(BDKFetalRecordTimeEditActivity.this)
                            .setQuality(80)
                            .setFormat(imagePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                            .setFileName(fileNames[i])
                            .setDestDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FetalApp/").build()
                            .compress(new File(imagePath));
                    LogUtils.debug(tag, String.format("压缩后图片大小 : %s", ImageCompressHelper.formatFileSize(file.length())));

                    // Replaces the planned name with the compressed file's actual name, so
                    // submitRecord sends exactly the name of the uploaded file.
                    fileNames[i] = file.getName();
                    files.add(file);
                }
            }
        }

        // When there is no new local file, only remote images or none, the upload is skipped and
        // the record is posted directly.
        if (files.isEmpty()) {
            submitRecord();
        } else {
            com.lzy.okgo.OkGo.post("http://www.fetal-record.example:8133/webs/app_jk/sq/upfile_tpht.jsp")
                    .tag("upload_file").isMultipart(true)
                    .addFileParams("fileList", files).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String content = s.trim();
                    LogUtils.debug(BDKFetalRecordTimeEditActivity.this.tag, "图片上传：" + content);
                    if (TextUtils.isEmpty(content) || !content.equals("true")) {
                        hideLoading();
                        publishText.setClickable(true);
                        ToastUtil.showToast(activity.getString(R.string.tip_tx_record_pic_upload_fail));
                    } else //图片上传成功
                    {
                        submitRecord();
                        // Clears the picker's cache files after submitRecord has started its own
                        // asynchronous request.
                        PictureFileUtils.deleteCacheDirFile(BDKFetalRecordTimeEditActivity.this);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    hideLoading();
                    publishText.setClickable(true);
                    ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                }
            });
        }
    }

    /**
     * @description 上传记录
     */
    private void submitRecord() {
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post("http://www.fetal-record.example:8133/webs/app_jk/sq/txb/sgjl_zj_sc_xg.jsp").tag("upload_data");
        request.params("userid", userId, new boolean[0]);
        if (isModify) {
            request.params("action", "modify", new boolean[0]);
            request.params("sgid", "" + recordId, new boolean[0]);
        } else {
            request.params("action", "add", new boolean[0]);
        }
        // Sends the field text as typed, not the trimmed copy that submit checked.
        request.params("lr", contentEdit.getText().toString(), new boolean[0]);
        // A filled slot sends the server images path plus fileNames[i], and an empty slot sends
        // "zzz", the marker initData skips. For example, two images give names for tp1 and tp2 and
        // "zzz" for tp3.
        for (int i = 0; i < 3; i++) {
            if (imagePaths.size() > i) {
                request.params("tp" + (i + 1), "/sq/txb/images/" + fileNames[i], new boolean[0]);
            } else {
                request.params("tp" + (i + 1), "zzz", new boolean[0]);
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String content = s.trim();
                LogUtils.debug(BDKFetalRecordTimeEditActivity.this.tag, "发布时光记录：" + content);
                // Only the exact reply "true" counts as saved; anything else shows a failure toast
                // and re-enables publishing.
                if (TextUtils.isEmpty(content) || !content.equals("true")) {
                    hideLoading();
                    ToastUtil.showToast(activity.getString(R.string.tip_tx_record_release_fail));
                    publishText.setClickable(true);
                } else {
                    ToastUtil.showToast(activity.getString(R.string.tip_tx_record_release_success));
                    // Waits one second on a background thread, then switches back to the UI thread
                    // to hide the loading view and close the screen, so it closes a second after
                    // the success toast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BDKFetalRecordTimeEditActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    publishText.setClickable(true);
                                    finish();
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideLoading();
                ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                publishText.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are handled; a cancelled pick leaves imagePaths
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia.clear();
                    // Appends the picked paths after the existing ones; openPicker capped the
                    // count to the free slots, so the total stays at three or fewer.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectedMedia) {
                        LogUtils.info(tag, media.getPath());
                        imagePaths.add(media.getPath());
                    }
                    refreshImages();
                    break;
            }
        }
    }

    /**
     * 打开相册或者摄像头
     *
     * @param isCamera
     */
    private void openPicker(boolean isCamera) {
        if (imagePaths.size() >= 3) {
            ToastUtil.showToast(activity.getString(R.string.tip_tx_record_more_3));//最多只能选3张图片
            return;
        }
        // Free slots left; for example, with one image already chosen, at most 2 can be picked.
        int maxCount = 3 - imagePaths.size();//还能选择图片的张数
        if (isCamera) {
            PictureSelector.create(BDKFetalRecordTimeEditActivity.this)
                    .openCamera(PictureMimeType.ofImage())
                    .theme(R.style.picture_selector_style)
                    .maxSelectNum(maxCount)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .previewImage(true)// 是否可预览图片
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .imageFormat(".png")
                    .isGif(false)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            PictureSelector.create(BDKFetalRecordTimeEditActivity.this)
                    .openGallery(PictureMimeType.ofImage())// 图片
                    .theme(R.style.picture_selector_style)// 主题样式
                    .maxSelectNum(maxCount)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .imageFormat(".png")
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .isGif(false)// 是否显示gif图片
                    .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    //检测权限
    private void checkPermission(final String permission) {
        String[] permissions = {permission};
        // The picker opens only after the permission is granted; a denial or completion does
        // nothing.
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(String action) {
                // The granted permission decides the source: storage opens the gallery and camera
                // opens the camera.
                switch (action) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        openPicker(false);//从相册
                        break;
                    case Manifest.permission.CAMERA:
                        openPicker(true);//拍摄
                }
            }

            @Override
            public void onError(String action) {
            }
        }, permissions);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tx_record_back_ibtn) {
            finish();
        } else if (viewId == R.id.img_btn) {
            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (viewId == R.id.photo_btn) {
            checkPermission(Manifest.permission.CAMERA);
        } else if (viewId == R.id.tx_record_publish_tv) {
            // Disables publishing until submit or its requests re-enable it, which blocks a second
            // submission while one is running.
            publishText.setClickable(false);
            submit();
        } else if (viewId == R.id.del1) {
            removeImage(0);
        } else if (viewId == R.id.del2) {
            removeImage(1);
        } else if (viewId == R.id.del3) {
            removeImage(2);
        }
    }

}
