// Stand-in for the videocompress library's MediaController (no encoder): convertVideo writes a copy of the source.
package com.yovenny.videocompress;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaController {
    private static final MediaController instance = new MediaController();

    public static MediaController getInstance() {
        return instance;
    }

    public boolean convertVideo(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
