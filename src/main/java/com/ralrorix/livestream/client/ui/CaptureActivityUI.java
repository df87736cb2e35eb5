/*
 * Opens the camera only while the screen is resumed and permission is held, shows its preview on
 * svPreview and hands every preview frame to a ZXing QR reader. Opening the camera (onResume) and
 * creating the surface (surfaceCreated) can happen in either order, so each one checks for the
 * other. hasSurface records a live surface and a non-null camera records an open one, so whichever
 * comes second starts the preview. onPause releases the camera, and the first frame that decodes
 * sets the result and finishes the screen.
 */
package com.ralrorix.livestream.client.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.GlobalKey;

/**
 * QR scanner: decodes the camera's preview frames and returns the first text found under
 * "qrResult" with RESULT_OK. Back cancels.
 */
public class CaptureActivityUI extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private LinearLayout llBack;
    private TextView titleTV;
    private SurfaceView svPreview;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to start a preview on a
     * surface that outlived the pause.
     */
    private boolean hasSurface;
    /**
     * One reader decodes every frame in turn.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_capture);
        initView();
        setListener();
        // The camera is a runtime permission: asking pauses this screen, and onResume opens the
        // camera once it is granted.
        if (!hasCamera()) {
            // Request code 0 is not checked in onRequestPermissionsResult, which only reads the
            // permission again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private boolean hasCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves only this toast; onResume then returns early, so the screen shows no
        // preview.
        if (!hasCamera()) {
            showShortToast(R.string.state_open_camera_fail);
        }
    }

    @Override
    protected void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        titleTV = (TextView) findViewById(R.id.title);
        svPreview = (SurfaceView) findViewById(R.id.sv_preview);
        titleTV.setText(getString(R.string.scan));
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        svPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasCamera()) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera. A camera held
            // elsewhere or any failure throws a RuntimeException, caught below, which leaves
            // camera null so the preview steps are skipped.
            camera = Camera.open();
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            showShortToast(R.string.state_open_camera_fail);
        }
        // After a pause that left the screen visible the surface stays, and surfaceCreated won't come.
        if (hasSurface) {
            surfaceCreated(svPreview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches onPreviewFrame after
            // release, and nulling the field keeps surfaceCreated from using a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before the camera check so a later onResume knows the surface is ready even when the
        // camera is not open yet.
        hasSurface = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                showShortToast(R.string.state_open_camera_fail);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so onResume doesn't attach the camera to a surface that no longer exists.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Preview frames default to NV21, whose first width*height bytes are the luminance plane;
        // for a 640x480 preview that is 307200 bytes. The source reads it as the whole frame, with
        // no crop and no horizontal flip.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns luminance into black and white by local thresholds; decode
            // throws a ReaderException subclass when it finds no readable code.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Cleared at once so frames already queued don't set the result and finish a second
            // time.
            cam.setPreviewCallback(null);
            Intent result = new Intent();
            result.putExtra(GlobalKey.RESULT_QR_SCAN, text);
            setResult(RESULT_OK, result);
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }
}
