/*
 * Binds a list of IconifiedText audio entries to cells for either a grid or a list, chosen by the
 * static AudioThumbnail_Activity.isGridView flag. getView inflates a cell only when no recycled
 * view is passed in. In list mode it also fills a size label through the activity's formatter. In
 * both modes it shows the entry's thumbnail and text, and a missing thumbnail is replaced by the
 * default icon and stored back into the entry.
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

import cn.valrerix.android.smartfilemanager.AudioThumbnail_Activity;
import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.List;

public class AudioThumbnailAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<IconifiedText> list ; 
	
	private Drawable genericFileIcon; // 默认图标，用来没有缩略图的时候
	
	LayoutInflater inflater;
	
	/**
	 * Reassigned on every getView call, so this and prompt only ever point at the views of the row
	 * bound last.
	 */
	private ImageView imageview ;  
	
	private TextView prompt ;
	
	public AudioThumbnailAdapter(Context c,List<IconifiedText> list,Drawable genericFileIcon)
	{
		this.mContext = c;
		this.inflater = LayoutInflater.from(c);
		this.list = list;
		this.genericFileIcon = genericFileIcon;
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {// 复用 自定义的cell
			if(AudioThumbnail_Activity.isGridView)
				convertView  = inflater.inflate(R.layout.documentsort_activity_cell, null);
			else
				convertView  = inflater.inflate(R.layout.filelist_item, null);
		}

		IconifiedText it = list.get(position);
		
		//文件大小
		if(!AudioThumbnail_Activity.isGridView)
		{
			File audioFile = new File(it.getmPath());
			String fileSizeStr = "";
			try
			{
				// The formatter is invoked reflectively as a static method with the context and
				// byte count; any exception falls through to the plain kilobyte text below.
				fileSizeStr = (String)AudioThumbnail_Activity.formatter_formatFileSize.invoke(null, mContext, audioFile.length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Integer division truncates, so 1536 bytes gives 1 and shows 1KB; a file that
				// does not exist has length 0 and shows 0KB.
				fileSizeStr = Long.toString(audioFile.length()/1024);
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
