package com.raldenia.BestBatterySaver.util.torch;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the camera flash as a torch. Each subclass uses the camera API of its Android level.
 */
public abstract class Controller {

  public interface ControllerListener {
    void onBatteryChanged(boolean status);

    void onPowerChanged(boolean attached);

    void onControllerUpdate();
  }

  private final List<ControllerListener> listeners = new ArrayList<>();

  public void addListener(ControllerListener listener) {
    listeners.add(listener);
  }

  protected void notifyUpdate() {
    for (ControllerListener listener : listeners) {
      listener.onControllerUpdate();
    }
  }

  /**
   * Frees what the controller holds; no listener is told anything more.
   */
  public void release(Context context) {
    listeners.clear();
  }

  /**
   * True when the device has a flash this controller can switch.
   */
  public abstract boolean isSupported();

  /**
   * True while the controller holds the flash on.
   */
  public boolean isActive() {
    return isTorchOn();
  }

  public abstract boolean isTorchOn();

  public abstract void setTorch(boolean on);

  /**
   * The id of the first camera with a flash, or null when there is none.
   */
  static String findFlashCamera(CameraManager manager) {
    try {
      for (String id : manager.getCameraIdList()) {
        Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (flash != null && flash) {
          return id;
        }
      }
    } catch (Exception ignored) {

    }
    return null;
  }
}
