package com.dordero.shunguang.base.util;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.LocAddress;
import com.dordero.shunguang.base.wheelview.wheelcity.WheelView;
import com.dordero.shunguang.view.activity.MainActivity;
import com.dordero.shunguang.view.fragment.HomeFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilTest {
    private final HaierApplication app = HaierApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        LocationClient.setTestLocation(null);
        Thread.sleep(500); // requests still running (shop info, regions) answer before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String saved() throws Exception {
        assertTrue(await(() -> !app.getSpByKey(Const.DORDERO_ADDRESS).isEmpty()));
        LocAddress a = JSON.parseObject(app.getSpByKey(Const.DORDERO_ADDRESS), LocAddress.class);
        app.saveSpByKeyValue(Const.DORDERO_ADDRESS, "");
        return a.getProvince() + a.getProvinceId() + a.getCity() + a.getCityId() + a.getDistrict() + a.getDistrictId();
    }

    @Test
    public void theHomeTabsLocationFixIsSavedAsRegionIds() throws Exception {
        HomeFragmentTest.shopUser();
        LocationClient.setTestLocation(new BDLocation("广东省", "广州市", "天河区"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("广东省3广州市301天河区30101", saved());
        LocationClient.setTestLocation(new BDLocation(null, null, "某区"));
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        assertEquals("北京1北京101昌平区10103", saved());
    }

    @Test
    public void thePickerShowsThreeWheelsAndTheNextCallReturnsTheChoice() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("null,null,null", AddressUtil.getAddress(main));
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelView province = (WheelView) dialog.findViewById(R.id.wheelcity_province);
        WheelView district = (WheelView) dialog.findViewById(R.id.wheelcity_district);
        assertEquals("3 1 1", province.getCurrentItem() + " " + ((WheelView) dialog.findViewById(R.id.wheelcity_city)).getCurrentItem()
                + " " + district.getCurrentItem());
        district.setCurrentItem(0);
        assertEquals("山东", ((TextView) province.getChildAt(1).findViewById(R.id.wheelcity_country_name)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("山东  402  青岛  市南区", ShadowToast.getTextOfLatestToast());
        assertEquals("山东,青岛,市南区", AddressUtil.getAddress(main));
    }
}
