/*
 * Blocking HTTP helper. HttpGet and HttpPost both lead into Request, which escapes the URL through
 * EncodeUrl, sends an optional form body and reads the whole reply into a string in the given
 * encoding. Every error path, a non-2xx status included, logs and returns an empty string, so
 * callers test for "" instead of catching exceptions.
 */
package com.Dx.yjjk.Class;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 请求（须在工作线程中调用）。失败时返回空串，不返回 null
 */
public class HttpUtil {

	/** GET 请求，返回内容按 enc 解码 */
	public static String HttpGet(String Url, String enc) {
		return Request(Url, enc, null);
	}

	/** POST 表单（application/x-www-form-urlencoded，按 enc 编码），返回内容按 enc 解码 */
	public static String HttpPost(String Url, String enc, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			// A null params map throws here and ends as an empty result; an empty map posts an
			// empty body.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				// Keys and values are both form-encoded; for example, "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(entry.getKey(), enc)).append('=').append(URLEncoder.encode(entry.getValue(), enc));
			}
			return Request(Url, enc, sb.toString().getBytes(enc));
		} catch (Exception e) {
			Log.e("HttpUtil", String.valueOf(e));
		}
		return "";
	}

	private static String Request(String Url, String enc, byte[] Body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(EncodeUrl(Url)).openConnection();
			// Both are in milliseconds: 20 s to connect and 30 s per read.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			if (Body != null) {
				// A non-null Body switches the request to POST; HttpGet passes null, so its
				// request stays a GET.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + enc);
				OutputStream os = conn.getOutputStream();
				os.write(Body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200–299 gives an empty string, with the status and URL logged.
			if (code < 200 || code >= 300) {
				Log.e("HttpUtil", code + " " + Url);
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4 KB chunks to the end of the stream and decodes once at the end, so
			// multi-byte characters split across chunks still decode correctly.
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), enc);
		} catch (Exception e) {
			Log.e("HttpUtil", String.valueOf(e));
		} finally {
			// disconnect runs on every path, including the early empty returns.
			if (conn != null) conn.disconnect();
		}
		return "";
	}

	/**
	 * 地址中的空格、中文等字符按 UTF-8 转为 %XX（与 Android 自带的客户端一样），已有的 %XX 保持不变
	 */
	private static String EncodeUrl(String Url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Url.length(); i++) {
			char c = Url.charAt(i);
			// A % followed by two hex digits counts as an existing escape and is kept; for
			// example, "%2F" stays, while "%zz" or a trailing % becomes %25.
			boolean escaped = c == '%' && i + 2 < Url.length() && IsHex(Url.charAt(i + 1)) && IsHex(Url.charAt(i + 2));
			// Printable ASCII passes through except the quote, angle bracket, caret, backtick,
			// brace, pipe and backslash characters; spaces and control characters go to the escape
			// branch, so a space becomes %20.
			if (c > ' ' && c < 0x7f && "\"'<>^`{}|\\".indexOf(c) < 0 && (c != '%' || escaped)) {
				sb.append(c);
				continue;
			}
			// A high surrogate is encoded together with the next char, so a supplementary
			// character becomes its four UTF-8 bytes.
			int end = Character.isHighSurrogate(c) && i + 1 < Url.length() ? i + 2 : i + 1;
			for (byte b : Url.substring(i, end).getBytes("UTF-8")) {
				sb.append(String.format("%%%02X", b & 0xff));
			}
			// Offsets the loop's i++ so the low surrogate is not handled a second time.
			i = end - 1;
		}
		return sb.toString();
	}

	private static boolean IsHex(char c) {
		return "0123456789abcdefABCDEF".indexOf(c) >= 0;
	}
}
