/*
 * Pages through zoomable images whose paths or URLs arrive as an intent string list, starting at a
 * given index, with an "index/count" label. In EDIT mode a delete button removes the current
 * image, and on leaving, whether by back or because the list became empty, the remaining list is
 * returned as the result. The inner PageAdapter owns the URL list and rebuilds every page on each
 * redraw. The position field tracks the current page through onPageSelected and is what the delete
 * acts on.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.util.TKImageLoaderUtil;

import java.util.ArrayList;

import com.melvalix.qyteacher.view.photoview.PhotoView;

public class TKPictureBrowserActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * These are the intent extra keys. The valid mode range is BROWSE to EDIT, and init clamps any
	 * other value to BROWSE.
	 */
	public static final String BROWSE_MODE_TAG = "browse_mode";
	public static final String POSITION_TAG = "position";
	public static final String URLS_TAG = "urls";
	public static final int BROWSE = 1;
	public static final int EDIT = 2;
	
	private int mode = BROWSE;
	// 图片列表位置
	private int position;
	// 索引
	private TextView indexText;
	// 图片浏览器
	private ViewPager pager;
	// 删除按钮
	private Button deleteBtn;
	// 图片适配器
	PageAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_picture_browser_layout);
		init();
		build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pagerAdapter != null) {
			pagerAdapter.release();
			pagerAdapter = null;
		}
		pager = null;
		indexText = null;
		deleteBtn = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tk_picture_browser_delete_btn) {
			// 删除
			if (pagerAdapter != null) {
				// The position comes from onPageSelected or from the clamped start value in build,
				// and it is checked again against the current count before deleting.
				if (position >= 0 && position < pagerAdapter.getCount()) {
					pagerAdapter.delete(position);
					pagerAdapter.redraw();
					if (pagerAdapter.getCount() == 0) {
						indexText.setText("0/0");
					} else {
						indexText.setText((position+1) + "/" + pagerAdapter.getCount());
					}
					// Once the last image is deleted, the screen closes through exit, which in
					// EDIT mode returns an empty list.
					if (pagerAdapter.getCount() == 0) {
						exit();
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// exit sets the result before the activity finishes, so the caller receives the edited
		// list when the user leaves with back.
		exit();
		super.onBackPressed();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int selectedPosition) {
		indexText.setText((selectedPosition+1) + "/" + pagerAdapter.getCount());
		position = selectedPosition;
	}
	
	/**
	 * 页面初始化函数
	 */
	private void init() {
		pager = (ViewPager) findViewById(R.id.tk_picture_browser_pager);
		deleteBtn = (Button) findViewById(R.id.tk_picture_browser_delete_btn);
		indexText = (TextView) findViewById(R.id.tk_picture_browser_index_text);
		deleteBtn.setText("删除");
		pagerAdapter = new PageAdapter(this);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// 设置浏览模式
		mode = getIntent().getIntExtra(BROWSE_MODE_TAG, BROWSE);
		if (mode < BROWSE || mode > EDIT) {
			mode = BROWSE;
		}
		// The delete button exists only in EDIT mode, and BROWSE hides it with GONE.
		deleteBtn.setVisibility(mode == EDIT?View.VISIBLE:View.GONE);
		deleteBtn.setOnClickListener(this);
	}
	
	private void build() {
		// 获取需要加载的图片URL
		ArrayList<String> urls = getIntent().getStringArrayListExtra(URLS_TAG);
		pagerAdapter.clean();
		if (urls != null && urls.size() > 0) {
			// 添加图片
			for (String url : urls) {
				// Null or empty entries are dropped here, so adapter indexes may differ from the
				// caller's list indexes.
				if (url == null || TextUtils.isEmpty(url)) {
					continue;
				}
				pagerAdapter.add(url);
			}
		}
		// 初始位置
		position = getIntent().getIntExtra(POSITION_TAG, 0);
		// An out-of-range start index resets to 0. For example, a position of 5 with 3 valid URLs
		// shows the first image.
		if (position < 0 || position >= pagerAdapter.getCount()) {
			position = 0;
		}
		if (position < 0 || position >= pagerAdapter.getCount()) {
			position = 0;
		}
		// 浏览
		pager.setCurrentItem(position);
		// An empty list shows "0/0", and otherwise the label is 1-based, so position 0 of 3 reads
		// "1/3".
		indexText.setText((pagerAdapter.getCount() == 0 ? 0 : position+1) + "/" + pagerAdapter.getCount());
		pagerAdapter.redraw();
	}
	
	private void exit() {
		// In BROWSE mode no result is set, so the activity simply finishes.
		if (mode == EDIT) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(URLS_TAG, pagerAdapter.getUrls());
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	private class PageAdapter extends PagerAdapter {
		
		private Context context;
		private ArrayList<String> urls;
		private TKImageLoaderUtil loader;
		
		public PageAdapter(Context context) {
			this.context = context;
			urls = new ArrayList<String>();
			loader = TKImageLoaderUtil.getInstance(context);
		}
		
		@Override
		public int getCount() {
			// After release the list is null, so the count falls to 0.
			return urls != null?urls.size():0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(context);
			view.setZoomable(true);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = urls.get(position);
			if (url == null || TextUtils.isEmpty(url)) {
				view.setImageResource(R.drawable.tk_picture_loading_icon);
			} else {
				String imageUrl = url;
				if (!imageUrl.startsWith("http")) {
					imageUrl = "file://" + imageUrl;
				}
				// The loading icon is shown as a placeholder until the image arrives.
				loader.ImageLoader(imageUrl, view, 0, R.drawable.tk_picture_loading_icon);	
			}
			container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a
			// deleted image's page disappears rather than staying cached.
			return POSITION_NONE;
		}
		
		/**
		 * This clears the list and drops the context and loader, and it is called only from
		 * onDestroy, after which the adapter is not used.
		 */
		public void release() {
			if (urls != null) {
				urls.clear();
				urls = null;
			}
			context = null;
			loader = null;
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
		}
		
		public void redraw() {
			notifyDataSetChanged();
		}
		
		public ArrayList<String> getUrls() {
			// This returns the adapter's live list, which exit puts into the result intent.
			return urls;
		}
	}
	


}
