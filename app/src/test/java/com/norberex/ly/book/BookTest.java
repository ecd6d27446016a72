/*
 * Drives the book shelf, reader, section list, source change, fee and recharge screens against the
 * test server. Each test first gets a freshly registered, logged-in user. Robolectric only records
 * the intents that activities start. The tests therefore read each started intent from the shadow
 * and build the next activity from it, and they hand results back with receiveResult. Replies
 * arrive off the main thread, so every check on loaded content goes through TestServer.waitFor.
 * The server state is changed or read only while holding its lock.
 */
package com.norberex.ly.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.bean.User;
import com.norberex.ly.mvp.model.BookSectionDetailModel.SectionDetailBean.SitenameListBean;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.mvp.model.local.BookRepository;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.book.BuyTipActivity_;
import com.norberex.ly.ui.activities.book.ChangeSourceActivity_;
import com.norberex.ly.ui.activities.book.FeeTipActivity_;
import com.norberex.ly.ui.activities.book.ReadActivity_;
import com.norberex.ly.ui.activities.book.RechargeActivity_;
import com.norberex.ly.ui.activities.book.SectionActivity_;
import com.norberex.ly.ui.fragment.BookFragment;
import com.norberex.ly.ui.widget.FragmentTabHost;
import com.norberex.ly.utils.SharedPrefsUtil;
import com.sysarel.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;

/**
 * The book reader against the server stand-in: book 1 has six chapters, 1-2 free, the rest 5
 * reading coins each.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /**
     * The app-side user of the current test; serverUser finds the matching server record by phone.
     */
    private User user;

    /**
     * Runs before every test, so purchases and balance changes in one test never carry into
     * another.
     */
    @Before
    public void login() {
        user = TestServer.login();
    }

    @Test
    public void bookshelfShowsServerBooksAndOpensTheHistoryChapter() {
        // Reading chapter 2 of book 1 through the API first gives the user a history entry, which
        // the shelf shows as its first book row.
        RetrofitUtil.createApi(RetrofitService.class).getSectionDetailList(
                String.format(UrlContants.BOOK_SECTION_DETAIL, "1", "2", "雨夜")).blockingFirst();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.mFragmentTabHost)).setCurrentTabByTag("Mall");
        Fragment book = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BookFragment).findFirst().get();
        RecyclerView list = book.getView().findViewById(R.id.recyclerView);
        // More than three rows means both section headers and at least one book under each. The
        // extra idle lets the view holders bind before their text is read.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Row layout: 0 is the history header, 1 the history book, 2 the recommendation header and
        // 3 the first recommended book.
        assertEquals("最近阅读", text(list, 0, R.id.mTitleText));
        assertEquals("雨夜", text(list, 1, R.id.mBookAuthor));
        assertEquals("最新推荐", text(list, 2, R.id.mTitleText));
        assertEquals("林默", text(list, 3, R.id.mBookAuthor));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent[] read = new Intent[1];
        // The one-element array lets the lambda store the started intent, since lambdas can only
        // capture effectively final locals.
        TestServer.waitFor(() -> (read[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ReadActivity_.class.getName(), read[0].getComponent().getClassName());
        assertEquals(2, ((BookSectionModel.SectionBean) read[0].getSerializableExtra("sectionBean")).getSectionId());

        // edit mode: the history row's delete icon clears it on the server and from the shelf
        int rows = list.getAdapter().getItemCount();
        // The header's edit control switches the shelf into edit mode, which makes the delete icon
        // used next clickable.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mEditText).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mDeleteHistoryImg).performClick();
        // Deleting removes exactly one row. The server check then confirms that no history entry
        // is left for this user.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == rows - 1);
        synchronized (TestServer.get().state) {
            assertTrue(TestServer.get().state.history.stream().noneMatch(h -> h.uid.equals(serverUser().id)));
        }

        // a new view of the filled shelf still reloads on a pull
        main.getSupportFragmentManager().beginTransaction().detach(book).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(book).commitNow();
        assertNotNull(ReflectionHelpers.getField(book.getView().findViewById(R.id.swipeRefreshLayout), "mListener"));
    }

    @Test
    public void readerTurnsPagesAndChaptersAndKeepsTheReadPosition() {
        ReadActivity_ reader = reader(0);
        View page = ((FrameLayout) reader.findViewById(R.id.mPageContainer)).getChildAt(0);
        // Starts on chapter 1. A tap near the right edge turns a page forward, and at most 30 taps
        // are tried before the title must have changed to chapter 2's.
        for (int i = 0; i < 30 && !title(reader).equals("雨夜"); i++) {
            tap(page, page.getWidth() - 10);
        }
        assertEquals("雨夜", title(reader));
        // A tap near the left edge, on the first page of chapter 2, goes back to chapter 1.
        tap(page, 10);
        TestServer.waitFor(() -> title(reader).equals("初到山城"));
        // Chapter 2 is free, so the button moves straight to it without a fee screen.
        reader.findViewById(R.id.mNextChapterButton).performClick();
        TestServer.waitFor(() -> title(reader).equals("雨夜"));

        // The local reading record for book 1 now holds section 2, which the reopened reader falls
        // back on when given no chapter.
        assertEquals(2, BookRepository.getInstance().getBookRecord("1").getSectionId());
        // opened with no chapter (as the shelf does when its history chapter is gone) it goes on there
        Intent again = ReadActivity_.intent(reader).bookSectionModel(sections()).get();
        ReadActivity_ reopened = Robolectric.buildActivity(ReadActivity_.class, again).setup().get();
        TestServer.waitFor(() -> title(reopened).equals("雨夜"));
    }

    @Test
    public void titleOpensTheSectionListWhichOpensTheReaderAtAChapter() {
        ReadActivity_ reader = reader(0);
        // The title bar starts the section list, which is then built from the recorded intent.
        reader.findViewById(R.id.mTitleBar).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(SectionActivity_.class.getName(), intent.getComponent().getClassName());
        SectionActivity_ sections = Robolectric.buildActivity(SectionActivity_.class, intent).setup().get();
        RecyclerView list = sections.findViewById(R.id.mRecyclerView);
        // Book 1 has six chapters, so six rows means the whole list has loaded.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("山城旧事", ((TextView) sections.findViewById(R.id.mTitleText)).getText().toString());
        // Position 4 is the fifth chapter, and its click starts a reader intent carrying that
        // chapter.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent read = shadowOf(sections).getNextStartedActivity();
        assertEquals("重逢", ((BookSectionModel.SectionBean) read.getSerializableExtra("sectionBean")).getSection());
    }

    @Test
    public void changeSourceHandsTheChapterBack() {
        ReadActivity_ reader = reader(0);
        reader.findViewById(R.id.mChangeSourceButton).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        ChangeSourceActivity_ source = Robolectric.buildActivity(ChangeSourceActivity_.class, intent).setup().get();
        XListView list = source.findViewById(R.id.xlistview);
        // XListView positions count header views, so first + 1 is the second source in the
        // adapter.
        int first = list.getHeaderViewsCount();
        assertEquals("书海", ((SitenameListBean) list.getAdapter().getItem(first + 1)).getSitename());
        list.performItemClick(null, first + 1, 0);
        TestServer.waitFor(source::isFinishing);

        // The source screen finishes with result code 258. Handing that result to the reader
        // reloads the chapter, whose title is then checked.
        assertEquals(258, shadowOf(source).getResultCode());
        shadowOf(reader).receiveResult(intent, 258, shadowOf(source).getResultIntent());
        assertEquals("初到山城", title(reader));
    }

    @Test
    public void feeTipPaysAChapterWithCouponsAndAutoBuySkipsIt() {
        // Sets readBean to 10 and totalExpectAmount to zero, which is enough readBean for two
        // chapters at 5 each.
        setServer(10, BigDecimal.ZERO);
        ReadActivity_ reader = reader(1);
        // Index 1 is chapter 2, the last free one. Next leads to chapter 3, the first priced
        // chapter, so the fee screen opens instead.
        reader.findViewById(R.id.mNextChapterButton).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        FeeTipActivity_ tip = Robolectric.buildActivity(FeeTipActivity_.class, intent).setup().get();
        assertEquals("本章价格：5 贝壳币", ((TextView) tip.findViewById(R.id.mChapterPriceText)).getText().toString());
        ((CheckBox) tip.findViewById(R.id.mAutoCheckbox)).setChecked(true);
        tip.findViewById(R.id.mCouponPayButton).performClick();
        TestServer.waitFor(tip::isFinishing);
        // The fee screen's result is passed back by hand, after which the reader shows chapter 3.
        shadowOf(reader).receiveResult(intent, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
        assertEquals("旧书店", title(reader));

        reader.findViewById(R.id.mNextChapterButton).performClick();
        TestServer.waitFor(() -> title(reader).equals("来信"));
        synchronized (TestServer.get().state) {
            // 10 − 5 for chapter 3 − 5 for chapter 4 leaves 0. The bought key is user id, book and
            // chapter joined by "|".
            assertEquals(0, serverUser().readBean);
            assertTrue(TestServer.get().state.bought.contains(serverUser().id + "|1|4"));
        }
    }

    @Test
    public void failedAutoBuyGoesToBuyTipAndRechargeRaisesTheReadCurrency() {
        // readBean 0 with totalExpectAmount 100, so the automatic purchase of chapter 3 cannot be
        // paid from readBean.
        setServer(0, new BigDecimal("100"));
        ReadActivity_ reader = reader(1);
        // The preference keyed by book id "1" is set true directly on the reader, making the next
        // chapter an automatic purchase.
        SharedPrefsUtil.putBoolean(reader, "1", true);
        reader.findViewById(R.id.mNextChapterButton).performClick();
        Intent[] intent = new Intent[1];
        TestServer.waitFor(() -> (intent[0] = shadowOf(reader).getNextStartedActivity()) != null);
        assertEquals(BuyTipActivity_.class.getName(), intent[0].getComponent().getClassName());
        BuyTipActivity_ tip = Robolectric.buildActivity(BuyTipActivity_.class, intent[0]).setup().get();
        assertEquals("阅读币不足,请先充值", ((TextView) tip.findViewById(R.id.mNotBalanceText)).getText().toString());

        tip.findViewById(R.id.mBuyButton).performClick();
        RechargeActivity_ recharge = Robolectric.buildActivity(RechargeActivity_.class,
                shadowOf(tip).getNextStartedActivity()).setup().get();
        RecyclerView list = recharge.findViewById(R.id.mRecyclerView);
        // The recharge list is complete once its three options have loaded.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The header shows totalExpectAmount 100 with two decimals, and option 1 offers 50.
        assertEquals("100.00", ((TextView) recharge.findViewById(R.id.mTotalExpectAmount)).getText().toString());
        assertEquals("50", text(list, 1, R.id.mBalanceText));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (TestServer.get().state) {
            // Choosing the 50 option moves readBean from 0 to 55 and totalExpectAmount from 100 to
            // 50. compareTo is used so that the scale doesn't matter.
            assertEquals(55, serverUser().readBean);
            assertEquals(0, new BigDecimal("50").compareTo(serverUser().totalExpectAmount));
        }
    }

    /** The reader of book 1 as the shelf opens it, at the chapter with the given index. */
    private ReadActivity_ reader(int index) {
        // Builds the same extras the shelf passes, then waits until the chosen chapter's title is
        // shown so callers start on a loaded page.
        BookSectionModel model = sections();
        Intent intent = ReadActivity_.intent(RuntimeEnvironment.getApplication()).bookSectionModel(model)
                .sectionBean(model.getSectionList().get(index)).isCollected(false).get();
        ReadActivity_ reader = Robolectric.buildActivity(ReadActivity_.class, intent).setup().get();
        String title = model.getSectionList().get(index).getSection();
        TestServer.waitFor(() -> title(reader).equals(title));
        return reader;
    }

    private static BookSectionModel sections() {
        // Fetches book 1's section list with a blocking call on the test thread.
        return RetrofitUtil.createApi(RetrofitService.class).getSectionList(String.format(UrlContants.BOOK_SECTION_LIST, "1"))
                .blockingFirst().getData();
    }

    private static String title(ReadActivity_ reader) {
        return ((TextView) reader.findViewById(R.id.mTitleText)).getText().toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up event 50 ms apart at y = 100. The idle runs the page-turn work they
     * post to the main looper.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear search by phone. Callers hold the state lock whenever they read or write the
     * returned record.
     */
    private State.User serverUser() {
        for (State.User u : TestServer.get().state.users) {
            if (u.phone.equals(user.getPhone())) {
                return u;
            }
        }
        throw new AssertionError("no server user");
    }

    /**
     * Both fields change under one lock, so the server never answers with a half-updated user.
     */
    private void setServer(int readBean, BigDecimal totalExpectAmount) {
        synchronized (TestServer.get().state) {
            serverUser().readBean = readBean;
            serverUser().totalExpectAmount = totalExpectAmount;
        }
    }
}
