/*
 * Presses the pay screen's three buttons in order against the stub server and reads each step's
 * output from the pay_show text. shown polls up to 500 × 10 ms, running main-looper tasks so
 * results from background work reach the view. It returns the last text even when nothing matched,
 * so a failing assertion prints what the screen held.
 */
package com.dordero.shunguang.base.wechat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dordero.shunguang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /** Waits up to 5 s for the pay screen to show text matching regex. */
    public static String shown(PayActivity activity, String regex) throws InterruptedException {
        TextView show = (TextView) activity.findViewById(R.id.pay_show);
        for (int i = 0; i < 500 && !show.getText().toString().matches(regex); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return show.getText().toString();
    }

    @Test
    public void theButtonsGetAPrepayIdThenSignTheRequestThenSendIt() throws Exception {
        StubServer.start();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        activity.findViewById(R.id.pay_prepay).performClick();
        // (?s) lets .* cross line breaks in the multi-line output.
        String prepay = shown(activity, "(?s).*prepay_id=wx\\w+.*");
        assertTrue(prepay, prepay.contains("return_code=SUCCESS"));

        activity.findViewById(R.id.pay_gen).performClick();
        String req = shown(activity, "(?s).*prepayid=wx\\w+.*");
        // The signed request must carry partnerid equal to MCH_ID and end in a sign of 32
        // uppercase hex characters.
        assertTrue(req, req.matches("(?s).*package=Sign=WXPay.*partnerid=" + Constants.MCH_ID + ".*\nsign=[0-9A-F]{32}"));

        // The send step has no assertion; the test passes as long as the click does not throw.
        activity.findViewById(R.id.pay_send).performClick();
    }
}
