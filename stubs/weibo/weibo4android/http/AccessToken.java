// A plain stand-in for the weibo4android sign-in SDK, which no registry serves.
// It signs nobody in anywhere.
package weibo4android.http;

public class AccessToken {
	private String token;
	private String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
