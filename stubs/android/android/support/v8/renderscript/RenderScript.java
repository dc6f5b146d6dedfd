// Stand-in for the support RenderScript library (android.support.v8.renderscript, not served;
// RenderScript does not run under Robolectric): a context object, the work is done in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}
}
