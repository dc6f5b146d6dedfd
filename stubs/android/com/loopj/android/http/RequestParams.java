// Stand-in for android-async-http's RequestParams: form fields, sent url-encoded,
// or as multipart/form-data once a File is put (a file put replaces an earlier one under its key).
package com.loopj.android.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps form fields in the order they were added, and files one per key. When no file is held,
 * writeTo sends the fields url-encoded in UTF-8. Otherwise it writes multipart parts, fields
 * first, then each file in 8 KB chunks, closed by the boundary line. Null keys or values are
 * dropped without an error.
 */
public class RequestParams {

	private final List<String[]> fields = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();
	private final String boundary = "----RequestParams" + System.nanoTime();

	/** sets the value, replacing earlier ones under this key */
	public void put(String key, String value) {
		if (key == null || value == null)
			return;
		for (Iterator<String[]> it = fields.iterator(); it.hasNext();) {
			if (it.next()[0].equals(key))
				it.remove();
		}
		fields.add(new String[] { key, value });
	}

	/** adds a value, keeping earlier ones under this key */
	public void add(String key, String value) {
		if (key != null && value != null)
			fields.add(new String[] { key, value });
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile())
			throw new FileNotFoundException(String.valueOf(file));
		if (key == null)
			return;
		for (Iterator<Object[]> it = files.iterator(); it.hasNext();) {
			if (it.next()[0].equals(key))
				it.remove();
		}
		files.add(new Object[] { key, file });
	}

	/** key=value&... in UTF-8 */
	String toQuery() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] f : fields) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	String contentType() {
		return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary;
	}

	void writeTo(OutputStream out) throws IOException {
		if (files.isEmpty()) {
			out.write(toQuery().getBytes("UTF-8"));
			return;
		}
		for (String[] f : fields) {
			part(out, "form-data; name=\"" + f[0] + "\"", "text/plain; charset=UTF-8");
			out.write(f[1].getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		byte[] buf = new byte[8192];
		for (Object[] f : files) {
			File file = (File) f[1];
			part(out, "form-data; name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"",
					"application/octet-stream");
			InputStream in = new FileInputStream(file);
			try {
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	private void part(OutputStream out, String disposition, String type) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\nContent-Type: " + type
				+ "\r\n\r\n").getBytes("UTF-8"));
	}

	@Override
	public String toString() {
		return toQuery();
	}
}
