/*
 * Caches thumbnails as JPEG blobs in the SQLite table thumbnails, keyed by file path.
 * saveImageThumbnail compresses and inserts a bitmap, then reads it back through
 * getImageThumbnail, so callers get a freshly decoded copy.
 */
package cn.valrerix.android.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.valrerix.android.db.DBOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageThumbnailService {
	private DBOpenHelper dbOpenHelper;
	public static Object object=new Object();
	public boolean flag=false;

	public ImageThumbnailService(Context context) {
		
		dbOpenHelper = new DBOpenHelper(context);
	}
/**
 * 
 * @param path 图片的路径
 * @return 返回路径path对应的Bitmap，如果不存在则返回null
 */
	public Bitmap getImageThumbnail(final String path) {		
		Bitmap bitmap2 = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select thumbnail from thumbnails where path=? ",
						new String[] { path });
		// Inserts never replace rows, so a path may have several; moveToLast takes the last row
		// the query returns.
		if (cursor.moveToLast()) {
			byte[] in = cursor.getBlob(0);
			bitmap2 = BitmapFactory.decodeByteArray(in, 0, in.length);
		}
		cursor.close();
		return bitmap2;

	}
	
	public synchronized Bitmap saveImageThumbnail(String path,Bitmap bitmap) {
		
	  
		Bitmap bitmap2 = null;
		// While flag is true the save is skipped and null is returned.
		if(!flag)
		{
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			System.out.println("bitmap"+bitmap.isRecycled()); 
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);  
			System.out.println("bitmap"+bitmap.isRecycled()); 
			db.execSQL("insert into thumbnails(path,thumbnail) values(?,?)",
			new Object[] { path, os.toByteArray() });
			// The caller's bitmap is recycled here and must not be drawn afterwards; the returned
			// bitmap is the one to use.
			bitmap.recycle();
			try {
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap2=getImageThumbnail(path);
		}
		return bitmap2;	
	}
}
