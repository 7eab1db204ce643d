// A plain stand-in for the weibo4android sign-in SDK, which no registry serves.
// It signs nobody in anywhere: it answers from what it is given and keeps what was posted.
package weibo4android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import weibo4android.http.RequestToken;

public class Weibo {
	private static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());
	private String token;
	private String tokenSecret;

	public Weibo() {
	}

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken(UUID.randomUUID().toString().replace("-", ""),
				UUID.randomUUID().toString().replace("-", ""), callbackUrl);
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	// 没有 token 不发
	public void updateStatus(String status) throws WeiboException {
		if (token == null) {
			throw new WeiboException("no access token");
		}
		POSTED.add(status);
	}

	// 发过的内容
	public static List<String> posted() {
		return POSTED;
	}
}
