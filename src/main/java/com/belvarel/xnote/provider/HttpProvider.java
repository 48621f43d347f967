/*
 * Sends GET and POST requests through HttpURLConnection and returns the response as text, with
 * every public helper handing its arguments to the one private request method. Helpers that take a
 * cookie send its name=value part as the Cookie header. Helpers declared to return String[] give
 * back the body and the Set-Cookie value; the others return only the body. POST bodies are
 * form-encoded from a map, and URLs are percent-escaped only for controls, spaces and non-ASCII
 * bytes. Any status but 200 becomes an IOException, and the static User-Agent from setAgentString
 * goes with every request made after it is set.
 */
package com.belvarel.xnote.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求. "SendStatus"的请求带上会话cookie, "ReturnStatus"的请求返回[内容, 新的Set-Cookie]
 */
public class HttpProvider {
	/**
	 * Milliseconds: 15 s to connect, and 30 s of waiting on each read of the response.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Decodes responses unless a caller names another charset, and encodes form keys and values.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * While null, request sets no User-Agent header of its own.
	 */
	private static String agentString = null;

	public static void setAgentString(String agent) {
		agentString = agent;
	}

	public static String getMessage(String url) throws IOException {
		return request("GET", url, null, null, DEFAULT_CHARSET)[0];
	}

	/**
	 * @param query 以"?"开头的查询串, 接在url后
	 */
	public static String getMessage(String url, String query) throws IOException {
		// No separator is added, so query must bring its own leading "?"; encodeUrl escapes only
		// spaces, controls and non-ASCII in it.
		return request("GET", url + query, null, null, DEFAULT_CHARSET)[0];
	}

	public static String getMessageWithEncode(String url, String charset) throws IOException {
		return request("GET", url, null, null, charset)[0];
	}

	public static String getMessageWithStatus(String url, String cookie) throws IOException {
		return request("GET", url, null, cookie, DEFAULT_CHARSET)[0];
	}

	public static String getMessageWithStatus(String url, String charset, String cookie)
			throws IOException {
		return request("GET", url, null, cookie, charset)[0];
	}

	public static String[] getMessageWithReturnStatus(String url) throws IOException {
		return request("GET", url, null, null, DEFAULT_CHARSET);
	}

	public static String postMessage(String url, Map<String, String> params) throws IOException {
		return request("POST", url, encodeForm(params), null, DEFAULT_CHARSET)[0];
	}

	public static String postEmptyMessageWithSendStatus(String url, String cookie)
			throws IOException {
		// An empty but non-null body still makes request send a POST, with a Content-Length of 0.
		return request("POST", url, "", cookie, DEFAULT_CHARSET)[0];
	}

	public static String postMessageWithSendStatus(String url, Map<String, String> params,
			String cookie) throws IOException {
		return request("POST", url, encodeForm(params), cookie, DEFAULT_CHARSET)[0];
	}

	public static String[] postMessageWithStatus(String url, Map<String, String> params,
			String cookie) throws IOException {
		return request("POST", url, encodeForm(params), cookie, DEFAULT_CHARSET);
	}

	public static String[] postMessageWithReturnStatus(String url, Map<String, String> params)
			throws IOException {
		return request("POST", url, encodeForm(params), null, DEFAULT_CHARSET);
	}

	/**
	 * 会话cookie的"name=value"部分(去掉Set-Cookie的属性)
	 */
	static String getCookieHeader(String cookie) {
		// Keeps the text before the first ';', e.g. "sid=42; Path=/; HttpOnly" gives "sid=42"; a
		// string with no ';' is only trimmed.
		int end = cookie.indexOf(';');
		return (end < 0 ? cookie : cookie.substring(0, end)).trim();
	}

	/**
	 * 发送请求
	 * 
	 * @return [内容, Set-Cookie(没有时为"")]
	 */
	private static String[] request(String method, String url, String body, String cookie,
			String charset) throws IOException {
		// Only the escaped form is parsed; the error message below still shows url as the caller
		// gave it.
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (agentString != null) {
				conn.setRequestProperty("User-Agent", agentString);
			}
			// A null or empty cookie sends no Cookie header at all.
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", getCookieHeader(cookie));
			}
			if (body != null) {
				// Content-Length is the UTF-8 byte count, which is larger than body.length() once
				// non-ASCII characters appear.
				byte[] data = body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// Every code but 200, other 2xx codes included, ends the call with an IOException
			// naming the status and the url.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " " + url);
			}
			String result = readStream(conn.getInputStream(), charset);
			// If the server sends several Set-Cookie headers, getHeaderField returns only the
			// last; with none, slot 1 holds "".
			String setCookie = conn.getHeaderField("Set-Cookie");
			return new String[] { result, setCookie == null ? "" : setCookie };
		} finally {
			// Runs on success and on failure alike, after the body has been read in full.
			conn.disconnect();
		}
	}

	/**
	 * 表单内容, 值为null的项不发送
	 */
	private static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder builder = new StringBuilder();
		// A null map gives an empty body, and the request is still sent as a POST.
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Entries with a null key or value are dropped, e.g. {q: "a b", p: null} gives
			// "q=a+b", since URLEncoder turns spaces into '+'. Pairs follow the map's iteration
			// order.
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), DEFAULT_CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), DEFAULT_CHARSET));
		}
		return builder.toString();
	}

	/**
	 * 查询串由调用者拼接, 未编码: 只把非ASCII字符和空格按UTF-8编码
	 */
	private static String encodeUrl(String url) {
		StringBuilder builder = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// Bytes up to 0x20 and from 0x7F on become %XX, e.g. a space gives %20 and "é" gives
			// %C3%A9. '%' itself is left as it is, so parts that are already escaped pass through
			// unchanged.
			if (c <= 0x20 || c >= 0x7f) {
				builder.append(String.format("%%%02X", c));
			} else {
				builder.append((char) c);
			}
		}
		return builder.toString();
	}

	private static String readStream(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The body is collected as bytes and decoded once, so a multi-byte character split across
		// reads stays whole; an unknown charset name throws UnsupportedEncodingException.
		return out.toString(charset);
	}
}
