/*
 * Tests the coupon list and the coupon ad against the in-process ApiServer from AppTestBase. One
 * test stores a coupon fetched from the server into the "couponList" preferences, opens the list
 * from the side menu, checks the detail dialog and uses the coupon. It then polls until the server
 * records that coupon as used. The other follows the ad that MenuActivity starts for result at
 * launch: the 5-to-1 countdown, keeping the coupon with result 100 and MenuActivity's switch to
 * the list. It then reopens the ad until the same coupon returns and is refused with 101.
 * serverKept reads the server's maps through reflection.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apistandin.ApiServer;
import object.CouponListObject;

/** The coupon list and the coupon ad. */
public class CouponAdJobsTest extends AppTestBase {

    /** The coupon ids the stand-in keeps for the device as owned ("ownedCoupons") or used ("usedCoupons"). */
    @SuppressWarnings("unchecked")
    private static Set<String> serverKept(String field, String device) throws Exception {
        // The field is found by name on ApiServer, and setAccessible lets a non-public map be
        // read; a wrong name throws NoSuchFieldException.
        Field f = ApiServer.class.getDeclaredField(field);
        f.setAccessible(true);
        // The lock is held on the server object, and the copy is made inside the block, so callers
        // get a snapshot. A device with no entry gives an empty set rather than null.
        synchronized (server) {
            Set<String> ids = ((Map<String, Set<String>>) f.get(server)).get(device);
            return ids == null ? Collections.<String>emptySet() : new HashSet<String>(ids);
        }
    }

    /**
     * The whole response is parsed, but only its data coupon is returned, so the app's stored JSON
     * and the test read the same fields.
     */
    private static CouponListObject.Coupon coupon(String json) {
        return new Gson().fromJson(json, CouponListObject.class).getData();
    }

    @Test
    public void couponListDetailAndUse() throws Exception {
        // The raw body of the app's own coupon endpoint is the exact string stored as the list
        // entry below.
        String kept = callServer("POST", "couponHandler.php?option=getcoupon", null);
        CouponListObject.Coupon c = coupon(kept);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final String uuid = uuid();
        SharedPreferences sp = menu.getSharedPreferences("couponList", 0);
        // The entry is stored before the screen opens, and the single row asserted next comes from
        // it.
        CouponListFragment.saveArray(sp, "couponObjectList", new ArrayList<String>(Collections.singletonList(kept)));

        menuItem(menu, R.string.scanned).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The side menu puts each screen under the tag "fragment", so this lookup returns
        // whichever screen is showing.
        CouponListFragment fragment = (CouponListFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment");
        ListView lv = fragment.getView().findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        // The row is drawn fresh for position 0 with no convert view, and its buttons are clicked
        // directly rather than through the ListView.
        View row = lv.getAdapter().getView(0, null, lv);

        row.findViewById(R.id.tv_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(c.getTitle(), text(detail.getWindow().getDecorView(), R.id.tv_title));
        // Each label is the localized heading, a colon and the field with no space between, so a
        // heading "Detail" and a detail "X" give "Detail:X".
        assertEquals(menu.getString(R.string.coupon_detail) + ":" + c.getDetail(), text(detail.getWindow().getDecorView(), R.id.tv_detail));
        assertEquals(menu.getString(R.string.coupon_start) + ":" + c.getStartdate(), text(detail.getWindow().getDecorView(), R.id.tv_start));
        assertEquals(menu.getString(R.string.coupon_end) + ":" + c.getExpirydate(), text(detail.getWindow().getDecorView(), R.id.tv_end));
        detail.findViewById(R.id.tv_ok).performClick();

        row.findViewById(R.id.tv_use).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.confirm_to_use), text(confirm.getWindow().getDecorView(), R.id.tv_content));
        // Confirming removes the row from the adapter and the stored list at once and records the
        // id in "usedCouponIdList". The server hears of it asynchronously, so that last check
        // polls.
        confirm.findViewById(R.id.tv_yes).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(CouponListFragment.loadArray(sp, "couponObjectList").isEmpty());
        assertEquals(Collections.singletonList(c.getCoupon_id()), CouponListFragment.loadArray(sp, "usedCouponIdList"));
        final String id = c.getCoupon_id();
        idleUntil(() -> serverKept("usedCoupons", uuid).contains(id));
    }

    @Test
    public void adCountsDownKeepsNewCouponAndRefusesKeptOne() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final String uuid = uuid();
        ShadowActivity.IntentForResult started;
        // Started intents come back in order, and those without a component are skipped until the
        // explicit AdActivity intent.
        do { // the permission request is started too
            started = shadowOf(menu).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null);
        assertEquals(AdActivity.class.getName(), started.intent.getComponent().getClassName());
        // The same intent and request code are replayed to MenuActivity with receiveResult further
        // down.
        assertEquals(100, started.requestCode);

        // Built from the captured intent, AdActivity gets whatever extras MenuActivity put in it.
        final AdActivity ad = Robolectric.buildActivity(AdActivity.class, started.intent).setup().get();
        final ImageView iv = ad.findViewById(R.id.iv);
        final ImageView cross = ad.findViewById(R.id.iv_cross);
        final TextView count = ad.findViewById(R.id.tv_count);
        idleUntil(() -> iv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cross.getVisibility());
        final List<String> shown = new ArrayList<String>();
        // The countdown text is sampled on every looper pass, and a value is appended only when it
        // differs from the last one, so the list holds the distinct texts in the order shown until
        // the cross appears.
        idleUntil(() -> {
            String now = count.getText().toString();
            if (count.getVisibility() == View.VISIBLE && !now.isEmpty()
                    && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
            return cross.getVisibility() == View.VISIBLE;
        });
        // A tick missed between polls would shorten this list and fail the check.
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), shown);
        assertEquals(View.GONE, count.getVisibility());
        assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());

        cross.performClick();
        assertEquals(100, shadowOf(ad).getResultCode());
        assertTrue(ad.isFinishing());
        // newObject holds the coupon response the ad loaded, and its id links the stored entry
        // with the server's owned set.
        final String id = ad.newObject.getData().getCoupon_id();
        SharedPreferences sp = ad.getSharedPreferences("couponList", 0);
        List<String> kept = CouponListFragment.loadArray(sp, "couponObjectList");
        assertEquals(1, kept.size());
        assertEquals(id, coupon(kept.get(0)).getCoupon_id());
        idleUntil(() -> serverKept("ownedCoupons", uuid).contains(id));

        // With result 100, MenuActivity must open the coupon list and show the "scanned" title in
        // the toolbar.
        shadowOf(menu).receiveResult(started.intent, 100, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("fragment") instanceof CouponListFragment);
        assertEquals(menu.getString(R.string.scanned), ((TextView) menu.findViewById(android.support.design.R.id.title)).getText());

        // The stand-in serves its coupons in turn: open the ad until it serves the kept one again.
        AdActivity again = null;
        // The ad is opened at most five times, each waiting for newObject, and the loop stops at
        // the first that serves the kept id. The assertion after it fails if none did.
        for (int i = 0; i < 5 && (again == null || !id.equals(again.newObject.getData().getCoupon_id())); i++) {
            final AdActivity next = Robolectric.buildActivity(AdActivity.class, started.intent).setup().get();
            idleUntil(() -> next.newObject != null);
            again = next;
        }
        assertEquals(id, again.newObject.getData().getCoupon_id());
        // Closing on an already kept coupon gives result 101, and the stored list stays at one
        // entry.
        again.findViewById(R.id.iv_cross).performClick();
        assertEquals(101, shadowOf(again).getResultCode());
        assertEquals(1, CouponListFragment.loadArray(sp, "couponObjectList").size());
    }
}
