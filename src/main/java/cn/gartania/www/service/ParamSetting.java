/*
 * Static settings used across the app: mutable TOKEN and appVer strings, a fixed app name, device
 * fields read from Build, and storage paths all built under one folder named after the app on
 * external storage. The path methods only build strings and create no directories. getFileLastName
 * and loadImage link a remote URL to the file saved under ImagePath.
 */
package cn.gartania.www.service;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 全局参数：token、版本、设备信息和本地存储路径。
 */
public class ParamSetting {
	public static String TOKEN = "";
	public static String appVer = "";

	/**
	 * 固定值：广播 action 名和 BusinessProvider.AUTHORITY 都以它结尾。
	 */
	public static String getAppName() {
		return "brilaTra";
	}

	// 设备信息，用于申请 token 和 User-Agent
	public static String getHardwareType() {
		return Build.MODEL;
	}

	public static String getHardwareVersion() {
		return Build.DEVICE;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String ClientSoftwareVersion() {
		return appVer;
	}

	// 应用在 SD 卡上的根目录，以 "/" 结尾
	private static String rootPath() {
		// Recomputed on each call from the current external storage directory.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getAppName() + "/";
	}

	public static String ImagePath() {
		return rootPath() + "images/";
	}

	public static String LibraryImagePath() {
		return rootPath() + "library/images/";
	}

	public static String LibraryVideoPath() {
		return rootPath() + "library/videos/";
	}

	public static String getImagePath(String name) {
		return ImagePath() + name;
	}

	/**
	 * url 最后一个 "/" 之后的部分，作为本地文件名。
	 */
	public static String getFileLastName(String url) {
		// lastIndexOf gives -1 when there is no '/', so the whole string is returned; a trailing
		// '/' gives an empty name, and a null url throws.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 读取已保存的图片，没有文件或无法解码时返回 null。
	 */
	public static Drawable loadImage(String name) {
		File file = new File(getImagePath(name));
		if (!file.isFile())
			return null;
		return Drawable.createFromPath(file.getAbsolutePath());
	}
}
