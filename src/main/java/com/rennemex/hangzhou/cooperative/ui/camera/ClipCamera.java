/*
 * A SurfaceView that drives the legacy android.hardware.Camera from its own surface callbacks.
 * surfaceCreated opens the back camera and binds it to the holder. surfaceChanged sets the sizes,
 * focus and rotation and starts the preview, and surfaceDestroyed releases the camera. takePicture
 * saves the JPEG to a file before passing it on. The camera field is null after a failed open or a
 * release, and surfaceChanged and takePicture return early when it is null.
 */
package com.rennemex.hangzhou.cooperative.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照预览: 界面显示时打开后置摄像头预览, 界面消失时释放摄像头
 */
public class ClipCamera extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private int cameraId;

    public ClipCamera(Context context) {
        this(context, null);
    }

    public ClipCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering this view as its holder's callback ties the camera's lifetime to the
        // surface's.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // When no camera faces back, id 0 is used.
            cameraId = backCameraId();
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // The preview is stopped before its sizes and orientation change, because surfaceChanged
        // can run more than once on a live preview.
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        // 用最大的照片尺寸, 预览尺寸取同样比例里最大的
        Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes(), 0);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // A 4000x3000 picture gives a ratio of 1.333. A 1440x1080 preview (1.333) is then chosen
        // over a larger 1920x1080 one (1.778).
        Camera.Size previewSize = largest(parameters.getSupportedPreviewSizes(), (float) pictureSize.width / pictureSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // Continuous picture focus is set only when the camera lists it; otherwise the default
        // focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation());
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * 拍照: 先把 JPEG 数据存到 filePath, 再交给 callback
     */
    public void takePicture(final String filePath, final Camera.PictureCallback callback) {
        if (camera == null) {
            return;
        }
        // The shutter and raw callbacks are null, so only the JPEG callback runs.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(filePath);
                    out.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The caller's callback runs even when writing the file failed, so it cannot
                // assume the file exists.
                callback.onPictureTaken(data, camera);
            }
        });
    }

    /**
     * Setting the field to null lets surfaceChanged and takePicture tell a released camera from an
     * open one.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the index of the first back-facing camera found.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 面积最大的尺寸; ratio 大于 0 时只在宽高比相近的尺寸里找 (找不到就不限比例)
     */
    private Camera.Size largest(List<Camera.Size> sizes, float ratio) {
        Camera.Size result = null;
        for (Camera.Size size : sizes) {
            // Ratios within 0.05 of each other count as the same. When ratio is 0 or below, every
            // size qualifies.
            boolean sameRatio = ratio <= 0 || Math.abs((float) size.width / size.height - ratio) < 0.05f;
            if (sameRatio && (result == null || size.width * size.height > result.width * result.height)) {
                result = size;
            }
        }
        // If no size has a close enough ratio, the search runs again with no ratio limit and
        // returns the largest size by area.
        return result != null ? result : largest(sizes, 0);
    }

    /**
     * 后置摄像头预览需要旋转的角度, 使预览方向和屏幕方向一致
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // A sensor orientation of 90 gives (90 - 90 + 360) % 360 = 0 with the screen at
        // ROTATION_90, and 90 at ROTATION_0. Adding 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
