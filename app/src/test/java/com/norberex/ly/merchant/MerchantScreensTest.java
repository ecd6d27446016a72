/*
 * Walks the merchant screens against the shared test server: search, typed, discount and popular
 * lists, city choice from the main screen, a merchant's detail with map and collecting, expert
 * recommendations, referral income, the union goods exchange and the expense store. Each screen is
 * built with Robolectric from the intent an earlier screen started, or from an intent the test
 * builds. Expected values are read from the server's State, and some tests write to it first,
 * always inside synchronized blocks on it. Each asynchronous load is awaited with
 * TestServer.waitFor. The city test restores the selected city in a finally block because Location
 * keeps it after the test.
 */
package com.norberex.ly.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.bean.Location;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.bean.TalentRecommend;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.CityChoiceActivity_;
import com.norberex.ly.ui.activities.ExpenseStoreFactoryActivity;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.RecommendPersonOrMerchantActivity_;
import com.norberex.ly.ui.activities.UnionProductActivity_;
import com.norberex.ly.ui.activities.discover.PopularizeQRCodeActivity_;
import com.norberex.ly.ui.activities.merchant.DiscountCommodityActivity;
import com.norberex.ly.ui.activities.merchant.DiscountMerchantActivity;
import com.norberex.ly.ui.activities.merchant.ExpertRecommendActivity_;
import com.norberex.ly.ui.activities.merchant.LyPopupActivity;
import com.norberex.ly.ui.activities.merchant.MapForMerchantAddressActivity;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantSearchActivity;
import com.norberex.ly.ui.activities.merchant.TalentRecommendDetailActivity_;
import com.norberex.ly.ui.activities.merchant.TypedMerchantListActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Merchant lists, search, city choice, merchant detail with map, expert recommendations, union goods. */
@RunWith(RobolectricTestRunner.class)
public class MerchantScreensTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server before any test; the returned value is not used.
        TestServer.get();
    }

    private static State state() {
        // Shortcut for the server's State; callers hold its lock while reading or writing it.
        return TestServer.get().state;
    }

    private static State.User serverUser(User user) {
        synchronized (state()) {
            // Finds the server's record for the logged-in user by phone; get() throws if no record
            // matches.
            return state().users.stream().filter(u -> u.phone.equals(user.phone)).findFirst().get();
        }
    }

    @Test
    public void searchKeepsHistoryAndListsMatchingMerchantsSortedByDistance() {
        MerchantSearchActivity search = Robolectric.buildActivity(MerchantSearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.mHotNearByFlowLayout);
        ListView guess = search.findViewById(R.id.mGuessYouFindListView);
        // Five hot tags and eight guesses must load, and the history is hidden before any search.
        TestServer.waitFor(() -> hot.getChildCount() == 5 && guess.getCount() == 8);
        assertEquals(View.GONE, search.findViewById(R.id.mSearchHistoryContainer).getVisibility());
        ((EditText) search.findViewById(R.id.mSearchView)).setText("涮肉");
        search.findViewById(R.id.mSearchButton).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(TypedMerchantListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("涮肉", next.getStringExtra("searchTag"));
        // The search screen finishes after starting the results list with the query.
        assertTrue(search.isFinishing());

        MerchantSearchActivity again = Robolectric.buildActivity(MerchantSearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.mHistorySearchFlowLayout);
        // A new search screen shows the last query as its first history entry.
        assertEquals("涮肉", ((TextView) history.getChildAt(0)).getText().toString());

        Activity list = Robolectric.buildActivity(TypedMerchantListActivity_.class, next).setup().get();
        ListView rows = list.findViewById(R.id.mListView);
        TestServer.waitFor(() -> rows.getCount() > 0);
        long expected;
        synchronized (state()) {
            // Expected count: merchants whose city starts with 北京 and whose name or tags contain
            // the query.
            expected = state().merchants.stream().filter(m -> m.city.startsWith("北京") && (m.name.contains("涮肉")
                    || Arrays.asList(m.tags).contains("涮肉"))).count();
        }
        assertEquals(expected, rows.getCount());

        list.findViewById(R.id.mSortByDistanceRadioButton).performClick();
        // Running the main looper for 400 ms lets tasks posted with a short delay run before the
        // order is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Passes once each distance is no greater than the next, all compared in kilometres
        // through km.
        TestServer.waitFor(() -> {
            for (int i = 1; i < rows.getCount(); i++) {
                if (km((Merchant) rows.getItemAtPosition(i - 1)) > km((Merchant) rows.getItemAtPosition(i))) return false;
            }
            return true;
        });
        // Clicking position 0 must open the first listed merchant, checked by code.
        rows.performItemClick(null, 0, 0);
        Merchant opened = shadowOf(list).getNextStartedActivity().getParcelableExtra("data");
        assertEquals(((Merchant) rows.getItemAtPosition(0)).code, opened.code);
    }

    private static double km(Merchant m) {
        // Distances come as text: a km suffix is parsed directly, otherwise the m is stripped and
        // the metres divided by 1000, e.g. 850m gives 0.85 and 1.2km gives 1.2.
        return m.getDistance().endsWith("km") ? Double.parseDouble(m.getDistance().replace("km", "")) : Double.parseDouble(m.getDistance().replace("m", "")) / 1000;
    }

    @Test
    public void typedDiscountAndPopularListsShowTheirMerchants() {
        MerchantType food = new MerchantType();
        // Only the name is set; the count below expects the list to hold the 北京 merchants whose
        // trade equals it.
        food.name = "美食";
        Activity typed = Robolectric.buildActivity(TypedMerchantListActivity_.class,
                TypedMerchantListActivity_.intent(RuntimeEnvironment.getApplication()).type(food).get()).setup().get();
        ListView rows = typed.findViewById(R.id.mListView);
        TestServer.waitFor(() -> rows.getCount() > 0);

        // The activity beans are built from JSON, seqId 1 for the merchant offers and 2 for the
        // goods; the cast picks putExtra's Parcelable overload.
        com.norberex.ly.bean.Activity mchs = new Gson().fromJson("{\"name\":\"商户优惠\",\"seqId\":\"1\"}", com.norberex.ly.bean.Activity.class);
        Activity discount = Robolectric.buildActivity(DiscountMerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscountMerchantActivity.class).putExtra("activity", (android.os.Parcelable) mchs)).setup().get();
        ListView discounted = discount.findViewById(R.id.mListView);
        com.norberex.ly.bean.Activity goods = new Gson().fromJson("{\"name\":\"商品优惠\",\"seqId\":\"2\"}", com.norberex.ly.bean.Activity.class);
        Activity commodity = Robolectric.buildActivity(DiscountCommodityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscountCommodityActivity.class).putExtra("activity", (android.os.Parcelable) goods)).setup().get();
        GridView discountedGoods = commodity.findViewById(R.id.mCommodityGridView);
        Activity popular = Robolectric.buildActivity(LyPopupActivity.class).setup().get();
        ListView ranked = popular.findViewById(R.id.mListView);
        // All three lists load asynchronously, so one wait covers them before the counts are
        // compared.
        TestServer.waitFor(() -> discounted.getCount() > 1 && discountedGoods.getCount() > 0 && ranked.getCount() > 0);

        synchronized (state()) {
            assertEquals(state().merchants.stream().filter(m -> m.city.startsWith("北京") && m.trade.equals("美食")).count(), rows.getCount());
            // The discount merchant list holds one row more than the matching merchants, hence the
            // - 1.
            assertEquals(state().merchants.stream().filter(m -> m.activity.equals("1")).count(), discounted.getCount() - 1);
            assertEquals(state().goods.stream().filter(g -> g.activity.equals("2")).count(), discountedGoods.getCount() - discountedGoods.getNumColumns()); // under the cover row
            // The popular list shows 20 rows, and its first is the 北京 merchant with the largest
            // sales.
            assertEquals(20, ranked.getCount());
            assertEquals(state().merchants.stream().filter(m -> m.city.startsWith("北京")).max((a, b) -> a.sales - b.sales).get().code,
                    ((Merchant) ranked.getItemAtPosition(0)).code);
        }
    }

    @Test
    public void cityChoiceSetsTheCityOfTheHomeScreens() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Choosing a city saves it in Location, which outlives the test, so the finally block
        // clears the selection whatever fails.
        try {
            main.findViewById(R.id.mCurrentLocationTextView).performClick();
            // The location label starts the city screen for a result, which is later fed back to
            // the main screen through receiveResult.
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(CityChoiceActivity_.class.getName(), pick.getComponent().getClassName());
            Activity cities = Robolectric.buildActivity(CityChoiceActivity_.class, pick).setup().get();
            StickyListHeadersListView list = cities.findViewById(R.id.mAddressListView);
            assertTrue(list.getCount() > 10);
            ((EditText) cities.findViewById(R.id.mSearchView)).setText("shanghai");
            // Searching by the pinyin narrows the list to one city; clicking it sets RESULT_OK
            // with the city and saves it in Location.
            cities.findViewById(R.id.mSearchLinearLayout).performClick();
            assertEquals(1, list.getCount());
            // The sticky-header list wraps a ListView, and the item click goes through the wrapped
            // one.
            list.getWrappedList().performItemClick(null, 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
            assertEquals("上海", shadowOf(cities).getResultIntent().getStringExtra("data"));
            assertEquals("上海", Location.get().getSearchCity());

            // Delivering the picked city back to the main screen updates its location label.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
            assertEquals("上海", ((TextView) main.findViewById(R.id.mCurrentLocationTextView)).getText().toString());
        } finally {
            Location.get().setSelectedCity("").save();
        }
    }

    @Test
    public void merchantDetailShowsTheMapAndCollectsAndUncollects() {
        User user = TestServer.login();
        Merchant m = new Merchant();
        // The map check reads state().merchants.get(1), so merchant M1002 must sit at index 1 of
        // the state.
        m.code = "M1002";
        m.setDetailUrl(String.format(UrlContants.APP_MCH_DETAIL, m.code));
        Activity detail = Robolectric.buildActivity(MerchantActivity_.class,
                MerchantActivity_.intent(RuntimeEnvironment.getApplication()).data(m).get()).setup().get();
        State.User u = serverUser(user);
        // the address opens the map with the merchant's details once they have loaded
        Intent[] map = new Intent[1];
        // The click is repeated inside the poll because each click starts its own intent, and only
        // one started after the details load carries the address.
        TestServer.waitFor(() -> {
            detail.findViewById(R.id.merchant_detail_address_container).performClick();
            map[0] = shadowOf(detail).getNextStartedActivity();
            return ((Merchant) map[0].getParcelableExtra("data")).address != null;
        });
        assertEquals(MapForMerchantAddressActivity.class.getName(), map[0].getComponent().getClassName());
        Activity mapScreen = Robolectric.buildActivity(MapForMerchantAddressActivity.class, map[0]).setup().get();
        synchronized (state()) {
            assertEquals(state().merchants.get(1).address,
                    ((TextView) mapScreen.findViewById(R.id.mShopAddressTextView)).getText().toString());
        }

        // The same control toggles: the first click adds a collect record for this user and
        // merchant and the second removes it, each checked in the state by uid and code.
        detail.findViewById(R.id.merchant_detail_collect_container).performClick();
        TestServer.waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (state()) {
            assertTrue(state().collects.stream().anyMatch(c -> c.uid.equals(u.id) && c.mchCode.equals("M1002")));
        }
        detail.findViewById(R.id.merchant_detail_collect_container).performClick();
        TestServer.waitFor(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (state()) {
            assertFalse(state().collects.stream().anyMatch(c -> c.uid.equals(u.id) && c.mchCode.equals("M1002")));
        }
    }

    @Test
    public void expertRecommendationsShowPicturesAndOpenDetail() {
        Activity experts = Robolectric.buildActivity(ExpertRecommendActivity_.class).setup().get();
        ListView list = experts.findViewById(R.id.mListView);
        // Two talents are expected, each drawn as a row.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        // the first talent has two pictures: they fill the first two slots, the third keeps its placeholder
        View row = list.getChildAt(0);
        // Both slots are polled because the pictures arrive asynchronously.
        TestServer.waitFor(() -> loaded(row.findViewById(R.id.mFirstImageView)) && loaded(row.findViewById(R.id.mSecondImageView)));
        assertFalse(loaded(row.findViewById(R.id.mThirdImageView)));

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(experts).getNextStartedActivity();
        assertEquals(TalentRecommendDetailActivity_.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(TalentRecommendDetailActivity_.class, next).setup().get();
        assertEquals(((TalentRecommend) list.getItemAtPosition(0)).getName(),
                ((TextView) detail.findViewById(R.id.mNameTextView)).getText().toString());
        // The detail screen adds one view per picture, two for the first talent.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.mPicContainer)).getChildCount());
    }

    /** A picture from the server shows, faded in over the placeholder. */
    private static boolean loaded(ImageView v) {
        // Either drawable type counts as loaded; anything else is the placeholder.
        return v.getDrawable() instanceof GlideBitmapDrawable || v.getDrawable() instanceof TransitionDrawable;
    }

    @Test
    public void recommendedPeopleAndMerchantsAreListed() {
        User user = TestServer.login();
        State.User u = serverUser(user);
        synchronized (state()) {
            // A referral income for this user is added straight to the state; uid is set after
            // parsing because it comes from the server user's record.
            JsonObject o = new Gson().fromJson("{\"kind\":\"referral\",\"who\":\"mch\",\"name\":\"小巷面馆\",\"tranTime\":\"2024-06-01 10:00:00\",\"tranAmount\":20}", JsonObject.class);
            o.addProperty("uid", u.id);
            state().incomes.add(o);
        }
        Activity screen = Robolectric.buildActivity(RecommendPersonOrMerchantActivity_.class).setup().get();
        screen.findViewById(R.id.mRecommendMerchantRadioButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.mViewPager);
        // The merchant radio button switches the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // The page's fragment view may not exist yet, so the poll allows a null view or list; the
        // row text joins the name with the day part of tranTime.
        TestServer.waitFor(() -> {
            View page = ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments().get(1).getView();
            ListView rows = page == null ? null : page.findViewById(R.id.mListView);
            return rows != null && rows.getCount() == 1
                    && "小巷面馆 于2024-06-01入驻成为商户".equals(((TextView) rows.getChildAt(0).findViewById(R.id.mRecommendEarningsDescTextView)).getText().toString());
        });
    }

    @Test
    public void unionProductRowOpensEstimateAndBalancePayment() {
        User user = TestServer.login();
        State.User u = serverUser(user);
        synchronized (state()) {
            // An expected amount of 100 is set; the exchange costs 5 points, leaving 95.
            u.totalExpectAmount = new java.math.BigDecimal("100");
        }
        // the home tab's coupon page is one grid of the union goods; the first one's tile opens its screen
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewGroup pages = main.findViewById(R.id.viewPager);
        RecyclerView[] grid = new RecyclerView[1];
        // Searches the pager's pages for the one whose outer list has a single item: that row
        // holds the inner grid of four goods tiles.
        TestServer.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView rows = pages.getChildAt(i).findViewById(R.id.recyclerView);
                if (rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1) grid[0] = rows.getChildAt(0).findViewById(R.id.mRecyclerView);
            }
            return grid[0] != null && grid[0].getChildCount() == 4;
        });
        grid[0].getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UnionProductActivity_.class.getName(), next.getComponent().getClassName());
        Activity union = Robolectric.buildActivity(UnionProductActivity_.class, next).setup().get();
        View overlay = union.findViewById(R.id.rootView);
        // The exchange overlay turns visible once the union goods have loaded.
        TestServer.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("使用5积分\n立即兑换", ((TextView) union.findViewById(R.id.tv_integral)).getText().toString());

        union.findViewById(R.id.ll_union_pay).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, overlay.getVisibility());
        synchronized (state()) {
            // compareTo ignores scale where equals would not; 100 minus 5 gives 95, and the
            // exchange is recorded as the user id joined to u1.
            assertEquals(0, new java.math.BigDecimal("95").compareTo(u.totalExpectAmount));
            assertTrue(state().exchanged.contains(u.id + "|u1"));
        }
    }

    @Test
    public void expenseStoreShowsCommissionStateAndRecommendsTheGoodsInView() {
        TestServer.login();
        Activity store = Robolectric.buildActivity(ExpenseStoreFactoryActivity.class).setup().get();
        // The container turns visible once the logged-in user's store state has loaded.
        TestServer.waitFor(() -> store.findViewById(R.id.mIsExpenseMerchantContainerView).getVisibility() == View.VISIBLE);
        assertEquals("￥0.00", ((TextView) store.findViewById(R.id.mEarningsTextView)).getText().toString());
        assertEquals("推荐消费商", ((TextView) store.findViewById(R.id.mRecommendButton)).getText().toString());

        store.findViewById(R.id.mRecommendButton).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(PopularizeQRCodeActivity_.class.getName(), next.getComponent().getClassName());
        synchronized (state()) {
            // The goods id passed to the QR screen must be the one centred in the scroll view,
            // indexed into the state's findGoods.
            int centred = ((com.yarolegovich.discretescrollview.DiscreteScrollView) store.findViewById(R.id.mDiscreteScrollView)).getCurrentItem();
            assertEquals(state().findGoods.get(centred).id, next.getStringExtra("goodId"));
        }
    }
}
