package cn.gartania.www;

import weibo4android.Weibo;
import weibo4android.http.RequestToken;

/**
 * Shared state: the Weibo client, the request token of a sign-in under way, and whether the
 * network was missing at start.
 */
public class Utils {

	public static Weibo weibo = new Weibo();

	public static RequestToken rt;

	public static boolean nonetwork = false;
}
