/*
 * Keeps the given content type, charset and body; the constructor stores the array reference
 * itself, so later changes to it show through.
 */
package cn.gartania.www.fetcher;

/**
 * 一次 HTTP 请求的结果
 */
public class Response {
	public String contentType;
	public String charset;
	public byte[] content;

	public Response(String contentType, String charset, byte[] content) {
		this.contentType = contentType;
		this.charset = charset;
		this.content = content;
	}
}
