/*
 * Seeds two referral earnings in the server State, one for a recommended user and one for a
 * merchant, then follows the referral screens. The earnings screen must list both and show their
 * sum. The people screen, rebuilt once as on a rotation, must split them into a user tab and a
 * merchant tab. The QR code screen must draw a code that ZXing decodes to the server's register
 * page carrying this user's phone as ref. Sharing from that screen must fail with a toast.
 */
package com.norberex.ly.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.RecommendEarningsActivity_;
import com.norberex.ly.ui.activities.RecommendPersonOrMerchantActivity_;
import com.norberex.ly.ui.activities.user.PopularizeQRCodeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Referrals: the earnings with their total, the recommended users and merchants, and the popularize QR code. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Test
    public void referralEarningsListsAndQrCode() throws Exception {
        User user = TestServer.login();
        State state = TestServer.get().state;
        synchronized (state) {
            // who picks the tab, and key names the field that is shown: a phone for a user, a name
            // for a merchant.
            state.incomes.add(referral(user, "user", "phone", "139****0001", 5));
            state.incomes.add(referral(user, "mch", "name", "鱼乐餐厅", 8.5));
        }
        RecommendEarningsActivity_ earnings = Robolectric.buildActivity(RecommendEarningsActivity_.class).setup().get();
        ListView list = earnings.findViewById(R.id.mListView);
        TestServer.waitFor(() -> list.getCount() == 2);
        // 5 + 8.5 = 13.50, shown with a plus sign and two decimals.
        assertEquals("+13.50", ((TextView) earnings.findViewById(R.id.mTotalRecommendEarningsTextView)).getText().toString());
        // Row 0 is the user referral, the first one seeded.
        assertEquals("139****0001", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.mRecommendPhoneTextView)).getText().toString());

        // The people screen is built from the intent this click started.
        earnings.findViewById(R.id.recommend_person_or_merchant_view).performClick();
        RecommendPersonOrMerchantActivity_ people = Robolectric.buildActivity(RecommendPersonOrMerchantActivity_.class,
                shadowOf(earnings).getNextStartedActivity()).setup().recreate().get(); // recreated, as on a rotation
        ViewPager pager = people.findViewById(R.id.mViewPager);
        // Page 0 holds users and page 1 merchants, matching the who values.
        ListView users = list(pager, 0), mchs = list(pager, 1);
        TestServer.waitFor(() -> users.getCount() == 1 && mchs.getCount() == 1);
        // Each description joins the phone or name with the date part of tranTime.
        assertEquals("139****0001 于2024-04-01注册成为会员", desc(users));
        assertEquals("鱼乐餐厅 于2024-04-01入驻成为商户", desc(mchs));

        // The title bar's right text opens the QR code screen.
        earnings.findViewById(R.id.mRightText).performClick();
        Intent qr = shadowOf(earnings).getNextStartedActivity();
        PopularizeQRCodeActivity_ code = Robolectric.buildActivity(PopularizeQRCodeActivity_.class, qr).setup().get();
        ImageView image = code.findViewById(R.id.mQRCodeImageView);
        // Waits until the image holds a BitmapDrawable, so the cast below holds.
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels copies the pixels as ints row by row, with a stride equal to the width, the
        // layout RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader; decode throws if
        // it finds no code, and that fails the test.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text must start with the test server's base URL and end with the register
        // path and the user's phone as ref.
        assertTrue(url.startsWith(TestServer.get().getBaseUrl()) && url.endsWith("/page/register?ref=" + user.phone));

        code.findViewById(R.id.mRightText).performClick();
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast()); // the share stand-in has no service
    }

    /**
     * Builds one referral income as the server stores it: owner uid, kind, who, one display field
     * under key, a time and the amount.
     */
    private static JsonObject referral(User user, String who, String key, String value, double amount) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", user.id); o.addProperty("kind", "referral"); o.addProperty("who", who);
        o.addProperty(key, value); o.addProperty("tranTime", "2024-04-01 10:00:00"); o.addProperty("tranAmount", amount);
        return o;
    }

    private static ListView list(ViewPager pager, int page) {
        // Reaches a page's list through the adapter's fragment, which must already have its view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.mListView);
    }

    private static String desc(ListView list) {
        // Reads the description of row 0 through a fresh adapter view.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mRecommendEarningsDescTextView)).getText().toString();
    }
}
