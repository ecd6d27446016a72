/*
 * Seeds the test server's state with 21 messages for the logged-in user and checks the message
 * flow from the main screen's Mine tab. The newest message is the only unread one. The test sees
 * the unread dot, opens the message list, loads the second page with a synthetic pull-up gesture
 * and opens the newest entry. It then checks that the server marks that entry read and that the
 * dot and the user's unread count clear once the main screen resumes. Every read or write of the
 * shared State happens inside a lock on it, and each asynchronous result is awaited by polling
 * with TestServer.waitFor.
 */
package com.norberex.ly.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.MessageActivity_;
import com.norberex.ly.ui.activities.MessageDetailsActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Messages, from the Mine tab: the list pages on, a detail marks its message read and the unread dot goes. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void listPagesAndReadingClearsTheUnreadDot() {
        // Granted before any activity is built, so these permissions already hold when the main
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        User user = TestServer.login();
        State st = TestServer.get().state;
        State.Message unread = new State.Message();
        synchronized (st) {
            for (int i = 0; i < 21; i++) { // one more than a page; only the newest is unread
                State.Message m = new State.Message();
                m.id = st.nid(); m.uid = user.id; m.title = "通知" + i; m.content = "内容" + i; m.createTime = "2024-06-01 10:00:00";
                m.state = 1;
                // Each message is inserted at index 0, so the list ends newest-first: the unread
                // message sits at index 0 and message 0 at index 20. Only 20 read messages are
                // stored; the one built on the last pass is discarded.
                st.messages.add(0, i == 20 ? unread : m);
            }
            // The unread message is filled in after it is added, but under the same lock, so a
            // reader holding the lock never sees it half-built. Its state keeps its default,
            // unlike the 20 messages set to 1.
            unread.id = st.nid(); unread.uid = user.id; unread.title = "新消息"; unread.content = "请查收"; unread.createTime = "2024-06-02 08:30:00";
        }
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        ((TabHost) main.get().findViewById(R.id.mFragmentTabHost)).setCurrentTabByTag("Mine");
        View dot = main.get().findViewById(R.id.mMsgUnreadRemindImageView);
        // The dot can show only after the app has fetched the unread count, which happens
        // asynchronously.
        TestServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        main.get().findViewById(R.id.mMessageButton).performClick();
        MessageActivity_ list = Robolectric.buildActivity(MessageActivity_.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ListView listView = list.findViewById(R.id.mListView);
        // A first page holds 20 of the 21 messages.
        TestServer.waitFor(() -> listView.getAdapter().getCount() == 20);
        // Selecting the last row scrolls the list to its end, and the short idle lets that layout
        // run, so the pull-up counts as a load-more gesture.
        listView.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(list.findViewById(R.id.mRefreshView));
        // The second page adds the one remaining message.
        TestServer.waitFor(() -> listView.getAdapter().getCount() == 21);

        // Row 0 is the newest, unread message.
        shadowOf(listView).performItemClick(0);
        MessageDetailsActivity_ details = Robolectric.buildActivity(MessageDetailsActivity_.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("请查收", ((TextView) details.findViewById(R.id.mMsgContentTextView)).getText().toString());
        // The time view shows only the time-of-day part of the stored createTime.
        assertEquals("08:30:00", ((TextView) details.findViewById(R.id.mMsgTimeTextView)).getText().toString());
        // Opening the details makes the server set the message's state to 1, which is polled under
        // the State lock.
        TestServer.waitFor(() -> { synchronized (st) { return unread.state == 1; } });

        // Resuming the main screen makes it fetch the unread count again, which lets the dot hide.
        main.pause().resume();
        TestServer.waitFor(() -> dot.getVisibility() == View.GONE);
        assertEquals(0, User.get().unreadMsgCountVo.getMessageCount());
    }

    /** A finger drawn upwards over the list's end: the load-more gesture. */
    private static void pullUp(View frame) {
        // All four events share this down time, and each event is 10 ms after the one before.
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 400 to 370 and then to 100, 300 px upwards in all, and lifts at
        // 100, while x stays at 100.
        float[] ys = {400, 370, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }
}
