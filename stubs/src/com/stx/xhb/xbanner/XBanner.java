// Stand-in for XBanner (com.stx.xhb.xbanner): not the real library. A ViewPager of item views
// inflated from one layout, filled by the loadImage callback, tappable, advancing every 5 s.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages views inflated from one layout through a ViewPager, handing each to the loadImage adapter
 * and forwarding taps with the model and position. Only the AttributeSet reaches the FrameLayout
 * superclass, so XBanner's own XML attributes, such as the play interval or indicator settings,
 * have no effect here, unlike the library, which reads them. Autoplay uses a fixed 5000 ms delay
 * and runs only while attached with at least two pages.
 */
public class XBanner extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager mPager;
    private final List<View> mViews = new ArrayList<>();
    private List<? extends SimpleBannerInfo> mData = new ArrayList<>();
    private boolean mAutoPlay = true;
    private OnItemClickListener mClickListener;
    private XBannerAdapter mAdapter;
    private final Runnable mNext = this::next;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAutoPlayAble(boolean autoPlay) {
        mAutoPlay = autoPlay;
        schedule();
    }

    public void setBannerData(@LayoutRes int layoutResId, final List<? extends SimpleBannerInfo> models) {
        mData = models;
        mViews.clear();
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            View view = LayoutInflater.from(getContext()).inflate(layoutResId, mPager, false);
            view.setOnClickListener(v -> {
                if (mClickListener != null) mClickListener.onItemClick(this, models.get(position), v, position);
            });
            mViews.add(view);
            load(i);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        schedule();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        for (int i = 0; i < mViews.size(); i++) load(i);
    }

    private void load(int position) {
        if (mAdapter != null) mAdapter.loadBanner(this, mData.get(position), mViews.get(position), position);
    }

    private void next() {
        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mViews.size());
        schedule();
    }

    private void schedule() {
        removeCallbacks(mNext);
        if (mAutoPlay && mViews.size() > 1 && isAttachedToWindow()) postDelayed(mNext, 5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
