/*
 * Inflates the card layout, looks up the annotated view fields and click targets by id, and then
 * calls init once every view is in place. onCreate briefly installs this instance's notifier so
 * that init_ registers the fragment as its listener. onViewCreated fires that notifier, which runs
 * onViewChanged. onDestroyView clears the root and every view field, so the base class's null
 * checks skip UI work until the view is rebuilt. builder() returns a FragmentBuilder_ whose build
 * makes a new instance carrying the collected arguments.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.ui.widget.PagedIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HaveBankCardBindFragment_
    extends HaveBankCardBindFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_, so registration lands on this instance's
        // notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed, since contentView_ is
        // null then.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is inflated here without
        // attaching it to the container; the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_have_bank_card_bind, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes mDiscreteScrollView null, which setBankCards and updateBankCardInfo
        // test before touching any view.
        contentView_ = null;
        mDiscreteScrollView = null;
        mIndicatorView = null;
        mBankCardBelongsToContentTextView = null;
        mBankCardIdContentTextView = null;
        mBankOpenSpaceContentTextView = null;
        mBankCardBelongsToBankContentTextView = null;
        mBankCardOpenPointContentTextView = null;
        mSubbranchOfBankContentTextView = null;
        mSubbranchOfBankIdContentTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HaveBankCardBindFragment_ .FragmentBuilder_ builder() {
        return new HaveBankCardBindFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDiscreteScrollView = hasViews.internalFindViewById(R.id.mDiscreteScrollView);
        mIndicatorView = hasViews.internalFindViewById(R.id.mIndicatorView);
        mBankCardBelongsToContentTextView = hasViews.internalFindViewById(R.id.mBankCardBelongsToContentTextView);
        mBankCardIdContentTextView = hasViews.internalFindViewById(R.id.mBankCardIdContentTextView);
        mBankOpenSpaceContentTextView = hasViews.internalFindViewById(R.id.mBankOpenSpaceContentTextView);
        mBankCardBelongsToBankContentTextView = hasViews.internalFindViewById(R.id.mBankCardBelongsToBankContentTextView);
        mBankCardOpenPointContentTextView = hasViews.internalFindViewById(R.id.mBankCardOpenPointContentTextView);
        mSubbranchOfBankContentTextView = hasViews.internalFindViewById(R.id.mSubbranchOfBankContentTextView);
        mSubbranchOfBankIdContentTextView = hasViews.internalFindViewById(R.id.mSubbranchOfBankIdContentTextView);
        View view_mEditButton = hasViews.internalFindViewById(R.id.mEditButton);
        View view_mDeleteButton = hasViews.internalFindViewById(R.id.mDeleteButton);
        // A button missing from the layout simply gets no listener.
        if (view_mEditButton!= null) {
            view_mEditButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onEditButtonClick();
                }

            });
        }
        if (view_mDeleteButton!= null) {
            view_mDeleteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onDeleteButtonClick();
                }

            });
        }
        // init is called last because it dereferences the fields assigned above.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HaveBankCardBindFragment_.FragmentBuilder_, HaveBankCardBindFragment>
    {


        @Override
        public HaveBankCardBindFragment build() {
            HaveBankCardBindFragment_ fragment_ = new HaveBankCardBindFragment_();
            // args holds whatever the builder collected before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
