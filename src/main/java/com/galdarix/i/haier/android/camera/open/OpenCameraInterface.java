/*
 * Single-method contract for obtaining an android.hardware.Camera instance.
 */
package com.galdarix.i.haier.android.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
    Camera open();
}
