/*
 * Adapts a list of folder entries to cells that each show the entry's thumbnail and text, reusing
 * recycled cells. It does not copy the list, so changes the caller makes show up after a
 * data-set-changed notice.
 */
package cn.valrerix.android.smartfilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.util.List;

/**
 * Folder grid or list of a folder-list screen: each cell shows the folder's icon and label.
 */
public class DocumentSortAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<IconifiedText> list;

	public DocumentSortAdapter(Context c, List<IconifiedText> list) {
		this.inflater = LayoutInflater.from(c);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new cell is inflated; a recycled one is reused as it is.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_activity_cell, null);
		}
		IconifiedText it = list.get(position);
		((ImageView) convertView.findViewById(R.id.imageview)).setImageDrawable(it.getmThumbnail());
		((TextView) convertView.findViewById(R.id.prompt)).setText(it.getmText());
		return convertView;
	}
}
