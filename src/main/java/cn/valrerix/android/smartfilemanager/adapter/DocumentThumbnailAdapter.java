/*
 * Binds a list of IconifiedText document entries to grid or list cells, picking the layout from
 * the static DocumentThumbnail_Activity.isGridView flag when a cell must be inflated. In list mode
 * each bind reads the file's length from its path and writes a formatted size label. Every bind
 * sets the entry's thumbnail and text. A null thumbnail is first replaced with the default icon
 * passed to the constructor.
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

import cn.valrerix.android.smartfilemanager.DocumentThumbnail_Activity;
import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.List;

public class DocumentThumbnailAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<IconifiedText> list ; 
	
	private Drawable genericFileIcon; // 默认图标，用来没有缩略图的时候
	
	LayoutInflater inflater;
	
	private ImageView imageview ;  
	
	private TextView prompt ;
	
	
	public DocumentThumbnailAdapter(Context c,List<IconifiedText> list,Drawable genericFileIcon)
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
			// The flag is read only when inflating, so a recycled view keeps whichever layout it
			// was first inflated with.
			if(DocumentThumbnail_Activity.isGridView)
				convertView = inflater.inflate(R.layout.documentsort_activity_cell, null);
			else
				convertView = inflater.inflate(R.layout.filelist_item, null);
		}

		IconifiedText it = list.get(position);

		//文件大小
		if(!DocumentThumbnail_Activity.isGridView)
		{
			File documentFile = new File(it.getmPath());
			String fileSizeStr = "";
			try
			{
				// Calls the activity's formatter reflectively as a static method; if the call
				// throws for any reason, the catch below builds the size text itself.
				fileSizeStr = (String)DocumentThumbnail_Activity.formatter_formatFileSize.invoke(null, mContext, documentFile.length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Sizes under 1024 bytes truncate to 0KB; 5000 bytes gives 5000/1024 = 4, shown as
				// 4KB.
				fileSizeStr = Long.toString(documentFile.length()/1024);
				fileSizeStr += "KB";
			}
			
			((TextView)convertView.findViewById(R.id.size)).setText(fileSizeStr);
		}
		
		
		imageview = (ImageView) convertView.findViewById(R.id.imageview);
		prompt = (TextView) convertView.findViewById(R.id.prompt);

		// Writing the default icon into the entry means later binds of this row find a non-null
		// thumbnail and skip this step.
		if ( it.getmThumbnail() == null )
			it.setmThumbnail(genericFileIcon);
		imageview.setImageDrawable(it.getmThumbnail());

		prompt.setText(it.getmText());

		return convertView;

	}
}
