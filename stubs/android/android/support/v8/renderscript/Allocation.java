// Stand-in for the support RenderScript Allocation: the ARGB pixels of a bitmap, held in Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Pixels sit in a Java int array; the context, mipmap and usage arguments are ignored.
 */
public class Allocation {

	public static final int USAGE_SCRIPT = 1;

	public enum MipmapControl {
		MIPMAP_NONE
	}

	final Type type;
	final int[] pixels;

	private Allocation(Type type) {
		this.type = type;
		pixels = new int[type.width * type.height];
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
		Allocation a = new Allocation(new Type(b.getWidth(), b.getHeight()));
		b.getPixels(a.pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return a;
	}

	public static Allocation createTyped(RenderScript rs, Type type) {
		return new Allocation(type);
	}

	public Type getType() {
		return type;
	}

	public void copyTo(Bitmap b) {
		b.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
	}
}
