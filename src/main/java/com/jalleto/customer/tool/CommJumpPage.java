/*
 * Turns a JumpPageData item into a screen change: the item's numeric type picks the target
 * activity, and its link id, name and image URL become that activity's extras. Types 1, 2 and 3
 * also forward the DataSpeciallist, and type 4 opens the link id as a URI through ACTION_VIEW. A
 * null item, an unknown type, type 5, or a failed URI open starts nothing, because only a non-null
 * intent is started at the end.
 */
package com.jalleto.customer.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalleto.customer.data.DataSpeciallist;
import com.jalleto.customer.data.JumpPageData;
import com.jalleto.customer.main.ClassifyActivity;
import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.PromotionDetailActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.SpecialGoodsActivity;

public class CommJumpPage {

	public static void JumpTo(Context context, JumpPageData data,
			DataSpeciallist spData) {
		Intent it = null;
		if (data != null) {
			if (data.getType() == 0) {
				it = new Intent(context, GoodsDetailActivity.class);
				it.putExtra("fromPage", "专题页面");
				it.putExtra("GoodsDetailActivity_gsId",
						data.getLinkId());
			} else if (data.getType() == 2) {
				it = new Intent(context, PromotionDetailActivity.class);
				it.putExtra(
						"PromotionDetailActivity_title",
						data.getName());
				it.putExtra(
						"PromotionDetailActivity_topUrl",
						data.getImgUrl());
				it.putExtra(
						"PromotionDetailActivity_activeUrl",
						data.getLinkId());

				it.putExtra("dataSp", spData);

				// Only type 2 also stores the link id as the app-wide special id, so the value is
				// already set when the promotion screen starts.
				MainApp.getAppInstance().setSpecial_id(data.getLinkId());

			} else if (data.getType() == 1
					|| data.getType() == 3) {
				it = new Intent(context, SpecialGoodsActivity.class);
				it.putExtra("fromType", context.getString(R.string.homepage));
				it.putExtra(
						"SpecialGoodsActivity_title",
						data.getName());
				it.putExtra(
						"SpecialGoodsActivity_gsId",
						data.getLinkId());
				it.putExtra(
						"SpecialGoodsActivity_imgurl",
						data.getImgUrl());
				it.putExtra("dataSp", spData);
			} else if (data.getType() == 4) {
				// link id holds a web address
				if (data.getLinkId() == null) {
					// Without a web address there is nothing to open.
					return;
				}
				try {
					Uri uri = Uri.parse(data.getLinkId());
					Intent webIt = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(webIt);
					// Returns at once so the shared start-up below is skipped; if parsing or
					// starting throws, the intent stays null and nothing else starts.
					return;
				} catch (Exception e) {
				}
			} else if (data.getType() == 5) {
			} else if (data.getType() == 6) {
				it = new Intent(context, ClassifyActivity.class);
				it.putExtra("ClassifyActivity_cartId",
						data.getLinkId());
				it.putExtra("ClassifyActivity_title",
						data.getName());
			}

			// Null for type 5 and for unknown types, where no intent was built.
			if (it != null) {
				context.startActivity(it);
			}
		}
	}
}
