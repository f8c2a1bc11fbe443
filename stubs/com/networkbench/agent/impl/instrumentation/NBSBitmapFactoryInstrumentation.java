// Stand-in for NetworkBench's BitmapFactory hook: decodes with BitmapFactory.
package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset, length);
    }
}
