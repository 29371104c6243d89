/*
 * Turns on the flash with camera2 on Lollipop by opening the first camera that reports a flash and
 * keeping a repeating preview request with torch flash mode aimed at an off-screen 640x480
 * surface. The work is asynchronous: setTorch calls openCamera, onOpened stores the device and
 * calls startTorch, and onConfigured sets the repeating request and only then marks torchOn. Each
 * failure path and each switch off runs close, which frees the device, surface and texture, clears
 * torchOn and notifies listeners.
 */
package com.raldenia.BestBatterySaver.util.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.Collections;

/**
 * Lollipop: camera2 has no torch mode yet, so the flash camera is opened and a repeating request
 * with FLASH_MODE_TORCH keeps the light on until the camera is closed.
 */
@TargetApi(21)
public class MidController extends Controller {
  private final CameraManager manager;
  private final String cameraId;
  private CameraDevice device;
  private SurfaceTexture texture;
  private Surface surface;
  private boolean torchOn;

  public MidController(Context context) {
    manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    cameraId = findFlashCamera(manager);
  }

  @Override
  public boolean isSupported() {
    return cameraId != null;
  }

  @Override
  public boolean isTorchOn() {
    return torchOn;
  }

  @Override
  public void setTorch(boolean on) {
    // device stays null until onOpened runs, so this test sees only a finished open, not one still
    // pending.
    if (on && device == null && cameraId != null) {
      try {
        // With a null handler the callbacks arrive on the Looper of the thread that calls
        // setTorch.
        manager.openCamera(cameraId, new CameraDevice.StateCallback() {
          @Override
          public void onOpened(CameraDevice camera) {
            device = camera;
            startTorch();
          }

          @Override
          public void onDisconnected(CameraDevice camera) {
            // The camera passed in is closed as well, since a disconnect can come before onOpened
            // has stored it in device.
            camera.close();
            close();
          }

          @Override
          public void onError(CameraDevice camera, int error) {
            camera.close();
            close();
          }
        }, null);
      } catch (Exception ignored) {

      }
    } else if (!on && device != null) {
      close();
    }
  }

  private void startTorch() {
    // A capture session needs at least one output surface; the texture's buffer size is set before
    // it is wrapped in a Surface.
    texture = new SurfaceTexture(0);
    texture.setDefaultBufferSize(640, 480);
    surface = new Surface(texture);
    try {
      device.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
          try {
            CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            request.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            session.setRepeatingRequest(request.build(), null, null);
            // torchOn becomes true only here, after the repeating request is accepted, so
            // isTorchOn reads false for the whole time the camera is opening.
            torchOn = true;
            notifyUpdate();
          } catch (Exception e) {
            close();
          }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
          close();
        }
      }, null);
    } catch (Exception e) {
      close();
    }
  }

  private void close() {
    if (device != null) {
      device.close();
      device = null;
    }
    if (surface != null) {
      surface.release();
      surface = null;
      // startTorch creates texture and surface together, so a non-null surface here means a
      // texture to release too.
      texture.release();
      texture = null;
    }
    torchOn = false;
    // Listeners are told on every close, even when nothing was open, as with release on a
    // controller that never switched on.
    notifyUpdate();
  }

  @Override
  public void release(Context context) {
    close();
    super.release(context);
  }
}
