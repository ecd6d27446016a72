/*
 * Checks the My collection screen, reached from the personal centre. It stores one collect record
 * for the logged-in user that points at the first merchant in the server state. It waits for the
 * list to show that merchant's name, then long-presses the row and confirms the dialog. Finally it
 * checks the emptied list, the success toast and that the server holds no collect for the user.
 */
package com.norberex.ly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.PersonalCenterActivity_;
import com.norberex.ly.ui.activities.user.MyCollectionActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collection, from the personal centre: the collected merchant is listed, and a long press removes it. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Test
    public void collectedMerchantIsListedAndRemoved() {
        User user = TestServer.login();
        State st = TestServer.get().state;
        State.Collect c = new State.Collect();
        String name;
        synchronized (st) {
            // nid() gives a String, so it is parsed for this int id. get(0) needs the server state
            // to hold at least one merchant.
            c.id = Integer.parseInt(st.nid()); c.uid = user.id; c.mchCode = st.merchants.get(0).code;
            name = st.merchants.get(0).name;
            st.collects.add(c);
        }
        PersonalCenterActivity_ center = Robolectric.buildActivity(PersonalCenterActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity_.class)).setup().get();
        center.findViewById(R.id.my_collection_item_button).performClick();
        MyCollectionActivity_ mine = Robolectric.buildActivity(MyCollectionActivity_.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.mListView);
        // The list fills only after the asynchronous fetch returns.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // With a null convertView the adapter builds a fresh row, which is read to find the
        // merchant name.
        assertEquals(name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mMerchantNameTextView)).getText().toString());

        // The long-click listener is called directly with a null view for position 0, which opens
        // the removal dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            // Checks every collect of this user, not only the one added here.
            assertTrue(st.collects.stream().noneMatch(x -> x.uid.equals(user.id)));
        }
    }
}
