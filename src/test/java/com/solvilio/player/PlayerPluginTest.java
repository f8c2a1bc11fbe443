/*
 * Checks, under Robolectric, that the PlayerPlugin's PlayerVideo action starts PlayerActivity with
 * the video URL under the extra "vedioUrl" and the poster under "imageUrl", and sends no result
 * back. A call with no video, or any other action, must come back as not valid. Each test drives
 * the plugin through its own CordovaHost and reads the started intent from the host activity's
 * shadow.
 */
package com.solvilio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordero.shunguang.CordovaHost;
import com.xiao.nicevideoplayer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerPluginTest {
    private final CordovaHost host = new CordovaHost();

    /** PlayerVideo opens the player with the video and its poster, and answers nothing; a call without a poster sends none. */
    @Test
    public void playerVideoOpensThePlayer() throws Exception {
        CordovaHost.Answer answer = host.run("PlayerPlugin", "PlayerVideo", "http://cdn.shop.example/media/a.mp4",
                "http://cdn.shop.example/media/a.jpg");
        assertTrue(answer.valid);
        Intent open = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://cdn.shop.example/media/a.mp4", open.getStringExtra("vedioUrl"));
        assertEquals("http://cdn.shop.example/media/a.jpg", open.getStringExtra("imageUrl"));
        assertTrue(answer.results.isEmpty());

        host.run("PlayerPlugin", "PlayerVideo", "http://cdn.shop.example/media/b.mp4");
        // getNextStartedActivity takes intents off the queue in order, so this is the second run's
        // intent. With no poster argument its imageUrl extra is the empty string rather than
        // absent.
        assertEquals("", shadowOf(host.activity).getNextStartedActivity().getStringExtra("imageUrl"));
    }

    @Test
    public void withoutAVideoOrForAnotherActionItIsAnInvalidAction() throws Exception {
        assertFalse(host.run("PlayerPlugin", "PlayerVideo").valid);
        assertFalse(host.run("PlayerPlugin", "stop", "http://cdn.shop.example/media/a.mp4").valid);
    }
}
