// Stand-in for the support RenderScript ScriptIntrinsicBlur: the blur is computed in Java,
// three box-blur passes each way (close to a Gaussian) over the ARGB channels.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

	private float radius = 5f;
	private Allocation input;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	/** 0 < radius <= 25, as the real script */
	public void setRadius(float radius) {
		if (radius <= 0 || radius > 25)
			throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
		this.radius = radius;
	}

	public void setInput(Allocation input) {
		this.input = input;
	}

	public void forEach(Allocation out) {
		int w = input.type.width, h = input.type.height;
		// sigma as the real script takes it from the radius; three passes of box radius r give sigma ~ r + 0.5
		int r = Math.max(1, Math.round(0.4f * radius + 0.1f));
		int[] a = input.pixels.clone(), tmp = new int[a.length];
		for (int pass = 0; pass < 3; pass++) {
			box(a, tmp, w, h, 1, w, r);
			box(tmp, a, h, w, w, 1, r);
		}
		System.arraycopy(a, 0, out.pixels, 0, Math.min(a.length, out.pixels.length));
	}

	/** box blur along lines of length n (step), count lines apart by lineStep; edges clamped */
	private static void box(int[] src, int[] dst, int n, int count, int step, int lineStep, int r) {
		int div = 2 * r + 1;
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int c = src[base + Math.min(Math.max(i, 0), n - 1) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < n; i++) {
				dst[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
				int in = src[base + Math.min(i + r + 1, n - 1) * step];
				int outc = src[base + Math.max(i - r, 0) * step];
				sa += (in >>> 24) - (outc >>> 24);
				sr += ((in >> 16) & 0xff) - ((outc >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((outc >> 8) & 0xff);
				sb += (in & 0xff) - (outc & 0xff);
			}
		}
	}
}
