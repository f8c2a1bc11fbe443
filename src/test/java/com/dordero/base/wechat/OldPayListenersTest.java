/*
 * Robolectric test that builds PayActivity against StubServer and runs the prepay, generate-pay
 * and send-pay click listeners in that order, checking the text each one leaves on screen.
 */
package com.dordero.base.wechat;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordero.shunguang.base.wechat.PayActivity;
import com.dordero.shunguang.base.wechat.PayActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OldPayListenersTest {

    @Test
    public void theOlderListenersDriveThePayScreen() throws Exception {
        StubServer.start();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        View view = new View(activity);
        new PrepayClickListener(activity).onClick(view);
        // Expects a prepay_id starting with wx and return_code=SUCCESS in the shown text.
        assertTrue(PayActivityTest.shown(activity, "(?s).*prepay_id=wx\\w+.*").contains("return_code=SUCCESS"));
        new GenPayClickListener(activity).onClick(view);
        // The signature must be 32 uppercase hex characters.
        assertTrue(PayActivityTest.shown(activity, "(?s).*sign=[0-9A-F]{32}").contains("prepayid=wx"));
        // Passes as long as sending does not throw.
        new SendPayClickListener(activity).onClick(view);
    }
}
