/*
 * Runs the main screen against the test server and checks two merchant views. The home tab must
 * load four blocks into its recycler and show its tab titles. Its last block must be a grid of
 * four merchant tiles, and clicking a tile opens the merchant screen with that merchant. The older
 * live fragment, added over the main screen by hand, must page the merchant types and show three
 * popular merchants. It must also list one boutique row per Beijing merchant scoring 4.5 or more,
 * and open the typed list and search screens.
 */
package com.norberex.ly.home;

import static com.norberex.ly.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantSearchActivity;
import com.norberex.ly.ui.activities.merchant.TypedMerchantListActivity_;
import com.norberex.ly.ui.fragment.LiveFragment_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home tab (titles, blocks, tiles) and the older live screen (types, popular and boutique merchants). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server once before any test; neither test logs in.
        TestServer.get();
    }

    @Test
    public void homeBlocksShowAndMerchantTileOpensMerchant() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // The recycler may not exist until the home tab is inflated, so the wait covers both its
        // presence and its four blocks.
        TestServer.waitFor(() -> {
            RecyclerView list = decor.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter().getItemCount() == 4;
        });
        List<String> texts = texts(decor);
        // The failure message lists every text found, to show which title is missing.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("精选", "领券", "好店")));

        RecyclerView list = decor.findViewById(R.id.recyclerView);
        // Scrolling and then idling lays out the fourth block so its view holder can be found.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        // the last block is a two-column grid of merchants
        RecyclerView grid = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.mRecyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        View tile = grid.getChildAt(0);
        String name = ((TextView) tile.findViewById(R.id.mGoodsName)).getText().toString();
        // Tiles in this grid hide the price layout.
        assertEquals(View.GONE, tile.findViewById(R.id.mPriceLayout).getVisibility()); // a merchant has no price
        tile.performClick();

        // The tile click starts the merchant screen with the merchant parceled under data.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantActivity_.class.getName(), next.getComponent().getClassName());
        Merchant mch = next.getParcelableExtra("data");
        synchronized (TestServer.get().state) {
            // The tapped tile's name must match the server's merchant with the same code.
            assertEquals(name, TestServer.get().state.merchants.stream().filter(m -> m.code.equals(mch.code)).findFirst().get().name);
        }
        assertTrue(mch.getDetailUrl().endsWith("mch/detail/page?mchCode=" + mch.code));
    }

    /** The older live screen: merchant types in pages, popular and boutique merchants, search. */
    @Test
    public void legacyLiveShowsTypesAndMerchantsAndOpensTypeAndSearch() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // commitNow adds the fragment at once, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.mFragmentContainer, LiveFragment_.builder().build()).commitNow();
        View live = main.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer).getView();
        ViewPager types = live.findViewById(R.id.mMerchantTypesViewPager);
        GridView popular = live.findViewById(R.id.mBoutiqueMerchantGridView);
        // Waits for the types pager, three popular merchants and the first type grid page.
        TestServer.waitFor(() -> types.getAdapter() != null && popular.getCount() == 3 && types.findViewById(R.id.mTypeGridView) != null);
        ListView boutique = live.findViewById(R.id.mListView);
        TestServer.waitFor(() -> boutique.getCount() > 1);
        synchronized (TestServer.get().state) {
            // The boutique list holds one row beyond its merchants, so its count less one must
            // equal the number of server merchants in Beijing scoring 4.5 or more.
            assertEquals(TestServer.get().state.merchants.stream().filter(m -> m.city.startsWith("北京") && m.score >= 4.5).count(),
                    boutique.getCount() - 1);
        }
        assertEquals(1, types.getAdapter().getCount());
        // Drains the intents started while loading, so the next check sees only the one the type
        // click starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        GridView grid = types.findViewById(R.id.mTypeGridView);
        // The single page holds five types; item 0 is the first.
        assertEquals(5, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TypedMerchantListActivity_.class.getName(), next.getComponent().getClassName());
        // The type travels as a Serializable under type.
        assertEquals("美食", ((MerchantType) next.getSerializableExtra("type")).getName());

        // The search box starts the search activity.
        live.findViewById(R.id.mSearchContainer).performClick();
        assertEquals(MerchantSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
