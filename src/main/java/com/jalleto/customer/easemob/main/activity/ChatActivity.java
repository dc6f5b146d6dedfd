/*
 * Chat screen with one customer-service user, named by the toChatUsername extra, with a goods or
 * order card on top. onCreate builds the card text from the intent extras, registers the activity
 * as a message listener through MKFHXSDKHelper and loads the conversation; onDestroy unregisters
 * it. Sending goes through the helper. Each new message for this user triggers refresh on the UI
 * thread, and refresh replaces the whole list that MsgAdapter reads. MKFHXSDKHelper.getInstance()
 * must already be non-null when this screen opens.
 */
package com.jalleto.customer.easemob.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.ChatService;
import com.jalleto.customer.easemob.MKFHXSDKHelper;
import com.jalleto.customer.main.BaseActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.net.APIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 与商家客服聊天: 顶部为商品 (或订单) 卡片, 可把商品链接发给客服; 下面是消息列表和输入框.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatService.MessageListener {

	/**
	 * toUser filters incoming messages and is the send target, kfIcon is the avatar drawn beside
	 * incoming messages, and cardText is what the card button sends.
	 */
	private String toUser, kfIcon, cardText;
	/**
	 * Replaced as a whole by refresh and never changed in place; the adapter reads this field on
	 * every call, so it always sees the latest list.
	 */
	private List<ChatService.Message> messages = new ArrayList<ChatService.Message>();
	private MsgAdapter adapter = new MsgAdapter();
	private EditText edtInput;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_activity);
		toUser = getIntent().getStringExtra("toChatUsername");
		kfIcon = getIntent().getStringExtra("kfIcon");
		((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("supplierName"));
		// 商品详情来的是商品名, 订单详情来的是订单号
		String name = getIntent().getStringExtra("gsName");
		// When opened from order detail, gsName holds an order number, so it is wrapped in the
		// order_number format string.
		if ("orderDetail".equals(getIntent().getStringExtra("fromPage")))
			name = String.format(getString(R.string.order_number), name);
		CharSequence price = getIntent().getCharSequenceExtra("price");
		String goodsUrl = getIntent().getStringExtra("goodsUrl");
		((TextView) findViewById(R.id.chat_goods_name)).setText(name);
		((TextView) findViewById(R.id.chat_goods_price)).setText(price);
		String image = getIntent().getStringExtra("image");
		if (!TextUtils.isEmpty(image))
			APIManager.loadUrlImage(image, (ImageView) findViewById(R.id.chat_goods_img));
		else
			findViewById(R.id.chat_goods_img).setVisibility(View.GONE);
		// Example: name "A", price "9.9" and no goodsUrl give "A 9.9"; a null price gives "A "
		// with a trailing space; a goodsUrl is appended after one more space.
		cardText = name + " " + (price == null ? "" : price) + (TextUtils.isEmpty(goodsUrl) ? "" : " " + goodsUrl);
		edtInput = (EditText) findViewById(R.id.chat_input);
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setAdapter(adapter);
		setOnClick(R.id.btn_back);
		setOnClick(R.id.chat_send);
		setOnClick(R.id.chat_send_card);
		// Paired with the removal in onDestroy; without that removal ChatService would keep
		// calling this activity after it closes.
		MKFHXSDKHelper.getInstance().addMessageListener(this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		MKFHXSDKHelper.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.chat_send:
			// The input is cleared only after a successful send, so text that failed to send stays
			// for another try.
			if (send(edtInput.getText().toString().trim()))
				edtInput.setText("");
			break;
		case R.id.chat_send_card:
			// Sending the card leaves whatever is typed in the input untouched.
			send(cardText);
			break;
		}
	}

	/**
	 * Empty text returns false with no toast; a rejection by the helper (no chat account or empty
	 * toUser) shows chat_send_fail.
	 */
	boolean send(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		if (!MKFHXSDKHelper.getInstance().sendText(toUser, text)) {
			Toast.makeText(this, getString(R.string.chat_send_fail), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onMessage(ChatService.Message msg) {
		// Messages in either direction between this user and toUser qualify. The listener may be
		// called on the thread that added the message, so the list is updated on the UI thread.
		if (toUser != null && (toUser.equals(msg.from) || toUser.equals(msg.to))) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	void refresh() {
		messages = MKFHXSDKHelper.getInstance().getMessages(toUser);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message; with no messages this passes -1.
		listView.setSelection(messages.size() - 1);
	}

	class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item, parent, false);
			ChatService.Message msg = messages.get(position);
			TextView left = (TextView) convertView.findViewById(R.id.chat_left);
			TextView right = (TextView) convertView.findViewById(R.id.chat_right);
			ImageView icon = (ImageView) convertView.findViewById(R.id.chat_icon);
			// Outgoing rows show only the right bubble, and incoming rows show the left bubble and
			// the avatar. All three visibilities are set every time because a recycled row may
			// come from the other kind.
			left.setVisibility(msg.outgoing ? View.GONE : View.VISIBLE);
			icon.setVisibility(msg.outgoing ? View.GONE : View.VISIBLE);
			right.setVisibility(msg.outgoing ? View.VISIBLE : View.GONE);
			(msg.outgoing ? right : left).setText(msg.text);
			if (!msg.outgoing)
				APIManager.loadUrlImage(kfIcon, icon);
			return convertView;
		}
	}
}
