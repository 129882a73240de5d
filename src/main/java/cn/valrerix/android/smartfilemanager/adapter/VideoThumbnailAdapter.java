/*
 * Binds a list of IconifiedText video entries to grid or list cells, choosing the layout from the
 * static VideoThumbnail_Activity.isGridView flag only when a cell has to be inflated. List cells
 * get a size label from the activity's formatter, with a kilobyte fallback. Every cell shows the
 * entry's thumbnail, or the default icon, which is saved into the entry, together with the entry's
 * text.
 */
package cn.valrerix.android.smartfilemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.VideoThumbnail_Activity;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.List;

public class VideoThumbnailAdapter extends BaseAdapter{
	private Context mContext;
	
	private List<IconifiedText> list ; 
	
	private Drawable genericFileIcon; // 默认图标，用来没有缩略图的时候
	
	LayoutInflater inflater;
	
	/**
	 * Overwritten on each getView call, so it holds only the image view of the row bound last, not
	 * per-row state.
	 */
	private ImageView imageview ;  
	
	private TextView prompt ;
	
	
	public VideoThumbnailAdapter(Context c,List<IconifiedText> list,Drawable genericFileIcon)
	{
		this.mContext = c;
		this.inflater = LayoutInflater.from(c);
		this.list = list;
		this.genericFileIcon = genericFileIcon;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {// 复用 自定义的cell
			// Read only for fresh inflation; a recycled convertView keeps the layout it was
			// created with.
			if(VideoThumbnail_Activity.isGridView)
				convertView = inflater.inflate(R.layout.documentsort_activity_cell, null);
			else
				convertView = inflater.inflate(R.layout.filelist_item, null);
		}

		IconifiedText it = list.get(position);

		//文件大小
		if(!VideoThumbnail_Activity.isGridView)
		{
			File videoFile = new File(it.getmPath());
			String fileSizeStr = "";
			try
			{
				// Invoked reflectively as a static method with context and byte count; any
				// exception triggers the truncated kilobyte text in the catch block.
				fileSizeStr = (String)VideoThumbnail_Activity.formatter_formatFileSize.invoke(null, mContext, videoFile.length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				fileSizeStr = Long.toString(videoFile.length()/1024);
				fileSizeStr += "KB";
			}
			
			((TextView)convertView.findViewById(R.id.size)).setText(fileSizeStr);
		}
		
		imageview = (ImageView) convertView.findViewById(R.id.imageview);
		prompt = (TextView) convertView.findViewById(R.id.prompt);

		if ( it.getmThumbnail() == null )
			it.setmThumbnail(genericFileIcon);
		imageview.setImageDrawable(it.getmThumbnail());

		prompt.setText(it.getmText());

		return convertView;

	}

}
