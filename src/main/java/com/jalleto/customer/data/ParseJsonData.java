/*
 * Turns server JSON into the app's data objects. Methods that take org.json objects read them
 * through the str, strings and objects helpers, so missing keys give defaults instead of
 * exceptions. Methods that take fastjson arrays or response beans either reserialize them to
 * org.json text or copy their fields across. Most list parsers return null when the top-level
 * array key is absent, but an empty array when it is present and empty. This lets a caller tell
 * "not sent" apart from "nothing to show".
 */
package com.jalleto.customer.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalleto.customer.bean.CartItemResponce;
import com.jalleto.customer.bean.DataPromotion;
import com.jalleto.customer.bean.GoodsData;
import com.jalleto.customer.bean.HomeResponce;
import com.jalleto.customer.bean.SpecialGoodsResponce;
import com.jalleto.customer.bean.TypeSelectionResponce;

/**
 * 把接口返回的 JSON 解析成 data 对象. 缺少的键取默认值 (null, 0, false), 不抛异常.
 * 键名: 代码别处读过的键沿用该键 (见各方法的注释), 其余与字段名相同.
 */
public class ParseJsonData {

	/**
	 * isNull is true both for a missing key and for JSON null, so either gives Java null rather
	 * than the text "null". Other values come back in string form, so 12 gives "12".
	 */
	private static String str(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/** 字符串数组; 没有该键或数组为空时为 null */
	private static String[] strings(JSONObject json, String key) {
		// optJSONArray is null when the key is missing or holds a non-array, so a string or number
		// under the key also yields null.
		JSONArray array = json.optJSONArray(key);
		if (array == null || array.length() == 0) {
			return null;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			// Elements are read with optString, so numeric elements become their text form.
			result[i] = array.optString(i);
		}
		return result;
	}

	/** 对象数组的元素, 没有该键时为空 */
	private static List<JSONObject> objects(JSONObject json, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		// A null json is accepted here. This lets callers such as parseDataHomeTypes and
		// parseDataShowMyOrderItem pass an absent object and get an empty list.
		JSONArray array = json == null ? null : json.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Non-object elements are dropped, so the list can be shorter than the array:
				// [{...}, 5, {...}] gives two items, and every result array built from it is sized
				// to match.
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	/**
	 * 商品. 键与收藏列表 (Favorites&favlist) 的行相同: "goodsId" -> gsId, "name" -> gsName,
	 * "img120url" -> gsImgSmallUrl, "crazyPrice" -> gsLowPrice; 其余键为字段名 (gsDesc, gsImgUrl2,
	 * gsTopImgUrl, gsActiveUrl, topImgUrl[], coverurl, gifurl, gsSaleType, gsDisplayType,
	 * gsHighPrice, gsStockNum, gsSurplusNum, gsBuyNum, baseMarketNum, gsOpenTime, gsCloseTime,
	 * gsDiscount, subtractPrice, gsBreakText, gsBreakTit, gsBreakImg, key, shareUrl, share_title,
	 * share_content, proxyPayUrl).
	 */
	public static DataGoods parseDataGoodsItem(JSONObject item) {
		// Null in gives null out; parseShowOrder relies on this when a post has no gs object.
		if (item == null) {
			return null;
		}
		DataGoods dg = new DataGoods();
		dg.gsId = str(item, "goodsId");
		dg.gsName = str(item, "name");
		dg.gsImgSmallUrl = str(item, "img120url");
		// Numeric strings such as "9.9" are converted too; missing or non-numeric values give 0
		// before the narrowing to float.
		dg.gsLowPrice = (float) item.optDouble("crazyPrice", 0);
		dg.gsDesc = str(item, "gsDesc");
		dg.gsImgUrl2 = str(item, "gsImgUrl2");
		dg.gsTopImgUrl = str(item, "gsTopImgUrl");
		dg.gsActiveUrl = str(item, "gsActiveUrl");
		dg.topImgUrl = strings(item, "topImgUrl");
		dg.coverurl = str(item, "coverurl");
		dg.gifurl = str(item, "gifurl");
		// optInt gives 0 for a missing key and also reads numeric strings, so "2" becomes 2.
		dg.gsSaleType = item.optInt("gsSaleType");
		dg.gsDisplayType = item.optInt("gsDisplayType");
		dg.gsHighPrice = (float) item.optDouble("gsHighPrice", 0);
		dg.gsStockNum = item.optInt("gsStockNum");
		dg.gsSurplusNum = item.optInt("gsSurplusNum");
		dg.gsBuyNum = item.optInt("gsBuyNum");
		dg.baseMarketNum = item.optInt("baseMarketNum");
		dg.gsOpenTime = item.optLong("gsOpenTime");
		dg.gsCloseTime = item.optLong("gsCloseTime");
		dg.gsDiscount = str(item, "gsDiscount");
		dg.subtractPrice = str(item, "subtractPrice");
		dg.gsBreakText = str(item, "gsBreakText");
		dg.gsBreakTit = str(item, "gsBreakTit");
		dg.gsBreakImg = str(item, "gsBreakImg");
		dg.key = str(item, "key");
		dg.shareUrl = str(item, "shareUrl");
		dg.share_title = str(item, "share_title");
		dg.share_content = str(item, "share_content");
		dg.proxyPayUrl = str(item, "proxyPayUrl");
		return dg;
	}

	/** 商品列表: 数组 "data", 每项见 parseDataGoodsItem; 没有时为 null */
	public static DataGoods[] parseDataGoods(JSONObject resp) {
		// Checking the raw array first separates a missing key (null) from an empty array (an
		// empty result).
		if (resp == null || resp.optJSONArray("data") == null) {
			return null;
		}
		List<JSONObject> items = objects(resp, "data");
		DataGoods[] result = new DataGoods[items.size()];
		// The array length follows the object count from objects, not the raw JSON array length.
		for (int i = 0; i < result.length; i++) {
			result[i] = parseDataGoodsItem(items.get(i));
		}
		return result;
	}

	/** 专题商品列表 (Goods&goodsList): "data" 的每项与 parseDataGoodsItem 同键; 为空时 null */
	public static DataGoods[] parseSpecialDataGoods(SpecialGoodsResponce r) {
		// A null list and an empty list both give null. This differs from parseDataGoods, which
		// returns an empty array for an empty "data".
		if (r == null || r.getData() == null || r.getData().isEmpty()) {
			return null;
		}
		DataGoods[] result = new DataGoods[r.getData().size()];
		for (int i = 0; i < result.length; i++) {
			try {
				// Each element is written out as JSON text and reparsed with org.json so the same
				// key mapping applies. One failing element makes the whole method return null
				// instead of a partial array.
				result[i] = parseDataGoodsItem(new JSONObject(r.getData().get(i).toJSONString()));
			} catch (JSONException e) {
				return null;
			}
		}
		return result;
	}

	/**
	 * 专题. 键 "imgUrl", "shareTitle" -> share_title, "shareContent" -> share_content,
	 * "activeUrl" (与网页分享参数相同), 其余为字段名: spId, spTitle, topImg, linkId, type,
	 * viewType.
	 */
	private static DataSpeciallist parseSpecial(JSONObject item) {
		DataSpeciallist ds = new DataSpeciallist();
		ds.spId = str(item, "spId");
		ds.spTitle = str(item, "spTitle");
		ds.imgUrl = str(item, "imgUrl");
		ds.topImg = str(item, "topImg");
		ds.activeUrl = str(item, "activeUrl");
		ds.linkId = str(item, "linkId");
		ds.type = item.optInt("type");
		ds.viewType = str(item, "viewType");
		ds.share_title = str(item, "shareTitle");
		ds.share_content = str(item, "shareContent");
		return ds;
	}

	/** 首页专题列表: 数组 "data"; 没有时为 null */
	public static DataSpeciallist[] parseDataSpeciallist(JSONObject resp) {
		// Same null-versus-empty rule as parseDataGoods.
		if (resp == null || resp.optJSONArray("data") == null) {
			return null;
		}
		List<JSONObject> items = objects(resp, "data");
		DataSpeciallist[] result = new DataSpeciallist[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = parseSpecial(items.get(i));
		}
		return result;
	}

	/** 分类下的专题 (Goods&specialListByCate 的 "data"), 每项同 parseDataSpeciallist */
	public static DataSpeciallist[] parseDataSpeciallist(com.alibaba.fastjson.JSONArray data) {
		if (data == null) {
			return null;
		}
		try {
			// The fastjson array is reserialized and wrapped as {"data": [...]} so the org.json
			// overload does the parsing; a JSONException gives null.
			JSONObject resp = new JSONObject();
			resp.put("data", new JSONArray(data.toJSONString()));
			return parseDataSpeciallist(resp);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 轮播图: 数组 "banners", 每项 bannerImg, type, link; 没有时为 null */
	public static DataBanner[] parseDataBanners(JSONObject resp) {
		if (resp == null || resp.optJSONArray("banners") == null) {
			return null;
		}
		List<JSONObject> items = objects(resp, "banners");
		DataBanner[] result = new DataBanner[items.size()];
		for (int i = 0; i < result.length; i++) {
			JSONObject item = items.get(i);
			DataBanner db = new DataBanner();
			db.bannerImg = str(item, "bannerImg");
			db.type = item.optInt("type");
			db.link = str(item, "link");
			result[i] = db;
		}
		return result;
	}

	/** 首页分类入口: 数组 "types", 每项 catId, catName, fontColor, type, icon; 不返回 null */
	public static DataHomeType[] parseDataHomeTypes(JSONObject home) {
		// objects tolerates a null home, so a missing object or key yields an empty array instead
		// of null.
		List<JSONObject> items = objects(home, "types");
		DataHomeType[] result = new DataHomeType[items.size()];
		for (int i = 0; i < result.length; i++) {
			JSONObject item = items.get(i);
			DataHomeType dt = new DataHomeType();
			dt.catId = str(item, "catId");
			dt.catName = str(item, "catName");
			dt.fontColor = str(item, "fontColor");
			dt.type = item.optInt("type");
			dt.icon = str(item, "icon");
			result[i] = dt;
		}
		return result;
	}

	/**
	 * 首页模板: 数组 "templates", 每项 title, tType, items [{imgUrl, wh ("宽:高"), link, type,
	 * name}]; 没有时为 null.
	 */
	public static List<HomeResponce.Templates> parseDataTemplates(JSONObject home) {
		if (home == null || home.optJSONArray("templates") == null) {
			return null;
		}
		List<HomeResponce.Templates> result = new ArrayList<HomeResponce.Templates>();
		for (JSONObject item : objects(home, "templates")) {
			HomeResponce.Templates t = new HomeResponce.Templates();
			t.setTitle(str(item, "title"));
			t.settType(item.optInt("tType"));
			// A template without an items array gets an empty list, never null.
			List<HomeResponce.ItemData> datas = new ArrayList<HomeResponce.ItemData>();
			for (JSONObject it : objects(item, "items")) {
				HomeResponce.ItemData data = new HomeResponce.ItemData();
				data.setImgUrl(str(it, "imgUrl"));
				data.setWh(str(it, "wh"));
				data.setLink(str(it, "link"));
				data.setType(it.optInt("type"));
				data.setName(str(it, "name"));
				datas.add(data);
			}
			t.setItems(datas);
			result.add(t);
		}
		return result;
	}

	/** 分类: catId, catName, catIcon, catPressIcon, catPressName, fontColor, childs (无该键时 null) */
	private static DataClassify parseClassify(JSONObject item) {
		DataClassify dc = new DataClassify();
		dc.catId = str(item, "catId");
		dc.catName = str(item, "catName");
		dc.catIcon = str(item, "catIcon");
		dc.catPressIcon = str(item, "catPressIcon");
		dc.catPressName = str(item, "catPressName");
		dc.fontColor = str(item, "fontColor");
		// childs stays null when the key is absent, but becomes an empty array when it is present
		// and empty. Nested categories are parsed by recursion, as deep as the JSON nests them.
		if (item.optJSONArray("childs") != null) {
			List<JSONObject> childs = objects(item, "childs");
			dc.childs = new DataClassify[childs.size()];
			for (int i = 0; i < dc.childs.length; i++) {
				dc.childs[i] = parseClassify(childs.get(i));
			}
		}
		return dc;
	}

	/** 分类列表 (Goods&classifyType): 数组 "data"; 没有时为 null */
	public static DataClassify[] parseDataClassify(JSONObject resp) {
		if (resp == null || resp.optJSONArray("data") == null) {
			return null;
		}
		List<JSONObject> items = objects(resp, "data");
		DataClassify[] result = new DataClassify[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = parseClassify(items.get(i));
		}
		return result;
	}

	/** 筛选组 (Goods&typeSelection 的 "data"), 每组默认选中第 0 项"不限" */
	public static DataFilter[] parseDataFilter(TypeSelectionResponce r) {
		if (r == null || r.getData() == null) {
			// Unlike the other list parsers, a missing response or list gives an empty array
			// rather than null.
			return new DataFilter[0];
		}
		// toArray copies references, so the default selection added below also changes the
		// DataFilter objects still held by the response.
		DataFilter[] result = r.getData().toArray(new DataFilter[r.getData().size()]);
		for (DataFilter df : result) {
			// Only groups with no selection get index 0, so existing choices survive: [] becomes
			// [0] and [2] stays [2].
			if (df.selectPosition.isEmpty()) {
				df.selectPosition.add(0);
			}
		}
		return result;
	}

	/** 规格, 键为字段名: goods_id, goods_name, buyup_num, buydown_num, sizes[], colors[], attrs[] */
	private static DataGoodsNorms parseNorm(JSONObject item) {
		DataGoodsNorms norm = new DataGoodsNorms();
		norm.goods_id = str(item, "goods_id");
		norm.goods_name = str(item, "goods_name");
		norm.buyup_num = item.optInt("buyup_num");
		norm.buydown_num = item.optInt("buydown_num");
		norm.sizes = strings(item, "sizes");
		norm.colors = strings(item, "colors");
		// attrs: [{specId, size (sizes 的序号), color (colors 的序号), price, stock}]
		List<JSONObject> attrs = objects(item, "attrs");
		norm.attrs = new DataGoodsNorms.NormAttr[attrs.size()];
		for (int i = 0; i < norm.attrs.length; i++) {
			JSONObject a = attrs.get(i);
			DataGoodsNorms.NormAttr attr = new DataGoodsNorms.NormAttr();
			attr.specId = a.optInt("specId");
			attr.size = a.optInt("size");
			attr.color = a.optInt("color");
			attr.price = (float) a.optDouble("price", 0);
			attr.stock = a.optInt("stock");
			norm.attrs[i] = attr;
		}
		return norm;
	}

	/** 商品详情 (Goods&info) 的规格: 数组 "norms"; 没有时为 null */
	public static DataGoodsNorms[] parseDataGoodsNorms(JSONObject info) {
		if (info == null || info.optJSONArray("norms") == null) {
			return null;
		}
		List<JSONObject> items = objects(info, "norms");
		DataGoodsNorms[] result = new DataGoodsNorms[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = parseNorm(items.get(i));
		}
		return result;
	}

	/**
	 * 商品详情 (Goods&info 的顶层), 键为字段名; dgdAtt [{attributeName, attributeValue}],
	 * dgdRec [{imgurl, specialId}]. 商品本身在 "data" (parseDataGoodsItem).
	 */
	public static DataGoodsDetail parseDataGoodsDetail(JSONObject info) {
		if (info == null) {
			return null;
		}
		DataGoodsDetail d = new DataGoodsDetail();
		d.cwap = str(info, "cwap");
		d.gsOpenTime = info.optLong("gsOpenTime");
		d.gsCloseTime = info.optLong("gsCloseTime");
		d.currentTime = info.optLong("currentTime");
		d.limitStartTime = info.optLong("limitStartTime");
		d.limitEndTime = info.optLong("limitEndTime");
		d.gsStockNum = info.optInt("gsStockNum");
		d.baseMarketNum = info.optInt("baseMarketNum");
		d.subtractHint = str(info, "subtractHint");
		d.subtractPrice = str(info, "subtractPrice");
		d.kfUid = str(info, "kfUid");
		d.kfIcon = str(info, "kfIcon");
		d.kfShow = str(info, "kfShow");
		d.supplierName = str(info, "supplierName");
		d.goodsUrl = str(info, "goodsUrl");
		d.is_bask = info.optInt("is_bask");
		d.isShare = info.optInt("isShare");
		d.isWap = info.optInt("isWap");
		d.isSelectSpec = info.optInt("isSelectSpec");
		d.btnShow = info.optInt("btnShow");
		d.btnIcon = str(info, "btnIcon");
		d.activityUrl = str(info, "activityUrl");
		d.sizeTableUrl = str(info, "sizeTableUrl");
		d.introduceDec = str(info, "introduceDec");
		d.html = str(info, "html");
		d.imgUrl = strings(info, "imgUrl");
		d.gsTit = strings(info, "gsTit");
		d.favCount = info.optInt("favCount");
		d.fav_id = info.optInt("fav_id");
		d.isfav = info.optInt("isfav");
		// dgdAtt and dgdRec are never null, because missing keys give empty arrays. imgUrl and
		// gsTit differ: they are null when missing or empty.
		List<JSONObject> atts = objects(info, "dgdAtt");
		d.dgdAtt = new DataGoodsDetailAttr[atts.size()];
		for (int i = 0; i < d.dgdAtt.length; i++) {
			d.dgdAtt[i] = new DataGoodsDetailAttr();
			d.dgdAtt[i].attributeName = str(atts.get(i), "attributeName");
			d.dgdAtt[i].attributeValue = str(atts.get(i), "attributeValue");
		}
		List<JSONObject> recs = objects(info, "dgdRec");
		d.dgdRec = new DataGoodsDetailRec[recs.size()];
		for (int i = 0; i < d.dgdRec.length; i++) {
			d.dgdRec[i] = new DataGoodsDetailRec();
			d.dgdRec[i].imgurl = str(recs.get(i), "imgurl");
			d.dgdRec[i].specialId = recs.get(i).optInt("specialId");
		}
		return d;
	}

	/** 商品图片 (Goods&image): 数组 "imgUrl"; 没有时为 null */
	public static DataImages parseDataImages(JSONObject resp) {
		// strings returns null for a missing or empty array, so no DataImages is built with zero
		// URLs.
		String[] imgs = resp == null ? null : strings(resp, "imgUrl");
		if (imgs == null) {
			return null;
		}
		DataImages di = new DataImages();
		di.imgUrl = imgs;
		return di;
	}

	/** 购物车商品的规格 (Cart&cartItem 的 "goods", 见 GoodsData); 没有时为 null */
	public static DataGoodsNorms[] parseDataOrderGoods(CartItemResponce r) {
		if (r == null || r.getGoods() == null) {
			return null;
		}
		List<GoodsData> goods = r.getGoods();
		DataGoodsNorms[] result = new DataGoodsNorms[goods.size()];
		for (int i = 0; i < result.length; i++) {
			GoodsData g = goods.get(i);
			DataGoodsNorms norm = new DataGoodsNorms();
			norm.goods_id = g.getGoodsId();
			norm.goods_name = g.goods_name;
			norm.buyup_num = g.buyup_num;
			norm.buydown_num = g.buydown_num;
			// Same normalization as parseNorm: empty sizes or colors become null, and a null attrs
			// becomes an empty array. Cart norms therefore behave like detail norms in the
			// DataGoodsNorms getters. The arrays are the GoodsData's own, assigned by reference.
			norm.sizes = g.sizes == null || g.sizes.length == 0 ? null : g.sizes;
			norm.colors = g.colors == null || g.colors.length == 0 ? null : g.colors;
			norm.attrs = g.attrs == null ? new DataGoodsNorms.NormAttr[0] : g.attrs;
			result[i] = norm;
		}
		return result;
	}

	/** 购物车的特惠 (Cart&cartItem 的 "activitys") 加到 out */
	public static void parseDataOrderPromotions(CartItemResponce r, ArrayList<DataPromotion> out) {
		// Appends without clearing out, so earlier contents stay; out must be non-null whenever
		// activitys is present.
		if (r != null && r.getActivitys() != null) {
			out.addAll(r.getActivitys());
		}
	}

	/**
	 * 晒单, 键为字段名: shId, userName, goodsName, status_text, skusize, color, time, comment,
	 * favNum, praise, thumbs[], pics[], gs (商品, 见 parseDataGoodsItem).
	 */
	private static DataShowOrderItem parseShowOrder(JSONObject item) {
		DataShowOrderItem so = new DataShowOrderItem();
		so.shId = str(item, "shId");
		so.userName = str(item, "userName");
		so.goodsName = str(item, "goodsName");
		so.status_text = str(item, "status_text");
		so.skusize = str(item, "skusize");
		so.color = str(item, "color");
		so.time = str(item, "time");
		so.comment = str(item, "comment");
		so.favNum = item.optInt("favNum");
		so.praise = item.optInt("praise");
		so.thumbs = strings(item, "thumbs");
		so.pics = strings(item, "pics");
		// optJSONObject is null when gs is missing or not an object, and parseDataGoodsItem then
		// returns null, so so.gs may be null.
		so.gs = parseDataGoodsItem(item.optJSONObject("gs"));
		return so;
	}

	/** 我的晒单/我赞过的 (bask_order&userList, userLikeList): data 的数组 "list" 加到 out */
	public static void parseDataShowMyOrderItem(ArrayList<DataShowOrderItem> out, JSONObject data) {
		// A null data adds nothing, because objects accepts null; posts are appended after
		// whatever out already holds, in array order.
		for (JSONObject item : objects(data, "list")) {
			out.add(parseShowOrder(item));
		}
	}

	/** 商品的晒单 (bask_order&lists): data 的数组 "list" 加到 out; type 已在请求中 */
	public static void parseDataShowOrderItem(ArrayList<DataShowOrderItem> out, JSONObject data, int type) {
		// Posts for a goods item have the same list shape as the user's own posts, so the parsing
		// is shared.
		parseDataShowMyOrderItem(out, data);
	}
}
