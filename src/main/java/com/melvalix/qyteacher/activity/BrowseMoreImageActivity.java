/*
 * Shows a full-screen, swipeable, zoomable gallery of the image URLs passed in the launching
 * Intent, with an index label such as "2/5". In edit mode it also lets the user delete the current
 * image after a confirmation dialog. init reads the mode and start position and wires the pager,
 * delete button and dialog; build then fills the inner adapter from the URL list and moves to the
 * start page, so init must run first. The field position is shared: page selection updates it and
 * the confirm callback deletes at it. Leaving through exit hands the remaining URLs back as the
 * result, but only in edit mode.
 */
package com.melvalix.qyteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.view.CMConfirmationDialog;
import com.melvalix.qyteacher.view.photoview.HackyViewPager;
import com.melvalix.qyteacher.view.photoview.PhotoView;

import java.util.ArrayList;

public class BrowseMoreImageActivity extends BaseActivity
		implements CMConfirmationDialog.ConfirmationListener, ViewPager.OnPageChangeListener {

   public static final String URLS_TAG = "urls";
   public static final String POSITION_TAG = "position";
   public static final String BROWSE_MODE_TAG = "browse_mode";

   public static final int BROWSE = 1;
   public static final int EDIT = 2;
   /**
    * Either BROWSE or EDIT; only EDIT shows the delete button and returns a result on exit.
    */
   private int mode = 1;

   private HackyViewPager pager;
   private ImageView deleteBtn;
   private TextView indexText;

   private CMConfirmationDialog conDialog;
   private PageAdapter pagerAdapter;

   /**
    * Index of the page on screen, kept current by onPageSelected and used by onEnsure as the item
    * to delete.
    */
   private int position;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.activity_browse_more_image);
      init();
      build();
   }

   @Override
   public void onEnsure() {
      // Runs when the user confirms the deletion, and the bounds check skips it if the list no
      // longer has that index. Removing an item keeps position unchanged, so the next image slides
      // into the same slot: with three images and position 1, deleting leaves two and the label
      // reads "2/2".
      if (pagerAdapter != null && position >= 0 && position < pagerAdapter.getCount()) {
         pagerAdapter.delete(position);
         pagerAdapter.redraw();
         if (pagerAdapter.getCount() == 0) {
            // The last image was removed, so the screen closes and, in edit mode, returns the now
            // empty list.
            exit();
         } else {
            indexText.setText((position + 1) + "/" + pagerAdapter.getCount());
         }
      }
   }

   @Override
   public void onCancel() {

   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

   }

   @Override
   public void onPageSelected(int position) {
      indexText.setText((position + 1) + "/" + pagerAdapter.getCount());
      // Stored so that a later delete acts on the page the user is looking at.
      this.position = position;
   }

   @Override
   public void onPageScrollStateChanged(int position) {

   }

   @Override
   protected void onPause() {
      super.onPause();
      // Closes the prompt when the screen is left, so it is not still showing on return.
      if (conDialog != null && conDialog.isShowing()) {
         conDialog.dismiss();
      }
   }

   /**
    * 初始化从Intent获取参数
    */
   private void init() {
      mode = getIntent().getIntExtra(BROWSE_MODE_TAG, BROWSE);
      if (mode < 1 || mode > 2) {
         mode = BROWSE;
      }
      position = getIntent().getIntExtra(POSITION_TAG, 0);

      pager = (HackyViewPager) findViewById(R.id.pager);
      deleteBtn = (ImageView) findViewById(R.id.delete_btn);
      indexText = (TextView) findViewById(R.id.index_text);

      position = getIntent().getIntExtra(POSITION_TAG, 0);

      conDialog = new CMConfirmationDialog(this);
      conDialog.setPrompt(getResources().getString(R.string.whether_to_delete_image));
      conDialog.setConfirmationListener(this);
      pagerAdapter = new PageAdapter(this);
      pager.addOnPageChangeListener(this);
      pager.setAdapter(pagerAdapter);

      // INVISIBLE rather than GONE keeps the button's space, so the layout is the same in both
      // modes.
      deleteBtn.setVisibility(mode == EDIT ? View.VISIBLE : View.INVISIBLE);
      deleteBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The guard stops a second tap from showing the prompt again while it is already open.
            if (conDialog != null && !conDialog.isShowing()) {
               conDialog.show();
            }
         }
      });
   }

   /**
    * 初始化加载显示图片组件
    */
   private void build() {
      ArrayList<String> cahceUrls = getIntent().getStringArrayListExtra(URLS_TAG);
      // Clears first so the list holds only this Intent's URLs. Null and empty entries are
      // dropped, and a missing list leaves the gallery empty.
      pagerAdapter.clean();
      if (cahceUrls != null && cahceUrls.size() > 0) {
         for (String url : cahceUrls) {
            if (url != null && !TextUtils.isEmpty(url)) {
               pagerAdapter.add(url);
            }
         }
      }
      // Clamps a start index outside the filled list to the first page: position 5 with three URLs
      // becomes 0 and the label reads "1/3".
      if (position < 0 || position >= pagerAdapter.getCount()) {
         position = 0;
      }
      pager.setCurrentItem(position);
      indexText.setText((pagerAdapter.getCount() == 0 ? 0 : position + 1) + "/" + pagerAdapter.getCount());
      pagerAdapter.redraw();
   }

   @Override
   public void onBackPressed() {
      // Routes the back key through exit so that edit mode sets its result before the activity
      // finishes.
      exit();
      super.onBackPressed();
   }

   /**
    * 退出界面操作
    */
   private void exit() {
      if (mode == EDIT) {
         Intent intent = new Intent();
         // Sends the adapter's own list, so the caller receives exactly the URLs left after any
         // deletions.
         intent.putExtra(URLS_TAG, pagerAdapter.getUrls());
         setResult(RESULT_OK, intent);
      }
      finish();
   }

   //------------------------------------ Class ------------------------------------------------------------------------
   private class PageAdapter extends PagerAdapter {

      private Context context;
      private ImageLoaderUtil loader;
      /**
       * Backing list of image URLs. Its order is the page order, and add, delete and getUrls all
       * act on it.
       */
      private ArrayList<String> urls;

      public PageAdapter(Context context) {
         this.context = context;
         this.urls = new ArrayList<String>();
         loader = ImageLoaderUtil.getInstance(context);
      }

      @Override
      public int getCount() {
         return urls != null ? urls.size() : 0;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         PhotoView photoView = new PhotoView(context);
         photoView.setZoomable(true);
         photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
         String url = urls.get(position);
         if (url != null && !TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") &&
                  !url.startsWith("https://") &&
                  !url.startsWith("file://")) {
               url = "file://" + url;
            }
            loader.ImageLoader(url, photoView, 0,
                  R.drawable.ablum__pictures_none);
         } else {
            photoView.setImageResource(R.drawable.ablum__pictures_none);
         }
         container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         return photoView;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         container.removeView((View) object);
      }

      @Override
      public boolean isViewFromObject(View view, Object o) {
         return view == o;
      }

      @Override
      public int getItemPosition(Object object) {
         // Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged;
         // without this, a deleted image could stay on screen.
         return POSITION_NONE;
      }

      public void add(String url) {
         if (url != null && !TextUtils.isEmpty(url)) {
            urls.add(url);
         }
      }

      public void clean() {
         if (urls != null) {
            urls.clear();
         }
      }

      public void delete(int position) {
         if (urls != null && position >= 0 && position < urls.size()) {
            urls.remove(position);
         }
         // Notifies even when the index was out of range, in which case it only redraws.
         notifyDataSetChanged();
      }

      public void redraw() {
         notifyDataSetChanged();
      }

      public ArrayList<String> getUrls() {
         return urls;
      }
   }
}
