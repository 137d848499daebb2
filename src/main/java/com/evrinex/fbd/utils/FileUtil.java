/*
 * Reads a whole file into one array sized from its length, looping because a single read may
 * return fewer bytes.
 */
package com.evrinex.fbd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Reads the whole file into memory
	 */
	public static byte[] readFile(String path) throws IOException
	{
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int offset = 0;
			while (offset < data.length) {
				int count = in.read(data, offset, data.length - offset);
				// A negative count means the stream ended before the expected length.
				if (count < 0)
					throw new IOException("Unexpected end of file: " + path);
				offset += count;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
