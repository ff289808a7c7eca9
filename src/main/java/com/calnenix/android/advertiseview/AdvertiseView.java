/*
 * Carousel banner that shows a list of AdvertiseData as network images in an auto-scrolling pager,
 * with a dot indicator and a description line for the current item. setData copies the items into
 * mDatas, builds a fresh AdPagerAdapter over that same list and, for two or more items, switches
 * the adapter to a near-endless loop that starts at CENTER_POSITION. The page-change listener maps
 * each virtual page back to a data index to keep the indicator and description in step.
 * showLoading, showTips and hideLoading swap between the pager and a loading/error layer whose
 * click is forwarded as a reload request. Once release runs, on detach or when called, the view
 * stops scrolling and ignores further setData calls.
 */
package com.calnenix.android.advertiseview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.calnenix.android.imagecachelib.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertise View
 * 这是一个轮播广告,支持无限轮播.
 */
public class AdvertiseView extends RelativeLayout {


    /**
     * 广告条,可以显示文字
     */
    private AutoScrollViewPager mViewPager;
    /**
     * 遮罩条
     */
    private View mMaskBarLayout;
    /** 轮播广告的指示器*/
    private IndecatorView mIndecatorView;

    /** Loading状态的父布局*/
    private View mLoadingController;

    /** ProgressBar,用于显示正在访问网络*/
    private ProgressBar mProgressBar;
    /** 出错的文字,点击可以重新加载*/
    private TextView mTipsTextView;

    /** 广告的标题*/
    private TextView mDescriptionTV;

    /**
     * 内容数据集合
     */
    private final List<AdvertiseData> mDatas = new ArrayList<AdvertiseData>();

    /**
     * 表示循环的时候,开始位置从中间开始.这样向左或向右最多可以滑动这个次数
     */
    private static final int CENTER_POSITION = 5000;

    /**
     * 用于显示内容的适配器,使用了第三方的RecyclingPagerAdapter
     */
    private AdPagerAdapter mAdapter;

    /**
     * 事件反馈接口
     */
    private AdvertiseListener mListener;

    /**
     * 默认的图片资源id
     */
    private int mDefaultImageResource;
    /**
     * 轮播view是否已经离开了窗体
     */
    private boolean isDetatched;

    /** 是否显示描述性的文字*/
    private boolean isShowDescriptionView;

    public AdvertiseView(Context context) {
        this(context, null);
    }

    public AdvertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated even in the editor preview, but views are only looked up outside
        // edit mode, so there the fields stay null and the null-guarded setters do nothing.
        LayoutInflater.from(context).inflate(R.layout.view_advertise, this);
        if (!isInEditMode()) {
            findViews();
            registerListeners();
        }

        // Runs in edit mode too; the adapter later takes its image loader from
        // ImageCacheManager.getInstance().
        ImageCacheManager.init(context);
    }

    private void findViews() {
        mViewPager = (AutoScrollViewPager) findViewById(R.id.view_advertise_viewPager);
        mMaskBarLayout = findViewById(R.id.view_advertise_maskBarLayout);
        mIndecatorView = (IndecatorView) findViewById(R.id.view_advertise_indecatorView);
        mLoadingController = findViewById(R.id.view_advertise_loadingController);
        mProgressBar = (ProgressBar) findViewById(R.id.view_advertise_progressBar);
        mTipsTextView = (TextView) findViewById(R.id.view_advertise_tipsTV);
        mDescriptionTV = (TextView) findViewById(R.id.view_advertise_descriptionTV);
        // Converted once so the indicator spacing stays 3dp on every screen density.
        final int _3dp = dip2px(3);
        mIndecatorView.setGravity(Gravity.RIGHT);
        mIndecatorView.setSpace(_3dp);
        mIndecatorView.setIndicatorColor(0x99ffffff, Color.WHITE);
        // 4000 ms between automatic page turns once startAutoScroll has been called.
        mViewPager.setInterval(4000);
    }

    /**
     * 注册事件:页面切换和出错点击重试
     */
    private void registerListeners() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mAdapter != null) {
                    // The pager reports virtual positions such as 5001, so they are mapped to a
                    // data index before they reach the indicator.
                    mIndecatorView.setSelected(mAdapter.getDataPosition(position));
                    if (mDatas != null) {
                        int pos = mAdapter.getDataPosition(position);
                        // Skips the description update if the index falls outside the current
                        // list.
                        if (pos < mDatas.size()) {
                            mDescriptionTV.setText(getDescriptionText(mDatas.get(pos)));
                        }
                    }
                }
            }
        });
        // One listener serves both the loading and the error state, since both show this layer;
        // the host decides whether to reload.
        mLoadingController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickReload(v);
                }
            }
        });
    }

    /**
     * 设置默认图片(加载中的图片)
     *
     * @param defaultImageResource res
     */
    public void setDefaultImageResource(int defaultImageResource) {
        mDefaultImageResource = defaultImageResource;
        if (mAdapter != null) {
            mAdapter.setDefaultImageResource(mDefaultImageResource);
        }
    }

    /**
     * 设置是否显示描述性的文字
     */
    public void setDescriptionViewVisible(boolean visible){
        isShowDescriptionView =visible;
        int state=visible ? View.VISIBLE : View.GONE;
        if(mMaskBarLayout!=null){
            mMaskBarLayout.setVisibility(state);
        }
    }

    /**
     * 设置事件点击的监听接口
     */
    public void setAdvertiseListener(AdvertiseListener advertiseListener) {
        mListener = advertiseListener;
        if (mAdapter != null) {
            mAdapter.setAdvertiseListener(mListener);
        }
    }

    /**
     * 设置轮播广告数据集合
     */
    public void setData(List<? extends AdvertiseData> datas) {
        // After release or detach this flag stays true, so new data is dropped even if the view is
        // attached again.
        if (!isDetatched) {
            // A null or empty list only hides the loading layer and leaves any previous pages and
            // indicator as they were.
            if (datas != null && !datas.isEmpty()) {
                if (mDatas != null) {
                    mDatas.clear();
                    // The caller's items are copied into the view's own list, so later changes to
                    // the caller's list do not reach the pager.
                    mDatas.addAll(datas);
                }
                // Each list gets a new adapter, which keeps a reference to mDatas, so the pager
                // drops the old pages, starts again at the first item, as the indicator does, and
                // loops whenever the new list has two or more items.
                if (mAdapter != null) {
                    mAdapter.release();
                }
                mAdapter = new AdPagerAdapter(mDefaultImageResource);
                mAdapter.setData(mDatas);
                mAdapter.setAdvertiseListener(mListener);
                mViewPager.setAdapter(mAdapter);
                // With one item the adapter is not looped and the pager does not auto-scroll, so
                // the single page stays put.
                if (mDatas.size() > 1) {
                    mAdapter.setLoop(true);
                    mViewPager.startAutoScroll();
                    // Starting at 5000 gives room to swipe about 5000 pages left before hitting
                    // position 0.
                    mViewPager.setCurrentItem(CENTER_POSITION, false);
                    // setLoop changed getCount from the data size to Integer.MAX_VALUE after
                    // setAdapter, so the pager must be told the count changed.
                    mAdapter.notifyDataSetChanged();
                }
                mViewPager.setVisibility(VISIBLE);
                // The indicator gets the real item count, not the looped virtual count.
                mIndecatorView.setCount(mAdapter.getDataCount());
                mIndecatorView.setSelected(0);
                mDescriptionTV.setText(getDescriptionText(mDatas.get(0)));
                hideLoading();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * 构造一个空的适配器，显示无数据文案
     */
    public void setNoData() {
        // The list holds one placeholder whose title and summary are the no-data text, so setData
        // shows it as a single non-looping page with that description.
        List<AdvertiseData> datas = new ArrayList<>(1);
        AdvertiseData adItem = new AdvertiseNoData();
        datas.add(adItem);
        setData(datas);
    }

    /**
     * 显示progress loading状态,透明背景,并使ProgressBar可见
     */
    public void showLoading() {
        // The null check covers both edit mode and a released view, in which mViewPager is null.
        if (mViewPager != null) {
            // INVISIBLE keeps the pager's layout space, so the banner keeps its size while the
            // spinner shows.
            mViewPager.setVisibility(INVISIBLE);
            mMaskBarLayout.setVisibility(GONE);
            mTipsTextView.setVisibility(GONE);
            mProgressBar.setVisibility(VISIBLE);
            mLoadingController.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏loading状态,遮罩背景,显示遮罩条
     */
    public void hideLoading() {
        if (mViewPager != null) {
            mLoadingController.setVisibility(GONE);
            mViewPager.setVisibility(VISIBLE);
            // The mask bar is brought back only when descriptions are enabled; showLoading and
            // showTips hide it without checking.
            if(isShowDescriptionView){
                mMaskBarLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 显示出错UI,会出现带文字的背景,点击可以刷新
     *
     * @param tips 出错文案
     */
    public void showTips(String tips) {
        // Shows the error text instead of the spinner; a click on the layer then reaches
        // onClickReload.
        if (mViewPager != null) {
            mMaskBarLayout.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            mViewPager.setVisibility(INVISIBLE);
            mTipsTextView.setText(tips);
            mTipsTextView.setVisibility(VISIBLE);
            mLoadingController.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置小黑条的高度,单位是dp
     */
    public void setMaskBarLayoutHeight(int heightDp) {
        if (mMaskBarLayout != null) {
            ViewGroup.LayoutParams lp = mMaskBarLayout.getLayoutParams();
            // The dp value is turned into pixels with dip2px before it is applied.
            lp.height = dip2px(heightDp);
            mMaskBarLayout.setLayoutParams(lp);
        }
    }

    /**
     * 设置文字的大小
     *
     * @param unit 单位 TypedValue.COMPLEX_UNIT_PX:px ;  TypedValue.COMPLEX_UNIT_DIP:dp
     * @param size 大小
     */
    public void setDescriptionTextSize(int unit, int size) {
        if (mDescriptionTV != null) {
            mDescriptionTV.setTextSize(unit, size);
        }
    }

    /**
     * 设置轮播广告的圆点指示器的半径
     */
    public void setIndicatorViewRadis(int radisDp) {
        if (mIndecatorView != null) {
            // Uses the same pair of colours as findViews and adds the given radius.
            mIndecatorView.setIndicatorColor(0x99ffffff, Color.WHITE, radisDp);
        }
    }

    /**
     * 获取条目的文字说明,优先返回简介.如果简介为null或者''(空白字符串),返回title;如果title也为null或者''(空白字符串),返回空白字符串
     *
     * @param data 内容项
     * @return 描述文本的内容
     */
    private String getDescriptionText(AdvertiseData data) {
        // Summary wins over title; for example a summary of "" and a title of "Sale" gives "Sale",
        // and a null item gives "".
        return data == null ? "" : (!TextUtils.isEmpty(data.getAdSummary()) ? data.getAdSummary() : (!TextUtils.isEmpty(data.getAdTitle()) ? data.getAdTitle() : ""));
    }

    public AutoScrollViewPager getAutoScrollViewPager() {
        // Returns null after release.
        return mViewPager;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching always releases, so a banner that leaves the window has to get a new instance
        // or new data cannot be shown.
        isDetatched = true;
        release();
        super.onDetachedFromWindow();
    }

    /**
     * 释放掉资源,配合页面生命周期使用
     */
    public void release() {
        // Setting the flag here as well makes a manual release block later setData calls.
        isDetatched = true;
        if (mIndecatorView != null) {
            mIndecatorView.release();
            // Dropping the indicator while mAdapter is also nulled keeps the page listener from
            // touching it, because that listener checks mAdapter first.
            mIndecatorView = null;
        }
        if (mDatas != null) {
            // The adapter holds this same list, so clearing it empties the adapter's data as well.
            mDatas.clear();
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
        // Auto-scroll would otherwise go on building pages from the cleared list.
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }
        mViewPager = null;
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 2.0 gives 6.0 + 0.5 = 6.5, cast to 6; at density
     * 1.5 it gives 4.5 + 0.5 = 5.
     */
    private int dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取默认的轮播图的高度
     */
    private static int getDefaultAdvertiseViewHeight(Context context) {
        return 0;
    }

    /**
     * 轮播图数据适配器:使用RecyclingPagerAdapter实现
     */
    static class AdPagerAdapter extends RecyclingPagerAdapter {

        /**
         * Holds the list it is given in setData rather than a copy, so it always matches the outer
         * view's mDatas.
         */
        private List<AdvertiseData> mDatas;

        AdvertiseListener mListener;

        /**
         * Off by default; setData only turns it on for two or more items.
         */
        private boolean isLoop = false;

        /**
         * 默认占位图id
         */
        private int mDefaultImageResource;

        private AdPagerAdapter(int defaultImageResource) {
            mDefaultImageResource = defaultImageResource;
        }

        public void setDefaultImageResource(int res) {
            mDefaultImageResource = res;
        }

        public void setAdvertiseListener(AdvertiseListener l) {
            mListener = l;
        }

        public void setData(List<AdvertiseData> datas) {
            mDatas = datas;
        }

        public void setLoop(boolean loop) {
            isLoop = loop;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE virtual pages make the loop effectively endless in both directions
            // from CENTER_POSITION.
            return isLoop ? Integer.MAX_VALUE : getDataCount();
        }

        public int getDataCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        /**
         * 实际的位置 转换成 数据集合中的位置
         *
         * @param position 虚拟的位置
         * @return 数据集合中的位置
         */
        public int getDataPosition(int position) {
            // An empty list maps every position to 0.
            if (getDataCount() == 0) {
                position = 0;
            } else {
                if (isLoop) {
                    // With 3 items, 5004 gives (5004 - 5000) % 3 = 1, and 5000 gives 0, the first
                    // item.
                    if (position >= CENTER_POSITION) {
                        position = (position - CENTER_POSITION) % getDataCount();
                    } else {
                        // 向左滑动时从集合末尾倒数
                        position = (getDataCount() - (CENTER_POSITION - position) % getDataCount()) % getDataCount();
                    }
                }
            }

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            NetworkImageView iv;
            // The default image is set only when a view is created, so a later
            // setDefaultImageResource reaches new views only.
            if (convertView == null) {
                iv = new NetworkImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setDefaultImageResId(mDefaultImageResource);
            } else {
                iv = (NetworkImageView) convertView;
            }
            // A view may be recycled from another page, so its image URL and click target are set
            // again on every bind.
            final AdvertiseData adItem = mDatas.get(getDataPosition(position));
            iv.setImageUrl(adItem.getAdImageUrl(), ImageCacheManager.getInstance().getImageLoader());
            // A new listener captures this page's item, so a recycled view never reports the item
            // it showed before.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickAdvertiseView(v, adItem);
                    }
                }
            });
            return iv;
        }

        private void release() {
            // Clearing the listener makes clicks on pages still on screen do nothing after
            // release.
            mListener = null;
        }
    }

    /**
     * 轮播图 为空时的占位数据
     */
    private static class AdvertiseNoData implements AdvertiseData {

        /**
         * Needed because AdvertiseData extends Serializable.
         */
        private static final long serialVersionUID = -4727751186870569621L;

        @Override
        public String getAdId() {
            // The placeholder has no id and no image URL; only its title and summary carry the
            // no-data text.
            return null;
        }

        @Override
        public String getAdTitle() {
            return "暂无数据";
        }

        @Override
        public String getAdSummary() {
            return "暂无数据";
        }

        @Override
        public String getAdImageUrl() {
            return null;
        }

    }
}
