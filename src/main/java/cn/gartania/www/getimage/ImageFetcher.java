/*
 * Downloads an image URL straight into a file at the path ParamSetting.getImagePath gives for
 * fileName, then reports onFetched with the URL and position, or onFaild. fetch clears the cancel
 * flag, runs get on the calling thread and checks the flag only afterwards. get opens the
 * connection and StreamToFile copies the stream in 32 KiB chunks.
 */
package cn.gartania.www.getimage;

import android.util.Log;

import cn.gartania.www.service.ParamSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageFetcher {

	final String TAG = "ImageFetcher";
	private boolean canceled = false;
	
	
	/**
	 * Having a return type, this is an ordinary method rather than a constructor; it only logs and
	 * delegates to fetch.
	 */
	public void ImageFetcher(String imageUrl,String fileName,int image_pos,ImageFetcherListener listener) {
		Log.d(TAG,"ImageFetcher");
		fetch(imageUrl,fileName,image_pos,listener);
	}
	
	public void fetch(String imageUrl,String fileName,int image_pos, ImageFetcherListener listener) {
		setCanceled(false);
		boolean isSuc = get(imageUrl,fileName,image_pos,listener);
		if(isCanceled() == false){
			if(isSuc){
				listener.onFetched(imageUrl,image_pos);
			}else{
				listener.onFaild();
			}
		}else {
			// Even a finished download is reported as failed once cancel() was called.
			listener.onFaild();
		}
    }
	// 调用 get（）函数发起 HTTP 请求获取数据
	boolean get(String imageUrl, String fileName, int image_pos,ImageFetcherListener listener) {
		Log.d(TAG,"--------------ImageFetcher-->get-------------------");
		Log.d(TAG,"url is"+imageUrl+";fileName is"+fileName);
		boolean isSuc = false;
		try {
			// try to get URL as given in imageUrl parameter
			if(imageUrl.indexOf("http") == -1){ //some urls lack of http_string,complete it here.
				imageUrl = "http://" + imageUrl;
			} 
			URL url = new URL(imageUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			InputStream is = connection.getInputStream();    
			// StreamToFile passes its I/O errors on, so a failed copy leaves isSuc false.
			StreamToFile(is,ParamSetting.getImagePath(fileName));
			is.close();
			isSuc = true;
		} catch (IOException e) {
			// if it fails, report failure because no data was retrieved
			e.printStackTrace();
			isSuc = false;
		}
		return isSuc;		
	}
	
	private void StreamToFile(InputStream is, String fileName) throws IOException {
		int CHUNK_SIZE = 32*1024;
		byte [] buffer = new byte[CHUNK_SIZE];
		File desFile = new File(fileName);
		FileOutputStream out = null;
		try {
			// append is false, so an existing file of that name is overwritten from the start.
			out = new FileOutputStream(desFile, false);
			for (;;) {
				int read = is.read(buffer);
				if (read < 0) {
					break;
				}		    
				out.write(buffer, 0, read);
			}    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing in finally releases the file handle when a write fails as well; an error
			// from close itself propagates to get.
			if (out != null)
				out.close();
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
