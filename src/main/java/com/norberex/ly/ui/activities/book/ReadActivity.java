/*
 * Every chapter change runs through openSection: it records the requested chapter in sectionBean
 * and then either starts FeeTipActivity or asks the presenter to load the chapter. A chapter
 * becomes current only when the showCategory callback copies sectionBean into shownSection, saves
 * the read record and hands the text to PageView. PageView cuts the text into pages with a
 * StaticLayout and turns them through HorizonPageAnim callbacks, calling turnChapter at either
 * end. openAtEnd carries the choice to start on the last page from the turn to the moment the text
 * arrives. When a request ends without a chapter, sectionBean is set back to shownSection.
 */
package com.norberex.ly.ui.activities.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norberex.ly.R;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.mvp.model.BookSectionDetailModel.SectionDetailBean;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.mvp.model.BookSectionModel.SectionBean;
import com.norberex.ly.mvp.model.bean.BookRecordBean;
import com.norberex.ly.mvp.model.local.BookRepository;
import com.norberex.ly.mvp.presenter.BookReadPresenter;
import com.norberex.ly.mvp.view.IBookReadView;
import com.norberex.ly.ui.adapter.view.CategoryHolder;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.norberex.ly.ui.widget.animation.HorizonPageAnim;
import com.norberex.ly.ui.widget.animation.NonePageAnim;
import com.norberex.ly.utils.SharedPrefsUtil;
import com.norberex.ly.utils.ToastUtil;
import com.dalvanix.framework.context.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 阅读 页面: one chapter of a book, a page at a time. A tap or swipe turns the page; past the last
 * page comes the next chapter, before the first the previous one. A chapter list and a switch to
 * another source sit below; the title opens the book's chapter list (SectionActivity). A paid
 * chapter not yet bought goes through FeeTipActivity unless auto-pay is on for the book, and a
 * failed auto-pay through BuyTipActivity; FeeTipActivity and ChangeSourceActivity hand the chapter
 * back. The chapter shown is kept as the book's read record (BookRepository).
 */
@EActivity(R.layout.a_read)
public class ReadActivity extends BaseActivity implements IBookReadView {

    /**
     * FeeTipActivity and ChangeSourceActivity share this request code; the result code, not the
     * request code, tells which one answered.
     */
    private static final int REQUEST_SECTION = 1;
    /** Result codes of FeeTipActivity (paid) and ChangeSourceActivity (source changed). */
    private static final int RESULT_PAID = 259;
    private static final int RESULT_SOURCE_CHANGED = 258;

    /**
     * ARGB colours: the background painted under each page and the colour of the text paint.
     */
    private static final int PAGE_COLOR = 0xFFF5EFDC;
    private static final int TEXT_COLOR = 0xFF333333;

    @Extra
    BookSectionModel bookSectionModel;

    /** The chapter to open; null opens the one last read here (BookRepository), else the first. */
    @Extra
    SectionBean sectionBean;

    /** Whether the book is on the user's shelf; the reader reads it the same either way. */
    @Extra
    boolean isCollected;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @ViewById
    FrameLayout mPageContainer;

    @ViewById
    ListView mCategoryListView;

    private LoadDialog loadDialog;
    private BookReadPresenter presenter;
    /**
     * Starts empty so that the adapter and the index lookups work even when no chapter list was
     * passed.
     */
    private List<SectionBean> sectionList = new ArrayList<>();
    /** The chapter on screen; sectionBean is the one asked for, which may still be loading. */
    private SectionBean shownSection;
    /**
     * Null until the first chapter arrives; until then the title click does nothing and the source
     * button shows the no-source toast.
     */
    private SectionDetailBean shownDetail;
    /** Show the last page of the chapter being loaded (it was reached by turning back). */
    private boolean openAtEnd;
    private PageView mPageView;
    private CategoryAdapter categoryAdapter;

    @AfterViews
    public void init() {
        loadDialog = new LoadDialog(this, false);
        presenter = new BookReadPresenter(this, this);
        // A missing model or list keeps the empty list, so there are no chapters to step through.
        if (bookSectionModel != null && bookSectionModel.getSectionList() != null) {
            sectionList = bookSectionModel.getSectionList();
        }
        mPageView = new PageView(this);
        // Added at index 0, below any children the container already holds, so those draw on top
        // of the page.
        mPageContainer.addView(mPageView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        categoryAdapter = new CategoryAdapter();
        mCategoryListView.setAdapter(categoryAdapter);
        // Picking a chapter hides the list first and then opens that chapter at its first page;
        // the position is valid because the adapter shows sectionList itself.
        mCategoryListView.setOnItemClickListener((parent, view, position, id) -> {
            mCategoryListView.setVisibility(View.GONE);
            openSection(sectionList.get(position), false);
        });

        // With no chapter passed, the first chapter is the fallback, and the stored record, looked
        // up by that chapter's book id, can replace it. The loop keeps scanning after a match, so
        // the last entry with the recorded section id wins; for example, a record with sectionId
        // 12 that matches the fifth entry resumes there. Without a record the first chapter stays.
        if (sectionBean == null && !sectionList.isEmpty()) {
            sectionBean = sectionList.get(0);
            BookRecordBean record = BookRepository.getInstance().getBookRecord("" + sectionBean.getBookId());
            for (SectionBean bean : sectionList) {
                if (record != null && bean.getSectionId() == record.getSectionId()) {
                    sectionBean = bean;
                }
            }
        }
        // With an empty list and no chapter passed there is nothing to open, and the screen stays
        // blank.
        if (sectionBean != null) {
            openSection(sectionBean, false);
        }
    }

    private void openSection(SectionBean bean, boolean atEnd) {
        // sectionBean is set before the load starts, so the callback files the text under this
        // chapter. openAtEnd also survives a trip through FeeTipActivity, so a paid chapter
        // reached by turning back still opens on its last page.
        sectionBean = bean;
        openAtEnd = atEnd;
        // The auto-pay choice is the one FeeTipActivity stores under the book id.
        if (bean.getPrice() > 0 && !bean.isIsPay()
                && !SharedPrefsUtil.getBoolean(this, "" + bean.getBookId(), false)) {
            // The answer arrives in onSectionResult; until then shownSection still names the old
            // chapter.
            FeeTipActivity_.intent(this).sectionBean(bean).startForResult(REQUEST_SECTION);
        } else {
            // The presenter gets the whole list and the chapter, and answers through showCategory,
            // onFailure or onPayFailure below.
            presenter.loadChapter("" + bean.getBookId(), sectionList, bean.getSectionId(), bean);
        }
    }

    /**
     * Opens the chapter step places from the one on screen, at its last page if atEnd.
     */
    private void turnChapter(int step, boolean atEnd) {
        // indexOf gives -1 when nothing is on screen, so with step 1 the index becomes 0; the
        // shownSection null check stops that case from opening the first chapter.
        int index = indexOf(shownSection) + step;
        if (shownSection == null || index < 0 || index >= sectionList.size()) {
            // Running past either end only shows a toast and leaves the current chapter: step -1
            // from index 0 gives -1 and the first-chapter message.
            ToastUtil.showToastShort(this, getString(step < 0 ? R.string.read_first_chapter : R.string.read_last_chapter));
            return;
        }
        openSection(sectionList.get(index), atEnd);
    }

    /**
     * Matches by section id, not by object identity, because a chapter passed in as an extra is a
     * separate copy of the list entry. Returns the first match, or -1 for null or no match.
     */
    private int indexOf(SectionBean bean) {
        for (int i = 0; bean != null && i < sectionList.size(); i++) {
            if (sectionList.get(i).getSectionId() == bean.getSectionId()) {
                return i;
            }
        }
        return -1;
    }

    @Click(R.id.mPrevChapterButton)
    void onPrevChapterClick() {
        // Unlike turning back a page, this button opens the previous chapter at its first page.
        turnChapter(-1, false);
    }

    @Click(R.id.mNextChapterButton)
    void onNextChapterClick() {
        turnChapter(1, false);
    }

    @Click(R.id.mCategoryButton)
    void onCategoryClick() {
        if (mCategoryListView.getVisibility() == View.VISIBLE) {
            mCategoryListView.setVisibility(View.GONE);
        } else {
            mCategoryListView.setVisibility(View.VISIBLE);
            // Scrolls to the chapter on screen; the -1 returned when nothing is shown is clamped
            // to the top.
            mCategoryListView.setSelection(Math.max(indexOf(shownSection), 0));
        }
    }

    /**
     * The title opens the book's chapter list, which opens the reader again at the chapter picked.
     */
    @Click(R.id.mTitleBar)
    void onTitleClick() {
        if (shownDetail != null) {
            // shownSection is set together with shownDetail in showCategory, so it is non-null
            // here as well.
            SectionActivity_.intent(this).bookId("" + shownSection.getBookId()).bookName(shownDetail.getBookName()).start();
            finish();
        }
    }

    @Click(R.id.mChangeSourceButton)
    void onChangeSourceClick() {
        if (shownDetail == null || shownDetail.getSitenameList() == null || shownDetail.getSitenameList().isEmpty()) {
            ToastUtil.showToastShort(this, getString(R.string.read_no_source));
            return;
        }
        // Points sectionBean at the chapter on screen, so the detail that comes back from the
        // other site is filed under it.
        sectionBean = shownSection;
        openAtEnd = false;
        ChangeSourceActivity_.intent(this).sitenameList(new ArrayList<>(shownDetail.getSitenameList()))
                .startForResult(REQUEST_SECTION);
    }

    @OnActivityResult(REQUEST_SECTION)
    void onSectionResult(int resultCode, Intent data) {
        // Both result codes carry the chapter detail under the "SectionDetailBean" key, and it is
        // shown as the chapter that sectionBean names, which openSection or onChangeSourceClick
        // set before starting the screen.
        if (resultCode == RESULT_PAID || resultCode == RESULT_SOURCE_CHANGED) {
            showCategory((SectionDetailBean) data.getSerializableExtra("SectionDetailBean"));
        } else if (shownSection == null) {
            // The first chapter was not bought: there is nothing to read.
            finish();
        } else {
            // Cancelled: sectionBean again names the chapter still on screen, and the page stays
            // as it was.
            sectionBean = shownSection;
        }
    }

    @Override
    public void onBackPressed() {
        // While the chapter list is open, back only closes it; a second back leaves the reader.
        if (mCategoryListView.getVisibility() == View.VISIBLE) {
            mCategoryListView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoadingDialog() {
        loadDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        loadDialog.dismiss();
    }

    @Override
    public void showCategory(SectionDetailBean info) {
        // The chapter becomes current here, not when it was requested, and everything below reads
        // shownSection. Saving the record on every shown chapter makes it the one reopened when
        // the reader starts without a chapter.
        shownSection = sectionBean;
        shownDetail = info;
        mTitleBar.setTitleText(shownSection.getSection());
        BookRepository.getInstance().saveBookRecord(new BookRecordBean("" + shownSection.getBookId(),
                shownSection.getSectionId(), shownSection.getSection()));
        // Rebuilds the rows so the highlight moves to the new chapter.
        categoryAdapter.notifyDataSetChanged();
        // openAtEnd, as set by the request, decides whether PageView starts on the last page.
        mPageView.setContent(info.getContent(), openAtEnd);
    }

    @Override
    public void changeSource(BookSectionDetailModel model) {
        // A source change takes the same path, so its text is filed under sectionBean like any
        // other chapter.
        showCategory(model.getSectionDetail());
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.showToastShort(this, msg);
        // A failed load puts sectionBean back on the chapter on screen; before any chapter has
        // been shown it stays on the one that failed.
        if (shownSection != null) {
            sectionBean = shownSection;
        }
    }

    @Override
    public void onPayFailure(String msg) {
        // Only the tip screen is started: sectionBean stays on the unpaid chapter, and the shown
        // chapter and page do not change.
        BuyTipActivity_.intent(this).balanceTip(msg).start();
    }

    /**
     * The chapter list; the chapter on screen is highlighted.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sectionList.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows come straight from sectionList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryHolder holder;
            // Holder pattern: a new row view stores its holder as the tag, and a recycled row
            // gives that holder back.
            if (convertView == null) {
                holder = new CategoryHolder();
                convertView = holder.createItemView(parent);
                holder.initView();
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            SectionBean bean = sectionList.get(position);
            holder.onBind(bean, position);
            // Marks the row whose section id matches the chapter on screen.
            if (shownSection != null && bean.getSectionId() == shownSection.getSectionId()) {
                holder.setSelectedChapter();
            }
            return convertView;
        }
    }

    /**
     * The chapter text cut into pages that fit the view, turned with NonePageAnim.
     */
    private class PageView extends View implements HorizonPageAnim.OnPageChangeListener {

        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final int padding;
        /**
         * Null until the view has a size; paginate, onDraw and onTouchEvent check it before using
         * it.
         */
        private HorizonPageAnim pageAnim;
        /**
         * Starts as an empty string, so the layout is never built from null text.
         */
        private String content = "";
        private boolean showLast;
        private StaticLayout textLayout;
        /** The first line of each page. */
        private final List<Integer> pageStarts = new ArrayList<>();
        private int page;
        /**
         * The page to return to if the animation cancels a turn.
         */
        private int pageBeforeTurn;

        PageView(Context context) {
            super(context);
            // 16dp in pixels, for example 32 px at density 2.0, kept on every side of the text.
            padding = (int) (16 * getResources().getDisplayMetrics().density);
            // 18sp, so the text size follows the user's font scale through scaledDensity.
            textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
            textPaint.setColor(TEXT_COLOR);
        }

        /**
         * Text can arrive before the view is measured; paginate then returns early, and
         * onSizeChanged cuts the pages once the size is known.
         */
        void setContent(String text, boolean fromEnd) {
            content = text == null ? "" : text;
            showLast = fromEnd;
            paginate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A zero size is skipped, so no animation is built for an empty view.
            if (w > 0 && h > 0) {
                // Each size change builds a new animation sized to the view and cuts the text
                // again, which puts the reader back on the first page.
                pageAnim = new NonePageAnim(w, h, this, this);
                paginate();
            }
        }

        /** Cuts the text into pages and shows the first (or the last); waits for the view's size. */
        private void paginate() {
            if (pageAnim == null) {
                return;
            }
            // Text height available on one page, after the top and bottom padding.
            int height = getHeight() - 2 * padding;
            // max keeps the width positive when the padding is wider than the view; 1.3f spaces
            // the lines at 1.3 times their height.
            textLayout = new StaticLayout(content, textPaint, Math.max(getWidth() - 2 * padding, 1),
                    Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
            pageStarts.clear();
            pageStarts.add(0);
            for (int line = 0; line < textLayout.getLineCount(); line++) {
                int start = pageStarts.get(pageStarts.size() - 1);
                if (line > start && textLayout.getLineBottom(line) - textLayout.getLineTop(start) > height) {
                    pageStarts.add(line);
                }
            }
            // Turning back into a chapter opens it on its last page, otherwise it opens on the
            // first.
            page = showLast ? pageStarts.size() - 1 : 0;
            // Cleared after use, so a later resize does not jump to the last page again.
            showLast = false;
            // Only the current bitmap is drawn here; the other page is drawn when a turn starts.
            drawPage(pageAnim.getCurPageBitmap());
            invalidate();
        }

        /**
         * Draws one page into the given bitmap: it shifts the layout so the page's first line sits
         * at the padding and clips to the page's own lines, so lines before and after it are not
         * drawn.
         */
        private void drawPage(Bitmap bitmap) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(PAGE_COLOR);
            int startLine = pageStarts.get(page);
            // The last page ends at the layout's line count, and getLineTop of the line count is
            // the bottom of the layout.
            int endLine = page + 1 < pageStarts.size() ? pageStarts.get(page + 1) : textLayout.getLineCount();
            int top = textLayout.getLineTop(startLine);
            // A page whose first line has its top at 1000, with padding 32, moves the canvas up by
            // 968, so that line draws 32 px below the view's top.
            canvas.translate(padding, padding - top);
            canvas.clipRect(0, top, textLayout.getWidth(), textLayout.getLineTop(endLine));
            textLayout.draw(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (pageAnim != null) {
                pageAnim.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches reach the animation only once it exists; before that the view ignores them.
            return pageAnim != null && pageAnim.onTouchEvent(event);
        }

        @Override
        public boolean hasPrev() {
            // Called when a backward turn starts. On the first page it asks for the previous
            // chapter, opened at its last page, and returns false, so no turn is animated.
            if (page == 0) {
                turnChapter(-1, true);
                return false;
            }
            // Keeps the old page so pageCancel can undo the step, then draws the new page into the
            // animation's next bitmap.
            pageBeforeTurn = page--;
            drawPage(pageAnim.getNextBitmap());
            return true;
        }

        @Override
        public boolean hasNext() {
            // On the last page the next chapter is requested, to open at its first page, and no
            // turn is animated.
            if (page == pageStarts.size() - 1) {
                turnChapter(1, false);
                return false;
            }
            pageBeforeTurn = page++;
            drawPage(pageAnim.getNextBitmap());
            return true;
        }

        @Override
        public void pageCancel() {
            // Restores the page index that hasPrev or hasNext saved before the cancelled turn.
            page = pageBeforeTurn;
        }
    }
}
