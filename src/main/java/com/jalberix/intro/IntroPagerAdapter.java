/*
 * Shows an intro carousel in which each page has a square image, a title and a description. The
 * constructor builds every page up front and the pager only attaches and detaches those cached
 * views, so each page keeps its WebView for the adapter's whole lifetime. showPage loads the
 * current page's image into its WebView and, 50 ms later, blanks the pages on either side, so only
 * the visible page holds loaded content. The WebView is found by position in a fixed view tree,
 * which createPage and getWebView must agree on.
 */
package com.jalberix.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class IntroPagerAdapter extends PagerAdapter {

    private String[] imageUrls;
    private ViewGroup[] pages;
    private Context context;
    private int textColor = Color.WHITE;

    /**
     * titles and descriptions are indexed by the position in imageUrls, so each must have at least
     * as many entries as imageUrls.
     */
    public IntroPagerAdapter(Context context, final String[] imageUrls,
                             String[] titles, String[] descriptions,
                             final int textColorRes) {
        this.context = context;
        this.imageUrls = imageUrls;
        pages = new ViewGroup[imageUrls.length];
        textColor = context.getResources().getColor(textColorRes);
        for (int i = 0; i < this.imageUrls.length; i++) {
            pages[i] = createPage(titles[i], descriptions[i]);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity works because instantiateItem returns the page view itself as the key object.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is only detached from the pager; it stays in pages and is added again by
        // instantiateItem.
        container.removeView(pages[position]);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    public void showPage(final int position) {
        // The image URL becomes the CSS background of a div that fills the body, centred and not
        // repeated, so it is drawn at its own size inside the square WebView.
        String data = String.format("<html><body><div style=\"margin:0; padding:0; top:0; " +
                        "bottom:0; left:0; right:0; position:absolute; background:url(%s) no-repeat center;\"/></body></html>",
                imageUrls[position]);
        getWebView(position).clearCache(true);
        // With the asset base URL, a relative image path resolves against the app's assets.
        getWebView(position).loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearAdjacentPages(position);
            }
        }, 50);
    }

    // Unloads the web views of the neighbouring pages.
    private void clearAdjacentPages(int position) {
        // The branches keep indices in range: with 3 pages, position 0 blanks 1, position 2 blanks
        // 1, and position 1 blanks 0 and 2; a single page blanks nothing.
        if (position == 0) {
            if (pages.length > 1) {
                getWebView(position + 1).loadUrl("about:blank");
            }
        } else if (position == pages.length - 1) {
            getWebView(position - 1).loadUrl("about:blank");
        } else {
            getWebView(position + 1).loadUrl("about:blank");
            getWebView(position - 1).loadUrl("about:blank");
        }
    }

    /**
     * The view tree is FrameLayout > LinearLayout > (WebView, title, description); getWebView
     * depends on the WebView staying the first child of the first child.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private ViewGroup createPage(String title, String descriptionText) {
        int size = computePageSize();
        FrameLayout container = new FrameLayout(context);

        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER);

        WebView imageView = new WebView(context);
        imageView.getSettings().setJavaScriptEnabled(true);
        imageView.getSettings().setDomStorageEnabled(true);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        // The WebView is a square whose side is the value from computePageSize, and both text
        // views use the same width.
        parent.addView(imageView, size, size);

        imageView.setScrollContainer(false);
        imageView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        imageView.setVerticalScrollBarEnabled(false);
        imageView.setHorizontalScrollBarEnabled(false);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for move events consumes them before they reach the WebView, so
                // the image cannot be panned, while other events still pass through.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // 20 dp above and below the title, converted to pixels for this display.
        int textOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        titleView.setPadding(0, textOffset, 0, textOffset);

        parent.addView(titleView, size, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView descriptionView = new TextView(context);
        descriptionView.setText(descriptionText);
        descriptionView.setTextColor(textColor);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        parent.addView(descriptionView, size, LinearLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        container.addView(parent, params);
        return container;
    }

    private WebView getWebView(int position) {
        return (WebView) ((ViewGroup) pages[position].getChildAt(0)).getChildAt(0);
    }

    private int computePageSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter screen side sets the page size. For example, a 1080 × 1920 portrait screen
        // gives 1080 × 0.7 = 756 px.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels);
        float coeff = isPortrait(context) ? 0.7f : 0.48f;
        return (int) (size * coeff);
    }

    private boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
