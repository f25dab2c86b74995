/*
 * Lets the user edit an existing good's name, description and picture, and sends the changes to
 * the server. The good and its list come in through the constructor. They survive the fragment
 * being rebuilt through the instance-state bundle, along with the pending camera file path.
 * Tapping the image opens a popup whose item clicks come back through the same onClick and start
 * the camera or the album picker. The result arrives in onActivityResult, where it is cropped to a
 * square of screen width, saved under the temp directory and uploaded, and the returned URL is
 * stored in goodImageUrl. Save checks that both text fields are non-empty, posts the update with
 * that URL if there is one, and pops the fragment on success.
 */
package com.talnenix.kangy.fragment.mypage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Good;
import com.talnenix.kangy.entity.response.GoodsResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.UpdatePictureResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.widget.SelectPicPopupWindow;
import com.talnenix.kangy.utils.URLS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改商品界面
 */
public class UpdateGoodsFragment extends BaseFragment {

	private ImageButton mBackButton;
	private Button mSaveButton;
	private EditText mDescriptionText;
	private EditText mGoodNameText;
	private ImageView mGoodImage;
	private SelectPicPopupWindow popupWindow;
	/**
	 * picPath is the local copy most recently written by a result handler; goodImageUrl is set
	 * only by a successful upload and is read by saveGood.
	 */
	private String picPath, goodImageUrl;
	private List<Good> mGoods;
	/**
	 * The request codes tell onActivityResult which launch a result belongs to.
	 */
	private static final int ALBUM_CHOOSE_REQUEST_CODE = 0; // 相册选择
	private static final int CAMERA_REQUEST_CODE = 1;// 拍照
	/**
	 * Set by camera() before the camera starts and kept in the bundle, so handleCameraResult can
	 * still find the file if the fragment is rebuilt while the camera runs.
	 */
	private String photoPath;//拍照返回的图片路径
	private Good good;

	public UpdateGoodsFragment() {
	}

	/**
	 * The good supplies the id and the starting field values; it must not be null, because
	 * onActivityCreated reads it directly.
	 */
	public UpdateGoodsFragment(List<Good> goods,Good good) {
		this.mGoods = goods;
		this.good = good;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mGoods = (List<Good>) savedInstanceState.getSerializable("mGoods");
			good = (Good) savedInstanceState.getSerializable("good");
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires mGoods to be an ArrayList or null; any other List type throws
		// ClassCastException here.
		outState.putSerializable("mGoods", (ArrayList<Good>) mGoods);
		outState.putSerializable("good", good);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.update_goods,
				null);
		mBackButton = (ImageButton) rootView.findViewById(R.id.btn_back);
		mSaveButton = (Button) rootView.findViewById(R.id.btn_save);
		mGoodImage = (ImageView) rootView.findViewById(R.id.iv_good);
		mDescriptionText = (EditText) rootView
				.findViewById(R.id.et_good_description);
		mGoodNameText = (EditText) rootView.findViewById(R.id.et_good_name);
		mBackButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mGoodImage.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGoodNameText.setText(good.getName());
		mDescriptionText.setText(good.getDescription());
		BitmapManager bitmapManager = new BitmapManager(mActivity);
		// The picture is only fetched when the good has an image; otherwise the layout's default
		// image stays.
		if(!TextUtils.isEmpty(good.getImage())){
			bitmapManager.loadBitmap(good.getImage(), mGoodImage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.btn_save:
			String title = mGoodNameText.getText().toString();
			String description = mDescriptionText.getText().toString();
			// The name is checked before the description, so only one toast shows at a time; the
			// save runs only when both are non-empty.
			if (TextUtils.isEmpty(title)) {
				ToastUtil.showShortToast(mActivity, "商品名称不能为空！");
			} else if (TextUtils.isEmpty(description)) {
				ToastUtil.showShortToast(mActivity, "添加一点商品描述吧！");
			}else {
				saveGood(title,description);
			}
			break;
		case R.id.iv_good:
			// The fragment itself is the popup's click listener, so the tv_take_photo,
			// tv_take_from_album and tv_cancel ids below arrive in this same switch.
			popupWindow = new SelectPicPopupWindow(mActivity,this,false);
			popupWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_take_photo:
			// popupWindow is assigned in the iv_good case, which has to run before any of these
			// popup items can be clicked.
			popupWindow.dismiss();
			camera();
			break;
		case R.id.tv_take_from_album:
			popupWindow.dismiss();
			selectFromAlbum();
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	private void selectFromAlbum(){
		Intent innerIntent = new Intent();
		innerIntent.setAction(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		startActivityForResult(innerIntent, ALBUM_CHOOSE_REQUEST_CODE); 
	}
	
	/**
	 * 启动相机
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture gets a new name built from the current millis, such as
		// TMP_DIR/<millis>.png. The empty file is created up front; a failure to create it is only
		// logged.
		photoPath = KanGYApplication.TMP_DIR + File.separator + System.currentTimeMillis()
				+ ".png";
		File file = new File(photoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// EXTRA_OUTPUT makes the camera write the full image into this file, so handleCameraResult
		// reads photoPath rather than the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so picPath and goodImageUrl keep their earlier
		// values.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case ALBUM_CHOOSE_REQUEST_CODE:
				handleSelectorResult(data,resultCode);
				break;
			case CAMERA_REQUEST_CODE:
				handleCameraResult(data,resultCode);
				break;
			default:
				break;
			}
		}
	}
	
	private void handleSelectorResult(Intent data,int resultCode){
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String path;
			// A Uri with no authority, such as a file Uri, is used as a plain path. Otherwise the
			// MediaStore DATA column gives the file path.
			if (TextUtils.isEmpty(selectedImage.getAuthority())) {
				path = selectedImage.getPath();
			} else {
				Cursor cursor = getActivity().getContentResolver().query(selectedImage,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor == null) {
					Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// The path is null when the cursor has no rows or lacks the DATA column; both
				// cases show the same toast and stop.
				path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
				cursor.close();
				if (path == null) {
					Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			Bitmap originalbitmap = ImageUtil.getBitmapFromFile(path);
			// extractThumbnail centre-crops the picture to a square of screenWidth by screenWidth.
			Bitmap newBitmap = ThumbnailUtils.extractThumbnail(originalbitmap, 
					Screen.screenWidth, Screen.screenWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			String extension = "png";
			// The extension is the text after the last dot; for example, a.jpg gives "jpg", and a
			// path with no dot keeps "png".
			if (path.contains(".")) {
				extension = path.substring(path.lastIndexOf('.') + 1, path.length());
			}
			// A fresh timestamped name keeps the picked source file from being overwritten.
			String fileName = System.currentTimeMillis() + "." + extension;
			saveBitmap2SD(newBitmap, KanGYApplication.TMP_DIR, fileName);
			if(originalbitmap != null){
				originalbitmap.recycle();
			}
			if(newBitmap != null){
				newBitmap.recycle();
			}
			// This must build the same path that saveBitmap2SD wrote, or the upload sends a
			// different file.
			picPath = KanGYApplication.TMP_DIR + File.separator
					+ fileName;
			uploadPicture();
		}
	}
	
	private void handleCameraResult(Intent data,int resultCode){
		// The photo is decoded sampled to about screen width in RGB_565, which uses 2 bytes per
		// pixel, before it is cropped to the same square as album pictures.
		Bitmap bitmap = ImageUtil.getBitmapFromFile(photoPath, Screen.screenWidth, Screen.screenWidth,
				Bitmap.Config.RGB_565);
		Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 
				Screen.screenWidth, Screen.screenWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		if(bitmap != null){
			bitmap.recycle();
		}
		// The photo is turned according to the EXIF orientation of the capture. rotate may return
		// the same bitmap, so newBitmap is recycled only when a different bitmap came back.
		Bitmap resultBitmap = ImageUtil.rotate(newBitmap, ImageUtil.getExifOrientation(photoPath));
		if(resultBitmap != newBitmap){
			newBitmap.recycle();
		}
		String extension = photoPath.substring(photoPath.lastIndexOf('.') + 1, photoPath.length());
		String fileName = System.currentTimeMillis() + "." + extension;
		saveBitmap2SD(resultBitmap,
				KanGYApplication.TMP_DIR, fileName);

		if (resultBitmap != null)
			resultBitmap.recycle();

		// The original capture is deleted once the processed copy is saved; only the copy in
		// picPath is uploaded.
		FileUtils.delFile(photoPath);
		
		picPath = KanGYApplication.TMP_DIR + File.separator
				+ fileName;
		uploadPicture();
	}
	
	/**
	 * 上传图片
	 */
	private void uploadPicture() {
		// The picture is uploaded as the multipart field "picture" with the session token. On
		// success, the server URL is kept for saveGood, and the view shows the local file instead
		// of downloading the picture again.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		new HttpManager(mActivity,true).upload(
				URLS.UPDATE_PICTURE_URL, params, "picture",
				new File(picPath), UpdatePictureResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						UpdatePictureResponse updatePictureResponse = (UpdatePictureResponse) response;
						goodImageUrl = updatePictureResponse.get_data().getPicture_url();
						mGoodImage.setImageBitmap(ImageUtil.getBitmapFromFile(picPath));
					}
				});
	}
	
	private void saveBitmap2SD(Bitmap bm, String path, String picName) {
		if (bm == null) {
			return;
		}
		// A file is written only when external storage is mounted; otherwise this method returns
		// without writing anything.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardFile = new File(path + "/" + picName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(sdCardFile);
				// The bitmap is encoded as JPEG at quality 75.
				bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 保存商品信息
	 */
	private void saveGood(String name,String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("name", name);
		params.put("description", description);
		// The good's id tells the server which record to update.
		params.put("id", good.getId());
		// Without an upload in this session, the request carries no image field.
		if (!TextUtils.isEmpty(goodImageUrl)) {
			params.put("image", goodImageUrl);
		}
		new HttpManager(mActivity,true).post(URLS.UPDATE_GOODS_URL, params,
				GoodsResponse.class, new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						GoodsResponse goodsResponse = (GoodsResponse) response;
						// The response list replaces mGoods before the fragment is popped.
						mGoods = goodsResponse.get_data();
						mActivity.removeContent();
					}
				});
	}
}
