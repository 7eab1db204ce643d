/*
 * Downloads a URL's body over HTTP into memory and hands it to a FeedFetcherListener. fetch clears
 * the cancel flag, calls get, then reports either onFetched or onFaild. get owns the connection
 * and the stream and closes both in its finally block. get calls the listener's onProgress with -1
 * after connecting and before each read, and a false answer aborts the download.
 */
package cn.gartania.www.fetcher;

import android.util.Log;

import cn.gartania.www.service.ParamSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FeedFetcher {
	/**
	 * Upper bound on body bytes counted after gzip decoding: 4 * 1024 * 1024 = 4,194,304.
	 */
	private int maxSize = 4 * 1024 * 1024;
	final String TAG = "FeedFetcher";
	/**
	 * Guarded by this object's monitor through the synchronized accessors, so cancel() can be
	 * called from another thread while fetch runs.
	 */
	private boolean canceled = false;

	public FeedFetcher() {
	}

	public void fetch(String feedUrl,FeedFetcherListener listener) {
		fetch(feedUrl, 0, listener);
	}
	
	@SuppressWarnings("static-access")
	public void fetch(String feedUrl, long ifModifiedSince,FeedFetcherListener listener) {
		Log.d(TAG,"FeedFetcher-->feedUrl is"+feedUrl);
		setCanceled(false);
		Response response = get(feedUrl, ifModifiedSince, listener);
		// The flag is only read after get returns, so a cancel during the transfer lets it run on
		// but still ends in onFaild, even when data arrived.
		if(this.isCanceled() == false) {
			if (response == null) {
				Log.d(TAG,"response == null");
				// null here covers a malformed URL, a 304 reply, any status other than 200, an
				// over-size body, an onProgress veto and any other exception inside get.
				listener.onFaild();
			} else {
				Log.d(TAG,"response != null");
				listener.onFetched(feedUrl, response.charset, response.content);
			}
		} else {
			listener.onFaild();
		}
	}
	
	// 调用 get（）函数发起 HTTP 请求获取数据
	Response get(String url, long ifModifiedSince, FeedFetcherListener listener) {
		URL requestUrl = null;
		try {
			requestUrl= new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		
		InputStream in = null;
		HttpURLConnection httpConn = null;
		Response response = null;
		
		// Static setting: it changes redirect-following for every HttpURLConnection in the
		// process, not only this one.
		HttpURLConnection.setFollowRedirects(true);
		try {
			
			/*HTTP请求报头set*/
			httpConn = (HttpURLConnection) requestUrl.openConnection();
			// A value of 0 or less sends no If-Modified-Since header; the two-argument fetch
			// passes 0.
			if (ifModifiedSince > 0)
				httpConn.setIfModifiedSince(ifModifiedSince);
			httpConn.setRequestMethod("GET");
			httpConn.setUseCaches(false);
			httpConn.addRequestProperty("Accept", "*/*");
			String device=ParamSetting.getHardwareVersion()+ParamSetting.getOSVersion()+ParamSetting.getHardwareType();
			httpConn.addRequestProperty("User-Agent", "android"+device);
			// Because gzip is requested, the stream below must be unwrapped when the server
			// answers with Content-Encoding gzip.
			httpConn.addRequestProperty("Accept-Encoding", "gzip");
			
			/*连接*/
			httpConn.connect();
			setProgress(-1, listener);
			int httpStatus = httpConn.getResponseCode();
			if (httpStatus == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return null;
			} else if (httpStatus != HttpURLConnection.HTTP_OK) {
				throw new IOException("Invalid response from server: "
						+ httpStatus);
			}

			String contentType = httpConn.getContentType();
			String charset = null;
			if (contentType != null) {
				// Example: "text/html; charset=UTF-8" gives charset "UTF-8" (8 is the length of
				// "charset="), then contentType "text/html;" loses its trailing semicolon to
				// become "text/html".
				int charsetPos = contentType.indexOf("charset=");
				if (charsetPos != -1) {
					charset = contentType.substring(charsetPos + 8).trim();
					contentType = contentType.substring(0, charsetPos).trim();
					if (contentType.endsWith(";")) {
						contentType = contentType.substring(0,
								contentType.length() - 1).trim();
					}
				}
			}

			if ("gzip".equals(httpConn.getContentEncoding())) {
				in = new GZIPInputStream(httpConn.getInputStream());
			} else {
				in = httpConn.getInputStream();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[4 * 1024];
			int totalBytes = 0;
			while (true) {
				setProgress(-1, listener);
				int len = in.read(bytes);
				if (len == -1)
					break;
				totalBytes += len;
				// Checked before writing, so a body of exactly 4,194,304 bytes passes, while one
				// byte more throws and get returns null.
				if (totalBytes > maxSize) {
					throw new IOException("Feed size is too large. More than "
							+ maxSize + " bytes.");
				}
				out.write(bytes, 0, len);
			}
			out.close();
			response = new Response(contentType, charset, out.toByteArray());
			return response;
		} catch (InterruptedException e) {
			return null;
		}catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore;
				}
			}
			if (httpConn != null)
				httpConn.disconnect();
		}
	}

	void setProgress(int percent, FeedFetcherListener listener)
			throws InterruptedException {
		// A null listener never aborts the download.
		if (listener != null && listener.onProgress(percent) == false) {
			throw new InterruptedException();
		}
	}

	public synchronized boolean isCanceled() {
		return canceled;
	}

	public synchronized void cancel() {
		setCanceled(true);
	}

	synchronized void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
