/*
 * Writes a string to a path, appending or overwriting, and reports success as a boolean instead of
 * throwing; null content gives false without opening the file.
 */
package com.galdarix.i.haier.utils;

import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    public static boolean writeFile(String filePath, String content, boolean append) {
        if (content == null) {
            return false;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // finally runs after the return value is chosen, so an error on close is dropped and
            // does not change it.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
