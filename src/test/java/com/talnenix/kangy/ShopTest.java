/*
 * Robolectric tests of the shop pages under My page. They drive MainActivity through shop
 * applications, shop editing with banner and ad uploads, and adding, changing and deleting goods,
 * then check the server's /Shop and /User answers. Small helpers play the outside apps: camera and
 * media answer a started intent with a file, either written to EXTRA_OUTPUT or inserted into the
 * media store, and then send RESULT_OK back to the activity. row and longPress find a good in the
 * goods list by its name label, and good looks the same name up on the server. The last tests
 * recreate the activity mid-flow and call the shop API directly to check per-owner rules.
 */
package com.talnenix.kangy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.fragment.mypage.AddGoodsFragment;
import com.talnenix.kangy.fragment.mypage.EditShopFragment;
import com.talnenix.kangy.fragment.mypage.MyShopFragment;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.fragment.mypage.UpdateGoodsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Apply for a shop, my shop, edit shop with banner and ad, goods add, modify and delete. */
public class ShopTest extends AppTestBase {

	/** My page's shop row (the row's text shows the user type once the profile is in). */
	private static void tapShopRow(MainActivity main, String rowText) {
		// Waiting for the row text makes sure the profile, and with it the user type, has loaded,
		// because the same row either applies for a shop or opens it.
		click(main, R.id.radio_mypage);
		waitFor(() -> text(main.findViewById(R.id.tv_my_shop)).equals(rowText));
		click(main, R.id.rl_shop);
		// A non-empty verify label shows that the shop detail has arrived as well.
		waitFor(() -> current(main) instanceof MyShopFragment && text(main.findViewById(R.id.tv_verify)).length() > 0);
	}

	/** A real small JPEG, as a camera writes it. */
	private static void jpeg(OutputStream out) throws Exception {
		// The try-with-resources block closes the caller's stream even when writing fails.
		try (OutputStream o = out) {
			ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", o);
		}
	}

	/** The camera app answers ACTION_IMAGE_CAPTURE: the photo written to EXTRA_OUTPUT, RESULT_OK. */
	private static void camera(MainActivity main) throws Exception {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// Writes the photo to the path the app put in EXTRA_OUTPUT, then answers with no data, as
		// the app reads the file by that path.
		jpeg(new FileOutputStream(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, null);
	}

	/** The gallery (a JPEG) or the video camera (an mp4) answers with the item's URI in the media store. */
	private static void media(MainActivity main, String action, Uri collection, String name) throws Exception {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(action, i.getAction());
		ContentResolver resolver = main.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		// The MIME type follows the name: "ad.jpg" gives image/jpeg and "ad.mp4" gives video/mp4.
		v.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
		Uri uri = resolver.insert(collection, v);
		// The DATA column of the new row gives the file path behind the URI, and the test writes
		// the content there itself.
		Cursor c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// The media path's folders may not exist yet, and the stream below would fail without
		// them.
		file.getParentFile().mkdirs();
		if (name.endsWith(".jpg")) {
			jpeg(new FileOutputStream(file));
		} else {
			// The video branch writes a short fixed byte array instead of an encoded image.
			Files.write(file.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		}
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The position of the good named so in my shop's goods list, or -1. */
	private static int row(MainActivity main, String name) {
		ListView lv = main.findViewById(R.id.lv_goods);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convert view builds a fresh row from the adapter's data, so
			// goods that are off screen are found too.
			if (text(lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_shop_name)).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** A long press on the good's row, then the dialog's entry (0 delete, 1 modify). */
	private static void longPress(MainActivity main, String name, int entry) {
		ListView lv = main.findViewById(R.id.lv_goods);
		int pos = row(main, name);
		// Calls the long-click listener directly with the row's position as both position and id;
		// the good must be listed, since a -1 from row would break getView.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(entry);
		// settle lets the delete request or the page switch chosen in the dialog go through before
		// the caller checks.
		settle();
	}

	/** Waits until the picture upload has shown the new picture in the view. */
	private static void pictureShown(MainActivity main, int id, Drawable before) {
		// Compares Drawable objects by identity, so any new drawable set on the view counts as
		// shown.
		waitFor(() -> ((ImageView) main.findViewById(id)).getDrawable() != before);
	}

	/** The good named so in the token's own shop, from the server. */
	private static JsonObject good(String token, String name) throws Exception {
		for (JsonElement g : call("/Shop/detail", "token", token).getAsJsonObject("_data").getAsJsonArray("good_list")) {
			if (g.getAsJsonObject().get("name").getAsString().equals(name)) {
				return g.getAsJsonObject();
			}
		}
		// Throws rather than returning null, so a missing good fails with its name.
		throw new AssertionError("no good " + name);
	}

	@Test
	public void normalUserAppliesAndSeesUncheckedShop() throws Exception {
		String phone = register("1");
		String token = loginAs(phone).get("token").getAsString();
		MainActivity main = startApp();
		// A plain user's tap applies for a shop and then opens it unchecked.
		tapShopRow(main, "申请开店");
		assertEquals("申请成功，请等待审核", toast());
		assertEquals("审核状态：未审核(请完善商户信息，耐心等待审核)", text(main.findViewById(R.id.tv_verify)));
		// The default shop name uses the phone from index 7 on; "13800000001" would give
		// "用户0001的店铺".
		assertEquals("用户" + phone.substring(7) + "的店铺", text(main.findViewById(R.id.et_shop_name)));
		click(main, R.id.rb_product);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_product).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_goods)).getAdapter().getCount());
		// back: the row now opens the shop and applies no more
		click(main, R.id.btn_back);
		assertEquals("编辑店铺信息", text(main.findViewById(R.id.tv_my_shop)));
		// Applying turned the user into type "2", and the server refuses a second application.
		assertEquals("2", call("/User/profile", "token", token).getAsJsonObject("_data").get("type").getAsString());
		assertNotEquals(0, call("/User/updateProfile", "token", token, "uptoshop", "1").get("error_code").getAsInt());
	}

	@Test
	public void editShopWithBannerAndAd() throws Exception {
		String token = loginAs(register("2")).get("token").getAsString();
		MainActivity main = startApp();
		tapShopRow(main, "编辑店铺信息");
		String name = text(main.findViewById(R.id.et_shop_name));
		click(main, R.id.btn_edit);
		assertTrue(current(main) instanceof EditShopFragment);
		assertEquals(name, text(main.findViewById(R.id.et_shop_name)));
		type(main, R.id.et_shop_name, "");
		click(main, R.id.btn_save);
		// An empty shop name is refused locally, before any picture is chosen.
		assertEquals("商户名称不能为空！", toast());
		// banner: camera -> cut square into TMP_DIR -> /Shop/uploadPicture
		Drawable before = ((ImageView) main.findViewById(R.id.iv_shop_banner)).getDrawable();
		click(main, R.id.iv_shop_banner);
		popup(R.id.tv_take_photo);
		camera(main);
		pictureShown(main, R.id.iv_shop_banner, before);
		// ad: an album picture, then a recorded video
		click(main, R.id.tv_ad);
		popup(R.id.tv_take_from_album2);
		media(main, Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "ad.jpg");
		waitFor(() -> "广告上传成功".equals(toast()));
		// Both uploads show the same toast text, so the first must be cleared or the next wait
		// would pass at once.
		ShadowToast.reset();
		click(main, R.id.tv_ad);
		popup(R.id.tv_take_movie);
		media(main, MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "ad.mp4");
		waitFor(() -> "广告上传成功".equals(toast()));
		type(main, R.id.et_shop_name, "新开小馆");
		type(main, R.id.et_address, "利州区1号");
		type(main, R.id.et_phone, "08391234567");
		click(main, R.id.btn_save);
		waitFor(() -> "商铺修改成功！".equals(toast()));
		JsonObject shop = call("/Shop/detail", "token", token).getAsJsonObject("_data");
		assertEquals("新开小馆", shop.get("name").getAsString());
		BufferedImage banner = ImageIO.read(new URL(shop.get("banner_url").getAsString()));
		// The banner on the server is square, cut from the camera's 64x40 picture.
		assertEquals(banner.getWidth(), banner.getHeight());
		click(main, R.id.btn_back);
		waitFor(() -> text(main.findViewById(R.id.et_shop_name)).equals("新开小馆"));
		assertEquals("08391234567", text(main.findViewById(R.id.et_phone)));
	}

	@Test
	public void addModifyAndDeleteGood() throws Exception {
		loginAs("13800000002");
		MainActivity main = startApp();
		tapShopRow(main, "编辑店铺信息");
		assertEquals("审核状态：审核通过", text(main.findViewById(R.id.tv_verify)));
		assertEquals("老王川菜馆", text(main.findViewById(R.id.et_shop_name)));
		assertEquals("正宗川菜，招牌回锅肉和酸菜鱼", text(main.findViewById(R.id.et_shop_description)));
		waitFor(() -> ((ImageView) main.findViewById(R.id.iv_shop_banner)).getDrawable() != null);
		click(main, R.id.rb_product);
		click(main, R.id.btn_add_product);
		assertTrue(current(main) instanceof AddGoodsFragment);
		// freshPhone makes the good's name unique, so earlier runs on the same shop cannot match
		// it.
		String name = "试菜" + freshPhone();
		type(main, R.id.et_good_name, name);
		type(main, R.id.et_good_description, "新品");
		click(main, R.id.btn_save);
		// Saving is refused until a picture has been uploaded.
		assertEquals("上传一张商品图片吧！", toast());
		Drawable before = ((ImageView) main.findViewById(R.id.iv_good)).getDrawable();
		click(main, R.id.iv_good);
		popup(R.id.tv_take_from_album);
		media(main, Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "good.jpg");
		pictureShown(main, R.id.iv_good, before);
		click(main, R.id.btn_save);
		waitFor(() -> current(main) instanceof MyShopFragment);
		click(main, R.id.rb_product);
		waitFor(() -> row(main, name) >= 0);
		String token = KanGYApplication.token;
		// The server's image is kept so the modify step can be shown to replace it.
		String image = good(token, name).get("image").getAsString();
		// modify: prefilled, empty name refused, a new photo, then saved and listed
		longPress(main, name, 1);
		assertTrue(current(main) instanceof UpdateGoodsFragment);
		assertEquals(name, text(main.findViewById(R.id.et_good_name)));
		before = ((ImageView) main.findViewById(R.id.iv_good)).getDrawable();
		click(main, R.id.iv_good);
		popup(R.id.tv_take_photo);
		camera(main);
		pictureShown(main, R.id.iv_good, before);
		type(main, R.id.et_good_name, "");
		click(main, R.id.btn_save);
		assertEquals("商品名称不能为空！", toast());
		type(main, R.id.et_good_name, name + "改");
		click(main, R.id.btn_save);
		waitFor(() -> current(main) instanceof MyShopFragment);
		click(main, R.id.rb_product);
		waitFor(() -> row(main, name + "改") >= 0);
		// The old name is gone, so the good was renamed rather than added again.
		assertEquals(-1, row(main, name));
		assertNotEquals(image, good(token, name + "改").get("image").getAsString());
		// delete: the row goes, on the server too
		longPress(main, name + "改", 0);
		waitFor(() -> row(main, name + "改") < 0);
		// name is a prefix of the renamed good, so this one check covers both names.
		assertTrue(!call("/Shop/detail", "token", token).toString().contains(name));
	}

	@Test
	public void shopPagesOutliveTheActivityAndAGoneGalleryItemIsNotFound() throws Exception {
		String token = loginAs(register("2")).get("token").getAsString();
		// Adds a good through the API first, so the product list has a row to long-press after the
		// recreations.
		call("/Shop/addGood", "token", token, "name", "豆花", "description", "嫩");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		tapShopRow(c.get(), "编辑店铺信息");
		click(c.get(), R.id.btn_edit);
		assertTrue(current(c.get()) instanceof EditShopFragment);
		// Recreated while the edit page is open; the shop is then reached again from My page.
		c = remake(c).resume().visible();
		tapShopRow(c.get(), "编辑店铺信息");
		click(c.get(), R.id.rb_product);
		click(c.get(), R.id.btn_add_product);
		goneFromGallery(c.get(), R.id.iv_good);
		c = remake(c).resume().visible();
		tapShopRow(c.get(), "编辑店铺信息");
		click(c.get(), R.id.rb_product);
		longPress(c.get(), "豆花", 1);
		assertTrue(current(c.get()) instanceof UpdateGoodsFragment);
		goneFromGallery(c.get(), R.id.iv_good);
		MainActivity main = remake(c).resume().visible().get();
		// The final recreation, made from the update page, is expected to land on My page.
		assertTrue(current(main) instanceof MypageFragment);
	}

	@Test
	public void serverKeepsEachShopToItsOwner() throws Exception {
		String wang = loginAs("13800000002").get("token").getAsString();
		String lv = loginAs("13800000004").get("token").getAsString();
		String ming = loginAs("13800000001").get("token").getAsString();
		JsonArray goods = call("/Shop/detail", "token", wang).getAsJsonObject("_data").getAsJsonArray("good_list");
		String good = goods.get(0).getAsJsonObject().get("id").getAsString();
		// another shop's good: neither deleted nor changed; a normal user has no shop to add to
		assertNotEquals(0, call("/Shop/delGood", "token", lv, "id", good).get("error_code").getAsInt());
		assertNotEquals(0, call("/Shop/saveGood", "token", lv, "id", good, "name", "x").get("error_code").getAsInt());
		assertNotEquals(0, call("/Shop/addGood", "token", ming, "name", "x").get("error_code").getAsInt());
		// JsonArray equality compares every element, so any change to wang's goods would fail
		// here.
		assertEquals(goods, call("/Shop/detail", "token", wang).getAsJsonObject("_data").getAsJsonArray("good_list"));
		// a new shop user's shop is unchecked and not listed; a shop needs a name
		String fresh = loginAs(register("2")).get("token").getAsString();
		JsonObject shop = call("/Shop/detail", "token", fresh).getAsJsonObject("_data");
		assertEquals("0", shop.get("check_state").getAsString());
		// A new, unchecked shop is missing from the first page of the public list.
		assertTrue(!call("/Shop/getList", "page", "1").toString().contains(shop.get("name").getAsString()));
		assertNotEquals(0, call("/Shop/updateProfile", "token", fresh, "name", "").get("error_code").getAsInt());
	}
}
