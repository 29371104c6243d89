/*
 * Switches the flash with the old Camera API: setTorch opens the default camera, sets torch flash
 * mode and starts a preview into a dummy SurfaceTexture, and releasing the camera turns the light
 * off. The camera field is the on state, so isTorchOn is true exactly while a camera is held.
 * Listeners are told after each attempt to switch on, even a failed one, and after each switch
 * off.
 */
package com.raldenia.BestBatterySaver.util.torch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.List;

/**
 * Before Lollipop: the flash mode of the open camera, kept on by a preview into a dummy texture.
 */
@SuppressWarnings("deprecation")
public class LegacyController extends Controller {
  private final boolean flash;
  private Camera camera;
  private SurfaceTexture texture;

  public LegacyController(Context context) {
    flash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  @Override
  public boolean isSupported() {
    return flash;
  }

  @Override
  public boolean isTorchOn() {
    return camera != null;
  }

  @Override
  public void setTorch(boolean on) {
    // A second "on" while a camera is held does nothing, and without the flash feature no listener
    // is told anything.
    if (on && camera == null && flash) {
      try {
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // A camera without torch mode counts as a failure; the throw reaches close, which frees
        // the camera just opened so isTorchOn reads false again.
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
          throw new IllegalStateException("no torch mode");
        }
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        texture = new SurfaceTexture(0);
        camera.setPreviewTexture(texture);
        camera.startPreview();
      } catch (Exception e) {
        close();
      }
      notifyUpdate();
    } else if (!on && camera != null) {
      close();
      notifyUpdate();
    }
  }

  private void close() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
    if (texture != null) {
      texture.release();
      texture = null;
    }
  }

  @Override
  public void release(Context context) {
    close();
    super.release(context);
  }
}
