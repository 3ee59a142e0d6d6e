package com.aldevik.tikulibrary.example.UbbTool.Listener;

import android.view.View;

/**
 * Refreshes a view once an image it waits for has been downloaded. Called on a download thread,
 * so the view is laid out again on its own (UI) thread.
 */
public class UbbUpdateUiListener {
	private View view;

	public UbbUpdateUiListener(View view) {
		this.view = view;
	}

	public void updateUi() {
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				view.requestLayout();
				view.invalidate();
			}
		});
	}
}
