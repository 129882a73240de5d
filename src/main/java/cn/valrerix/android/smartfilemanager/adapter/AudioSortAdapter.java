/*
 * An adapter for the audio sort screen that behaves exactly like DocumentSortAdapter.
 */
package cn.valrerix.android.smartfilemanager.adapter;

import android.content.Context;

import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.util.List;

public class AudioSortAdapter extends DocumentSortAdapter {

	public AudioSortAdapter(Context c, List<IconifiedText> list) {
		super(c, list);
	}
}
