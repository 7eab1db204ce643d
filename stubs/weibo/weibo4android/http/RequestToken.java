// A plain stand-in for the weibo4android sign-in SDK, which no registry serves.
// It signs nobody in anywhere.
package weibo4android.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import weibo4android.WeiboException;

public class RequestToken {
	private String token;
	private String tokenSecret;
	private String callbackUrl;

	public RequestToken(String token, String tokenSecret, String callbackUrl) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.callbackUrl = callbackUrl;
	}

	public String getToken() {
		return token;
	}

	// 本地地址, 不是微博的
	public String getAuthenticationURL() {
		return "http://127.0.0.1/oauth/authorize?oauth_token=" + token + "&oauth_callback="
				+ URLEncoder.encode(callbackUrl, StandardCharsets.UTF_8);
	}

	// 用 verifier 换 access token
	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("no oauth_verifier");
		}
		return new AccessToken(token + "." + verifier, tokenSecret + "." + verifier);
	}
}
