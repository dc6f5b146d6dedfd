/*
 * Robolectric tests of the bask-order screens, run against the shop server shared through AppTest.
 * Each test logs in the seed user, seeds orders with order(...) in state 7, and where needed adds
 * posts through basked() directly on the API. It then steps from screen to screen with next() and
 * waitFor(), and checks both the visible text and the server's posts and users. returnResult
 * passes each picker's result back by hand, because activities built one by one here do not
 * receive each other's results.
 */
package com.jalleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.main.GoodsDetailActivity;
import com.jalleto.customer.main.ImagesActivity;
import com.jalleto.customer.main.MainApp;
import com.jalleto.customer.main.MySingleActivity;
import com.jalleto.customer.main.R;
import com.jalleto.customer.main.ReleaseSingleActivity;
import com.jalleto.customer.main.SelectSingleActivity;
import com.jalleto.customer.main.ShowOrderActivity;
import com.jalleto.customer.photo.SelectPhotoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Bask orders: post one with photos, read and like a goods' posts, my posts and the liked ones. */
public class BaskOrderTest extends AppTest {

	@Test
	public void postWithPhotosEarnsCoins() throws Exception {
		login();
		// Two orders of different goods in state 7 are what make the "发布晒单 (2)" count below read
		// 2.
		order("101", "10101", 1, 7);
		order("102", "10201", 1, 7);
		MySingleActivity mine = next(meTab(R.id.cell_myshoworder), MySingleActivity.class);
		waitFor(() -> text(mine, R.id.textView_num).equals("发布晒单 (2)"));
		click(mine, R.id.relativeLayout1);
		ReleaseSingleActivity post = next(mine, ReleaseSingleActivity.class);
		// The post screen opens on 连帽卫衣. Picking row 1 in the selector switches it to 纯棉圆领T恤,
		// goods 101, which the saved post must carry (checked further down).
		waitFor(() -> text(post, R.id.textView2).equals("连帽卫衣"));
		click(post, R.id.layout_top);
		SelectSingleActivity select = next(post, SelectSingleActivity.class);
		ListView goods = (ListView) select.findViewById(R.id.single_list);
		waitFor(() -> goods.getCount() == 2);
		// A null view is enough here, since only the position and id reach the list's item
		// listener.
		goods.performItemClick(null, 1, 1);
		returnResult(select, post);
		assertEquals("纯棉圆领T恤", text(post, R.id.textView2));

		// Each MediaStore row gives a path in its DATA column. A real 800x600 JPEG is written
		// there, parent directories first, so that the picker and the upload can decode it.
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			Uri photo = post.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			Cursor c = post.getContentResolver().query(photo, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			assertTrue(c.moveToFirst());
			File f = new File(c.getString(0));
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", f);
		}
		GridView grid = (GridView) post.findViewById(R.id.gridView);
		// Cell 0 brings up a choice dialog, and its item 0 is the one that leads to
		// SelectPhotoActivity, as next() checks.
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SelectPhotoActivity picker = next(post, SelectPhotoActivity.class);
		GridView pics = (GridView) picker.findViewById(R.id.photo_grid);
		pics.performItemClick(null, 0, 0);
		pics.performItemClick(null, 1, 1);
		// The picker's title counts the chosen photos against its limit: 2 of 6.
		assertEquals("选择图片(2/6)", text(picker, R.id.text_title));
		click(picker, R.id.photo_ok);
		returnResult(picker, post);
		// With two photos chosen the grid holds 3 cells, one more than the photos.
		waitFor(() -> grid.getAdapter().getCount() == 3);

		type(post, R.id.editText1, "颜色很正");
		click(post, R.id.btn_publish);
		View done = dialog();
		waitFor(() -> text(done, R.id.textView_msg).equals("晒单成功"));
		assertEquals("+10金币", text(done, R.id.tv_coin));
		String posts = shop().posts.toString();
		// posts is read as text, so the checks are substring matches on its JSON-like form.
		assertTrue(posts, posts.contains("\"goodsId\":\"101\"") && posts.contains("颜色很正"));
		// Requires exactly two photo ids, each a quoted run of digits, so both uploads were saved.
		assertTrue(posts, Pattern.compile("\"photos\":\\[\"\\d+\",\"\\d+\"\\]").matcher(posts).find());
		// The user record must show 60 coins after the +10 award shown in the dialog.
		assertTrue(shop().users.toString().contains("\"coin\":60"));
		done.findViewById(R.id.textView_btn).performClick();
		assertTrue(post.isFinishing());
	}

	@Test
	public void restoredLargePhotoIsPostedAtUploadSize() throws Exception {
		// Login and one state-7 order only; no order is picked on the screen.
		login();
		order("101", "10101", 1, 7);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// The bundle carries the path list under the key the screen restores from, so the photo
		// comes back without any picker.
		Bundle saved = new Bundle(); // as the screen saved it before it was turned
		saved.putStringArrayList("pathList", new ArrayList<String>(Arrays.asList(f.getPath())));
		ReleaseSingleActivity post = Robolectric.buildActivity(ReleaseSingleActivity.class).setup(saved).get();
		waitFor(() -> text(post, R.id.textView2).equals("纯棉圆领T恤"));
		// One restored photo makes 2 cells.
		waitFor(() -> ((GridView) post.findViewById(R.id.gridView)).getAdapter().getCount() == 2);
		click(post, R.id.btn_publish);
		waitFor(() -> text(dialog(), R.id.textView_msg).equals("晒单成功"));
		// Captures the id of the first uploaded photo, which is used to fetch the image back from
		// /upload/.
		Matcher photo = Pattern.compile("\"photos\":\\[\"(\\d+)").matcher(shop().posts.toString());
		assertTrue(photo.find());
		// The 2000-wide source must arrive 1000 wide, half its width, showing it was reduced
		// before upload.
		assertEquals(1000, ImageIO.read(new URL(SERVER.url() + "/upload/" + photo.group(1) + ".jpg")).getWidth());
	}

	@Test
	public void postWithoutPhotoAsksForOne() {
		login();
		ReleaseSingleActivity post = start(ReleaseSingleActivity.class);
		type(post, R.id.editText1, "没有图片");
		click(post, R.id.btn_publish);
		// Publishing with a comment but no photo only shows the toast, and nothing reaches the
		// server.
		assertEquals("选择图片", toast());
		assertTrue(shop().posts.isEmpty());
	}

	@Test
	public void goodsPostsLikeUnlikeAndGallery() throws Exception {
		login();
		String uid = MainApp.getAppInstance().getUser_id();
		order("101", "10101", 1, 7);
		order("102", "10201", 1, 7);
		// Posted in this order: 102 first, then 101, so each goods has exactly one post.
		basked("102", "卫衣不错");
		basked("101", "T恤很好");
		Activity detail = start(GoodsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GoodsDetailActivity.class).putExtra("GoodsDetailActivity_gsId", "101"));
		waitFor(() -> text(detail, R.id.textView2).equals("纯棉圆领T恤"));
		click(detail, R.id.layout_showorder);
		ShowOrderActivity show = next(detail, ShowOrderActivity.class);
		View tabs = show.findViewById(R.id.indicator);
		// texts() joins the tab labels, giving 2 posts in all and 1 for goods 101.
		waitFor(() -> texts(tabs).equals("全部晒单(2)本款晒单(1)"));

		// The pager's second page is the this-goods list, so its single row must be the 101 post.
		ListView list = (ListView) ((ViewPager) show.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertTrue(texts(row).contains("T恤很好"));
		TextView likes = (TextView) row.findViewById(R.id.tv_like_num);
		row.findViewById(R.id.layout_like).performClick();
		waitFor(() -> likes.getText().toString().equals("1"));
		// A like is stored on the post as "u:" plus the user id. A second tap removes it, leaving
		// an empty list and a count of 0.
		assertTrue(shop().posts.toString().contains("\"likes\":[\"u:" + uid + "\"]"));
		row.findViewById(R.id.layout_like).performClick();
		waitFor(() -> likes.getText().toString().equals("0"));
		assertTrue(shop().posts.toString().contains("\"likes\":[]"));

		GridView gallery = (GridView) row.findViewById(R.id.gridView1);
		// Tapping the row's first photo opens the gallery, which has one page because basked()
		// uploads one image.
		gallery.performItemClick(null, 0, 0);
		ImagesActivity images = next(show, ImagesActivity.class);
		assertEquals(1, ((ViewPager) images.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void myPostsLikedPostsAndDelete() throws Exception {
		login();
		order("101", "10101", 1, 7);
		order("102", "10201", 1, 7);
		// liked is the 102 post, the one made first. It is liked straight through the API so that
		// it appears under the liked tab.
		String liked = basked("102", "卫衣不错");
		basked("101", "T恤很好");
		api("m=bask_order&a=like&bo_id=" + liked);
		MySingleActivity mine = next(meTab(R.id.cell_myshoworder), MySingleActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView1);
		waitFor(() -> list.getCount() == 2);

		// img_del switches the rows into delete mode, showing btn_del on each.
		click(mine, R.id.img_del);
		View row = list.getChildAt(0);
		// Row 0 is the later post, T恤很好, so that is the one deleted.
		assertTrue(texts(row).contains("T恤很好"));
		row.findViewById(R.id.btn_del).performClick();
		View confirm = dialog();
		assertEquals("确定删除这条晒单吗？", text(confirm, R.id.txt_content));
		confirm.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		// Both the adapter and the server drop to one post, leaving 卫衣不错.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, shop().posts.size());
		assertTrue(shop().posts.toString().contains("卫衣不错"));

		click(mine, R.id.single_tab_like);
		// The tab builds a new listView1, so the wait holds until the found view differs from the
		// old one and shows the liked post.
		waitFor(() -> mine.findViewById(R.id.listView1) != list && texts(mine.findViewById(R.id.listView1)).contains("卫衣不错"));
		assertEquals(1, ((ListView) mine.findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void myPostsPageOnPullUp() throws Exception {
		login();
		// Twelve posts: i 0 to 4 on 101, 5 to 9 on 304, 10 and 11 on 102. Only i=0, the oldest,
		// says T恤很好.
		for (int i = 0; i < 12; i++) { // as many as each goods allows one user
			String goods = i < 5 ? "101" : i < 10 ? "304" : "102";
			order(goods, goods + "01", 1, 7);
			basked(goods, i == 0 ? "T恤很好" : "又买一件");
		}
		MySingleActivity mine = next(meTab(R.id.cell_myshoworder), MySingleActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView1);
		// The first page shows 10 of the 12.
		waitFor(() -> list.getCount() == 10);
		click(mine, R.id.img_del);
		list.getChildAt(0).findViewById(R.id.btn_del).performClick();
		dialog().findViewById(R.id.btn_sure).performClick();
		// One deleted leaves 9 on the list and 11 on the server.
		waitFor(() -> list.getCount() == 9);
		// A negative top offset of a whole list height pushes row 8 past the top, so the list sits
		// at its end before the pull.
		list.setSelectionFromTop(8, -list.getHeight()); // scrolled to the end, the user pulls up for the next page
		idle(100);
		pullUp(mine.findViewById(R.id.scrollView1));
		// The pull brings the list to 11, every post still on the server, and the last row is the
		// oldest post.
		waitFor(() -> list.getCount() == 11);
		assertTrue(texts(list.getAdapter().getView(10, null, list)).contains("T恤很好"));
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	static void returnResult(Activity from, Activity to) {
		// The started screen must already have finished, or it has set no result yet.
		assertTrue(from.isFinishing());
		// The finished screen's own intent is passed as the request intent, together with the code
		// and data it set.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Setup: a bask order with one photo, posted as the app posts it; returns its id. */
	static String basked(String goodsId, String comment) throws Exception {
		// A form POST. The three-byte image goes as Base64, URL-encoded because Base64 can hold +
		// / and =.
		api("m=bask_order&a=commit&goods_id=" + goodsId, "comment=" + URLEncoder.encode(comment, "UTF-8")
				+ "&image1=" + URLEncoder.encode(Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }), "UTF-8"));
		// Keeps the last boId found in the posts text; callers take that to be the post just made.
		Matcher m = Pattern.compile("\"boId\":\"(\\d+)").matcher(shop().posts.toString());
		String id = null;
		while (m.find())
			id = m.group(1);
		return id;
	}
}
