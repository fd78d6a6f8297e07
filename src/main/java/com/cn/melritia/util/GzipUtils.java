package com.cn.melritia.util;

import com.cn.display.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	/**
	 * Returns null for null or empty input and for data that fails to decompress. Output is
	 * decoded as UTF-8.
	 */
	public static String gunzipToString(byte[] data) {
		String ret = null;
		if (data == null || data.length <= 0) {
			return ret;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream gis = null;

		try {
			gis = new GZIPInputStream(bis);
			byte[] buf = new byte[256];
			int len;

			// read returns -1 at end of stream. A 0 return just loops again.
			while ((len = gis.read(buf)) >= 0) {
				bos.write(buf, 0, len);
			}
			ret = bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logWithTag("e", e.getMessage());
		} finally {
			try {
				bos.flush();
				bos.close();
				bis.close();
				if(gis != null){
					gis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;

	}


	/**
	 * Leaves upStream open. Closing gzout also closes downStream.
	 */
	public static void gzipStream(InputStream upStream, OutputStream downStream) throws IOException {
		GZIPOutputStream gzout = new GZIPOutputStream(downStream);
		byte[] buf = new byte[1024];
		int num;

		while ((num = upStream.read(buf, 0, buf.length)) != -1) {
            gzout.write(buf, 0, num);
        }

		// finish writes the gzip trailer. Output without it cannot be fully decompressed.
		gzout.finish();
		gzout.close();
	}

	public static byte[] gzipBytes(byte[] data) throws IOException {

		ByteArrayInputStream upStream = new ByteArrayInputStream(data);

		ByteArrayOutputStream downStream = new ByteArrayOutputStream();

		gzipStream(upStream, downStream);

		// downStream is already closed by gzipStream. A ByteArrayOutputStream still returns its
		// bytes after close.
		byte [] newData = downStream.toByteArray();

		downStream.flush();
		downStream.close();
		upStream.close();

		return newData;
	}

}
