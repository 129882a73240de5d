/*
 * Orders IconifiedText entries by their file's last-modified time, oldest first; a missing or
 * unreadable file reports 0 and so sorts ahead of files with a real timestamp.
 */
package cn.valrerix.android.smartfilemanager.comparator;

import cn.valrerix.android.smartfilemanager.model.IconifiedText;

import java.io.File;
import java.util.Comparator;

public class ByTimeComparator implements Comparator<IconifiedText> {

	@Override
	public int compare(IconifiedText object1, IconifiedText object2) {
		long file_o1_lastModified = new File(object1.getmPath()).lastModified();
		long file_o2_lastModified = new File(object2.getmPath()).lastModified();
		
		return file_o1_lastModified>file_o2_lastModified?1:file_o1_lastModified==file_o2_lastModified?0:file_o1_lastModified<file_o2_lastModified?-1:-2;
	}

	
}
