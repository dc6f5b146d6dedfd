/*
 * Base fragment that reports page start and end to MobclickAgent under the subclass's simple class
 * name in onResume and onPause, unless a subclass sets isStatistics to false; it also offers a
 * toast helper.
 */
package com.jalleto.customer.main.frame;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 主框架内容 Fragment 的基类. isStatistics 为 true 时统计页面 (嵌在其它页面中的 Fragment 关掉它).
 */
public class ContentFragment extends Fragment {

	protected boolean isStatistics = true;

	@Override
	public void onResume() {
		super.onResume();
		if (isStatistics)
			MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isStatistics)
			MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Drops the message when getActivity returns null, as it does while the fragment is detached.
	 */
	public void showToast(String msg) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
