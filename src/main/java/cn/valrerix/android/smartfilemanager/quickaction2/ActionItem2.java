package cn.valrerix.android.smartfilemanager.quickaction2;

import android.view.View;

/**
 * One action of a QuickAction2 popup: its title and what a click on it runs.
 */
public class ActionItem2 {
	private String title;
	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
