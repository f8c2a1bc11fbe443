/*
 * Checks that a warning logged through MonitorLog and a device record both reach the stub server,
 * where ShopApi collects each posted body.
 */
package com.dordero.shunguang.base.monitor;

import static org.junit.Assert.assertTrue;

import com.dordero.shunguang.base.application.HaierApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.ShopApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorLogTest {

    /**
     * Locks the list while scanning it, because posts are added on another thread while the test
     * polls; each entry is read as a map.
     */
    private static boolean has(List<Object> posted, String key, Object value) {
        synchronized (posted) {
            return posted.stream().anyMatch(o -> value.equals(((Map<?, ?>) o).get(key)));
        }
    }

    /** The worker started with the app posts queued log lines and device records (every 10 s). */
    @Test
    public void logLinesAndTheDeviceRecordReachTheServer() throws Exception {
        StubServer.start();
        // nanoTime makes the values unique, so entries left by earlier tests cannot satisfy the
        // checks.
        String line = "log " + System.nanoTime(), user = "u" + System.nanoTime();
        MonitorLog.warn(line);
        MonitorLog.record(HaierApplication.getInstance(), user);
        // Polls for up to 150 × 100 ms = 15 s, longer than the 10 s posting period.
        for (int i = 0; i < 150 && !(has(ShopApi.logs, "log", line) && has(ShopApi.devices, "userId", user)); i++) Thread.sleep(100);
        assertTrue(has(ShopApi.logs, "log", line) && has(ShopApi.logs, "level", 2000) && has(ShopApi.logs, "platform", "android"));
        assertTrue(has(ShopApi.devices, "userId", user));
    }
}
