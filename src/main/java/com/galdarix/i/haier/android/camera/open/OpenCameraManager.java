/*
 * Factory that hands out a new DefaultOpenCameraInterface on every build call.
 */
package com.galdarix.i.haier.android.camera.open;

public final class OpenCameraManager {

  public OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }

}
