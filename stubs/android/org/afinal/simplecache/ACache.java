// Stand-in for ACache (afinal simple cache, not served): a key/value file cache in the app's
// cache folder, one file per key.
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class ACache {

	private static ACache instance;
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		if (instance == null || !instance.dir.equals(dir))
			instance = new ACache(dir);
		return instance;
	}

	/**
	 * No size or count limit is kept here; ACache drops its oldest files when over its limits.
	 */
	public void put(String key, String value) {
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** null if absent */
	public String getAsString(String key) {
		byte[] b = getAsBinary(key);
		try {
			return b == null ? null : new String(b, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** null if absent */
	public byte[] getAsBinary(String key) {
		File f = file(key);
		if (!f.isFile())
			return null;
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] b = new byte[(int) f.length()];
				int n = 0;
				while (n < b.length) {
					int r = in.read(b, n, b.length - n);
					if (r < 0)
						break;
					n += r;
				}
				return b;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	/** file name: MD5 of the key */
	private File file(String key) {
		// ACache names files by the key's hashCode instead, so its files are not found here.
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			return new File(dir, sb.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
