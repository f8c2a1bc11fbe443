/*
 * Tests two AddressUtil implementations, this package's and com.dordero.base.util's, against the
 * stub server's region data. The first test saves the home tab's location fix as a LocAddress of
 * names plus region ids. Another opens a three-wheel picker whose confirmed choice the next
 * getAddress call returns. The rest turn province, city and district names into ids. Region data
 * lives in app.AreaList, which tests replace with small JSON lists to reach edge cases. The
 * application instance and its stored preferences outlast each test, so saved() empties the stored
 * address and tearDown clears the test location.
 */
package com.dordero.shunguang.base.util;

import static com.dordero.OldFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.AreaModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilTest {
    /**
     * The same application object is used by every test, so its AreaList and preferences carry
     * over between them.
     */
    private final HaierApplication app = HaierApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        LocationClient.setTestLocation(null);
        // Sleeping and then idling lets background requests finish and run their main-thread
        // callbacks before the next test starts.
        Thread.sleep(500); // requests still running (shop info, regions) answer before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String saved() throws Exception {
        // Waits for a non-empty stored address; setting it back to empty below makes the next call
        // wait for a new save instead of rereading this one.
        assertTrue(await(() -> !app.getSpByKey(Const.DORDERO_ADDRESS).isEmpty()));
        LocAddress a = JSON.parseObject(app.getSpByKey(Const.DORDERO_ADDRESS), LocAddress.class);
        app.saveSpByKeyValue(Const.DORDERO_ADDRESS, "");
        // Names and ids joined without separators, e.g. "广东省" + "3" + "广州市" + "301" + "天河区" +
        // "30101".
        return a.getProvince() + a.getProvinceId() + a.getCity() + a.getCityId() + a.getDistrict() + a.getDistrictId();
    }

    @Test
    public void theHomeTabsLocationFixIsSavedAsRegionIds() throws Exception {
        HomeFragmentTest.shopUser();
        LocationClient.setTestLocation(new BDLocation("广东省", "广州市", "天河区"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The names are kept as the fix gave them, while the ids come from the region list.
        assertEquals("广东省3广州市301天河区30101", saved());
        // A fix with no province or city leads to the fallback address asserted below, not to 某区.
        LocationClient.setTestLocation(new BDLocation(null, null, "某区"));
        // Calling onResume on the first fragment makes the home tab handle the new fix.
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        assertEquals("北京1北京101昌平区10103", saved());
    }

    @Test
    public void thePickerShowsThreeWheelsAndTheNextCallReturnsTheChoice() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first call has no choice yet and returns "null,null,null"; the picker dialog appears
        // afterwards, hence the wait.
        assertEquals("null,null,null", AddressUtil.getAddress(main));
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelView province = (WheelView) dialog.findViewById(R.id.wheelcity_province);
        WheelView district = (WheelView) dialog.findViewById(R.id.wheelcity_district);
        // The picker opens with province item 3, city item 1 and district item 1 selected.
        assertEquals("3 1 1", province.getCurrentItem() + " " + ((WheelView) dialog.findViewById(R.id.wheelcity_city)).getCurrentItem()
                + " " + district.getCurrentItem());
        district.setCurrentItem(0);
        assertEquals("山东", ((TextView) province.getChildAt(1).findViewById(R.id.wheelcity_country_name)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The confirmation toast separates the names with two spaces and includes the city id 402.
        assertEquals("山东  402  青岛  市南区", ShadowToast.getTextOfLatestToast());
        assertEquals("山东,青岛,市南区", AddressUtil.getAddress(main));

        // a province without cities and a city without districts are confirmed with empty names
        app.AreaList = JSON.parseArray(EMPTY_LEVELS, AreaModel.class);
        // The two answers are separated by "|"; a level with no entries leaves an empty field, as
        // in "台湾,,".
        assertEquals("海南,三沙,|台湾,,", pickEmptyLevels(AddressUtil::getAddress, main));
    }

    /** 台湾 has no cities, 海南's only city 三沙 has no districts. */
    private static final String EMPTY_LEVELS = "[{\"id\":7,\"regionName\":\"台湾\",\"childs\":[]},"
            + "{\"id\":8,\"regionName\":\"海南\",\"childs\":[{\"id\":801,\"regionName\":\"三沙\",\"childs\":[]}]}]";

    /** Confirms 海南 and then 台湾 in the picker; the two answers the next calls return. */
    private static String pickEmptyLevels(Function<Activity, String> getAddress, Activity a) {
        StringBuilder picked = new StringBuilder();
        // Province item 1 is 海南 and item 0 is 台湾 in EMPTY_LEVELS.
        for (int p : new int[]{1, 0}) {
            getAddress.apply(a);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            WheelView province = (WheelView) dialog.findViewById(R.id.wheelcity_province);
            province.setCurrentItem(1);
            province.setCurrentItem(p);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The "|" goes only between answers, never before the first.
            picked.append(picked.length() == 0 ? "" : "|").append(getAddress.apply(a));
        }
        return picked.toString();
    }

    /** The ids getAddressId hands to its handler, as "provinceId cityId districtId". */
    private static String ids(Activity a, String province, String city, String district, boolean older) throws Exception {
        // A one-element array lets the anonymous handler pass its result out.
        String[] got = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message carries a LocAddress as a JSON string.
                got[0] = (String) msg.obj;
            }
        };
        if (older) com.dordero.base.util.AddressUtil.getAddressId(a, province, city, district, handler);
        else AddressUtil.getAddressId(a, province, city, district, handler);
        assertTrue(await(() -> got[0] != null));
        LocAddress l = JSON.parseObject(got[0], LocAddress.class);
        // A district given as null ends up as id 0, e.g. "3 301 0".
        return l.getProvinceId() + " " + l.getCityId() + " " + l.getDistrictId();
    }

    /** 鼓楼区 is a district of both 南京 and 徐州. */
    private static final String SHARED_DISTRICT = "[{\"id\":5,\"regionName\":\"江苏\",\"childs\":["
            + "{\"id\":501,\"regionName\":\"南京\",\"childs\":[{\"id\":50101,\"regionName\":\"鼓楼区\"}]},"
            + "{\"id\":502,\"regionName\":\"徐州\",\"childs\":[{\"id\":50201,\"regionName\":\"鼓楼区\"}]}]}]";

    @Test
    public void districtIdsAreThoseOfTheirCityAndOfTheWholeName() throws Exception {
        // Both implementations must give the same ids for every case.
        for (boolean older : new boolean[]{false, true}) {
            // Clearing the list undoes the replacement from the previous round, so the first
            // lookups see the full region data.
            app.AreaList.clear();
            Activity a = Robolectric.setupActivity(FragmentActivity.class);
            assertEquals("4 401 40102", ids(a, "山东省", "济南市", "市中区", older));
            assertEquals("3 301 0", ids(a, "广东省", "广州市", null, older));
            app.AreaList = JSON.parseArray(SHARED_DISTRICT, AreaModel.class);
            // 鼓楼区 appears under two cities, and its id is taken from the named city: 50101 under
            // 南京, 50201 under 徐州.
            assertEquals("5 501 50101", ids(a, "江苏省", "南京市", "鼓楼区", older));
            assertEquals("5 502 50201", ids(a, "江苏省", "徐州市", "鼓楼区", older));
        }
    }

    @Test
    public void olderPickerOpensOnTheCallingScreenAndTakesEmptyLevels() throws Exception {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The first screen opens the older picker and is destroyed; the second call must then
        // build its dialog on the second screen.
        com.dordero.base.util.AddressUtil.getAddress(first.get());
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        first.pause().stop().destroy();
        Activity second = Robolectric.setupActivity(FragmentActivity.class);
        com.dordero.base.util.AddressUtil.getAddress(second);
        // The dialog's context wraps the activity, so the activity is compared with its base
        // context.
        assertEquals(second, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());

        app.AreaList = JSON.parseArray(EMPTY_LEVELS, AreaModel.class);
        assertEquals("海南,三沙,|台湾,,", pickEmptyLevels(com.dordero.base.util.AddressUtil::getAddress, second));
    }
}
