/*
 * Acts as both the holder factory and the only holder for a ConvenientBanner. createHolder returns
 * this same object, createView builds a center-cropped ImageView and stores it, and UpdateUI loads
 * an image into that stored view with Glide. The data type sets the image source: a placeholder
 * for null, the URL from ObjectBannerImageUrl, the screen-sized image of a
 * NavigationContentModel.ItemBean, or data.toString() otherwise. Because one instance is shared,
 * UpdateUI draws into whichever view createView made last.
 */
package com.norberex.ly.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.mvp.model.NavigationContentModel;

/**
 * desc: ConvenientBanner 公共 创建view实体类 使用 Glide加载
 */
public class MyCBViewHolderCreator<T> implements CBViewHolderCreator<Holder<T>>, Holder<T> {

    /**
     * Set in createView and read by UpdateUI, so createView must run before any UpdateUI call.
     */
    private ImageView imageView;
    /**
     * 是否启用当前 context 为 ApplicationContext.
     * ApplicationContext 的生命周期更长， 如果表示当前context为activity, 则ApplicationContext更加合理，否则没必要
     */
    private boolean useApplicationContext = false;

    public MyCBViewHolderCreator() {
    }

    public MyCBViewHolderCreator(boolean useApplicationContext) {
        this.useApplicationContext = useApplicationContext;
    }

    @Override
    public Holder<T> createHolder() {
        // Returns this instance instead of a new holder, so every banner page shares one holder
        // and its imageView field.
        return this;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, T data) {
        // Switching to the application context ties the Glide load to the app's lifetime rather
        // than to the caller's.
        if (useApplicationContext) {
            context = context.getApplicationContext();
        }

        if (data == null) {
            // Any exception from a load is caught and ignored here and in every branch below, so a
            // failed load never reaches the banner.
            try {
                Glide.with(context)
                        .load(R.drawable.ic_banner_place_holder)
                        .placeholder(R.drawable.ic_banner_place_holder)
                        .error(R.drawable.ic_banner_place_holder)
                        .into(imageView);
            } catch (Exception e) {
            }
        } else if (data instanceof ObjectBannerImageUrl) {
            /**
             * 提供对象给 ConvenientBanner. 对象的类必须实现 ObjectBannerImageUrl ， 给出getter图片
             */
            try {
                String pic = ((ObjectBannerImageUrl) data).getBannerImageUrl();
                Glide.with(context)
                        .load(pic)
                        .placeholder(R.drawable.ic_banner_place_holder)
                        .error(R.drawable.ic_banner_place_holder)
                        .into(imageView);
            } catch (Exception e) {
            }
        } else if (data instanceof NavigationContentModel.ItemBean) {
            try {
                NavigationContentModel.ItemBean model = (NavigationContentModel.ItemBean) data;
                int width = UiUtils.getScreenWidth(context);
                // The height keeps a 750:430 ratio to the screen width. For example, a width of
                // 1080 gives 430*1080/750 = 619 after integer division; multiplying first keeps
                // the precision.
                int height = 430 * width / 750;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

                imageView.setLayoutParams(lp);
                // FIT_XY stretches the image to exactly these bounds, replacing the CENTER_CROP
                // set in createView on this shared view.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String pic = model.getImgUrl();
                Glide.with(context)
                        .load(pic)
                        .placeholder(R.drawable.ic_banner_place_holder)
                        .error(R.drawable.ic_banner_place_holder)
                        .into(imageView);
            } catch (Exception e) {
            }
        } else {
            try {
                // Any other type is used as its string form, so a String URL passes through
                // unchanged.
                String pic = data.toString();
                Glide.with(context)
                        .load(pic)
                        .placeholder(R.drawable.ic_banner_place_holder)
                        .error(R.drawable.ic_banner_place_holder)
                        .into(imageView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ConvenientBanner.class 必须是 固定类型 CBViewHolderCreator<T extends Holder> ,但是bannerImageUrl 不是常用字段，人为添加 为了创建Holder<T> 使用
     */
    public interface ObjectBannerImageUrl {
        /**
         * Data classes implement this so UpdateUI can get a banner URL without knowing their
         * concrete type.
         */
        String getBannerImageUrl();
    }
}
