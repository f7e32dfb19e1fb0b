package com.eltelor.dts.db.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksums of the data files named in an import configuration.
 */
public class ChecksumUtil {

	/**
	 * @return the CRC-32 of the file's bytes
	 */
	public static long getFileChecksum(String fileName) throws IOException {
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(fileName);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				crc.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return crc.getValue();
	}

	/**
	 * @return the configuration property that holds the file's checksum:
	 *         "checksum." and the file's name
	 */
	public static String getChecksumKey(String fileName) {
		return "checksum." + new File(fileName).getName();
	}
}
