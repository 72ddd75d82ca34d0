/*
 * Only readLine changes. The read methods inherited from BufferedReader still return raw
 * characters, blank lines included.
 */
package de.alratia.poilocatorlib.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the records of a database update file line by line, passing over blank lines.
 */
public class UpdateFileReader extends BufferedReader
{
	public UpdateFileReader(Reader in)
	{
		super(in);
	}

	/**
	 * The next record without surrounding white space, null at the end of the file.
	 */
	@Override
	public String readLine() throws IOException
	{
		String line;
		// A line holding only spaces or tabs counts as blank. The empty body keeps reading until a
		// line has content or the stream ends.
		while ((line = super.readLine()) != null && line.trim().isEmpty())
		{
		}
		return line == null ? null : line.trim();
	}
}
