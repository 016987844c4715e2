/*
 * Full-screen image viewer that pages through a list of image URLs, starting at a chosen index.
 * start packs the URLs, a remote flag and the start index into the intent, and onCreate reads them
 * back with the same keys. One ZoomImageFragment is shown per URL, and a counter built from the
 * 1-based page number and the total follows the current page.
 */
package com.jalberix.ordermanagement.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.ui.common.ZoomImageFragment;
import com.jalberix.ordermanagement.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ZoomImageActivity extends AppCompatActivity {

    /**
     * The key is built from Class.toString, which gives "class " plus the full class name,
     * followed by a suffix; start and onCreate use the same strings.
     */
    private static String extraUrls = ZoomImageActivity.class + ".extra_urls";

    private static String extraIsRemote = ZoomImageActivity.class + ".extra_is_remote";
    private static String extraSelectedPosition = ZoomImageActivity.class + ".extra_selected_position";

    private boolean isRemote;
    private List<String> urls;
    private TextView counterTextView;

    public static void start(final Context context, final List<String> urls, int selectedPosition, boolean isRemote) {

        // An ArrayList is Serializable, which matches the getSerializableExtra cast in onCreate.
        context.startActivity(new Intent(context, ZoomImageActivity.class).putExtra(extraUrls, new ArrayList<>(urls))
                .putExtra(extraIsRemote, isRemote)
                .putExtra(extraSelectedPosition, selectedPosition));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setOrientationForDevice(this);

        setContentView(R.layout.activity_zoom_image);
        // Defaults to true when the extra is missing.
        isRemote = getIntent().getBooleanExtra(extraIsRemote, true);

        // Defaults to 0, the first image, when the extra is missing.
        final int selectedPosition = getIntent().getIntExtra(extraSelectedPosition, 0);
        urls = (ArrayList<String>) getIntent().getSerializableExtra(extraUrls);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(urls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedPosition);

        counterTextView = (TextView) findViewById(R.id.counterTextView);
        // With a single image the counter is blanked. With 3 images and a start index of 0, the
        // counter is given 1 and 3 and is updated on each page change.
        if (urls.size() > 1) {
            counterTextView.setText(getString(R.string.photos_counter, String.valueOf(selectedPosition + 1), String.valueOf(urls.size())));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    counterTextView.setText(getString(R.string.photos_counter, String.valueOf(position + 1), String.valueOf(urls.size())));
                }
            });
        } else {
            counterTextView.setText("");
        }

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the normal back path, which finishes this activity.
                onBackPressed();
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps the page fragments it creates in the fragment manager. getItem
     * reads the outer isRemote, so that field must be set before the adapter is attached, as
     * onCreate does.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        private List<String> urls;

        ImagePagerAdapter(List<String> urls) {
            super(getSupportFragmentManager());
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ZoomImageFragment.newInstance(urls.get(position), isRemote);
        }
    }
}
