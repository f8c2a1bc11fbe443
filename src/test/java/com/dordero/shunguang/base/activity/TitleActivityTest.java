/*
 * Checks that a title bar showing the forward button with an icon makes the button visible and
 * gives the icon non-empty bounds matching its intrinsic width.
 */
package com.dordero.shunguang.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.view.activity.FindPasswordSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar a screen shows. */
@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

    @Test
    public void theForwardIconShowsAtItsOwnSize() {
        // FindPasswordSuccessActivity serves only as a concrete TitleActivity to host the title
        // bar.
        TitleActivity screen = Robolectric.setupActivity(FindPasswordSuccessActivity.class);
        screen.showForwardView(R.drawable.ic_qq, true);
        TextView forward = (TextView) screen.findViewById(R.id.tv_next);
        // Index 0 of getCompoundDrawables is the left drawable.
        Drawable icon = forward.getCompoundDrawables()[0];
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertTrue(icon.getBounds().width() > 0 && icon.getBounds().width() == icon.getIntrinsicWidth());
    }
}
