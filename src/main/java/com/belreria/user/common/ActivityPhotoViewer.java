/*
 * Shows a list of image paths from the launching Intent as a swipeable, zoomable pager, starting
 * at a given position, with a "current/total" counter on the send button. When the Intent allows
 * deletion, the delete button removes the current image and rebuilds the pager over the shortened
 * list. On close, the remaining paths are returned to the caller only if something was deleted.
 * The pager's locked flag survives recreation through the saved instance state.
 */
package com.belreria.user.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanverel.main.R;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.views.HackyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ActivityPhotoViewer extends Activity {
    /**
     * Intent extra keys: callers put the path list, start index and delete flag under these; the
     * path list is also sent back under DATA_URIS.
     */
    public static final String DATA_URIS = "image_pathes";
    public static final String DATA_POSITION = "position";
    public static final String DATA_DELETE = "delete";
    @ViewInject(R.id.view_pager)
    private ViewPager mViewPager;
    /**
     * Image paths shown by the pager; shrinks as images are deleted and is what finish() returns.
     */
    private ArrayList<String> pathes;
    /**
     * Set by any deletion; decides whether finish() reports a result at all.
     */
    private boolean deleted;
    @ViewInject(R.id.bottom_layout)
    private View bottomView;
    @ViewInject(R.id.send_button)
    private Button send_bt;
    @ViewInject(R.id.gallery_back)
    private Button back_bt;
    @ViewInject(R.id.gallery_del)
    private View del_bt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album);
        ViewUtils.inject(this);
        Intent intent = this.getIntent();
        // The delete button is hidden unless the caller asks for it, so onDelClick can only run
        // when deletion was enabled.
        boolean canDelete = intent.getBooleanExtra(DATA_DELETE, false);
        if (canDelete) {
            del_bt.setVisibility(View.VISIBLE);
        } else {
            del_bt.setVisibility(View.GONE);
        }
        pathes = intent.getStringArrayListExtra(DATA_URIS);
        int position = intent.getIntExtra(DATA_POSITION, 0);

        // The adapter gets this same list object, so its page count follows the list.
        mViewPager.setAdapter(new PhotoViewerAdapter(pathes));

        // The counter is set here for the first page because the page-change listener is attached
        // after this point.
        setStatus(position);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setStatus(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Restores the locked flag written by onSaveInstanceState; on a first launch there is no
        // bundle and the pager keeps its default.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG,
                    false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }

        mViewPager.setCurrentItem(position);
    }

    private void setStatus(int position) {
        // Shows a 1-based index over the total; position 0 of 5 paths reads "1/5".
        send_bt.setText(String.format("%d/%d", position + 1, pathes.size()));
    }

    @OnClick(R.id.gallery_del)
    private void onDelClick(View v) {
        deleted = true;
        int last = mViewPager.getCurrentItem();
        // Drops the image on screen; if it was the last one, the viewer closes and returns the now
        // empty list.
        pathes.remove(last);
        if (pathes.size() == 0) {
            finish();
        } else {
            // A fresh adapter is set so the pager rebuilds its pages from the shortened list.
            mViewPager.setAdapter(new PhotoViewerAdapter(pathes));
            // Moves to the previous image, clamped at 0. With 3 images, deleting index 2 lands on
            // index 1 ("2/2"), and deleting index 0 stays at 0 ("1/2").
            mViewPager.setCurrentItem(Math.max(last - 1, 0));
            setStatus(Math.max(last - 1, 0));
        }
    }

    @OnClick(R.id.gallery_back)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        // With no deletion no result is set, so the caller gets the default canceled result with
        // no data.
        if (deleted) {
            Intent data = new Intent();
            data.putStringArrayListExtra(DATA_URIS, pathes);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private static final String ISLOCKED_ARG = "isLocked";

    /**
     * Only a HackyViewPager carries the locked flag, so the state is saved only when the injected
     * pager is that type.
     */
    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG,
                    ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Pager adapter that builds one PhotoView per path and loads the image into it asynchronously.
     */
    static class PhotoViewerAdapter extends PagerAdapter {
        private List<String> imagePathes;
        private ImageLoader imageLoader;

        PhotoViewerAdapter(List<String> pathes) {
            imagePathes = pathes;
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return imagePathes.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView imageView = new PhotoView(container.getContext());
            // The image is loaded into the view in the background; the view is added at full size
            // right away.
            imageLoader.displayImage(imagePathes.get(position), imageView, ImageLoaderDisplayOpts.getHiQualityPhotoOpts());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem can cast and remove it.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
