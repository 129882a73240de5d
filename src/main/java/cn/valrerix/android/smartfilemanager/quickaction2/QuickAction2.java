/*
 * Builds a popup under a pressed view. Each added action becomes a row showing its title and
 * running its listener. Rows must be added before show, and the caller's listeners are expected to
 * call dismiss.
 */
package cn.valrerix.android.smartfilemanager.quickaction2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valrerix.android.smartfilemanager.R;

/**
 * A popup of actions shown at the view that was pressed, one row an action.
 */
public class QuickAction2 {
	private View anchor;
	private PopupWindow window;
	private LayoutInflater inflater;
	private ViewGroup tracks;

	public QuickAction2(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.quickaction2_popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.quickaction2_tracks);
		// Sized to its content and made focusable, so the popup takes key and touch input while it
		// is open.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(ActionItem2 action) {
		// The row is inflated against tracks so it gets that layout's parameters, but it is not
		// attached until addView.
		View item = inflater.inflate(R.layout.quickaction2_item, tracks, false);
		((TextView) item.findViewById(R.id.quickaction2_title)).setText(action.getTitle());
		item.setOnClickListener(action.getListener());
		tracks.addView(item);
	}

	public void show() {
		// The popup is placed below the anchor view.
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
