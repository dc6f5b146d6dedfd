// Stand-in for android.test.AndroidTestCase (android.test.base, not in android-all): holds the
// Context a caller sets.
package android.test;

import android.content.Context;

public abstract class AndroidTestCase {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
