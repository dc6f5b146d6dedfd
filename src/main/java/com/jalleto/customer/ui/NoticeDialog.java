/*
 * Shows a notice popup that renders either a text notice (title and body) or a picture notice
 * sized to the screen width. Tapping the picture opens a screen chosen by the picture's type,
 * passes its link id, and then closes the popup. Each time the dialog starts, it inflates the
 * layout, binds the views and listeners, and fills in the content.
 */
package com.jalleto.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleto.customer.bean.NoticeResponce;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SpecialGoodsActivity;

import java.io.IOException;

public class NoticeDialog extends Dialog {
	private NoticeResponce noticeResponce;
	private TextView contentTv, titleTv;
	private LinearLayout contentLin, picLin;
	private ImageView close, imageNoticeIv, imageClose;
	/**
	 * Only the theme constructor sets this, so a picture notice built through the other
	 * constructors shows no image.
	 */
	private Bitmap picNotice;
	private Context context;

	public NoticeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public NoticeDialog(Context context, int theme,
			NoticeResponce noticeResponce, Bitmap bitmap) {
		super(context, theme);
		this.context = context;
		this.noticeResponce = noticeResponce;
		this.picNotice = bitmap;
	}

	public NoticeDialog(Context context, NoticeResponce noticeResponce) {
		super(context);
		this.context = context;
		this.noticeResponce = noticeResponce;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Runs on every start, so the content view and listeners are rebuilt each time the
			// dialog is shown.
			init();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void init() throws IOException {
		View vc = LayoutInflater.from(context).inflate(R.layout.dialog_notice,
				null);
		setContentView(vc);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(0);
		initView(vc);
		initListener();
		// A non-null words part selects text mode. Any other notice is treated as a picture
		// notice.
		if (noticeResponce.getWords() != null) {// 文字公告
			titleTv.setText(noticeResponce.getWords().getTitle());
			contentTv.setText(noticeResponce.getWords().getContent());
			picLin.setVisibility(View.GONE);
		} else {// 图片公告
			contentLin.setVisibility(View.GONE);
			// The picture layout has its own close button (imageClose), so the text-mode close
			// button is hidden here.
			close.setVisibility(View.GONE);
			picLin.setVisibility(View.VISIBLE);
			if (picNotice != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The width is 80% of the screen and the height follows the bitmap's aspect ratio.
				// For example, a 1000px screen gives a width of 800, and a 600x300 bitmap then
				// gives 800*300/600 = 400. Multiplying before dividing avoids losing precision in
				// integer division.
				lp.width = (int) (0.8 * MainApp.getAppInstance().getScreenWidth());
				lp.height = lp.width * picNotice.getHeight() / picNotice.getWidth();
				// FIT_XY does not distort the image because the layout params already match the
				// bitmap's proportions.
				imageNoticeIv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageNoticeIv.setLayoutParams(lp);
				imageNoticeIv.setImageBitmap(picNotice);
			}
		}
	}

	private void initListener() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		imageNoticeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Types 1 and 3 both open the special goods screen. Type 2 passes the link id
				// without string conversion. An unknown type starts nothing, but the dialog is
				// still dismissed.
				switch (noticeResponce.getPicture().getType()) {
				case 0:
					intent = new Intent(context, GoodsDetailActivity.class);
					intent.putExtra("fromPage", "公告");
					// Appending "" sends the link id as a String extra.
					intent.putExtra("GoodsDetailActivity_gsId",
							noticeResponce.getPicture().getLinkId() + "");
					break;
				case 1:
					intent = new Intent(context, SpecialGoodsActivity.class);
					intent.putExtra("fromType", context.getString(R.string.notice));
					intent.putExtra("SpecialGoodsActivity_gsId",
							noticeResponce.getPicture().getLinkId() + "");
					break;
				case 2:
					intent = new Intent(context, PromotionDetailActivity.class);
					intent.putExtra("PromotionDetailActivity_activeUrl",
							noticeResponce.getPicture().getLinkId());
					break;
				case 3:
					intent = new Intent(context, SpecialGoodsActivity.class);
					intent.putExtra("fromType", context.getString(R.string.notice));
					intent.putExtra("SpecialGoodsActivity_gsId",
							noticeResponce.getPicture().getLinkId() + "");
					break;
				default:
					break;
				}
				if (intent != null) {
					context.startActivity(intent);
				}
				// Runs on every path, so the popup closes whether or not a screen was opened.
				dismiss();
			}
		});

	}

	/**
	 * Must run before initListener, because the listeners are attached to the views bound here.
	 */
	protected void initView(View v) {
		contentTv = (TextView) v.findViewById(R.id.dialog_notice_text);
		titleTv = (TextView) v.findViewById(R.id.dialog_notice_title);
		close = (ImageView) v.findViewById(R.id.dialog_notice_close);
		imageNoticeIv = (ImageView) v.findViewById(R.id.dialog_notice_pic);
		contentLin = (LinearLayout) v.findViewById(R.id.dialog_notice_text_lin);
		picLin = (LinearLayout) v.findViewById(R.id.dialog_notice_pic_lin);
		imageClose = (ImageView) v.findViewById(R.id.dialog_notice_pic_close);
	}
}
