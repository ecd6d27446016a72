/*
 * Checks that the merchant orders page of the my-orders screen sorts the user's merchant payments
 * into tabs by state. It makes three balance payments through the real Retrofit API and sets their
 * states on the server State under its lock. It then rebuilds the screen and reads each tab's
 * page. Pages are found by the tag FragmentPagerAdapter gives them, so a page is only found once
 * its tab has been selected and the pager has created it.
 */
package com.norberex.ly.pay;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.MD5Util;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MyOrderActivity;
import com.norberex.ly.ui.fragment.MerchantOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My orders → merchant orders: each state's tab lists the merchant payments in that state. */
@RunWith(RobolectricTestRunner.class)
public class MerchantOrderTest {

    @Test
    public void merchantOrdersOfEachState() {
        State state = TestServer.get().state;
        String id = TestServer.login().getId();
        String mchCode;
        synchronized (state) {
            // The first merchant that accepts balance payments receives the three payments.
            mchCode = state.merchants.stream().filter(m -> m.balancePayFlag > 0).findFirst().get().code;
        }
        Apis api = RetrofitUtil.createApi(Apis.class);
        for (String amount : new String[]{"11", "12", "13"}) {
            // blockingFirst waits for each response, so all three payments exist on the server
            // before their states are changed.
            api.balancePay(mchCode, amount, MD5Util.encrypt(TestServer.PASSWORD + Apis.PASSWORD_DELAY)).blockingFirst();
        }
        synchronized (state) { // the server moves payments on: 12 accumulates, 13 is frozen
            // Each state is the amount minus ten: 11 gives 1 (paid), 12 gives 2 (accumulating), 13
            // gives 3 (frozen); the server must keep tranAmount as the plain integer string sent.
            state.mchPays.stream().filter(p -> p.uid.equals(id)).forEach(p -> p.state = Integer.parseInt(p.tranAmount) - 10);
        }

        // rebuilt as after a rotation, the screen sets its pages up again
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().recreate().get();
        // The merchant orders fragment is looked for among the activity's top-level fragments
        // only.
        Fragment merchantOrders = orders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MerchantOrderFragment).findFirst().get();
        View root = merchantOrders.getView();
        int[] tabs = {R.id.mAllOrderRadioButton, R.id.mPaidOrderRadioButton, R.id.mAccumulatedOrderRadioButton, R.id.mFreezeOrderRadioButton};
        // The all tab lists the newest payment first, so the three come as 13, 12, 11; each other
        // tab holds the one payment in its state.
        List<List<String>> expected = Arrays.asList(Arrays.asList("冻结中 ￥13.00", "累计中 ￥12.00", "已支付 ￥11.00"),
                Arrays.asList("已支付 ￥11.00"), Arrays.asList("累计中 ￥12.00"), Arrays.asList("冻结中 ￥13.00"));
        for (int i = 0; i < tabs.length; i++) {
            ((RadioGroup) root.findViewById(R.id.mTabRadioGroup)).check(tabs[i]);
            // Checking the radio button switches the pager to position i, and the page at i
            // carries the tag "android:switcher:<pager id>:<i>".
            Fragment page = merchantOrders.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i);
            ListView list = page.getView().findViewById(R.id.mListView);
            // The adapter may be unset or empty until the page's request returns.
            TestServer.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
            assertEquals(expected.get(i), rows(list));
        }
    }

    /**
     * Renders each row and joins its state text and money text with a space, as in "已支付 ￥11.00".
     */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.mPayStateDescTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.mMoneyTextView)).getText());
        }
        return out;
    }
}
