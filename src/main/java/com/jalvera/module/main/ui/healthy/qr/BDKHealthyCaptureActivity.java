/*
 * Scans QR codes from the camera preview, shows the decoded text in a toast, then closes. onResume
 * opens the camera and onPause releases it. The preview starts when the surface is created, or on
 * resume if the surface already exists, so whichever of the two comes second starts it. Each
 * preview frame goes to onPreviewFrame, which tries a decode and, on the first hit, releases the
 * camera and finishes.
 */
package com.jalvera.module.main.ui.healthy.qr;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;

import java.io.IOException;

/**
 * 扫一扫：从相机预览中识别二维码（如名片上的用户编号），提示显示识别结果
 */
public class BDKHealthyCaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Set while the surface exists, so onResume can restart the preview when the surface outlived
     * a pause.
     */
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    private void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            try {
                // The preview must be bound to the surface before it starts. An IOException here
                // is only logged, and no preview runs.
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so that no frame reaches onPreviewFrame
            // after release. camera is then set to null, so a second call does nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 处理识别出的内容
     */
    private void handleResult(String text) {
        // Releasing first stops further frames, so only one result is shown.
        releaseCamera();
        ToastUtil.showToast(getString(R.string.healthy_capture_result) + text);
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole preview size with no reversal, so only the leading width ×
        // height luminance bytes of the frame are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            handleResult(result.getText());
        } catch (Exception e) {
            // 本帧未识别到二维码，等待下一帧
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing it keeps onResume from starting a preview on a surface that is gone.
        surfaceHolder = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_capture);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = findViewById(R.id.healthy_capture_title);
        titleView.setTitle(getString(R.string.healthy_capture_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        SurfaceView surfaceView = findViewById(R.id.healthy_capture_sv);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume because onPause released it.
        camera = Camera.open();
        if (surfaceHolder != null) {
            startPreview(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }
}
