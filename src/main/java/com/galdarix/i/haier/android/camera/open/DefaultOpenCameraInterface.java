/*
 * Opens the camera by delegating straight to the no-argument Camera.open().
 */
package com.galdarix.i.haier.android.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
