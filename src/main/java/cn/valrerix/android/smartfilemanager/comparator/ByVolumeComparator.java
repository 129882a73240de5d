/*
 * Orders IconifiedText entries by their file's size in bytes, smallest first. A path that does not
 * exist reports length 0, so it ties with empty files and sorts before larger ones; equal sizes
 * compare as 0.
 */
package cn.valrerix.android.smartfilemanager.comparator;

import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.Comparator;

public class ByVolumeComparator implements Comparator<IconifiedText> {

	@Override
	public int compare(IconifiedText object1, IconifiedText  object2) {
		long file_o1_length = new File(object1.getmPath()).length();
		long file_o2_length = new File(object2.getmPath()).length();
		
		if (file_o1_length > file_o2_length)
		{
			return 1;
		}
		else if (file_o1_length == file_o2_length)
		{
			return 0;
		}
		else if (file_o1_length < file_o2_length)
		{
			return -1;
		}
		else
			throw new RuntimeException();
	}

	

}
