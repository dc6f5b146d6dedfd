/*
 * Shows the share channels as a dialog and shares a goods item or special through ShareSDK. The
 * constructor keeps only the supported channel codes, fills the list and shows itself. A tap
 * dismisses the dialog and reports the position to the callback. Unless from is 1, the tap also
 * shares at once through clickMethod. ShareSDK results are posted to the main thread and reported
 * as a toast plus shareState. Callers and clickMethod exchange list positions, not channel codes.
 */
package com.jalleto.customer.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.main.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享面板：构造时即显示。分享渠道编号 1 微信好友、2 微信朋友圈、3 新浪微博、6 QQ空间，
 * 其它编号不显示。分享交给 ShareSDK，微信渠道先检查微信客户端。
 */
public class ShareDialog extends Dialog {

	/** shareState：1 失败，2 取消，3 成功 */
	public static final int STATE_FAIL = 1, STATE_CANCEL = 2, STATE_SUCCESS = 3;

	/**
	 * Used when the caller passes no channel list; only read.
	 */
	private static final int[] DEFAULT_TYPES = { 1, 3, 6 };

	/**
	 * Callers implement onResult and shareState; closeDialog is optional and runs from the dismiss
	 * listener, whichever way the dialog closed.
	 */
	public static abstract class ShareDialogCallBack {
		/** 选择了第 position 个渠道 */
		public abstract void onResult(int position);

		public abstract void shareState(int state);

		/** 分享面板关闭 */
		public void closeDialog() {
		}
	}

	private final Context ctx;
	/**
	 * Supported channel codes in display order. A list position indexes into this, which links
	 * onResult(position) to clickMethod.
	 */
	private final List<Integer> types = new ArrayList<Integer>();
	private final DataGoods goods;
	private final DataSpeciallist special;
	private final int showType;
	private final int from;
	private final ShareDialogCallBack callBack;

	/**
	 * @param shareTypes 渠道编号，null 时为 {1,3,6}
	 * @param special DataSpeciallist 时分享专题；其它值（如 int[]）不使用
	 * @param from 0 商品/专题/网页，1 购物车、下单页找人代付（选择后由调用方下单再 clickMethod），2 代付，3 支付成功页
	 */
	public ShareDialog(Context context, boolean flag, int showType, int[] shareTypes, DataGoods goods,
			Serializable special, int from, ShareDialogCallBack callBack) {
		super(context, R.style.dialog);
		this.ctx = context;
		this.goods = goods;
		this.special = special instanceof DataSpeciallist ? (DataSpeciallist) special : null;
		this.showType = showType;
		this.from = from;
		this.callBack = callBack;
		// Unsupported codes are skipped, which shifts positions: {1,4,6} keeps [1,6], so position
		// 1 then means code 6.
		for (int t : shareTypes == null ? DEFAULT_TYPES : shareTypes) {
			if (getName(t) != null)
				types.add(t);
		}

		setContentView(R.layout.listview_share);
		setCancelable(true);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new TypeAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first also fires the dismiss listener, so closeDialog reaches the
				// callback on a selection as well as on close or back.
				dismiss();
				if (ShareDialog.this.callBack != null)
					ShareDialog.this.callBack.onResult(position);
				if (ShareDialog.this.from != 1)
					clickMethod(ctx, position, ShareDialog.this.goods, ShareDialog.this.showType, ShareDialog.this.from);
			}
		});
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Covers the close button, the back key and item selection, since every path ends in
		// dismiss.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ShareDialog.this.callBack != null)
					ShareDialog.this.callBack.closeDialog();
			}
		});
		// show comes last so the list and listeners are ready before the dialog appears; a caller
		// gets an already showing dialog from new.
		show();
	}

	/**
	 * 在第 position 个渠道分享商品（代付时为代付链接）或专题
	 */
	public void clickMethod(final Context context, int position, DataGoods goods, int showType, int from) {
		// Out-of-range positions return silently, with no shareState call.
		if (position < 0 || position >= types.size())
			return;
		int type = types.get(position);
		// Only the two WeChat channels need the client. If it is not installed or does not support
		// the API, the user sees a toast, the callback gets STATE_FAIL, and nothing is shared.
		if (type == 1 || type == 2) {
			IWXAPI api = WXAPIFactory.createWXAPI(context, null);
			if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
				Toast.makeText(context, context.getString(R.string.unwx), Toast.LENGTH_SHORT).show();
				notifyState(STATE_FAIL);
				return;
			}
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		// The goods argument wins over the stored special. When neither is set, the params stay
		// empty and the share still goes out.
		if (goods != null) {
			// Empty share texts fall back to the goods name, so a goods item with no share_title
			// is shared under its gsName.
			sp.setTitle(TextUtils.isEmpty(goods.share_title) ? goods.gsName : goods.share_title);
			sp.setText(TextUtils.isEmpty(goods.share_content) ? goods.gsName : goods.share_content);
			sp.setImageUrl(goods.gsImgSmallUrl);
			// A non-empty proxyPayUrl replaces shareUrl as the shared link.
			sp.setUrl(TextUtils.isEmpty(goods.proxyPayUrl) ? goods.shareUrl : goods.proxyPayUrl);
		} else if (special != null) {
			sp.setTitle(special.share_title);
			sp.setText(special.share_content);
			sp.setImageUrl(special.imgUrl);
			sp.setUrl(special.activeUrl);
		}
		// Listener results are posted to the main looper, so the toast and shareState run on the
		// UI thread whatever thread ShareSDK calls back on.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The code is mapped to a ShareSDK platform name; codes reaching here have all passed the
		// getName filter.
		Platform plat = ShareSDK.getPlatform(context, getPlatformName(type));
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				post(handler, context, "分享成功", STATE_SUCCESS);
			}

			public void onError(Platform platform, int action, Throwable t) {
				post(handler, context, "分享失败", STATE_FAIL);
			}

			public void onCancel(Platform platform, int action) {
				post(handler, context, "分享已取消", STATE_CANCEL);
			}
		});
		plat.share(sp);
	}

	private void post(Handler handler, final Context context, final String msg, final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				notifyState(state);
			}
		});
	}

	private void notifyState(int state) {
		if (callBack != null)
			callBack.shareState(state);
	}

	/**
	 * Returns the label shown in the list, or null for an unsupported code, which is how the
	 * constructor filters channels.
	 */
	static String getName(int type) {
		switch (type) {
		case 1:
			return "微信好友";
		case 2:
			return "微信朋友圈";
		case 3:
			return "新浪微博";
		case 6:
			return "QQ空间";
		}
		return null;
	}

	/**
	 * Any code other than 1 to 3 maps to QZone. Only codes accepted by getName reach this method,
	 * so in practice that branch means code 6.
	 */
	static String getPlatformName(int type) {
		switch (type) {
		case 1:
			return "Wechat";
		case 2:
			return "WechatMoments";
		case 3:
			return "SinaWeibo";
		}
		return "QZone";
	}

	/**
	 * Each row shows the label of the code at its position; a given convertView is reused instead
	 * of inflating a new row.
	 */
	class TypeAdapter extends BaseAdapter {
		public int getCount() {
			return types.size();
		}

		public Object getItem(int position) {
			return types.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ctx).inflate(R.layout.share_dialog_item, parent, false);
			((TextView) convertView.findViewById(R.id.text_name)).setText(getName(types.get(position)));
			return convertView;
		}
	}
}
