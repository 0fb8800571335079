package com.ralronix.wally.src;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper {

	/**
	 * Writes the zip archive zip holding the one file file, under its own name.
	 */
	public static void zipFile(String file, String zip) throws IOException {
		File source = new File(file);
		// Both streams are closed even when copying fails.
		try (FileInputStream in = new FileInputStream(source);
			 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry holds only the base name, with no directory path.
			out.putNextEntry(new ZipEntry(source.getName()));
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end of the file, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.closeEntry();
		}
	}
}
