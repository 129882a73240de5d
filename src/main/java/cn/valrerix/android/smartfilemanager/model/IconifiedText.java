package cn.valrerix.android.smartfilemanager.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One file or folder entry. It travels in intents and bundles, so the thumbnail is transient;
 * entries order by their text, ignoring case.
 */
public class IconifiedText implements Serializable, Comparable<IconifiedText> {
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mText;
	private String mPath;
	private transient Drawable mThumbnail;

	public IconifiedText(String id, String text, String path, Drawable thumbnail) {
		mId = id;
		mText = text;
		mPath = path;
		mThumbnail = thumbnail;
	}

	public String getmId() {
		return mId;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String text) {
		mText = text;
	}

	public String getmPath() {
		return mPath;
	}

	public void setmPath(String path) {
		mPath = path;
	}

	public Drawable getmThumbnail() {
		return mThumbnail;
	}

	public void setmThumbnail(Drawable thumbnail) {
		mThumbnail = thumbnail;
	}

	@Override
	public int compareTo(IconifiedText another) {
		return mText.compareToIgnoreCase(another.mText);
	}
}
