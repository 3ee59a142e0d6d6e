/*
 * Shows a title-less screen that lists four picture rule hints, read from string resources, in a
 * ListView backed by a TKAddPictureRuleAdapter, with a close button that finishes it. The adapter
 * is built and filled in init during onCreate and is released and dropped in onDestroy.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKAddPictureRuleAdapter;

public class TKAddPictureRuleActivity extends Activity implements View.OnClickListener {

	private Button backBtn;
	private ListView contentListView;
	private TKAddPictureRuleAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_add_picture_rule_layout);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against onDestroy running when init never set the adapter, and nulls it
		// afterwards so the released adapter is not reused.
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tk_mark_close_btn) {
			finish();
		}
	}
	
	private void init() {
		contentListView = (ListView) findViewById(R.id.tk_add_picture_rule_listview);
		backBtn = (Button) findViewById(R.id.tk_mark_close_btn);
		adapter = new TKAddPictureRuleAdapter(this);
		Resources res = getResources();
		adapter.add(res.getString(R.string.tk_add_picture_rule_1_hint));
		adapter.add(res.getString(R.string.tk_add_picture_rule_2_hint));
		adapter.add(res.getString(R.string.tk_add_picture_rule_3_hint));
		adapter.add(res.getString(R.string.tk_add_picture_rule_4_hint));
		contentListView.setAdapter(adapter);
		
		backBtn.setOnClickListener(this);
	}
}
