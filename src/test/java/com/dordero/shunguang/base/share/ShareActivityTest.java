/*
 * Drives the share page through its grid of targets and reads the result it sets when it finishes.
 * open builds the page from title, content, link and image extras. tap clicks one cell, runs the
 * main looper, and reports the result code with the code and shareType extras. A share error set
 * on UMShareAPI makes platform shares fail, and tearDown clears it so later tests share normally.
 */
package com.dordero.shunguang.base.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.dordero.shunguang.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @After
    public void tearDown() {
        // The error is static, so leaving it set would make shares in every later test fail.
        UMShareAPI.setShareError(null);
    }

    private static ShareActivity open(String link) {
        return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("title", "店").putExtra("content", "店")
                .putExtra("link", link).putExtra("imgUrl", "http://m.shop.example/a.png")).setup().get();
    }

    /** Taps a grid cell; the page's result as "resultCode code shareType", or "open" while it stays. */
    private static String tap(ShareActivity share, int position) {
        GridView grid = (GridView) share.findViewById(R.id.gridView1);
        // The item view comes from the adapter itself, and the listener receives the position as
        // both position and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(share.getMainLooper()).idle();
        ShadowActivity s = shadowOf(share);
        // Result extras are read only once the page is finishing; a page still open answers
        // "open".
        return share.isFinishing() ? s.getResultCode() + " " + s.getResultIntent().getIntExtra("code", -1) + " "
                + s.getResultIntent().getIntExtra("shareType", -1) : "open";
    }

    @Test
    public void eachPlatformSharesAndAnswersItsShareType() {
        // Expected shareType for cells 0 to 4, in that order.
        int[] types = {3, 4, 5, 1, 2};
        // Each successful share finishes with result code 106 and code 1, followed by the cell's
        // shareType.
        for (int i = 0; i < 5; i++) assertEquals("106 1 " + types[i], tap(open("http://m.shop.example/s"), i));
        // Six cells: the five share targets plus the copy-link cell at position 5.
        assertEquals(6, ((GridView) open("x").findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void failedShareCopyLinkCancelOfflineAndNoLink() {
        UMShareAPI.setShareError(new RuntimeException("refused"));
        // A failed share still finishes with result code 106, but with code 0 and the cell's
        // shareType, 3.
        assertEquals("106 0 3", tap(open("http://m.shop.example/s"), 0));
        ShareActivity share = open("http://m.shop.example/s");
        // The copy-link cell keeps the page open, puts the link on the clipboard and shows a
        // toast.
        assertEquals("open", tap(share, 5));
        assertEquals("http://m.shop.example/s", ((ClipboardManager) share.getSystemService("clipboard")).getText().toString());
        assertEquals(share.getString(R.string.string_copy_seccess), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.butom_cancel_button).performClick();
        assertEquals(106 + " " + 0, shadowOf(share).getResultCode() + " " + shadowOf(share).getResultIntent().getIntExtra("code", -1));
        // Without an active network, a platform cell on a newly opened page shows the network-fail
        // toast and leaves the page open.
        shadowOf((ConnectivityManager) share.getSystemService("connectivity")).setActiveNetworkInfo(null);
        share = open("http://m.shop.example/s");
        assertEquals("open", tap(share, 1));
        assertEquals(share.getString(R.string.string_network_fail), ShadowToast.getTextOfLatestToast());
        // An empty link finishes the page at once, while the offline page above stays open.
        assertTrue(open("").isFinishing());
        assertFalse(share.isFinishing());
    }
}
