/*
 * Binds IconifiedText image records, held by the ArrayAdapter base, to grid or list cells chosen
 * by ImageThumbnail_Activity.isGridView. Each bind first asks the shared AsyncImageLoader for a
 * drawable keyed by the record's path. If it gets none, it falls back to the record's own
 * thumbnail and then to a fixed placeholder image. List cells also show the file name and a
 * formatted size. After each bind the record's thumbnail is cleared.
 */
package cn.valrerix.android.smartfilemanager.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valrerix.android.smartfilemanager.AudioThumbnail_Activity;
import cn.valrerix.android.smartfilemanager.ImageThumbnail_Activity;
import cn.valrerix.android.smartfilemanager.R;
import cn.valrerix.android.smartfilemanager.model.IconifiedText;
import cn.valrerix.android.smartfilemanager.util.AsyncImageLoader;

import java.io.File;
import java.util.List;

public class ImageThumbnailAdapter extends ArrayAdapter<IconifiedText> {
	private AbsListView absListView;
	
	private AsyncImageLoader asyncImageLoader;
	
	private Activity activity;

	public ImageThumbnailAdapter(Activity activity,
			List<IconifiedText> imageRecords, AbsListView absListView,
			AsyncImageLoader asyncImageLoader) {
		// Resource id 0 is passed because getView is overridden and inflates its own layouts, so
		// the base class never inflates a view from it.
		super(activity, 0, imageRecords);
		this.absListView = absListView;
		this.asyncImageLoader = asyncImageLoader;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate the views from XML
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			
			if(ImageThumbnail_Activity.isGridView)
				convertView  = inflater.inflate(R.layout.imagethumbnail_activity_cell, null);
			else
				convertView  = inflater.inflate(R.layout.filelist_item, null);
		}

		IconifiedText imageRecord = getItem(position);
		String url = imageRecord.getmPath();
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageview);
		// A null result means the loader returned no drawable for this path, so one of the two
		// fallbacks below is shown instead.
		Drawable cachedImage = asyncImageLoader.loadDrawable(url);
		if (cachedImage != null)
		{
			imageView.setImageDrawable(cachedImage);
		}
		else if(imageRecord.getmThumbnail() != null)
		{
			imageView.setImageDrawable(imageRecord.getmThumbnail());
		}
		else
		{
			imageView.setImageResource(R.drawable.unknow_image);
		}
		
		if(!ImageThumbnail_Activity.isGridView)
		{
			File imageFile = new File(imageRecord.getmPath());
			String fileSizeStr = "";
			try
			{
				// Uses the formatter exposed by AudioThumbnail_Activity; on any exception the size
				// falls back to whole kilobytes by integer division, e.g. 2048 bytes gives 2KB.
				fileSizeStr = (String)AudioThumbnail_Activity.formatter_formatFileSize.invoke(null, activity, imageFile.length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				fileSizeStr = Long.toString(imageFile.length()/1024);
				fileSizeStr += "KB";
			}
			
			((TextView)convertView.findViewById(R.id.prompt)).setText(imageFile.getName());
			((TextView)convertView.findViewById(R.id.size)).setText(fileSizeStr);
		}
		
		// Once this is cleared, a later bind of the same record shows the placeholder whenever the
		// loader still returns null.
		imageRecord.setmThumbnail(null);

		return convertView;

	}

	public AsyncImageLoader getAsyncImageLoader() {
		return this.asyncImageLoader;
	}
}
