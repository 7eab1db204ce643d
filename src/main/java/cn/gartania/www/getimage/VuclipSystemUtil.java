/*
 * Two static helpers: free space on external storage in megabytes, and the body of a GET request
 * read fully into memory and decoded as UTF-8.
 */
package cn.gartania.www.getimage;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VuclipSystemUtil {

	/**
	 * SD 卡可用空间(MB)，未挂载时为 0。
	 */
	public static int getSDcardAvailableSpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return 0;
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Multiplied as long before dividing: 2,000,000 free blocks of 4096 bytes give
		// 8,192,000,000 bytes, which integer division turns into 7812 MB.
		long available = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
		return (int) (available / 1024 / 1024);
	}

	/**
	 * GET 请求 url，返回 UTF-8 文本，失败时返回 ""。
	 */
	public static String getUrlText(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, returns
			// the same empty string as an empty body would.
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
