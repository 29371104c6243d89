/*
 * Switches the flash with CameraManager.setTorchMode on the first camera that has one, without
 * opening it. torchOn is set right after a successful call and then follows the torch callback,
 * which also reports changes made elsewhere; only callback events notify listeners. The callback
 * is registered on the main Looper in the constructor, only when a flash camera exists.
 */
package com.raldenia.BestBatterySaver.util.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Marshmallow and later: the torch mode of CameraManager, which needs no open camera.
 */
@TargetApi(23)
public class ModernController extends Controller {
  private final CameraManager manager;
  private final String cameraId;
  private boolean torchOn;

  private final CameraManager.TorchCallback callback = new CameraManager.TorchCallback() {
    @Override
    public void onTorchModeChanged(String id, boolean enabled) {
      // Events for other camera ids are ignored.
      if (id.equals(cameraId)) {
        torchOn = enabled;
        notifyUpdate();
      }
    }
  };

  public ModernController(Context context) {
    manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    cameraId = findFlashCamera(manager);
    if (cameraId != null) {
      manager.registerTorchCallback(callback, new Handler(Looper.getMainLooper()));
    }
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
    if (cameraId == null) {
      return;
    }
    try {
      // If setTorchMode throws, the exception is swallowed and torchOn keeps its old value.
      manager.setTorchMode(cameraId, on);
      torchOn = on;
    } catch (Exception ignored) {

    }
  }

  @Override
  public void release(Context context) {
    manager.unregisterTorchCallback(callback);
    super.release(context);
  }
}
