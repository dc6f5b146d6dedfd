// Stand-in for android.test.AndroidTestCase (android.test.base, not in android-all): no test runner
// sets a Context here, so getContext() answers null.
package android.test;

import android.content.Context;

public abstract class AndroidTestCase {

	public Context getContext() {
		return null;
	}
}
