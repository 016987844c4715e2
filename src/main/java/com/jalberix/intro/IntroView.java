/*
 * Builds a vertical intro screen with a skip label at the top end, a ViewPager that takes the
 * remaining height, a "next" button and a circle page indicator. setupPages must be called to
 * create the adapter, and until then the page callbacks do nothing. Each page selection asks the
 * adapter to load that page's image, shows either skip or next depending on whether the last page
 * is reached, and reports the position to the optional OnPageSelectedListener. Both skip and next
 * share the single click listener passed to setupPages.
 */
package com.jalberix.intro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

public class IntroView extends LinearLayout {

    private IntroPagerAdapter adapter;
    private ViewPager viewPager;
    private Button nextButton;
    private CirclePageIndicator pageIndicator;
    private OnPageSelectedListener pageSelectedListener;
    private TextView skipText;

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        // The context is cast to Activity, so this view must be inflated by an Activity, and small
        // and normal screens are locked to portrait.
        if (!isLargeScreen(context)) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        skipText = new TextView(context);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        skipText.setTextColor(Color.WHITE);
        skipText.setAllCaps(true);

        // 16 dp in pixels serves as the base unit for every padding and corner radius below.
        int nextBtnMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        skipText.setPadding(0, nextBtnMargin, nextBtnMargin, 0);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;

        addView(skipText, layoutParams);

        viewPager = new ViewPager(context);
        // Zero height with weight 1 lets the pager fill whatever space the other rows leave.
        addView(viewPager, new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1));

        nextButton = new Button(context);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nextButton.setPadding(nextBtnMargin * 3, 0, nextBtnMargin * 3, 0);
        nextButton.setTextColor(Color.GRAY);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        // The corner radius is half the base unit, which is 8 dp.
        shape.setCornerRadius(nextBtnMargin / 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nextButton.setBackground(shape);
        } else {
            nextButton.setBackgroundDrawable(shape);
        }

        nextButton.setAllCaps(true);
        // INVISIBLE rather than GONE keeps the button's space, so the pager does not resize when
        // the last page shows it.
        nextButton.setVisibility(INVISIBLE);

        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        addView(nextButton, layoutParams);

        pageIndicator = new CirclePageIndicator(context);
        pageIndicator.setPadding(0, nextBtnMargin * 2, 0, nextBtnMargin);
        addView(pageIndicator, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The listener is set on the indicator because setViewPager makes the indicator the
        // pager's listener, and the indicator passes events on to this one.
        pageIndicator.setOnPageChangeListener(new PageChangeListener());
    }

    private boolean isLargeScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // Any size other than small or normal counts as large, including an undefined size.
        return screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL &&
                screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * ViewPager does not call onPageSelected for the page shown first, so the caller uses this to
     * load the current image. It does not change skip or next visibility.
     */
    public void notifyPageChanged() {
        if (adapter != null) {
            adapter.showPage(viewPager.getCurrentItem());
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(viewPager.getCurrentItem(),
                        viewPager.getCurrentItem() == adapter.getCount() - 1);
            }
        }
    }

    public void setupPages(String[] imageUrls, String[] titles, String[] descriptions,
                           String skipText, String nextText, OnClickListener listener, int textColorRes) {
        adapter = new IntroPagerAdapter(getContext(), imageUrls, titles, descriptions, textColorRes);
        viewPager.setAdapter(adapter);

        this.skipText.setText(skipText);
        // The same listener handles skip and next, so it has to tell them apart by the clicked
        // view.
        this.skipText.setOnClickListener(listener);

        nextButton.setOnClickListener(listener);
        nextButton.setText(nextText);
        pageIndicator.setViewPager(viewPager);
        // textColorRes is a color resource id, which this view resolves for the skip label and the
        // adapter resolves for the page text.
        this.skipText.setTextColor(getResources().getColor(textColorRes));
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.pageSelectedListener = onPageSelectedListener;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (adapter != null) {
                adapter.showPage(position);

                // The last index shows next and hides skip. For example, with 4 pages only
                // position 3 does so, and with 1 page position 0 already counts as last.
                skipText.setVisibility(position >= adapter.getCount() - 1 ? INVISIBLE : VISIBLE);
                nextButton.setVisibility(position >= adapter.getCount() - 1 ? VISIBLE : INVISIBLE);

                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(viewPager.getCurrentItem(),
                            viewPager.getCurrentItem() == adapter.getCount() - 1);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position, boolean isLast);
    }
}
