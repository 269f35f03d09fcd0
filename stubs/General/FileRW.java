/*
 * Replacement of the General library's file helpers: only getNameButExt, which this project calls.
 */
package General;

import java.io.File;

public class FileRW {

	/** The path less its last extension: "dir/a.sao" gives "dir/a". */
	public static String getNameButExt(String path) {
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf(File.separatorChar) || dot <= path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot);
	}
}
