/*
 * Runs the shopping cart and order screen. Each time it resumes, it sends the whole cart from
 * MainApp's order list to the server. From the reply it builds the promotion list (dops), a
 * goods-to-activity map (gsActIds) and one CartItemView row per cart item. Every change to a
 * selection calls countAllPrice, which asks the server to price the selected items with the
 * current promotion checks and merges the promotions it returns. The two pay buttons go through
 * getUrl and commitOrder. After an order is created, payment is handed to PayTools or to the share
 * dialog for paying by another person. The MainApp order list and its cache are shared state, and
 * canSele and commitIsOk decide when taps are accepted and what onPause and onDestroyView save.
 */
package com.jalleto.customer.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.customer.bean.AddResponce;
import com.jalleto.customer.bean.AddResponce.AddData;
import com.jalleto.customer.bean.AddressData;
import com.jalleto.customer.bean.AddrlistResponce;
import com.jalleto.customer.bean.AttrinfoResponce;
import com.jalleto.customer.bean.CartItemResponce;
import com.jalleto.customer.bean.DataPromotion;
import com.jalleto.customer.bean.GoodsData;
import com.jalleto.customer.bean.GoodsPriceResponce;
import com.jalleto.customer.bean.PaymentResponce;
import com.jalleto.customer.data.DataGoods;
import com.jalleto.customer.data.DataGoodsNorms;
import com.jalleto.customer.data.OrderItem;
import com.jalleto.customer.data.ParseJsonData;
import com.jalleto.customer.data.ShareDialog;
import com.jalleto.customer.data.ShareDialog.ShareDialogCallBack;
import com.jalleto.customer.main.MainApp.RefreshViewTimeCallBack;
import com.jalleto.customer.main.frame.ContentFragment;
import com.jalleto.customer.main.frame.MainActivity;
import com.jalleto.customer.net.APIManager;
import com.jalleto.customer.net.FastJsonHttpResponseHandler;
import com.jalleto.customer.net.JsonRequest;
import com.jalleto.customer.tool.Util;
import com.jalleto.customer.ui.CustomDialog;
import com.jalleto.customer.ui.Payment;
import com.jalleto.customer.util.PayTools;
import com.jalleto.customer.util.UMLouDou;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "WrongViewCast" })
public class BagFragment extends ContentFragment implements OnClickListener {

	private ProgressBar progressBar1;
	private int allNum;

	// commitIsOk becomes true only after an order has been created. It makes onPause skip
	// saveState and makes onDestroyView remove the paid items before saving. isShare is set in
	// updateCommitUI.
	boolean commitIsOk, isShare = false, isShareReturn = false;

	private View selectBtView;

	// Request code for the coupon page. onActivityResult matches it, while the address page uses
	// the literal 200 and the remark page uses 300.
	private static final int COUPON = 110;

	// Filled from the coupon page's result. While non-empty it is added to the price request, and
	// to the order URL when the coupon promotion is checked. It is reset to "" once an order
	// succeeds.
	private String couponCode;

	private RelativeLayout layoutPay;

	private IWXAPI api;



	// Set from the server's discounted total in upatePrice. getUrl refuses to build an order when
	// it is below 0.0001, so an unpriced or zero cart cannot be submitted.
	private float totalPrice;// 商品总价格
	// Taken from the default address in successUserAddress and sent as address_id.
	private int adress_id;// 订单地址ID
	private CustomDialog progressDialog;// Dialog
	

	// Stays true until the unpaid-order countdown ends in timeEnd. After that, tapping the unpaid
	// banner hides it instead of opening the order list.
	boolean isGo = true;

	private ShareDialog shareDialog;
	// Pay deadline parsed from the order reply. It is passed to the pay-success screen as endTime.
	private int payTime;

	private TextView tvOtherPay;
	@Override
	public void onDestroyView() {
		// The cart's views are found through the activity: they are still there here, not in onDestroy.
		if (commitIsOk) {
			commitIsOk = false;
			removeAllSeleItem();
			saveState();
		}
		super.onDestroyView();
	}

	// Unregisters the receiver registered in onActivityCreated. The two calls must stay paired,
	// because unregistering a receiver that was never registered throws.
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(endReceiver);
		clearData();
		super.onDestroy();
	}

	protected void clearData() {
		dgns = null;
		doingsArr = null;
		progressDialog = null;
		payMent = null;
		shareDialog = null;
		
	}

	// Writes "1" or "0" into the app cache under "activityid" plus the id for every promotion
	// except crazyCoin. netData reads these keys back to restore the checkboxes. It then persists
	// the order list.
	void saveState() {
		for (DataPromotion dop : dops) {
			if (!dop.activityId.equals("crazyCoin"))
				MainApp.getAppInstance().mCache.put("activityid"
						+ dop.activityId, dop.isSele ? "1" : "0");
		}
		MainApp.getAppInstance().saveUpdateOrderItemList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_view, container, false);
		return view;
	}

	// Registers the end-of-order receiver, starts the share-state request and looks up the
	// activity's views, in that order. The preference file init is opened last, so nothing that
	// reads init may run before this method finishes. updateIsVoice, which reads it, first runs
	// from the cart reply that onResume requests.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		isFirst = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("EndOrderNewActivity");
		getActivity().registerReceiver(endReceiver, filter);
		//获取支付方式是非显示分享
		getShareState();
		ImageView btn_back = (ImageView) getActivity().findViewById(R.id.btn_back);
		btn_back.setVisibility(View.GONE);

		progressBar1 = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
		progressDialog = CustomDialog.createDialog(getActivity());
		progressDialog.setCancelable(false);


		// Unless the launching intent sets "OrderNewActivity_isShowNo", the top bar is shown. The
		// progress bar is shown only while the order list has items, and the empty-cart panel may
		// replace the content.
		Intent it = getActivity().getIntent();
		if (it != null) {
			if (!it.getBooleanExtra("OrderNewActivity_isShowNo", false)) {
				LinearLayout layout_top = (LinearLayout) getActivity().findViewById(R.id.layout_top);
				layout_top.setVisibility(View.VISIBLE);
				progressBar1.setVisibility(MainApp.getAppInstance().getOrderList().isEmpty() ? View.GONE
							: View.VISIBLE);
				hideLayout();
			}
		}
		initView();

		// Context.MODE_PRIVATE is 0, so adding MODE_MULTI_PROCESS on API levels above 10 just sets
		// that flag. Older levels open the file plain private.
		init = getActivity().getSharedPreferences("com.jalleto.customer.main.user", Build.VERSION.SDK_INT > 10 ? Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
	}

	// Caches the views this fragment edits and wires their clicks. The payment types are fetched
	// only when MainApp has none yet, and the pay layout is then drawn with default_pos.
	@SuppressLint("NewApi")
	void initView() {

		tvOtherPay = (TextView) getActivity().findViewById(R.id.tv_other_pay);
		tvOtherPay.setOnClickListener(this);
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		mLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayout1);
		scrollView = getActivity().findViewById(R.id.scrollView1);
		tvNowPay = (TextView) getActivity().findViewById(R.id.tv_now_pay);


		layoutContent = getActivity().findViewById(R.id.layout_content);
		layoutPayBottom = getActivity().findViewById(R.id.layout_pay_bottom);

		textDoings = (TextView) getActivity().findViewById(R.id.text_doings);

		layoutPay = (RelativeLayout) getActivity().findViewById(R.id.pay_bag);
		if (MainApp.getAppInstance().payList == null) {
			MainApp.getAppInstance().getPayType(layoutPay);
		}
		MainApp.getAppInstance().payLayout(layoutPay, MainApp.getAppInstance().default_pos, false);
		// Layer types exist only from API 11, so older devices keep the default rendering for the
		// dotted divider.
		if (Build.VERSION.SDK_INT >= 11) {
			getActivity().findViewById(R.id.dotted_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		getActivity().findViewById(R.id.layout_address).setOnClickListener(this);
		getActivity().findViewById(R.id.layout_addads).setOnClickListener(this);

		layoutPay.setOnClickListener(this);
		getActivity().findViewById(R.id.tv_now_pay).setOnClickListener(this);
		TextView tvMark = (TextView) getActivity().findViewById(R.id.mark_name);
		tvMark.setOnClickListener(this);
		getActivity().findViewById(R.id.layout_remark).setOnClickListener(this);
		consigneeTv = (TextView) getActivity().findViewById(R.id.txt_consignee);
		addressTv = (TextView) getActivity().findViewById(R.id.txt_address);
		phoneTv = (TextView) getActivity().findViewById(R.id.txt_phone);
		dateTv = (TextView) getActivity().findViewById(R.id.txt_date);
		commentsOnFormTv = (TextView) getActivity().findViewById(R.id.txt_bz);
		receiptTv = (TextView) getActivity().findViewById(R.id.txt_fp);

	}

	// Shows the empty-cart panel only when the cart is empty and MainApp reports no unpaid order.
	// Setting isShowNo also stops onResume from fetching the address.
	private void hideLayout() {
		if (MainApp.getAppInstance().getOrderList().isEmpty()
				&& !MainApp.getAppInstance().hasNoPay) {
			isShowNo = true;
			getActivity().findViewById(R.id.layout_no).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.btn_no).setOnClickListener(this);
		}
	}

	// Derives is_invoice (0 or 1) for the order. With the saved "invoice" preference at 0, the
	// result is 1 only if every selected cart row has "1" cached under "invoicegsid" plus its
	// goods id. The first selected row without it forces 0 and returns. Example: two selected
	// items cached "1" and missing give 0, and no selected items give 0. With the preference at 1
	// or 2, is_invoice is 1 and the saved remark and invoice title are shown.
	void updateIsVoice() {
		// 是否具有发票功能的商品
		int isUpInvoice = init.getInt("invoice", 0);// 发票情况
										// 0为不开发票，1为开发票，2为公司

		if (isUpInvoice == 0) {
			is_invoice = 0;
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				View view = mLayout.getChildAt(i);
				Object obj = view.getTag();
				if (obj instanceof CartItemView) {
					CartItemView civ = (CartItemView) obj;
					OrderItem item = civ.item;
					if (item.isSele) {
						String str = MainApp.getAppInstance().mCache.getAsString("invoicegsid" + item.gsId);
						if (TextUtils.isEmpty(str) || !str.equals("1")) {
							is_invoice = 0;
							return;
						}
						is_invoice = 1;
					}
				}
			}
		} else {
			is_invoice = 1;
			getActivity().findViewById(R.id.layout_remark).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.mark_name).setVisibility(View.GONE);
			strRemark = init.getString("str_remark", "");
			strInvoice = init
					.getString("str_invoice", "");
			commentsOnFormTv.setText(!Util.isEmpty(strRemark) ? strRemark
					: getString(R.string.bill_type_null));
			// is_invoice was just set to 1, so only the stored type chooses the text: 2 shows the
			// company title and 1 shows the personal label.
			if (is_invoice == 1
					&& init.getInt("invoice", 0) == 2) {
				receiptTv.setText(strInvoice);
			} else if (is_invoice == 1
					&& init.getInt("invoice", 0) == 1) {
				receiptTv.setText(getString(R.string.bill_type_personal));
			} else {
				receiptTv.setText(getString(R.string.bill_type_null));
			}
		}
	}
	

	// Refreshes the invoice state first so RemarkActivity opens with current values. Its answer
	// comes back under request code 300.
	void forwardTo() {
		updateIsVoice();
		Intent it = new Intent(getActivity(), RemarkActivity.class);
		// 备注信息
		it.putExtra("remark", strRemark);
		// 发票抬头
		it.putExtra("invoice", strInvoice);
		// 是否需要发票
		it.putExtra("is_invoice", is_invoice);
		startActivityForResult(it, 300);
	}

	
	// Linear search of the pairs that netData built. It is true only when this goods id is tied to
	// exactly this activity id.
	boolean gsIdHasActId(String actId, String gsId) {
		for (GoodsActId ids : gsActIds) {
			if (gsId.equals(ids.gsId) && actId.equals(ids.activityId)){
				return true;
			}
		}
		return false;
	}

	// Returns the first activity tied to the goods id, or null when the goods takes part in none.
	// Callers treat null as no promotion.
	String getActIdByGoodsId(String gsId) {
		for (GoodsActId ids : gsActIds) {
			if (gsId.equals(ids.gsId))
				return ids.activityId;
		}
		return null;
	}

	// Builds three parallel comma lists from every cart item, selected or not, with no trailing
	// comma. Example: items (id 5, num 2, spec 10) and (7, 1, -1) give
	// goods_id=5,7&num=2,1&spec_id=10,-1 and add_cart=5,7|2,1|10,-1.
	void netData() {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbNum = new StringBuilder();
		StringBuilder sbSpecId = new StringBuilder();
		for (int i = 0, size = MainApp.getAppInstance().getOrderList().size(); i < size; ++i) {
			OrderItem item = MainApp.getAppInstance().getOrderList().get(i);
			sb.append(item.gsId);
			sbNum.append(item.num);
			sbSpecId.append(item.specId);
			if (i < MainApp.getAppInstance().getOrderList().size() - 1) {
				sb.append(',');
				sbNum.append(',');
				sbSpecId.append(',');
			}
		}

		// 拼接url
		StringBuffer stb = new StringBuffer();
		stb.append(JsonRequest.HOST).append("m=Cart").append("&a=cartItem")
				.append("&goods_id=").append(sb.toString()).append("&num=")
				.append(sbNum.toString()).append("&spec_id=")
				.append(sbSpecId.toString()).append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id())
				.append("&add_cart=").append(sb.toString()).append("|") // add_cart=商品id|数量|规格value
				.append(sbNum.toString()).append("|").append(sbSpecId.toString());

		String url1 = stb.toString();
		JsonRequest.get(getActivity(), url1,
				new FastJsonHttpResponseHandler<CartItemResponce>(
						getActivity(), CartItemResponce.class) {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						isFirst = false;
						super.onFailure(arg0, arg1, arg2, arg3);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							CartItemResponce t) {
						// The reply can arrive after the fragment left its activity. Every later
						// step needs the activity's views, so the reply is dropped.
						if (getActivity() == null)
							return;

						progressBar1.setVisibility(View.GONE);

						// A JSON object MainApp may hold from an earlier step. When it is null, a
						// second attrinfo request supplies the invoice flag instead.
						JSONObject jsb = MainApp.getAppInstance().getJSONObjectTmp();
						// 解析未支付数据
						updateNoPay(t);

						// 解析特惠
						dops.clear();
						ParseJsonData.parseDataOrderPromotions(t, dops);

						// Bubble sort by group, highest first. It swaps only on strictly smaller
						// values, so equal groups keep their server order. Example: groups
						// [0,1,0,1] become [1,1,0,0]. addDops and updatePromotion rely on group 1
						// entries coming first.
						int size = dops.size();
						for (int i = 0; i < size; ++i) {
							for (int j = 0, m = size - 1 - i; j < m; ++j) {
								if (dops.get(j).group < dops.get(j + 1).group) {
									DataPromotion tmp = dops.get(j);
									dops.set(j, dops.get(j + 1));
									dops.set(j + 1, tmp);
								}
							}
						}

						// crazyCoin and coupon always start unchecked. Every other promotion takes
						// its cached flag when one exists and otherwise keeps the server's value.
						for (DataPromotion dop : dops) {
							if (dop.activityId.equals("crazyCoin")) {
								dop.isSele = false;
							} else if (dop.activityId.equals("coupon")) {
								dop.isSele = false;
							} else {
								String value = null;
								if ((value = MainApp.getAppInstance().mCache.getAsString("activityid" + dop.activityId)) != null) {
									dop.isSele = value.equals("1");
								}
							}
						}

						// Rebuilds the goods-to-activity pairs from goods that carry a non-empty
						// activity id. An exception in parsing is printed and leaves whatever
						// pairs were added before it.
						try {
							List<GoodsData> array = t.getGoods();
							gsActIds.clear();
							for (int i = 0, size1 = array.size(); i < size1; ++i) {
								if (!Util.isEmpty(array.get(i).getActivityId())) {
									GoodsActId ids = new GoodsActId();
									ids.gsId = array.get(i).getGoodsId();
									ids.activityId = array.get(i).getActivityId();
									gsActIds.add(ids);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Without the cached JSON, an empty cart shows the empty layout and stops.
						// Otherwise the goods ids are sent to attrinfo, and its invoice value is
						// wrapped into a JSONObject so parseJson sees the same shape.
						if (jsb == null) {
							if (MainApp.getAppInstance().getOrderList().isEmpty()
									) {
								scrollView.setVisibility(View.VISIBLE);
								updateNoPay(t);
								layoutContent.setVisibility(View.GONE);
								layoutPayBottom.setVisibility(View.GONE);
								return;
							}

							// Reuses the outer builder: it is emptied and refilled with goods ids
							// only, again without a trailing comma.
							sb.delete(0, sb.length());
							for (int i = 0; i < MainApp.getAppInstance().getOrderList().size(); ++i) {
								sb.append(MainApp.getAppInstance().getOrderList().get(i).gsId);
								if (i < MainApp.getAppInstance().getOrderList().size() - 1) {
									sb.append(',');
								}
							}

							// 拼接url
							StringBuffer stb = new StringBuffer();
							stb.append(JsonRequest.HOST).append("m=Goods")
									.append("&a=attrinfo").append("&goods_id=")
									.append(sb.toString())
									.append("&user_id=")
									.append(MainApp.getAppInstance().getUser_id());

							String url = stb.toString();
							JsonRequest.get(getActivity(), url,
									new FastJsonHttpResponseHandler<AttrinfoResponce>(
											getActivity(), AttrinfoResponce.class) {
										@Override
										public void onSuccess(int arg0,
												Header[] arg1,
												AttrinfoResponce at) {
											if (at != null) {
												JSONObject json = new JSONObject();
												try {
													json.put("invoice",at.invoice);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// t is the cart reply of the enclosing callback, so
												// both paths hand the same data to parseJson.
												parseJson(json,t);
											}
										}
									});
							return;
						}
						// The cached JSON is used once and then cleared, so the next resume takes
						// the attrinfo path.
						parseJson(jsb,t);
						// 华丽丽的分割线--处理原JSON数据开始
						MainApp.getAppInstance().setJSONObjectTmp(null);
						// 华丽丽的分割线--处理原JSON数据结束
					}
				});
	}
	
	// A null JSON shows the failure text. Otherwise the unpaid banner is refreshed, an empty cart
	// hides content and the pay bar, and the rows are rebuilt and priced.
	public void parseJson(JSONObject jsb, CartItemResponce data) {
		progressBar1.setVisibility(View.GONE);
		if (jsb == null) {
			((TextView) getActivity().findViewById(R.id.tv_fail)).setVisibility(View.VISIBLE);
		} else {
			((TextView) getActivity().findViewById(R.id.tv_fail)).setVisibility(View.GONE);
			((FrameLayout) getActivity().findViewById(R.id.scrollView1)).setVisibility(View.VISIBLE);
			updateNoPay(data);
			if (MainApp.getAppInstance().getOrderList().isEmpty()) {
				((LinearLayout) getActivity().findViewById(R.id.layout_content)).setVisibility(View.GONE);
				((LinearLayout) getActivity().findViewById(R.id.layout_pay_bottom)).setVisibility(View.GONE);
				return;
			}

			// isCheckBox is taken from the reply's invoice field only while it is below 1, for
			// example the -1 set when the last cart item was deleted. A positive value is kept.
			if (MainApp.getAppInstance().isCheckBox < 1) {
				try {
					if (!jsb.isNull("invoice"))
						MainApp.getAppInstance().isCheckBox = jsb.getInt("invoice");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			dgns = ParseJsonData.parseDataOrderGoods(data);

			if (dgns != null)
				updateView();

			countAllPrice();
		}
	}

	// Redraws the promotion rows from dops and reorders dops in place. Every crazyCoin entry is
	// moved to the end. Then, when there is more than one entry, coupon is moved just before the
	// last entry. Example: [crazyCoin, A, coupon, B] becomes [A, coupon, B, crazyCoin] and then
	// [A, B, coupon, crazyCoin]. An empty list hides the whole panel.
	@SuppressLint("NewApi")
	void updatePromotion() {
		LinearLayout layoutProp = (LinearLayout) getActivity().findViewById(R.id.layout_promotion);
		if (!dops.isEmpty()) {
			layoutProp.setVisibility(View.VISIBLE);

			if (Build.VERSION.SDK_INT >= 11) {
				getActivity().findViewById(R.id.dotted_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			if (activityItemLayout == null) {
				activityItemLayout = (LinearLayout) getActivity().findViewById(R.id.layout_promotion2);
			}
			activityItemLayout.removeAllViews();

			ArrayList<DataPromotion> temp = null;
			for (Iterator<DataPromotion> iter = dops.iterator(); iter.hasNext();) {
				DataPromotion dp = iter.next();
				if (dp.activityId.equals("crazyCoin")) {
					if (temp == null) {
						temp = new ArrayList<DataPromotion>();
					}
					temp.add(dp);
					iter.remove();
				}
			}
			if (temp != null) {
				for (DataPromotion dp : temp) {
					dops.add(dp);
				}
				temp.clear();
			}

			// dopsSize is read after the crazyCoin move, which keeps the size, so it still matches
			// dops in the loops below.
			int dopsSize = dops.size();
			if (dopsSize > 1) {
				for (int i = 0; i < dopsSize; ++i) {
					DataPromotion dataPromotion = dops.get(i);
					if (dataPromotion.activityId.equals("coupon")) {
						// After remove, size() is one less, so add(size() - 1) puts coupon right
						// before the last element.
						dops.remove(dataPromotion);
						dops.add(dops.size() - 1, dataPromotion);
				}
				}
			}

			for (int i = 0; i < dops.size(); ++i) {
				View view = View.inflate(getActivity(), R.layout.order_promotion_view, null);

				DataPromotion dataPromotion = dops.get(i);
				// A checked together promotion unchecks every crazyCoin entry, matching the
				// exclusion applied when crazyCoin is tapped.
				if (dataPromotion.activityId.equals("together")
						&& dataPromotion.isSele) {
					for (int j = 0; j < dopsSize; ++j) {
						DataPromotion dataPromotionTep = dops.get(j);
						if (dataPromotionTep.activityId.equals("crazyCoin")) {
							dataPromotionTep.isSele = false;
						}
					}
				}

				// The coupon's check mark always follows the server's enable flag, whatever was
				// chosen before.
				if (dops.get(i).activityId.equals("coupon")) {
					dops.get(i).isSele = dops.get(i).enable.equals("1");
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				activityItemLayout.addView(view, lp);
				view.setTag(dops.get(i));

				// The divider under the last row is hidden, and a divider between rows of
				// different groups gets a 10dp left margin.
				View line = view.findViewById(R.id.line);
				if (i == dops.size() - 1) {
					line.setVisibility(View.INVISIBLE);
				} else if (dops.get(i).group != dops.get(i + 1).group) {
					((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin = Util
							.dip2px(getActivity(), 10);
				}

				updatePromotionItem(view);
			}
		} else {
			layoutProp.setVisibility(View.GONE);
		}
	}

	// Binds one promotion row whose tag is its DataPromotion. Tapping the checkbox unchecks and
	// reprices, or checks with exclusions. Checking a coupon clears crazyCoin. Checking crazyCoin
	// clears coupon and together. Checking together clears crazyCoin. Each change also checks or
	// unchecks the cart rows tied to that activity through setSeleActivityId.
	void updatePromotionItem(View view) {
		final DataPromotion dop = (DataPromotion) view.getTag();

		TextView tit = (TextView) view.findViewById(R.id.tit);
		tit.setText(Html.fromHtml(dop.title));

		ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
		APIManager.loadUrlImageNoIcon(dop.icon, icon);

		final ImageView btn = (ImageView) view.findViewById(R.id.img_sele);
		btn.setImageResource(dop.isSele ? R.drawable.login_checkbox_press
				: R.drawable.login_checkbox);
		// 点击优惠券条目时跳转
		if (dop.activityId.equals("coupon")) {
			// Coupon rows open the coupon page from anywhere on the row. selectBtView keeps the
			// row so onActivityResult can check it when a code comes back.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dop.activityId.equals("coupon")) {
						v.setTag(dop);
						selectBtView = v;
						if (dop.activityId.equals("coupon")) {
							sendCouponUrl(dop.url);
						}
					}
				}
			});
		}
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				arg0.setTag(dop);
				selectBtView = arg0;

				// canSele blocks further taps while a price request is in flight. Only
				// countAllPrice's reply, whatever its result, or its failure sets it back to
				// true. The coupon path that opens the coupon page sends no request, so
				// it restores the previous value itself.
				boolean canSeleTem = canSele;
				if (!canSele)
					return;
				canSele = false;

				if (dop.isSele) {
					dop.isSele = !dop.isSele;
					btn.setImageResource(R.drawable.login_checkbox);
					setSeleActivityId(false, dop.activityId);
					countAllPrice();
				} else {

					// A coupon can be checked only once a code exists. Without one, the coupon
					// page opens and onActivityResult does the checking.
					if (dop.activityId.equals("coupon")) {
						if (couponCode != null && couponCode.length() > 0) {
							dop.isSele = !dop.isSele;

							updateDopSelectStatus("crazyCoin");

							setSeleActivityId(true, dop.activityId);
							countAllPrice();
						} else {
							canSele = canSeleTem;
							sendCouponUrl(dop.url);
								}
					} else if (dop.activityId.equals("crazyCoin")) {
						dop.isSele = !dop.isSele;

						// 选择哈哈币，去掉优惠券选择
						updateDopSelectStatus("coupon");
						// 选择哈哈币，去掉同享优惠选择
						updateDopSelectStatus("together");

						btn.setImageResource(R.drawable.login_checkbox_press);
						setSeleActivityId(true, dop.activityId);
						countAllPrice();

					} else if (dop.activityId.equals("together")) {
						dop.isSele = !dop.isSele;
						// 选择同享优惠，去掉哈哈币
						updateDopSelectStatus("crazyCoin");
						btn.setImageResource(R.drawable.login_checkbox_press);
						setSeleActivityId(true, dop.activityId);
						countAllPrice();
					} else {
						dop.isSele = !dop.isSele;
						btn.setImageResource(R.drawable.login_checkbox_press);
						setSeleActivityId(true, dop.activityId);
						countAllPrice();
					}

				}

			}
		});

		// The arrow is shown for coupon rows. Group 0 rows hide it and get no detail listeners.
		// Other rows keep the layout's visibility, and their arrow and title open click.
		if (dop.activityId.equals("coupon")) {
			view.findViewById(R.id.img_click).setVisibility(View.VISIBLE);
		} else if (dop.group == 0) {
			view.findViewById(R.id.img_click).setVisibility(View.INVISIBLE);
			return;
		}

		if (!dop.activityId.equals("coupon")) {
			view.findViewById(R.id.img_click).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							click(dop);
						}
					});
			view.findViewById(R.id.tit).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							click(dop);
						}
					});
		}
	}

	// The result comes back under COUPON, carrying a couponCode extra.
	void sendCouponUrl(String url) {
		Intent it = new Intent(getActivity(), PromotionDetailActivity.class);
		it.putExtra("PromotionDetailActivity_activeUrl", url);
		startActivityForResult(it, COUPON);
	}

	// Routes by dop.type: "0" opens the special goods list, "1" an activity page, "2" a goods
	// detail and "3" the coupon page for the coupon id only. Any other type does nothing.
	void click(DataPromotion dop) {
		if (dop.type.equals("0")) {// 专场
			Intent it = new Intent(getActivity(), SpecialGoodsActivity.class);
			it.putExtra("fromType", getString(R.string.shopping_car));
			it.putExtra("SpecialGoodsActivity_gsId", dop.activityId);
			it.putExtra("SpecialGoodsActivity_title", dop.typeName);
			startActivity(it);
		} else if (dop.type.equals("1")) {// 内部活动
			Intent it = new Intent(getActivity(),PromotionDetailActivity.class);
			it.putExtra("PromotionDetailActivity_activityId", dop.activityId);
			startActivity(it);
		} else if (dop.type.equals("2")) {// 商品识别码
			Intent it = new Intent(getActivity(), GoodsDetailActivity.class);
			it.putExtra("fromPage", "购物车");
			it.putExtra("GoodsDetailActivity_gsId", dop.activityId);
			startActivity(it);
		} else if (dop.type.equals("3")) {
			if (dop.activityId.equals("coupon"))
				sendCouponUrl(dop.url);// 优惠券
		}
	}

	// Sets every cart row whose goods belongs to activityId to the given selection. It does not
	// reprice, so callers follow it with countAllPrice.
	void setSeleActivityId(boolean isSele, String activityId) {
		for (int j = 0; j < mLayout.getChildCount(); ++j) {
			View view = mLayout.getChildAt(j);
			Object obj = view.getTag();
			if (obj instanceof CartItemView) {
				CartItemView civ = (CartItemView) obj;
				if (gsIdHasActId(activityId, civ.item.gsId)) {
					civ.updateIsSele(isSele);
				}
			}
		}
	}

	// 未支付数据
	void updateNoPay(CartItemResponce obj) {
		if (obj == null || obj.getNopayGoodsNum()==0){
			return;
		}
		if (obj.getShareData() != null){
			initShareData(obj);
		}
		
		int noNum = obj.getNopayCount();
		int time = Integer.valueOf(obj.getPayTime());

		boolean hasNoPay = noNum > 0 && time > 0;
		// Listeners are notified only when the unpaid state really changes, not on every reply.
		if (hasNoPay != MainApp.getAppInstance().hasNoPay) {
			MainApp.getAppInstance().hasNoPay = hasNoPay;
			MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
		}

		// With unpaid orders the empty-cart panel is hidden, so the banner shows in its place.
		if (!hasNoPay) {
			((LinearLayout) getActivity().findViewById(R.id.layout_nopay)).setVisibility(View.GONE);
			return;
		} else {
			((LinearLayout) getActivity().findViewById(R.id.layout_no)).setVisibility(View.GONE);
		}

		final LinearLayout v = (LinearLayout) getActivity().findViewById(R.id.layout_nopay);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isGo) {
					v.setVisibility(View.GONE);
					return;
				}
				UIHelper.toOrderActivity(getActivity(), 2, null);
			}
		});

		((TextView) getActivity().findViewById(R.id.txt_title)).setText(String
				.format(getString(R.string.nopay_data), noNum));

		final TextView tvTime = (TextView) getActivity().findViewById(
				R.id.txt_tv);

		// hasNoPay already requires time > 0. MainApp counts the banner text down and calls
		// timeEnd when it reaches the end.
		if (time > 0) {
			MainApp.getAppInstance().refreshLimitedPayTime(time, tvTime,
					new RefreshViewTimeCallBack() {
						@Override
						public void callback() {
							timeEnd(tvTime);
						}
					});
		} else {
			timeEnd(tvTime);
		}
	}
	
	// Share state is taken from the reply only once, while MainApp has none.
	private void initShareData(CartItemResponce obj) {
		if (MainApp.getAppInstance().shareState == null){
			MainApp.getAppInstance().setOtherPayShareState(obj);
		}
	}

	// Marks the countdown ended, shows the fixed ended text at 13dp and notifies order-list
	// listeners so other views can refresh.
	void timeEnd(TextView tvTime) {
		isGo = false;
		tvTime.setText("已结束");
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		MainApp.getAppInstance().triggerOnOrderListSizeChangeListener();
	}

	// Linear search by goods_id that returns null when nothing matches. dgns must already be
	// parsed, or the loop throws.
	public DataGoodsNorms getDataGoodsNormsById(String id) {
		for (DataGoodsNorms norm : dgns) {
			if (id.equals(norm.goods_id)) {
				return norm;
			}
		}
		return null;
	}

	// Reloads the cart on every resume, so changes made on other screens show up. The address is
	// fetched unless the empty-cart panel is showing.
	@Override
	public void onResume() {
		super.onResume();
		netData();

		hideLayout();

		// 获取用户收货地址
		if (!isShowNo)
			getUseAddress();
	}

	// Nothing is sent when getUrl rejects the order. payType 1 means paying by another person
	// through share position sharePosition, and 0 means paying now. Only a successful reply
	// reaches successCreatOrder; any other answer shows a toast and leaves commitIsOk false.
	private void commitOrder(int payType, int sharePosition) {
		progressDialog.setMessage(getString(R.string.create_ordering));
		String url = getUrl(payType, sharePosition);
		if(TextUtils.isEmpty(url)){
			return;
		}
		JsonRequest.get(getActivity(), url, new FastJsonHttpResponseHandler<AddResponce>(
				getActivity(), AddResponce.class, progressDialog) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, AddResponce t) {
				if (t != null) {
					if (t.success()) {
						couponCode = "";
						successCreatOrder(payType, sharePosition,t);
					} else {
						Toast.makeText(getActivity(), t.getMessage(),
								Toast.LENGTH_SHORT).show();
						commitIsOk = false;
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.date_parse_wrong),
							Toast.LENGTH_SHORT).show();
					commitIsOk = false;
				}
			}
		});
	}

	// Returns null, after a toast where one applies, for an address starting with any of the three
	// region strings, a total below 0.0001, or any selected item whose specId is -1. Lists end
	// with a comma. Example: one selected item (5, 2, 10) gives goods_id=5,&num=2,&spec_id=10,.
	private String getUrl(int payType,int sharePosition){
		commitIsOk = false;
		String address = addressTv.getText().toString();
		if (address.startsWith(getString(R.string.Hong_Kong))
				|| address.startsWith(getString(R.string.Aomen))
				|| address.startsWith(getString(R.string.Taiwan))) {
			Toast.makeText(getActivity(),
					getString(R.string.change_address), Toast.LENGTH_LONG).show();
			return null;
		}
		if (totalPrice < 0.0001) {
			return null;
		}

		StringBuffer ids = new StringBuffer();
		StringBuffer nums = new StringBuffer();
		StringBuffer sids = new StringBuffer();
		StringBuffer acts = new StringBuffer();
		StringBuffer seles = new StringBuffer();
		boolean is=false;
		for (OrderItem item : MainApp.getAppInstance().getOrderList()) {
			if (item.isSele) {
				ids.append(item.gsId).append(',');
				nums.append(item.num).append(',');
				sids.append(item.specId).append(',');
				if(item.specId==-1){
					is=true;
				}
			}
		}
		if(is){
			Toast.makeText(getActivity(), R.string.order_tipnosel,
					Toast.LENGTH_LONG).show();
			return null;
		}
		
		// Every promotion is sent with its check, in the current dops order. Example: a checked
		// coupon and an unchecked crazyCoin give activity_id=coupon,crazyCoin,&check=1,0,.
		for (DataPromotion dop : dops) {
			acts.append(dop.activityId).append(',');
			seles.append(dop.isSele ? '1' : '0').append(',');
		}

		if (strRemark == null) {
			strRemark = "";
		}
		String markStr = strRemark;

		String str = "&is_invoice="+is_invoice+"&invoice_title="+Uri.encode(strInvoice);
		
		String url = new StringBuilder().append(JsonRequest.HOST)
				.append("m=Order&a=add")
				.append("&address_id=").append(adress_id)
				.append("&amount=").append(Util.floatTrans(totalPrice))
				.append("&remark=").append(Uri.encode(markStr)).append("&goods_id=")
				.append(ids.toString()).append("&num=").append(nums)
				.append("&spec_id=").append(sids.toString())
				.append("&activity_id=").append(acts.toString())
				.append("&check=").append(seles.toString())
				.append(str)
				.append("&share_reward=").append(share_reward)
				.toString();

		// Only the first coupon entry is looked at, and the code is appended only while that entry
		// is checked.
		for (DataPromotion dop : dops) {
			if (dop.activityId.equals("coupon")) {
				if (dop.isSele)
				url = new StringBuilder().append(url).append("&coupon_code=")
						.append(couponCode).toString();
				break;
			}
		}

		// Paying by another person sends proxy_type as the share position plus one (position 0
		// becomes 1) and always payment_id 2. Otherwise the chosen payment position cur_pos is
		// sent.
		if (payType == 1) {
			url = new StringBuilder().append(url).append("&proxy_type=")
					.append(sharePosition + 1).append("&payment_id=").append(2)
					.toString();
		} else {
			url = new StringBuilder().append(url).append("&payment_id=")
					.append(MainApp.getAppInstance().cur_pos).toString();
		}

		String share_count_str = "&share_count=";
		url = new StringBuilder().append(url).append(share_count_str).toString();
		
		return url;
	}
	// Clears the ordered items from the screen first. With payType 1 and a proxy pay URL, the
	// order data is kept for the share dialog and the success screen. Otherwise cur_pos 1, 3 or 2
	// picks the PayTools routine, and any other value starts no payment. Float.valueOf throws on
	// an amount that is not numeric.
	private void successCreatOrder(int payType, int sharePosition,AddResponce t) {
		UMLouDou.orderPageShow(getActivity());
		AddData addData = t.getData();
		// 订单编号
		String order_no = addData.getOrderNo();
		// 商品名称
		String order_name = addData.getOrderName();
		// 支付金额
		float order_amount = Float.valueOf(addData.getOrderAmount());
		updateCommitUI();
		if (payType == 1) {
			if (!TextUtils.isEmpty(addData.getProxyPayUrl())) {
				orderNum = order_no;
				orderPrice = addData.getOrderAmount();
				payTime = Integer.parseInt(addData.getPayTime());
				proxyPayUrl = addData.getProxyPayUrl();
				getOtherPayInfo(proxyPayUrl,sharePosition);
				toOtherPaySuccess();
			}
		} else {
			if (MainApp.getAppInstance().cur_pos == 1) {
				PayTools.alipayClientPay(getActivity(), order_no, progressDialog,getString(R.string.shopping_car),MainApp.getAppInstance().cur_pos);
			} else if (MainApp.getAppInstance().cur_pos == 3) {
				// 支付金额
				PayTools.weixinPay(getActivity(), progressDialog, order_no,order_name, order_amount,getString(R.string.shopping_car),MainApp.getAppInstance().cur_pos);
			} else if (MainApp.getAppInstance().cur_pos == 2) {
				PayTools.alipayWebPay(getActivity(), order_no,getString(R.string.shopping_car),MainApp.getAppInstance().cur_pos);
			}

		}

		// Set on every successful order. onPause then skips saveState, and onDestroyView removes the
		// selected items before saving.
		commitIsOk = true;
		

		}
	// Removes the selected items, rebuilds the rows, zeroes both totals and sets isCommit false,
	// so both pay buttons stop reacting until a new price arrives.
	private void updateCommitUI() {
		isShare = true;

		deleOrderItem();
		updateView();
		MainApp.getAppInstance().setAllprice(0.0f);
		MainApp.getAppInstance().setAllPrice(
				(TextView) getActivity().findViewById(R.id.txt_allprice), 0, 0);
		String pre = Util.floatTrans(0);
		String str = String.format(
				getString(R.string.order_allPromotionPrice), pre);
		SpannableString spb = new SpannableString(str);
		// The span covers the pre.length() characters ending one before the end of str. This only
		// styles the number if the format string has exactly one character after it.
		spb.setSpan(
				new TextAppearanceSpan(getActivity(),
						R.style.orderAllPriceNum),
				str.length() - 1 - pre.length(), str.length() - 1,
				0);
		((TextView) getActivity().findViewById(R.id.txt_allPromotionPrice))
				.setText(spb);

		isCommit = false;
		updateIsCommit();
	}
	// shareDialog is created in otherPayInfo, which is the only place commitOrder(1, ...) is
	// called, so it exists when this runs.
	private void getOtherPayInfo(String proxyPayUrl,int sharePostion){
		DataGoods mDataGs = new DataGoods();
		mDataGs.gsImgSmallUrl = "http://static.shop.example/images/logo.png";
		mDataGs.share_title = getResources().getString(R.string.share_otherpay_title);
		mDataGs.share_content = String.format(getString(R.string.share_otherpay_context),orderPrice);

		mDataGs.proxyPayUrl = proxyPayUrl;

		shareDialog.clickMethod(getActivity(),sharePostion,
				mDataGs, 0, 1);
	}

	

	// 结算

	void upatePrice(GoodsPriceResponce data) {
		isCommit = data.getIsSale() == 1;
		allPrice = (float) data.getGoodsPrice();
		allNum = data.getNum();
		totalPrice = (float) data.getTotalPrice();// 优惠之后的价钱

		updateIsCommit();
		/* 商品总价 */
		MainApp.getAppInstance().setAllprice(allPrice);
		MainApp.getAppInstance().setAllPrice(
				(TextView) getActivity().findViewById(R.id.txt_allprice),
				allPrice, allNum);

		String pre = Util.floatTrans(totalPrice);
		String str = String.format(
				getString(R.string.order_allPromotionPrice), pre);
		SpannableString spb = new SpannableString(str);

		spb.setSpan(
				new TextAppearanceSpan(getActivity(),
						R.style.orderAllPriceNum),
				str.length() - 1 - pre.length(), str.length() - 1,
				0);
		((TextView) getActivity().findViewById(R.id.txt_allPromotionPrice))
				.setText(spb);

	}

	// Sends only the selected items, each followed by a comma, plus every promotion with its 1 or
	// 0 check. The reply merges into dops. A group 0 entry missing from the reply is dropped and
	// one present is updated. A group 1 entry is updated when present and kept otherwise. Reply
	// entries unknown to dops are inserted with addDops. An empty reply list drops every group 0
	// entry.
	void countAllPrice() {
		StringBuilder sbIds = new StringBuilder();
		StringBuilder sbNums = new StringBuilder();
		StringBuilder sbSpIds = new StringBuilder();
		for (int i = 0, size = MainApp.getAppInstance().getOrderList().size(); i < size; ++i) {
			OrderItem item = MainApp.getAppInstance().getOrderList().get(i);
			if (item.isSele) {
				sbIds.append(item.gsId);
				sbNums.append(item.num);
				sbSpIds.append(item.specId);

				sbIds.append(',');
				sbNums.append(',');
				sbSpIds.append(',');
			}
		}

		StringBuilder acts = new StringBuilder();
		StringBuilder seles = new StringBuilder();
		for (DataPromotion dop : dops) {
			acts.append(dop.activityId).append(',');
			seles.append(dop.isSele ? '1' : '0').append(',');
		}
		// 加载商品价格
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Cart").append("&a=goodsPrice")
				.append("&goods_id=").append(sbIds.toString()).append("&num=")
				.append(sbNums.toString()).append("&spec_id=")
				.append(sbSpIds.toString()).append("&user_id=")
				.append(MainApp.getAppInstance().getUser_id())
				.append("&activity_id=").append(acts.toString())
				.append("&check=").append(seles.toString());

		if (couponCode != null && couponCode.length() > 0) {
			sb.append("&coupon_code=").append(couponCode);
		}

		String url = sb.toString();
		JsonRequest.get(getActivity(), url,
				new FastJsonHttpResponseHandler<GoodsPriceResponce>(
						getActivity(), GoodsPriceResponce.class) {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						// Failure reopens the canSele gate that checkbox taps closed, so the
						// screen does not stay locked.
						canSele = true;
						super.onFailure(arg0, arg1, arg2, arg3);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							GoodsPriceResponce t) {
						if (getActivity() == null)
							return;
						canSele = true;
						if (t!=null && t.success()) {
							upatePrice(t);
							List<DataPromotion> array = t.getActivitys();

							DataPromotion dop, temp;
							Iterator<DataPromotion> iter = dops.iterator();

							if (array != null && array.size() != 0) {
								for (; iter.hasNext();) {
									dop = iter.next();
									temp = findGroupActId(dop.group,
											dop.activityId, array);

									if (dop.group == 0) {
										if (temp == null) {
											iter.remove();
										} else {
											dop.update(temp);
										}
									} else if (dop.group == 1) {
										if (temp != null) {
											dop.update(temp);
										}
									}
								}

								for (Iterator<DataPromotion> iterator = array
										.iterator(); iterator.hasNext();) {
									dop = iterator.next();
									temp = findGroupActIdInList(dop.group,
											dop.activityId, dops);
									if (temp == null) {
										addDops(dop);
									} else {
										temp.update(dop);
									}
								}
							} else {
								for (; iter.hasNext();) {
									dop = iter.next();
									if (dop.group == 0) {
										iter.remove();
									}
								}
							}

							updatePromotion();

						}
					}
				});
	}

	// A group 1 entry goes before the first group 0 entry, keeping the descending group order that
	// netData sorted. Group 0 entries, or a list with no group 0 entry, are appended.
	void addDops(DataPromotion dop) {
		if (dop.group == 1) {
			for (int i = 0; i < dops.size(); ++i) {
				if (dops.get(i).group == 0) {
					dops.add(i, dop);
					return;
				}
			}
		}
		dops.add(dop);
	}

	// Matches on both group and activity id, so the same id in another group counts as a different
	// promotion.
	DataPromotion findGroupActId(int group, String actId,
			List<DataPromotion> array) {
		for (DataPromotion dop : array) {
			if (dop.group == group && dop.activityId.equals(actId))
				return dop;
		}
		return null;
	}

	DataPromotion findGroupActIdInList(int group, String actId,
			ArrayList<DataPromotion> list) {
		for (DataPromotion dop : list) {
			if (dop.group == group && dop.activityId.equals(actId))
				return dop;
		}
		return null;
	}

	// 选择了这个订单item，将子条目特惠对应选择。或者选择了特惠条目，将相对应的颜色item选择
	void updateActIdBySele(OrderItem item) {
		String actId = getActIdByGoodsId(item.gsId);
		if (actId != null) {
			if (item.isSele) {// 选中item，应该将对应的特惠选中
				for (int i = 0; i < mLayout.getChildCount(); ++i) {
					View view = mLayout.getChildAt(i);
					Object obj = view.getTag();
					if (obj instanceof CartItemView) {
						CartItemView civ = (CartItemView) obj;
						OrderItem im = civ.item;
						if (im != item) {
							String aid = getActIdByGoodsId(im.gsId);
							if (aid != null && actId.equals(aid)) {
								if (!im.isSele) {
									return;
								}
							}
						}
					}
				}
				setActIdIsSele(actId, true);
			} else {
				setActIdIsSele(actId, false);
			}
		}
	}

	// Walks the drawn promotion rows, not dops, so only rows already drawn by updatePromotion
	// change. activityItemLayout must have been found there first.
	void setActIdIsSele(String actId, boolean isSele) {
		for (int i = 0, count = activityItemLayout.getChildCount(); i < count; ++i) {
			View v = activityItemLayout.getChildAt(i);
			DataPromotion dop = (DataPromotion) v.getTag();
			if (dop.activityId.equals(actId)) {
				dop.isSele = isSele;
				ImageView btn = (ImageView) v.findViewById(R.id.img_sele);
				btn.setImageResource(isSele ? R.drawable.login_checkbox_press
						: R.drawable.login_checkbox);
			}
		}
	}

	// Rebuilds every cart row. Each is added at index 0, so rows appear in the reverse of the
	// order list's order.
	void updateView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.removeAllViews();
		for (OrderItem item : MainApp.getAppInstance().getOrderList()) {
			CartItemView civ = new CartItemView(getActivity(), dgns, item, cartcb);
			mLayout.addView(civ.view, 0, lp);
		}

		updateIsCommit();

		updateIsVoice();
	}

	// Changes only the button backgrounds. onClick checks isCommit itself before submitting.
	void updateIsCommit() {
		((TextView) getActivity().findViewById(R.id.tv_now_pay))
				.setBackgroundResource(isCommit ? R.drawable.color_red_selector
						: R.drawable.btn_not_comit_now);
		tvOtherPay
				.setBackgroundResource(isCommit ? R.drawable.color_yellow_selector
						: R.drawable.btn_not_comit_other);
	}

	// Stepping i back after a removal keeps the loop from skipping the next entry, which relies on
	// getOrderList returning the list that removeOrderItem shrinks.
	private void deleOrderItem() {
		List<OrderItem> orderList = MainApp.getAppInstance().getOrderList();
		if (orderList != null) {
			for (int i = 0; i < orderList.size(); ++i) {
				if (orderList.get(i).isSele) {
					MainApp.getAppInstance().removeOrderItem(orderList.get(i));
					--i;
				}
			}
		}
		myOrderGsList = MainApp.getAppInstance().getOrderList();
	}
	
	
	// Lets each cart row open the delete dialog, trigger a reprice, sync its activity's checkbox,
	// and read or close the shared canSele gate.
	CartItemView.ICallBack cartcb = new CartItemView.ICallBack() {
		@Override
		public void show(View view, OrderItem item) {
			showDialog(view, item);
		}

		@Override
		public void callBackCount() {
			countAllPrice();
		}

		@Override
		public void updateIsSele(OrderItem item) {
			updateActIdBySele(item);
		}

		@Override
		public boolean canIsSele() {
			return canSele;
		}

		@Override
		public void setCanIsSele() {
			canSele = false;
		}
	};
	
	// Confirms removing one item. Removing the last row resets isCheckBox to -1, clears every
	// promotion and its cached flag, and switches to the home page after 5 ms through mHandler.
	// Otherwise the item's activity is synced and the cart repriced.
	void showDialog(final View view, final OrderItem item) {
		final Dialog dialog = new CustomDialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.custom_dialog);
		((TextView) dialog.findViewById(R.id.txt_content))
				.setText(R.string.order_isdel);
		dialog.show();
		dialog.findViewById(R.id.btn_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MainApp.getAppInstance().removeOrderItem(item);
						mLayout.removeView(view);

						if (mLayout.getChildCount() == 0) {
							MainApp.getAppInstance().isCheckBox = -1;
							removeAllDopsIsSele();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									((MainActivity) getActivity())
											.changeFragmentToHomePage();
								}
							}, 5);
						} else {
							// removeOrderItem has already run, so removeDopByOrderItem searches
							// only the remaining items for other goods in the same activity.
							if (item.isSele) {
								removeDopByOrderItem(item);
							} else {
								item.isSele = true;
								updateActIdBySele(item);
							}
							countAllPrice();
						}

						dialog.dismiss();
						((MainActivity) getActivity()).showOrderNum();
					}
				});

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// Removes each promotion's cached flag before clearing the list. updatePromotion then sees an
	// empty list and hides the panel.
	void removeAllDopsIsSele() {
		for (DataPromotion dop : dops) {
			MainApp.getAppInstance().mCache.remove("activityid" + dop.activityId);
		}
		dops.clear();
		updatePromotion();
	}

	// The activity's promotion is removed, and its cached flag forgotten, only when no item left
	// in the order list belongs to it.
	void removeDopByOrderItem(OrderItem item) {
		String actId = getActIdByGoodsId(item.gsId);
		if (actId != null) {
			boolean hasOther = false;
			for (OrderItem im : MainApp.getAppInstance().getOrderList()) {
				String aid = getActIdByGoodsId(im.gsId);
				if (aid != null && actId.equals(aid)) {
					hasOther = true;
					break;
				}
			}
			if (!hasOther) {
				for (Iterator<DataPromotion> iter = dops.iterator(); iter
						.hasNext();) {
					DataPromotion dop = iter.next();
					if (dop.activityId.equals(actId)) {
						iter.remove();
						MainApp.getAppInstance().mCache.remove("activityid" + dop.activityId);
					}
				}
				updatePromotion();
			}
		}
	}

	// 下单成功后，移除已选择的
	void removeAllSeleItem() {
		for (int i = 0; i < mLayout.getChildCount(); ++i) {
			View view = mLayout.getChildAt(i);
			Object obj = view.getTag();
			if (obj instanceof CartItemView) {
				OrderItem item = ((CartItemView) obj).item;
				if (item.isSele) {
					MainApp.getAppInstance().removeOrderItem(item);
					mLayout.removeView(view);
					--i;

					removeDopByOrderItem(item);
				}
			}
		}

		if (mLayout.getChildCount() == 0) {
			((RelativeLayout) getActivity().findViewById(R.id.layout_middle)).setVisibility(View.INVISIBLE);
			removeAllDopsIsSele();
		} else {
			countAllPrice();
		}

		SharedPreferences.Editor editor = init.edit();
		editor.putInt("invoice", 0);
		editor.putString("str_invoice", "");
		editor.putString("str_remark", "");
		editor.commit();
	}

	
	// Created with the no-argument constructor, so it posts to the looper of the thread that
	// creates the fragment.
	Handler mHandler = new Handler();

	// A broadcast with action "EndOrderNewActivity", as registered in onActivityCreated, sends the
	// user to the home page.
	BroadcastReceiver endReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((MainActivity) getActivity()).changeFragmentToHomePage();
		}
	};

	
	// A coupon code checks the promotion whose view was saved in selectBtView, clears crazyCoin,
	// checks the tied cart rows and reprices. selectBtView is either the whole row or the checkbox
	// itself. View.findViewById returns the view itself when its id matches, so img_sele is found
	// both ways.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == COUPON) {

			if (resultCode == Activity.RESULT_OK) {
				String code = data.getStringExtra("couponCode");
				couponCode = code;

				DataPromotion dataPromotion = (DataPromotion) selectBtView
						.getTag();
				ImageView btn = (ImageView) selectBtView
						.findViewById(R.id.img_sele);
				dataPromotion.isSele = true;

				updateDopSelectStatus("crazyCoin");

				btn.setImageResource(R.drawable.login_checkbox_press);
				setSeleActivityId(true, dataPromotion.activityId);
				countAllPrice();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The address screen returns four strings, in order: consignee, address, phone
					// and delivery time.
					String[] addressInfo = data.getStringArrayExtra("addressInfo");
					if (addressInfo != null) {
						consigneeTv.setText(addressInfo[0]);
						addressTv.setText(addressInfo[1]);
						phoneTv.setText(addressInfo[2]);
						dateTv.setText(addressInfo[3]);
					}
					((TextView) getActivity().findViewById(R.id.layout_addads)).setVisibility(View.GONE);
					getActivity().findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				return;
			}
		}
		if (requestCode == 300) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// String.valueOf of an int is never empty, so whenever a bundle comes back the
					// remark panel is shown.
					if (!Util.isEmpty(bundle.getString("remark"))
							|| !Util.isEmpty(bundle.getString("invoice"))
							|| !Util.isEmpty(String.valueOf(bundle.getInt("is_invoice")))) {

						((RelativeLayout) getActivity().findViewById(R.id.layout_remark))
								.setVisibility(View.VISIBLE);
						((TextView) getActivity().findViewById(R.id.mark_name))
								.setVisibility(View.GONE);
					}
					// 备注信息
					strRemark = bundle.getString("remark");
					// 发票抬头
					strInvoice = bundle.getString("invoice");
					// 是否需要发票
					is_invoice = bundle.getInt("is_invoice");
					// 发票类型 2为公司 1为个人
					int type = bundle.getInt("invoice_type");
					commentsOnFormTv.setText(!Util.isEmpty(strRemark) ? strRemark
							: getString(R.string.bill_type_null));
					if (is_invoice == 1 && type ==2) {
						receiptTv.setText(strInvoice);
					} else if (is_invoice == 1 && type ==1) {
						receiptTv.setText(getString(R.string.bill_type_personal));
					} else {
						receiptTv.setText(getString(R.string.bill_type_null));
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Unchecks only the first checked row with the given id and its tied cart rows. It does not
	// reprice, which callers do afterwards.
	private void updateDopSelectStatus(String whoCancel) {
		int layoutPropItemSize = activityItemLayout.getChildCount();
		for (int i = 0; i < layoutPropItemSize; ++i) {
			View view = activityItemLayout.getChildAt(i);
			DataPromotion dop = (DataPromotion) view.getTag();
			if (dop.activityId.equals(whoCancel) && dop.isSele) {
				dop.isSele = !dop.isSele;

				ImageView btn = (ImageView) view.findViewById(R.id.img_sele);
				btn.setImageResource(R.drawable.login_checkbox);
				setSeleActivityId(false, dop.activityId);
				break;
			}
		}
	}

	// 获取用户地址
	private void getUseAddress() {

		StringBuffer sb = new StringBuffer();
		sb.append(APIManager.HTTPS).append("m=Safe")
				.append("&a=addrlist").append("&nowpage=1");

		String url = sb.toString();
		JsonRequest.get(getActivity(), url, new FastJsonHttpResponseHandler<AddrlistResponce>(
				getActivity(), AddrlistResponce.class) {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							AddrlistResponce t) {
						if (t!=null && t.success()) {
							successUserAddress(t);
						}
					}
				});
	}
	// A total of "0" shows the add-address prompt. Otherwise every entry flagged "1" fills the
	// fields, so the last one flagged wins. With none flagged, the fields and adress_id keep their
	// earlier values. A missing city text is treated as empty.
	private void successUserAddress(AddrlistResponce t) {
		RelativeLayout layoutAddress = (RelativeLayout) getActivity().findViewById(R.id.layout_address);
		TextView tvAddads = (TextView) getActivity().findViewById(R.id.layout_addads);
		if (t.getTotals().equals("0")) {
			layoutAddress.setVisibility(View.GONE);
			tvAddads.setVisibility(View.VISIBLE);
		} else {
			layoutAddress.setVisibility(View.VISIBLE);
			// 获取默认地址信息
			tvAddads.setVisibility(View.GONE);
			List<AddressData> addressList = t.getData();

			for (int i = 0; i < addressList.size(); i++) {
				AddressData address = addressList.get(i);
				if (address.getDefaultAddress().equals("1")) {
					// 默认地址
					adress_id = Integer.parseInt(address
							.getAddressId());
					consigneeTv.setText(address
							.getConsignee());
					//收货人

					String city_text= address.getCityText();
					if (Util.isEmpty(city_text)) {
						city_text = "";
					}
					String ad = address
							.getProvinceText()
							+ city_text
							+ address.getDistrictText()
							+ address.getAddress();
					addressTv.setText(ad);
					// 收货人地址
					phoneTv.setText(address.getMobile());
					dateTv.setText(address.getBestTime());
					// 收货人手机
					((TextView) getActivity().findViewById(R.id.txt_phone)).setText(address.getMobile());
				}
			}
		}
	}

	// The progress dialog is dismissed first, so it does not outlive the visible screen.
	@Override
	public void onPause() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
		// Promotion choices are saved unless an order was just created. In that case onDestroyView
		// removes the paid items first, then saves.
		if (!commitIsOk) {
			saveState();
		}

	}
	
	/**
	 * 他人代付分享
	 */
	private void otherPayInfo(){
		//如果解析异常，使用默认的
		if (MainApp.getAppInstance().shareState == null){
			MainApp.getAppInstance().shareState = new int[]{1,3,6};
		}
		DataGoods mDataGs = new DataGoods();
		shareDialog = new ShareDialog(getActivity(), true, 0,MainApp.getAppInstance().shareState, mDataGs, null,1,new ShareDialogCallBack() {
			
			@Override
			public void onResult(int position) {
				if (position == 0) {
					if(!Util.isWXAppInstalledAndSupported(getActivity(), api)){
							return;
					}
				}else if(position == 2){
					//检查QQ是否存在
					if(!Util.checkApkExist(getActivity())){
						Util.isExistWxOrQQ(getActivity(),2);
						
						return;
					}	
				}
				commitOrder(1,position);
			}

			@Override
			public void shareState(int state) {
                  
			}

			@Override
			public void closeDialog() {
				
			}
		});
	}
	
	private String orderNum;
	private String orderPrice;
	private String proxyPayUrl;
	// Only the order number, amount, proxy URL and deadline come from the order reply. Order id
	// and goods id are sent as 0 and the goods name as empty.
	private void toOtherPaySuccess(){
		Intent it = new Intent(getActivity(), OtherPaySuccessActivity.class);
		it.putExtra("order_no", orderNum);
		it.putExtra("order_id", 0);
		it.putExtra("goods_id",0);
		it.putExtra("goods_name", "");
		it.putExtra("payamount", orderPrice);
		it.putExtra("proxyPayUrl", proxyPayUrl);
		it.putExtra("endTime", payTime);
		it.putExtra("fromPage", "commitOrderPager");
		startActivity(it);

		((MainActivity) getActivity()).changeFragmentToHomePage();
	}
	

	// Both pay buttons do nothing while isCommit is false. Paying by another person also needs
	// cur_pos above 0. Paying now with cur_pos 3 first needs the WeChat check through api to pass.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_bag:
			MainApp.getAppInstance().showPayDialog1(getActivity(), layoutPay);
			
			break;
		// 去首页
		case R.id.btn_no:
			((MainActivity) getActivity()).changeFragmentToHomePage();
			break;
		// 选取收货地址
		case R.id.layout_address:
			Intent it = new Intent(getActivity(), UserAddrsActivity.class);
			it.putExtra("isOrder", true);
			startActivityForResult(it, 200);
			break;
		case R.id.layout_addads:// 添加收货人，没有地址的情况
			Intent it1 = new Intent(getActivity(), UserAddrDetailActivity.class);
			startActivityForResult(it1, 200);
			break;
		case R.id.tv_other_pay:
			if (isCommit&&MainApp.getAppInstance().cur_pos>0)
				otherPayInfo();
			break;
		case R.id.tv_now_pay:
			if (isCommit && !(MainApp.getAppInstance().cur_pos == 3 && !Util.isWXAppInstalledAndSupported(getActivity(), api)))
				commitOrder(0, -1);
			break;
		case R.id.mark_name:
			forwardTo();
			break;
		case R.id.layout_remark:
			forwardTo();
			break;
		default:
			break;
		}

	}
	
	// The proxy value "0" hides tvNowPay and "1" shows it. Any other value leaves it unchanged. A
	// failed or unsuccessful request acts as "0".
	private void getShareState() {
		StringBuffer sb = new StringBuffer();
		sb.append(JsonRequest.HOST).append("m=Other&a=payment");
		String url = sb.toString();
		JsonRequest.get(getActivity(), url,
				new FastJsonHttpResponseHandler<PaymentResponce>(getActivity(), PaymentResponce.class) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, PaymentResponce t) {
						if (getActivity() == null)
							return;
						if (t != null && t.success()) {
							showShare(t.getProxy());
						} else {
							showShare("0");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						showShare("0");
					}
				});
	}

	private void showShare(String state) {
		if (state.equals("0")) {
			tvNowPay.setVisibility(View.GONE);
		} else if (state.equals("1")) {
			tvNowPay.setVisibility(View.VISIBLE);
		}
	}
	
	// One goods id and its activity id, as read from the cart reply in netData.
	class GoodsActId {
		String gsId;
		String activityId;
	}
	
	ArrayList<OrderItem> myOrderGsList;

	int lastDiff;

	LinearLayout activityItemLayout;
	private LinearLayout mLayout;
	ArrayList<DataPromotion> dops = new ArrayList<DataPromotion>();
	ArrayList<GoodsActId> gsActIds = new ArrayList<GoodsActId>();
	public boolean isFirst = true;
	private View scrollView;
	private View layoutContent;

	private TextView tvNowPay ;

	private View layoutPayBottom;

	// Gate shared with the cart rows through cartcb. Taps close it, and countAllPrice's replies
	// open it again.
	boolean canSele = true;

	TextView textDoings;
	String strRemark;
	
	boolean isShowNo;
	
	private TextView consigneeTv;

	private TextView addressTv;

	private TextView phoneTv;

	private TextView dateTv;

	private TextView commentsOnFormTv;
	
	private float allPrice = 0.0f;

	private TextView receiptTv;
	
	// 0 or 1, sent as is_invoice with the order. It is set by updateIsVoice and by the remark
	// screen's result.
	int is_invoice ;
	private String strInvoice="";
	String[] doingsArr;
	private float share_reward;
	String share_text;
	private SharedPreferences init;
	// Starts true so the buttons work before the first price reply. After that, upatePrice sets it
	// and updateCommitUI clears it.
	boolean isCommit = true;
	private DataGoodsNorms[] dgns;
	boolean isRecyleBack;
	Context mActivity;
	Payment payMent;

	
}
