// Stand-in for the support RenderScript Type: the size of a 2D allocation.
package android.support.v8.renderscript;

public class Type {

	final int width, height;

	Type(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
