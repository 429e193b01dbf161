/*
 * Exercises two location screens: BLSlocationActivity, with its nearby and keyword place pickers,
 * and LocationActivity, which follows the GPS path. Robolectric's location shadows and the test
 * server's place data drive both. here() sets the stub.location.* system properties before each
 * test, which fixes the position and city the pickers start from, so distance order and city
 * filtering are predictable. Results are read back through the list adapters, toasts, dialogs and
 * log tags. Some checks destroy a screen early to show that a late callback starts no further
 * lookup.
 */
package com.miletra.citybaobase.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.miletra.citybaobase.location.bean.LocationsListBean;
import com.miletra.citybaobase.location.bean.SearchPoiListBean;
import com.miletra.citybaobase.location.gpslocation.GPSLocationManager;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationPickersTest extends ServerTest {

    @Before
    public void here() {
        // the Baidu stand-in's position: the centre of 枣庄
        System.setProperty("stub.location.latitude", "34.81");
        System.setProperty("stub.location.longitude", "117.32");
        System.setProperty("stub.location.city", "枣庄市");
    }

    /**
     * titles reads both list kinds: the nearby list holds LocationsListBean and the search list
     * holds SearchPoiListBean; an item of any other type would throw ClassCastException.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            out.add(o instanceof LocationsListBean ? ((LocationsListBean) o).getTitle() : ((SearchPoiListBean) o).getTitle());
        }
        return out;
    }

    @Test
    public void nearbyPlacesAndASearchGiveThePlaceChosen() {
        BLSlocationActivity a = Robolectric.buildActivity(BLSlocationActivity.class).setup().get();
        ListView around = a.findViewById(R.id.lvMLCityPoi);
        // Places arrive asynchronously, so the test waits for the first page before reading it.
        waitFor(() -> around.getAdapter().getCount() > 0);
        // the first page of the places within 500 m, nearest first
        List<String> near = titles(around);
        // Twenty entries make one full page; 龙潭公园 lies outside the radius, so it can only appear
        // through the keyword search below.
        assertEquals(20, near.size());
        assertEquals("枣庄市政务服务中心", near.get(0));
        assertEquals("市中区人民医院", near.get(1));
        assertFalse(near.contains("龙潭公园"));

        ((EditText) a.findViewById(R.id.etMLCityPoi)).setText("公园");
        ListView found = a.findViewById(R.id.lvPoiList);
        // Setting the text alone starts the search; the result list turning visible marks its
        // answer, and by then the nearby list is hidden.
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        // the parks of 枣庄, not those of another city
        assertEquals(Arrays.asList("君山公园", "龙潭公园", "抱犊崮国家森林公园"), titles(found));
        assertEquals(View.GONE, around.getVisibility());

        // With a null view, position 1 picks the second result, 龙潭公园; picking finishes the screen
        // with RESULT_OK and the title in the "location" extra.
        found.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("龙潭公园", shadowOf(a).getResultIntent().getStringExtra("location"));

        // the user grants the asked permissions: the picker stays with its places
        BLSlocationActivity b = Robolectric.buildActivity(BLSlocationActivity.class).setup().get();
        // Every permission the screen last asked for is answered as granted, in the same order it
        // was requested.
        String[] asked = shadowOf(b).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // After all grants, the screen must stay open, toast that the permissions are on, and
        // still load its nearby places.
        b.onRequestPermissionsResult(127, asked, granted);
        assertFalse(b.isFinishing());
        assertEquals("权限已打开", ShadowToast.getTextOfLatestToast());
        ListView bAround = b.findViewById(R.id.lvMLCityPoi);
        waitFor(() -> bAround.getAdapter().getCount() > 0);

        // a keyword with "&" reaches the map search whole
        server.store.list("places").add(place("H&M(万达广场店)"));
        server.store.list("places").add(place("HOLA特力和乐(银座商城店)"));
        ((EditText) b.findViewById(R.id.etMLCityPoi)).setText("H&M");
        ListView bFound = b.findViewById(R.id.lvPoiList);
        waitFor(() -> bFound.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("H&M(万达广场店)"), titles(bFound));
    }

    /**
     * Builds a store record in the same city as the set position, close to it, with the title
     * doubling as the id.
     */
    private static JsonObject place(String title) {
        JsonObject p = new JsonObject();
        p.addProperty("id", title);
        p.addProperty("title", title);
        p.addProperty("address", "山东省枣庄市市中区建设路77号");
        p.addProperty("city", "枣庄市");
        p.addProperty("lat", 34.80);
        p.addProperty("lng", 117.33);
        return p;
    }

    @Test
    public void leavingThePickerStopsItsLookups() throws Exception {
        // the user leaves before the position arrives: it starts no place lookup
        ActivityController<BLSlocationActivity> c = Robolectric.buildActivity(BLSlocationActivity.class).create();
        // Destroying right after create leaves the position callback with a screen already gone.
        c.destroy();
        // Idling the main looper runs anything still posted; an empty log under the activity's
        // canonical name shows that no lookup was logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(BLSlocationActivity.class.getCanonicalName()).isEmpty());

        // a failed lookup hides the progress dialog
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Robolectric.buildActivity(BLSlocationActivity.class).setup();
        waitFor(() -> "网络不稳定,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The failure path must dismiss the progress dialog as well as show the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGpsFixAsksForTheNearbyPlacesUnlessTheUserLeft() {
        // The static GPSLocationManager instance is cleared so it is rebuilt against this test's
        // LocationManager and permissions.
        ReflectionHelpers.setStaticField(GPSLocationManager.class, "gpsLocationManager", null);
        // Location permissions are granted and the GPS provider enabled before setup, when the
        // screen registers for fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(LocationActivity.class).setup();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.8135);
        fix.setLongitude(117.3222);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // the screen logs each nearby place of the answer, nearest first: 新华书店 is 36 m away
        waitFor(() -> ShadowLog.getLogsForTag("LocationActivity").stream().anyMatch(l -> l.msg.startsWith("=======")));
        assertEquals("=======新华书店(市中店)", ShadowLog.getLogsForTag("LocationActivity").stream()
                .filter(l -> l.msg.startsWith("=======")).findFirst().get().msg);

        // the user leaves before a fix: that screen asks for nothing more
        ShadowLog.clear();
        // This screen is destroyed before any fix arrives, so the fix that follows must produce no
        // log line.
        Robolectric.buildActivity(LocationActivity.class).setup().destroy();
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LocationActivity").isEmpty());
    }
}
