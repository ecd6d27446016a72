/*
 * Renders a home-page feed in a RecyclerView. Each NavigationContentModel row becomes a banner
 * carousel, a single full-width image, a two-panel product card, or a nested grid of ItemBean
 * products. getItemViewType reads the row's numeric type and itemType strings to choose one of
 * four view types, and createHolder inflates the matching layout. bindData casts the holder back
 * and hands the row to that holder's own bindData, which sizes its views from the screen width and
 * loads images with Glide. Clicks from every holder and from the nested grid cells go to
 * onClickListener, which either runs the login flow for union products or opens a commodity, mall
 * or merchant screen based on itemType.
 */
package com.norberex.ly.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.sysarel.refreshlayout.adapter.BaseRecyclerViewAdapter;
import com.norberex.ly.R;
import com.norberex.ly.api.UrlContants;
import com.norberex.ly.bean.MallCommodity;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.User;
import com.norberex.ly.mvp.model.NavigationContentModel;
import com.norberex.ly.mvp.model.NavigationContentModel.ItemBean;
import com.norberex.ly.ui.activities.ShoppingMallActivity;
import com.norberex.ly.ui.activities.UnionProductActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.activities.store.CommodityDetailActivity;
import com.norberex.ly.ui.activities.user.LoginActivity;
import com.norberex.ly.ui.widget.ConvenientBanner;
import com.norberex.ly.ui.widget.PagedIndicatorView;
import com.norberex.ly.ui.widget.RecyclerSpaceDivider;
import com.norberex.ly.utils.MyCBViewHolderCreator;
import com.norberex.ly.utils.UiUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.List;

public class IndexDataListAdapter extends BaseRecyclerViewAdapter<NavigationContentModel> {
    /**
     * View-type constants returned by getItemViewType; TYPE_SINGLE_VIEW_ITEMTYPE_2 is 12, distinct
     * from 0, 1 and 2, so RecyclerView keeps those holders in their own recycling pool.
     */
    public static final int TYPE_BANNER_VIEW = 0;
    public static final int TYPE_SINGLE_VIEW = 1;
    public static final int TYPE_SINGLE_VIEW_ITEMTYPE_2 = 12;
    public static final int TYPE_ITEM = 2;

    public IndexDataListAdapter(Context mContext, List<NavigationContentModel> dataList) {
        super(mContext, dataList);
    }


    /**
     * Parses the row's type string as an int; a null, empty or non-numeric type throws
     * NumberFormatException, so every row must carry a numeric type.
     */
    public int getType(int position) {
        String type = getDataList().get(position).getType();
        return Integer.parseInt(type);
    }

    /**
     * Unlike getType, a null or empty itemType maps to -1 instead of throwing, which lets type-0
     * rows without one fall through to TYPE_SINGLE_VIEW; a non-numeric value still throws.
     */
    public int getItemType(int position) {
        String itemType = getDataList().get(position).getItemType();
        return TextUtils.isEmpty(itemType) ? -1 : Integer.parseInt(itemType);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Type 0 is a single-image row, split further by itemType, and only itemType 2 gets the
        // two-panel card. For example type "0" with itemType "2" gives 12, while type "0" with no
        // itemType gives 1.
        if (getType(position) == 0) {
            if (getItemType(position) == 2) {
                viewType = TYPE_SINGLE_VIEW_ITEMTYPE_2;
            } else {
                viewType = TYPE_SINGLE_VIEW;
            }
        } else {
            // Type 1 is the banner; every other type, such as 4, 5 or 6, becomes a grid row whose
            // column count GridViewHolder derives from that same type.
            viewType = (getType(position) == 1) ? TYPE_BANNER_VIEW : TYPE_ITEM;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // The chain below covers all four values getItemViewType can return, so holder stays null
        // only for a view type that method never produces.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_BANNER_VIEW) {
            View itemView = getInflater().inflate(R.layout.f_index_data_banner, parent, false);
            holder = new BannerViewHolder(itemView);
        } else if (viewType == TYPE_SINGLE_VIEW) {
            View itemView = getInflater().inflate(R.layout.f_index_data_img, parent, false);
            holder = new SingleViewHolder(itemView);
        } else if (viewType == TYPE_SINGLE_VIEW_ITEMTYPE_2) {
            View itemView = getInflater().inflate(R.layout.f_index_data_itemtype_2, parent, false);
            holder = new SingleViewItemType2Holder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = getInflater().inflate(R.layout.f_index_data_list, parent, false);
            holder = new GridViewHolder(itemView);
        }
        return holder;
    }


    @Override
    public void bindData(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch uses the holder's own view type, which RecyclerView set from getItemViewType
        // when the holder was created, so each cast matches the class createHolder built.
        if (holder.getItemViewType() == TYPE_BANNER_VIEW) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The banner holder gets only the row's item list, while the other holders take the
            // whole row because they also read its type, size or price fields.
            bannerViewHolder.bindData(getDataList().get(position).getItems());
        }
        if (holder.getItemViewType() == TYPE_SINGLE_VIEW) {
            SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
            singleViewHolder.bindData(getDataList().get(position));
        } else if (holder.getItemViewType() == TYPE_SINGLE_VIEW_ITEMTYPE_2) {
            SingleViewItemType2Holder singleViewItemType2Holder = (SingleViewItemType2Holder) holder;
            singleViewItemType2Holder.bindData(getDataList().get(position));
        } else if (holder.getItemViewType() == TYPE_ITEM) {
            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            gridViewHolder.bindData(getDataList().get(position));
        }
    }

    /**
     * Grid cell for two- and three-column grids: name, price block, image, sold-out badge and a
     * cart icon, with fields bound by ButterKnife in the constructor.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mGoodsImg)
        ImageView mGoodsImg;
        @BindView(R.id.mGoodsName)
        TextView mGoodsName;
        @BindView(R.id.mPriceText)
        TextView mPriceText;
        @BindView(R.id.mRobFinishedImg)
        ImageView mRobFinishedImg;
        @BindView(R.id.mShoppingCartImg)
        ImageView mShoppingCartImg;
        @BindView(R.id.mPriceLayout)
        RelativeLayout mPriceLayout;
        @BindView(R.id.mOldPrice)
        TextView mOldPrice;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        /**
         * column is the grid's column count and sets the cell width; data's itemType must be
         * numeric because it is parsed below and again on click.
         */
        public void bindData(ItemBean data, int column) {
            mGoodsName.setText(data.getName());

            // An empty price hides the whole price block, as does an itemType of 4 further down.
            if (TextUtils.isEmpty(data.getPrice())) {
                mPriceLayout.setVisibility(View.GONE);
            } else {
                mPriceLayout.setVisibility(View.VISIBLE);
                mOldPrice.setText(TextUtils.isEmpty(data.getOldPrice()) ? "" : "市场价：" + data.getOldPrice() + "元");
                mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // A null or empty coupon amount counts as no coupon. When it is positive, the cash
                // part is the price minus the
                // coupon. For example, price 99 and coupon 10 show "现金 ¥ 89.0 + 贝壳币 10".
                if (!TextUtils.isEmpty(data.getCouponExpectAmount()) && Double.parseDouble(data.getCouponExpectAmount()) > 0) {
                    // BigDecimal.valueOf goes through Double.toString, so the difference keeps
                    // short decimals: a price of 9.9 with a coupon of 0.1 prints 9.8.
                    BigDecimal price = BigDecimal.valueOf(Double.parseDouble(data.getPrice())).subtract(BigDecimal.valueOf(Double.parseDouble(data.getCouponExpectAmount())));
                    mPriceText.setText("现金 ¥ " + price.toPlainString() + " + 贝壳币 " + data.getCouponExpectAmount());
                } else {
                    mPriceText.setText("现金 ¥ " + data.getPrice());
                }
            }

            //图片控件高宽比 4:5，itemType 为 4 时 8:15
            int w = (UiUtils.getScreenWidth(getContext()) - UiUtils.dip2px(getContext(), 20)) / column;
            // The width is the screen width less 20 dp of padding, split across the columns. If
            // dip2px(20) is 60 on a 1080-pixel screen with two columns, w is 510 and h is 408, or
            // 272 for itemType 4.
            int h = w * 4 / 5;
            // ItemType 4 cells are image-only, so name and price are hidden. The else branch
            // restores them because a recycled cell may have been hidden by an earlier type-4
            // bind, and it overrides the visibility set in the price block above.
            if (Integer.parseInt(data.getItemType()) == 4) {
                h = w * 8 / 15;
                mGoodsName.setVisibility(View.GONE);
                mPriceLayout.setVisibility(View.GONE);
            } else {
                mGoodsName.setVisibility(View.VISIBLE);
                mPriceLayout.setVisibility(TextUtils.isEmpty(data.getPrice()) ? View.GONE : View.VISIBLE);
            }
            // The image size comes only from these params, fixed in pixels for this bind.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

            mGoodsImg.setLayoutParams(params);

            // imgUrl wins when present and picUrl is the fallback; Glide shows the placeholder
            // while loading and on failure.
            String imgUrl;
            if (TextUtils.isEmpty(data.getImgUrl())) {
                imgUrl = data.getPicUrl();
            } else {
                imgUrl = data.getImgUrl();
            }
            Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_placehoder).error(R.drawable.ic_placehoder).into(mGoodsImg);


            //是否显示已售罄标签
            if (data.getRemaining() == null) {
                mRobFinishedImg.setVisibility(View.GONE);
            } else {
                // A null remaining hides the badge, but an empty string is read as zero and shows
                // it. For example "" and "0" both mark the item sold out, while "3" hides the
                // badge; non-numeric text throws.
                int remaining;
                if (TextUtils.isEmpty(data.getRemaining())) {
                    remaining = 0;
                } else {
                    remaining = Integer.parseInt(data.getRemaining());
                }
                if (remaining == 0) {
                    mRobFinishedImg.setVisibility(View.VISIBLE);
                    mRobFinishedImg.setImageResource(R.mipmap.ic_rob_finished);
                } else {
                    mRobFinishedImg.setVisibility(View.GONE);
                }
            }

            // The cart icon only checks login: without a current User it opens LoginActivity,
            // otherwise it toasts the item name.
            mShoppingCartImg.setOnClickListener(v -> {
                //判断是否登录，未登录跳转登录页面
                if (User.get() == null) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    ToastUtils.show(getContext(), data.getName());
                }
            });
            // Cell clicks go through the adapter-level onClickListener; an empty isUninProduct is
            // passed as 0, so the item takes the own-product path.
            itemView.setOnClickListener(v -> onClickListener(Integer.parseInt(data.getItemType()), data.getId(), data.getMallid(), data.getCode(), data.getTitle(), Integer.parseInt(TextUtils.isEmpty(data.getIsUninProduct()) ? "0" : data.getIsUninProduct()), data.getCouponUrl(), data.getCouponPrice(), data.getCouponExpectAmount()));
        }
    }

    /**
     * Image-only grid cell, built by GridAdapter when the grid has four columns.
     */
    public class Item4ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mGoodsImg)
        ImageView mGoodsImg;

        public Item4ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void bindData(ItemBean data, int column) {

            //图片控件宽高比 2:3
            int w = (UiUtils.getScreenWidth(getContext()) - UiUtils.dip2px(getContext(), 88)) / column;
            // 88 dp is taken off the screen width before dividing by column. If dip2px(88) is 264
            // on a 1080-pixel screen, four columns give w 204 and h 306, so the cell is taller
            // than wide.
            int h = w * 3 / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

            mGoodsImg.setLayoutParams(params);

            String s = TextUtils.isEmpty(data.getImgUrl()) ? data.getPicUrl() : data.getImgUrl();
            Glide.with(getContext()).load(s).placeholder(R.drawable.ic_placehoder).error(R.drawable.ic_placehoder).into(mGoodsImg);

            // The click handler captures data from this bind, so a recycled cell opens the item it
            // currently shows.
            itemView.setOnClickListener(v -> onClickListener(Integer.parseInt(data.getItemType()), data.getId(), data.getMallid(), data.getCode(), data.getTitle(), Integer.parseInt(TextUtils.isEmpty(data.getIsUninProduct()) ? "0" : data.getIsUninProduct()), data.getCouponUrl(), data.getCouponPrice(), data.getCouponExpectAmount()));
        }
    }


    /**
     * Click handler shared by every holder and grid cell. The union flag is checked first, so for
     * union products itemType, mallid, code and title are ignored and only id and the coupon
     * fields travel on.
     */
    public void onClickListener(int itemType, String id, String mallid, String code, String title, int isUninProduct, String couponUrl, String couponPrice, String couponExpectAmount) {
        if (isUninProduct == 1) { //是联合商品
            // A union product needs both an app user and a second login through AlibcLogin; the
            // product page opens only in that login's success callback.
            if (User.get() == null) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            } else {
                //阿里电商登录
                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                // The callback closes over id and the coupon fields of this call, so the page
                // opened on success shows the clicked product.
                alibcLogin.showLogin(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int i) {
                        //登录成功后跳转联合商品页面
                        ToastUtils.show(getContext(), "登录成功");
                        UnionProductActivity_.intent(getContext())
                                .id(id)
                                .couponUrl(couponUrl)
                                .couponPrice(couponPrice)
                                .couponExpectAmount(couponExpectAmount)
                                .start();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        //如果登录失败，提示用户
                        ToastUtils.show(getContext(), "登录失败");
                    }
                });
            }
        } else {//自有产品，根据 itemType 跳转不同的页面
            // Own products use itemType as the link kind: 2 opens a commodity detail, 4 a mall and
            // 8 a merchant. Any other value matches no case and the click does nothing.
            switch (itemType) {
                //goodsid
                case 2:
                    MallCommodity commodity = new MallCommodity();
                    // The commodity carries only the id and a detail URL built by formatting
                    // UrlContants.APP_PRODUCT_DETAIL with that id.
                    commodity.setDetailUrl(String.format(UrlContants.APP_PRODUCT_DETAIL, id));
                    commodity.setId(id);
                    Intent intent = new Intent(getContext(), CommodityDetailActivity.class);
                    // The cast selects the Parcelable overload of putExtra.
                    intent.putExtra("commodity", (Parcelable) commodity);
                    getContext().startActivity(intent);
                    break;
                //mallid
                case 4:
                    getContext().startActivity(new Intent(getContext(), ShoppingMallActivity.class).putExtra("mallid", mallid).putExtra("title", title));
                    break;
                //商户code
                case 8:
                    // The merchant is identified only by code, which also fills the merchant
                    // detail URL template.
                    Merchant mch = new Merchant();
                    mch.setCode(code);
                    mch.setDetailUrl(String.format(UrlContants.APP_MCH_DETAIL, code));
                    MerchantActivity_.intent(getContext()).data(mch).start();
                    break;
            }
        }
    }

    /**
     * Grid row hosting a nested RecyclerView whose column count, divider and top margin depend on
     * the row type; each bind gives it a new GridAdapter.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mRecyclerView)
        RecyclerView mRecyclerView;
        /**
         * Divider added by the last bind, kept so the next bind can remove it first.
         */
        private RecyclerSpaceDivider recyclerSpaceDivider;
        /**
         * Layout params as inflated, saved once so non-type-6 binds can restore them after a
         * type-6 bind replaced them.
         */
        private ViewGroup.LayoutParams defaultParams;

        public GridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultParams = mRecyclerView.getLayoutParams();
        }

        /**
         * Maps an item-type string to a column count: 4 gives 2, 5 gives 3, 6 gives 4, and empty
         * or any other number gives 2; non-numeric text throws.
         */
        public int calculateColumn(String type) {
            int column = 2;
            if (!TextUtils.isEmpty(type)) {
                int itemType = Integer.parseInt(type);
                switch (itemType) {
                    case 4:
                        column = 2;
                        break;
                    case 5:
                        column = 3;
                        break;
                    case 6:
                        column = 4;
                        break;
                }
            }
            return column;
        }

        public void bindData(final NavigationContentModel item) {
            int column = 2;
            // Columns come from the row's own type: rows of type 4, 5 and 6 give 2, 3 and 4
            // columns, and any other grid type falls back to 2.
            int type = Integer.parseInt(item.getType());
            switch (type) {
                case 4:
                    column = 2;
                    break;
                case 5:
                    column = 3;
                    break;
                case 6:
                    column = 4;
                    break;
            }

            // A new layout manager on each bind lets the column count change when this recycled
            // holder shows a row of another type.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), column, GridLayoutManager.VERTICAL, false));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The previous divider is removed before a new one is added, because stacking
            // decorations on a recycled view would add up. The layout params are reset as well, so
            // margins set for type 6 do not carry over to other rows.
            if (recyclerSpaceDivider != null) {
                mRecyclerView.removeItemDecoration(recyclerSpaceDivider);
            }
            if (type == 6) {
                recyclerSpaceDivider = new RecyclerSpaceDivider(0, ContextCompat.getColor(getContext(), R.color.main_bg));
                mRecyclerView.addItemDecoration(recyclerSpaceDivider);
                // Type 6 has a divider gap of 0, so a 5 dp top margin separates the grid instead.
                // These RelativeLayout params replace the saved defaults until a non-6 bind
                // restores them.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, UiUtils.dip2px(getContext(), 5), 0, 0);
                mRecyclerView.setLayoutParams(params);

            } else {
                // In this branch type is never 6, so the divider gets a gap of 10.
                recyclerSpaceDivider = new RecyclerSpaceDivider(type == 6 ? 0 : 10, ContextCompat.getColor(getContext(), R.color.main_bg));
                mRecyclerView.addItemDecoration(recyclerSpaceDivider);
                mRecyclerView.setLayoutParams(defaultParams);
            }
            // A new GridAdapter per bind drops the previous row's items; column decides which cell
            // holder it builds.
            mRecyclerView.setAdapter(new GridAdapter(getContext(), item.getItems(), column));
        }

        /**
         * Adapter for one grid row. Every cell shares one holder kind chosen by column, so
         * createHolder ignores viewType.
         */
        private class GridAdapter extends BaseRecyclerViewAdapter<ItemBean> {
            private int column;

            public GridAdapter(Context mContext, List<ItemBean> dataList, int column) {
                super(mContext, dataList);
                this.column = column;
            }

            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                // Four columns use the image-only Item4ViewHolder; two or three use the full
                // ItemViewHolder.
                if (column == 4) {
                    View itemView = getInflater().inflate(R.layout.f_index_data_item_4, parent, false);
                    holder = new Item4ViewHolder(itemView);
                } else {
                    View itemView = getInflater().inflate(R.layout.f_index_data_item, parent, false);
                    holder = new ItemViewHolder(itemView);
                }
                return holder;
            }

            @Override
            public void bindData(RecyclerView.ViewHolder holder, final int position) {
                // The same column test as createHolder, so each cast matches the class that was
                // built.
                if (column == 4) {
                    Item4ViewHolder item4ViewHolder = (Item4ViewHolder) holder;
                    item4ViewHolder.bindData(getDataList().get(position), column);
                } else {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.bindData(getDataList().get(position), column);
                }
            }
        }
    }

    /**
     * Auto-turning carousel of a row's items, with a page indicator kept in step through the
     * page-change listener.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mBannerView)
        ConvenientBanner mBannerView;
        @BindView(R.id.mADIndicatorContainer)
        PagedIndicatorView mADIndicatorContainer;
        @BindView(R.id.mRootView)
        FrameLayout mRootView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * bannerItemList must be non-null since its size is read; its order sets both the page
         * order and the item each click resolves to.
         */
        public void bindData(final List<ItemBean> bannerItemList) {
            mADIndicatorContainer.setIndicator(R.mipmap.icon_indicate_nor, R.mipmap.icon_indicate_sel);
            mADIndicatorContainer.setIndicatorItemMargin(AutoUtils.getPercentWidthSize(6), 0, AutoUtils.getPercentWidthSize(6), 0);

            // Only onPageSelected acts, moving the indicator to the selected page index.
            mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mADIndicatorContainer.setCurrentIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mADIndicatorContainer.setCount(bannerItemList.size());


            //图片控件宽高比 750:430
            int screenWidth = UiUtils.getScreenWidth(getContext());
            int w = screenWidth;
            // The banner keeps a 750:430 ratio at full screen width. Multiplying before dividing
            // keeps precision, so a 1080-pixel screen gives 430 * 1080 / 750 = 619.
            int h = 430 * w / 750;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);

            // One params object sizes both the banner and its root frame, so the two stay the same
            // size.
            mBannerView.setLayoutParams(params);
            mRootView.setLayoutParams(params);
            mBannerView.setPages(new MyCBViewHolderCreator<>(), bannerItemList);
            // Turning starts only when setPages left the banner with pages, with 5000 as the
            // interval argument.
            if (!mBannerView.isEmpty()) {
                mBannerView.startTurning(5000);
            }
            mBannerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes the list captured at this bind, so it must be a page index
                    // within bannerItemList.
                    ItemBean data = bannerItemList.get(position);

                    onClickListener(Integer.parseInt(data.getItemType()), data.getId(), data.getMallid(), data.getCode(), data.getTitle(), Integer.parseInt(TextUtils.isEmpty(data.getIsUninProduct()) ? "0" : data.getIsUninProduct()), data.getCouponUrl(), data.getCouponPrice(), data.getCouponExpectAmount());
                }
            });
        }
    }

    /**
     * Full-width image whose height follows the ratio of the row's own width and height.
     */
    public class SingleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mSingleImg)
        ImageView mSingleImg;

        public SingleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void bindData(NavigationContentModel item) {
            int screenWidth = UiUtils.getScreenWidth(getContext());
            // Both sizes are parsed from strings, so an empty value throws; a zero is replaced by
            // the screen width.
            int height = Integer.parseInt(item.getHeight());
            int width = Integer.parseInt(item.getWidth());

            if(height == 0){
                height = screenWidth;
            }
            if(width == 0) {
                width = screenWidth;
            }

            // Height scales by screen width over row width: width 750 and height 300 on a
            // 1080-pixel screen give 300 * 1080 / 750 = 432. If both are 0 the image is square; if
            // only height is 0 it becomes screenWidth squared over width.
            int h = height * screenWidth/width;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, h);
            mSingleImg.setLayoutParams(params);
            // Unlike the grid cells, only imgUrl is loaded, with no picUrl fallback and no error
            // drawable.
            Glide.with(getContext()).load(item.getImgUrl()).placeholder(R.drawable.ic_placehoder).into(mSingleImg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads item from this bind's closure and passes isUninProduct as 0
                    // when empty.
                    onClickListener(Integer.parseInt(item.getItemType()), item.getId(), item.getMallid(), item.getCode(), item.getTitle(), Integer.parseInt(TextUtils.isEmpty(item.getIsUninProduct()) ? "0" : item.getIsUninProduct()), item.getCouponUrl(), item.getCouponPrice(), item.getCouponExpectAmount());
                }
            });
        }
    }

    /**
     * Two-panel product card for type-0 rows with itemType 2: a square image panel on the left,
     * details and a buy button on the right.
     */
    public class SingleViewItemType2Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.mLeftLayout)
        RelativeLayout mLeftLayout;
        @BindView(R.id.mSingleImg)
        ImageView mSingleImg;
        @BindView(R.id.mRobFinishedImg)
        ImageView mRobFinishedImg;
        @BindView(R.id.mRightLayout)
        RelativeLayout mRightLayout;
        @BindView(R.id.mName)
        TextView mName;
        @BindView(R.id.mMallLogo)
        ImageView mMallLogo;
        @BindView(R.id.mRemaining)
        TextView mRemaining;
        @BindView(R.id.mPrice)
        TextView mPrice;
        @BindView(R.id.mOldPrice)
        TextView mOldPrice;
        @BindView(R.id.mCouponDesButton)
        Button mCouponDesButton;

        public SingleViewItemType2Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void bindData(final NavigationContentModel item) {
            int screenWidth = UiUtils.getScreenWidth(getContext());
            // h is three eighths of the screen width less 10 dp. The left panel is h wide and the
            // right one h * 5 / 3, together about the full width less 10 dp. If dip2px(10) is 30
            // on a 1080-pixel screen, h is 1050 * 3 / 8 = 393, the right panel 655 and the badge
            // 314.
            int h = (screenWidth - UiUtils.dip2px(getContext(), (float) 10)) * 3 / 8;
            int wSingleImg = h * 5 / 3;
            int wRobFinishedImg = h * 4 / 5;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(h, h);

            mSingleImg.setLayoutParams(params);

            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(h, h);
            mLeftLayout.setLayoutParams(leftLayoutParams);


            LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(wSingleImg, h);
            mRightLayout.setLayoutParams(rightLayoutParams);


            mName.setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName());

            mOldPrice.setText(TextUtils.isEmpty(item.getOldPrice()) ? "" : "市场价：" + item.getOldPrice() + "元");
            mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            String unionGoodsType = item.getUnionGoodsType();
            if (!TextUtils.isEmpty(unionGoodsType)) {
                mMallLogo.setVisibility(View.VISIBLE);
                // A union goods type other than "tmall" or "taobao" hides the logo, so a recycled
                // view never shows the previous row's logo.
                if (unionGoodsType.equals("tmall")) {
                    mMallLogo.setImageResource(R.mipmap.ic_tmall_logo);
                } else if (unionGoodsType.equals("taobao")) {
                    mMallLogo.setImageResource(R.mipmap.ic_taobao_logo);
                } else {
                    mMallLogo.setVisibility(View.GONE);
                }
            } else {
                mMallLogo.setVisibility(View.GONE);
            }


            // The raw remaining string follows the label as-is, while the badge below parses it;
            // an empty value shows the label alone and also shows the badge.
            String remainingDes = "剩余库存：" + item.getRemaining();
            mRemaining.setText(remainingDes);

            int remaining;
            if (TextUtils.isEmpty(item.getRemaining())) {
                remaining = 0;
            } else {
                remaining = Integer.parseInt(item.getRemaining());
            }
            if (remaining == 0) {
                // The sold-out badge is a square four fifths of h, centred in its parent; any
                // nonzero count hides it, and a non-numeric value throws.
                RelativeLayout.LayoutParams finishedLayoutParams = new RelativeLayout.LayoutParams(wRobFinishedImg, wRobFinishedImg);
                finishedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                mRobFinishedImg.setLayoutParams(finishedLayoutParams);
                mRobFinishedImg.setVisibility(View.VISIBLE);
                mRobFinishedImg.setImageResource(R.mipmap.ic_rob_finished);
            } else {
                mRobFinishedImg.setVisibility(View.GONE);
            }

            // A null or empty coupon amount counts as no coupon here too. With a positive coupon
            // the price is parsed as well, so an empty price throws.
            if (!TextUtils.isEmpty(item.getCouponExpectAmount()) && Double.parseDouble(item.getCouponExpectAmount()) > 0) {
                BigDecimal price = BigDecimal.valueOf(Double.parseDouble(item.getPrice())).subtract(BigDecimal.valueOf(Double.parseDouble(item.getCouponExpectAmount())));
                mPrice.setText("现金 ¥ " + price.toPlainString() + " + 贝壳币 " + item.getCouponExpectAmount());
            } else {
                // Without a coupon, an empty price leaves the text blank instead of showing the
                // cash prefix.
                mPrice.setText(TextUtils.isEmpty(item.getPrice()) ? "" : "现金 ¥ " + item.getPrice());
            }


            // The button shows the item's coupon description only for union products
            // (isUninProduct "1") that have one. All other rows, including recycled ones, reset to
            // the default label.
            String couponDes = "立即抢购";
            if (!TextUtils.isEmpty(item.getCouponDes())) {
                couponDes = item.getCouponDes();
            }
            String isUnionProduct = item.getIsUninProduct();
            if (!TextUtils.isEmpty(isUnionProduct)) {
                if (Integer.parseInt(isUnionProduct) == 1) {
                    mCouponDesButton.setText(couponDes);
                } else {
                    mCouponDesButton.setText("立即抢购");
                }
            } else {
                mCouponDesButton.setText("立即抢购");
            }


            Glide.with(getContext()).load(item.getImgUrl()).placeholder(R.drawable.ic_placehoder).into(mSingleImg);

            // The button and the whole row get separate listener instances for the same item, so
            // either tap runs the same onClickListener path.
            mCouponDesButton.setOnClickListener(new MyOnClickListener(item));
            itemView.setOnClickListener(new MyOnClickListener(item));
        }


        /**
         * Holds the row item from bind time, so a click uses the item that bind showed; each
         * rebind installs new listeners.
         */
        private class MyOnClickListener implements View.OnClickListener {
            NavigationContentModel item;

            public MyOnClickListener(NavigationContentModel item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // Rows reach this holder only with itemType 2, so the parse yields 2: own products
                // open a commodity detail, and union products go through the login flow.
                onClickListener(Integer.parseInt(item.getItemType()), item.getId(), item.getMallid(), item.getCode(), item.getTitle(), Integer.parseInt(TextUtils.isEmpty(item.getIsUninProduct()) ? "0" : item.getIsUninProduct()), item.getCouponUrl(), item.getCouponPrice(), item.getCouponExpectAmount());
            }
        }
    }
}
