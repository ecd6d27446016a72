/*
 * Covers the mall screens against the shared test server. The home adapter's click handler opens
 * the mall and the commodity detail, MallFragment is hosted in a bare FragmentActivity, and the
 * brand, typed, search and merchant screens are built from the intents their predecessors started.
 * Expected values come from the server State's goods, read under its lock through goodsWhere, so
 * the assertions follow whatever the state holds. Loads are asynchronous, so each check polls
 * TestServer.waitFor until the adapter reaches the expected count or order. detail is also used by
 * MallBuyTest.
 */
package com.norberex.ly.mall;

import static com.norberex.ly.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicRecyclerAdapter;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.Brand;
import com.norberex.ly.bean.MallCommodity;
import com.norberex.ly.bean.MallCommodityType;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.ShoppingMallActivity;
import com.norberex.ly.ui.activities.store.BrandCommodityListActivity;
import com.norberex.ly.ui.activities.store.CommodityDetailActivity;
import com.norberex.ly.ui.activities.store.MerchantDetailActivity;
import com.norberex.ly.ui.activities.store.SearchActivity;
import com.norberex.ly.ui.activities.store.TypedMallActivity;
import com.norberex.ly.ui.adapter.IndexDataListAdapter;
import com.norberex.ly.ui.fragment.MallFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The mall: home, typed lists with sorting, brands, search with history and a mall merchant's shop. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server before any test; the returned value is not used.
        TestServer.get();
    }

    @Test
    public void homeBlockOpensMallWithItsContent() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the adapter so the intent its click starts can be read from it;
        // block kind 4 with id 11 opens the mall screen, which is then built from that intent.
        new IndexDataListAdapter(home, new ArrayList<>()).onClickListener(4, null, "11", null, "品牌馆", 0, null, null, null);
        ShoppingMallActivity mall = Robolectric.buildActivity(ShoppingMallActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = mall.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(texts(mall.getWindow().getDecorView()).contains("品牌馆"));
    }

    @Test
    public void mallFragmentListsBrandsWithGoodsAndOpensDetail() {
        MallFragment fragment = new MallFragment();
        FragmentActivity host = host(fragment);
        RecyclerView list = host.findViewById(R.id.mListView);
        // Three brand items are expected, and the wait also needs a laid-out child so
        // getChildAt(0) below exists.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("田园牧歌", "简衣")));
        RecyclerView goods = list.getChildAt(0).findViewById(R.id.mBrandCommoditiesGridView);
        // The first brand's grid shows goods 1 with its state price followed by .00, so the
        // state's price must be a whole number for the text to match.
        assertTrue(texts(goods).contains("特价￥" + goods(1).price + ".00"));

        goods.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", ((MallCommodity) detail.getParcelableExtra("commodity")).getId());
    }

    @Test
    public void brandListFiltersByTypeTabAndSortsBySales() {
        MallFragment fragment = new MallFragment();
        FragmentActivity host = host(fragment);
        RecyclerView brands = host.findViewById(R.id.mListView);
        TestServer.waitFor(() -> brands.getChildCount() > 0);
        brands.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The first brand row passes brand 1 in its intent, which then builds the brand list
        // screen.
        assertEquals("1", ((Brand) intent.getParcelableExtra("brand")).getId());

        BrandCommodityListActivity activity = Robolectric.buildActivity(BrandCommodityListActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.mTabLayout);
        RecyclerView list = activity.findViewById(R.id.mListView);
        // The brand screen loads its type tabs and its unfiltered goods: three tabs and ten goods.
        TestServer.waitFor(() -> tabs.getTabCount() == 3 && list.getAdapter().getItemCount() == 10);
        assertEquals("零食", tabs.getTabAt(1).getText().toString());

        // Selecting tab 1 filters the list down to five goods.
        tabs.getTabAt(1).select();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 5);
        activity.findViewById(R.id.mSortBySalesRadioButton).performClick();
        // Expected order: the sale counts of goods with brand type 11, highest first, since the
        // comparator b - a sorts in descending order.
        List<Integer> expected = goodsWhere(g -> g.brandTypeId.equals("11")).stream().map(g -> g.saleCount)
                .sorted((a, b) -> b - a).collect(Collectors.toList());
        BasicRecyclerAdapter<MallCommodity> rows = (BasicRecyclerAdapter<MallCommodity>) list.getAdapter();
        // The adapter's data is compared, not the visible rows, so items off screen are checked
        // too.
        TestServer.waitFor(() -> rows.getDatas().stream().map(MallCommodity::getSaleCount).collect(Collectors.toList()).equals(expected));
        assertEquals("销量：" + expected.get(0) + "件", ((TextView) list.getChildAt(0).findViewById(R.id.mCommoditySalesVolumeTextView)).getText().toString());
    }

    @Test
    public void searchKeepsHistoryAndOpensResults() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The hot tags come from the server, so the wait needs one of them before typing.
        TestServer.waitFor(() -> texts(search.findViewById(R.id.mSearchHotTagsFlowLayout)).contains("坚果"));
        ((EditText) search.findViewById(R.id.mSearchEditText)).setText(" T恤 ");
        // The query is typed with spaces around it; the started intent carries it trimmed, and the
        // search screen finishes once it starts the results.
        search.findViewById(R.id.mSearchButton).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("T恤", results.getStringExtra("searchTag"));
        assertTrue(search.isFinishing());

        // The controller is kept so a later search can be delivered to this same instance with
        // newIntent.
        ActivityController<TypedMallActivity> typed = Robolectric.buildActivity(TypedMallActivity.class, results).setup();
        GridView grid = typed.get().findViewById(R.id.mCommodityGridView);
        // Five results are expected, and every name must contain the query.
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 5 && names(grid).stream().allMatch(n -> n.contains("T恤")));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A new search screen shows the history holding only the one earlier query, stored
        // trimmed.
        assertEquals(View.VISIBLE, again.findViewById(R.id.mSearchHistoryContainer).getVisibility());
        assertEquals(Arrays.asList("T恤"), texts(again.findViewById(R.id.mSearchRecentlyTagsFlowLayout)));
        ((EditText) again.findViewById(R.id.mSearchEditText)).setText("坚果");
        again.findViewById(R.id.mSearchButton).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        // The results screen is declared singleTask, which is why the second search goes to the
        // existing instance through newIntent instead of building a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, typed.get().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
        typed.newIntent(next);
        // The same grid reloads with five goods for the new tag.
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 5 && names(grid).stream().allMatch(n -> n.contains("坚果")));
    }

    @Test
    public void typedListSwitchesTypesAndSortsByPriceBothWays() {
        // Three types are passed as extras, with the first one selected; ten goods load for it.
        ArrayList<MallCommodityType> types = new ArrayList<>(Arrays.asList(new MallCommodityType("1", "食品", ""),
                new MallCommodityType("2", "服饰", ""), new MallCommodityType("3", "家居", "")));
        Intent intent = new Intent().putParcelableArrayListExtra("types", types).putExtra("type", types.get(0));
        TypedMallActivity typed = Robolectric.buildActivity(TypedMallActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TypedMallActivity.class)).setup().get();
        GridView grid = typed.findViewById(R.id.mCommodityGridView);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 10);

        typed.findViewById(R.id.mType2TextView).performClick();
        // The first item's type id, looked up in the state, confirms the list reloaded for the
        // second type.
        TestServer.waitFor(() -> typeOf(grid, 0).equals("2"));
        typed.findViewById(R.id.mMoreTypeTextView).performClick();
        // The more-types control opens a popup whose content is a GridView of types; the type now
        // selected, at index 1, shows checked there.
        GridView dropdown = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) dropdown.getChildAt(1).findViewById(R.id.mTypeNameCheckBox)).isChecked());
        // Picking index 2 selects the third type, and its name then shows in the navigation bar.
        dropdown.performItemClick(dropdown.getChildAt(2), 2, 2);
        TestServer.waitFor(() -> typeOf(grid, 0).equals("3"));
        assertTrue(texts(typed.findViewById(R.id.mNavigationBar)).contains("家居"));

        typed.findViewById(R.id.mSortByPriceContainer).performClick();
        // The price sort toggles: the first click gives ascending prices and the second
        // descending, each compared against type 3's state goods.
        TestServer.waitFor(() -> prices(grid).equals(sortedPrices(goodsWhere(g -> g.typeId.equals("3")), false)));
        typed.findViewById(R.id.mSortByPriceContainer).performClick();
        TestServer.waitFor(() -> prices(grid).equals(sortedPrices(goodsWhere(g -> g.typeId.equals("3")), true)));
    }

    @Test
    public void mallMerchantShowsShopAndAllGoods() {
        CommodityDetailActivity detail = detail("2");
        detail.findViewById(R.id.mToMerchantButton).performClick();
        Intent shop = shadowOf(detail).getNextStartedActivity();
        // The shop intent must carry the merchant code of goods 2 in the state.
        String code = goods(2).mchCode;
        assertEquals(code, shop.getStringExtra("code"));

        MerchantDetailActivity merchant = Robolectric.buildActivity(MerchantDetailActivity.class, shop).setup().get();
        long count = goodsWhere(g -> g.mchCode.equals(code)).size();
        // The all-goods tab label begins with the merchant's goods count and a line break; with 4
        // goods it starts with 4 and a newline.
        TestServer.waitFor(() -> ((TextView) merchant.findViewById(R.id.mAllCommoditiesTab)).getText().toString().startsWith(count + "\n"));
        String name = TestServer.get().state.merchants.stream().filter(x -> x.code.equals(code)).findFirst().get().name;
        assertEquals(name, ((TextView) merchant.findViewById(R.id.mMerchantNameTextView)).getText().toString());
        // The fragment list order is relied on: index 0 is the main tab and index 1 the all-goods
        // tab.
        List<Fragment> tabs = merchant.getSupportFragmentManager().getFragments();
        GridView main = tabs.get(0).getView().findViewById(R.id.mCommodityGridView);
        assertEquals(count, main.getAdapter().getCount());

        merchant.findViewById(R.id.mAllCommoditiesTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView all = tabs.get(1).getView().findViewById(R.id.mCommodityGridView);
        assertTrue(tabs.get(1).isVisible());
        tabs.get(1).getView().findViewById(R.id.mSortByPriceContainer).performClick();
        // In the all-goods tab the first price-sort click gives ascending prices for this
        // merchant's goods.
        TestServer.waitFor(() -> prices(all).equals(sortedPrices(goodsWhere(g -> g.mchCode.equals(code)), false)));
    }

    /** The commodity detail as a home block of goods opens it. */
    static CommodityDetailActivity detail(String id) {
        // Opens the detail the way a home goods block does, kind 2 with the id. The wait on the
        // merchant code means callers get a detail whose commodity data has loaded.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new IndexDataListAdapter(home, new ArrayList<>()).onClickListener(2, id, null, null, null, 0, null, null, null);
        CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> detail.commodity.getMchCode() != null);
        return detail;
    }

    // ---- helpers

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when the caller looks
        // them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static State.Goods goods(int id) {
        // The id is compared as a string; get(0) throws if no goods has that id.
        return goodsWhere(g -> g.id.equals(String.valueOf(id))).get(0);
    }

    private static List<State.Goods> goodsWhere(Predicate<State.Goods> p) {
        State st = TestServer.get().state;
        // The filtered list is a new list built under the state's lock, so callers can use it
        // after the lock is released.
        synchronized (st) {
            return st.goods.stream().filter(p).collect(Collectors.toList());
        }
    }

    private static String typeOf(GridView grid, int i) {
        // The grid item's id is looked up in the state to get its typeId, which the adapter's
        // commodity is not read for.
        String id = ((MallCommodity) grid.getAdapter().getItem(i)).getId();
        return goodsWhere(g -> g.id.equals(id)).get(0).typeId;
    }

    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        // Reads the adapter, so every item counts, not only those laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((MallCommodity) grid.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private static List<BigDecimal> prices(GridView grid) {
        List<BigDecimal> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Lists are compared with equals, and BigDecimal equality also checks scale, so the
            // adapter's price strings must have the same form as the state's, e.g. "5.00" does not
            // equal "5".
            out.add(new BigDecimal(((MallCommodity) grid.getAdapter().getItem(i)).getPrice()));
        }
        return out;
    }

    private static List<BigDecimal> sortedPrices(List<State.Goods> goods, boolean descending) {
        // Natural order gives ascending prices and reverse order descending, matching the first
        // and second clicks of the price sort.
        return goods.stream().map(g -> new BigDecimal(g.price))
                .sorted(descending ? Comparator.reverseOrder() : Comparator.naturalOrder())
                .collect(Collectors.toList());
    }
}
