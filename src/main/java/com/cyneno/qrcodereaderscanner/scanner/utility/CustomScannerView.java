package com.cyneno.qrcodereaderscanner.scanner.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cyneno.qrcodereaderscanner.scanner.zxing.ZXingScannerView;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;

/**
 * The scanner of the scan page: outlines found codes in a CustomViewFinderView, keeps the last
 * preview frame for ConvertImage, and adds zoom, touch focus, continuous scan and a scan frame
 * that is resized by dragging the handle at its bottom right corner.
 */
public class CustomScannerView extends ZXingScannerView {
    // Set from createViewFinderView, which the library calls inside its constructor, so it has no
    // initializer.
    private CustomViewFinderView viewFinder;
    private CameraWrapper cameraWrapper;
    private ResultHandler appResultHandler;
    private boolean isContinueScan = false;
    private boolean isTouchFocus = false;
    private boolean isResizable = false;
    private boolean isResizing = false;
    private Drawable handle;
    private int handleSize;

    private byte[] frameData;
    private int frameWidth;
    private int frameHeight;

    // Hands each result to the app's handler. The library stops the preview before every
    // result, so in continuous mode it is resumed here.
    private final ResultHandler resultHandler = new ResultHandler() {
        @Override
        public void handleResult(Result result) {
            ResultHandler handler = appResultHandler;
            if (handler != null) {
                handler.handleResult(result);
            }
            if (isContinueScan) {
                CustomScannerView.super.resumeCameraPreview(this);
            }
        }
    };

    public CustomScannerView(Activity activity) {
        super(activity);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        viewFinder = new CustomViewFinderView(context);
        return viewFinder;
    }

    @Override
    public void setResultHandler(ResultHandler handler) {
        appResultHandler = handler;
        super.setResultHandler(handler == null ? null : resultHandler);
    }

    @Override
    public void resumeCameraPreview(ResultHandler handler) {
        appResultHandler = handler;
        super.resumeCameraPreview(handler == null ? null : resultHandler);
    }

    @Override
    public void setupCameraPreview(CameraWrapper cameraWrapper) {
        this.cameraWrapper = cameraWrapper;
        super.setupCameraPreview(cameraWrapper);
    }

    @Override
    public void stopCamera() {
        cameraWrapper = null;
        super.stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The library asks for the next frame only after a failed decode, so the frame kept here
        // is the one a result came from.
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            frameData = data;
        } catch (RuntimeException e) {
            frameData = null;
        }
        super.onPreviewFrame(data, camera);
    }

    /**
     * The library decodes from the framing rect mapped into the preview and caches that rect
     * once; the frame can be resized, so it is mapped again on each call.
     */
    @Override
    public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect frame = viewFinder.getFramingRect();
        int width = viewFinder.getWidth();
        int height = viewFinder.getHeight();
        if (frame == null || width == 0 || height == 0) {
            return null;
        }
        Rect rect = new Rect(frame);
        if (previewWidth < width) {
            rect.left = rect.left * previewWidth / width;
            rect.right = rect.right * previewWidth / width;
        }
        if (previewHeight < height) {
            rect.top = rect.top * previewHeight / height;
            rect.bottom = rect.bottom * previewHeight / height;
        }
        return rect;
    }

    public void setContinueScan(boolean continueScan) {
        isContinueScan = continueScan;
    }

    public void setTouchFocus(boolean touchFocus) {
        isTouchFocus = touchFocus;
    }

    public void setResizableScanFrame(boolean resizable, int handleDrawable, Activity activity) {
        isResizable = resizable;
        handle = activity.getDrawable(handleDrawable);
        handleSize = (int) (32 * activity.getResources().getDisplayMetrics().density);
    }

    // Seek bar progress 0..100 to the camera's zoom steps.
    public void setCameraZoom(int progress) {
        Camera camera = getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(parameters.getMaxZoom() * progress / 100);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rect holds the result points, which are relative to the part of the frame that was
     * decoded; that part is handed on as the preview rect.
     */
    public void setDrawRectangle(boolean drawRectangle, Rect rect, BarcodeFormat format) {
        Rect rectPreview = null;
        if (drawRectangle && frameData != null) {
            boolean turned = getFrameRotation() % 180 != 0;
            rectPreview = getFramingRectInPreview(turned ? frameHeight : frameWidth, turned ? frameWidth : frameHeight);
        }
        viewFinder.setDrawRectangle(drawRectangle, rect, rectPreview, format);
    }

    public void invalidateScanScreen() {
        viewFinder.invalidate();
    }

    // Last preview frame (NV21) and its size as the camera delivered it, for ConvertImage.
    public byte[] getFrameData() {
        return frameData;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    // Degrees the library turns frames before decoding: only on portrait screens.
    public int getFrameRotation() {
        try {
            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                return getRotationCount() * 90;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private Camera getCamera() {
        return cameraWrapper == null ? null : cameraWrapper.mCamera;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect frame = viewFinder.getFramingRect();
        if (isResizable && handle != null && frame != null && getChildCount() > 0) {
            int half = handleSize / 2;
            handle.setBounds(frame.right - half, frame.bottom - half, frame.right + half, frame.bottom + half);
            handle.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = viewFinder.getFramingRect();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isResizing = isResizable && frame != null
                        && Math.abs(x - frame.right) < handleSize && Math.abs(y - frame.bottom) < handleSize;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isResizing) {
                    resizeFrame(frame, x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isResizing) {
                    isResizing = false;
                } else if (isTouchFocus) {
                    focus();
                }
                return true;
            default:
                isResizing = false;
                return true;
        }
    }

    // The frame keeps its centre; the handle gives half its width and height.
    private void resizeFrame(Rect frame, float x, float y) {
        int centerX = frame.centerX();
        int centerY = frame.centerY();
        int halfWidth = Math.min(Math.abs((int) x - centerX), Math.min(centerX, viewFinder.getWidth() - centerX));
        int halfHeight = Math.min(Math.abs((int) y - centerY), Math.min(centerY, viewFinder.getHeight() - centerY));
        halfWidth = Math.max(halfWidth, handleSize);
        halfHeight = Math.max(halfHeight, handleSize);
        frame.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        viewFinder.invalidate();
        invalidate();
    }

    private void focus() {
        Camera camera = getCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
