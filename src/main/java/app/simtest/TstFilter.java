/*
 * Accepts files whose name ends with the given suffix, case-sensitively; the directory is ignored.
 */
package app.simtest;

import java.io.File;
import java.io.FilenameFilter;

class TstFilter implements FilenameFilter
{
	private final String type;

	TstFilter (String type)
	{
		this.type = type;
	}

	@Override
	public boolean accept (File dir, String filename)
	{
		return filename.endsWith (type);
	}
}
