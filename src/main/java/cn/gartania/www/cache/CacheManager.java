/*
 * Keeps a single file cache in a tmp directory under FILE_PATH. Building the instance creates that
 * directory or, if it already exists, deletes the files in it, so each new instance starts by
 * discarding what was left there. saveFile writes raw bytes under a name, getFile reads them back
 * as UTF-8 text, and getFileName turns a URL or path into such a name.
 */
package cn.gartania.www.cache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class CacheManager {
	private String TAG = CacheManager.class.getSimpleName();
	
	private String FILE_PATH = "/vuclip/cn.mobileTV.www/cached";
	
	private String TEXT_ENCODING = "UTF-8";
	
	private static CacheManager cacheManager = null;
	
	/**
	 * Synchronized, so concurrent first calls build one instance. After destroy, the next call
	 * builds a new one, which clears the cache again.
	 */
	public synchronized static CacheManager getInstance(){
		if(cacheManager == null)
			cacheManager = new CacheManager();
		return cacheManager;
	}
	
	private CacheManager(){
		File file = new File(getTmpCachedFilePath());
		if(!file.exists()){
			file.mkdirs();
		} else {
			clearCache();
		}
	}
	
	public void destroy(){
		cacheManager = null;
	}
	
	private String getTmpCachedFilePath(){
		return FILE_PATH + "/tmp";
	}
	
	public void clearCache(){
		clearPath(getTmpCachedFilePath());
	}
	
	/**
	 * Deletes only plain files directly under path, leaving subdirectories and their contents.
	 * listFiles returns null when path is not a readable directory, and that ends the call.
	 */
	private void clearPath(String path){
		File root = new File(path);
		if(!root.exists()) return;
		
		File[] filesOrDirs = root.listFiles();
		if(filesOrDirs == null) {
			return;
		}
		
		for(int i = 0; i < filesOrDirs.length; i++){
			if(filesOrDirs[i].isFile())
				filesOrDirs[i].delete();
		}
	}
	
	public String getFileName(String target){
		String fileName = null;
		
		int start = target.lastIndexOf("/");
		start = start + 1;
		fileName = target.substring(start);
		
		return fileName;
	}
	
	/**
	 * An existing file of that name is deleted first, so each save replaces it. The returned flag
	 * is the result of createNewFile.
	 */
	public boolean saveFile(String name, byte[] content){
		boolean succeed = false;
		File file = new File(getTmpCachedFilePath(), name);
		if(file.exists())
			file.delete();
		try {
			succeed = file.createNewFile();
			
			if(succeed){
				FileOutputStream os = new FileOutputStream(file, false);
				try {
					os.write(content, 0, content.length);
				} finally {
					os.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return succeed;
	}
	
	/**
	 * Reads the whole file with one readFully of file.length() bytes. A missing or unreadable file
	 * leaves the empty string as the result.
	 */
	public String getFile(String name){
		String content = "";
		File file = new File(getTmpCachedFilePath(), name);
		FileInputStream in;
		try {
			in = new FileInputStream(file);
			try {
				int length = (int) file.length();
				byte[] temp = new byte[length];
				new DataInputStream(in).readFully(temp);
				content = EncodingUtils.getString(temp, TEXT_ENCODING);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
}
