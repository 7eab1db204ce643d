// A plain stand-in for the weibo4android sign-in SDK, which no registry serves.
// It signs nobody in anywhere.
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String msg) {
		super(msg);
	}
}
