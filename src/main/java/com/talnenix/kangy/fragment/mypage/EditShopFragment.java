/*
 * Edits a shop's profile and its banner and ad media. After onActivityCreated, initView fills the
 * fields from mShopDetail. Tapping the banner or the ad text opens a popup whose items come back
 * to onClick, which sets type and launches the camera, album or video recorder. onActivityResult
 * sends each result to a handler that shrinks the image to a screen-width square, saves it in
 * TMP_DIR and uploads it as the banner (type 0) or an ad (type 1). A successful banner upload
 * stores the server URL, which the save button then posts with the text fields. mShopDetail,
 * photoPath and type go into the saved state, so a result that arrives after the fragment is
 * recreated still finds them.
 */
package com.talnenix.kangy.fragment.mypage;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.widget.TextView;
import android.widget.Toast;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.ShopDetail;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.entity.response.UpdatePictureResponse;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.widget.SelectAdPopupWindow;
import com.talnenix.kangy.widget.SelectPicPopupWindow;
import com.talnenix.kangy.utils.URLS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 编辑修改商铺页面
 */
public class EditShopFragment extends BaseFragment {
	private EditText mShopNameText, mAddressText, mPhoneText, mShopDescriptionText;
	private ImageView mShopBannerImage;
	private Button mSaveBtn;
	private ImageButton mBackBtn;
	private TextView mAdText;
	/**
	 * Holds the existing banner URL from initView until a banner upload replaces it with the
	 * server's picture_url. updateShopInfo sends it only when it is non-empty.
	 */
	private String romoteShopBannerUrl;
	private SelectPicPopupWindow popupWindow;
	private SelectAdPopupWindow adPopupWindow;
	public ShopDetail mShopDetail;
	private BitmapManager mBitmapManager;
	/**
	 * Request codes that onActivityResult uses to tell album, camera and video results apart.
	 */
	private final static int ALBUM_CHOOSE_REQUEST_CODE = 0;
    private final static int CAMERA_REQUEST_CODE = 1;
    private final static int AD_MOVIE_REQUEST_CODE = 2;
    /**
     * Path of the resized copy in TMP_DIR. It is set before any upload, and uploadPicture reads it
     * again in its success callback to show the image.
     */
    private String picPath;
    /**
     * File the camera writes into, chosen in camera(). The camera handler reads it and then
     * deletes it.
     */
    private String photoPath;
	/**
	 * Set in onClick before a capture or pick starts: 0 sends the resulting image to
	 * uploadPicture, 1 sends it to uploadAd.
	 */
	private int type = 0;
	
	public EditShopFragment() {
	}

	public EditShopFragment(ShopDetail shopDetail){
		mShopDetail = shopDetail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the detail and the pending camera state, so initView and handleCameraResult
			// work after the fragment is recreated.
			mShopDetail = (ShopDetail) savedInstanceState.getSerializable("mShopDetail");
			photoPath = savedInstanceState.getString("photoPath");
			type = savedInstanceState.getInt("type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mShopDetail", mShopDetail);
		outState.putString("photoPath", photoPath);
		outState.putInt("type", type);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_shop, null);
		
		mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
		mSaveBtn = (Button) view.findViewById(R.id.btn_save);
		mShopNameText = (EditText) view.findViewById(R.id.et_shop_name);
		mAddressText = (EditText) view.findViewById(R.id.et_address);
		mPhoneText = (EditText) view.findViewById(R.id.et_phone);
		mShopDescriptionText = (EditText) view.findViewById(R.id.et_shop_description);
		mShopBannerImage = (ImageView) view.findViewById(R.id.iv_shop_banner);
		mAdText = (TextView) view.findViewById(R.id.tv_ad);
		
		// The fragment is the click listener. The popups also receive this, so their item ids
		// reach the same onClick switch.
		mAdText.setOnClickListener(this);
		mShopBannerImage.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must be created before initView, which loads the banner URL through it.
		mBitmapManager = new BitmapManager(mActivity);
		initView();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // Cancelled or failed results stop here, so the handlers' own RESULT_OK checks always
        // pass.
        if(Activity.RESULT_OK != resultCode)
            return;
        switch(requestCode) {
        case ALBUM_CHOOSE_REQUEST_CODE:
        	handleSelectorResult(data,resultCode);
        	break;
        case CAMERA_REQUEST_CODE:
        	handleCameraResult(data,resultCode);
        	break;
        case AD_MOVIE_REQUEST_CODE:
        	handleMovieResult(data,resultCode);
        	break;
        default:
            break;
        }
	}
	
	private void handleMovieResult(Intent data, int resultCode) {
		if(resultCode == Activity.RESULT_OK){
			Uri uri = data.getData();
			ContentResolver contentResolver = mActivity.getContentResolver();
			Cursor cursor = contentResolver.query(uri, null, null, null, null);
			// Only the first row is read; its DATA column gives the file path that is uploaded as
			// an ad.
			if(cursor != null && cursor.moveToNext()){
				cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				uploadAd(1, filePath);
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		
	}

	private void handleSelectorResult(Intent data, int resultCode) {
        if(Activity.RESULT_OK == resultCode && data != null){
            Uri uri=data.getData();
            String path = null;
            // A URI with an authority is resolved through the MediaStore DATA column. A URI
            // without one is taken as a plain file path.
            if(!TextUtils.isEmpty(uri.getAuthority())){
                Cursor cursor=getActivity().getContentResolver().query(uri,
                        new String[] { MediaStore.Images.Media.DATA },
                        null, 
                        null,
                        null);
                if(null==cursor){
                	Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT).show();
                	return;
                }
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // Path stays null when the cursor is empty or has no DATA column, and the toast
                // below then ends the handler.
                path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
                cursor.close();
                if(null==path){
                	Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT).show();
                	return;
                }
            } else
                path = uri.getPath();
            
            Bitmap originalbitmap=ImageUtil.getBitmapFromFile(path);
            // Crops the centre to a square of screen width. For example, with a width of 720 a
            // 1080x1920 photo becomes 720x720. OPTIONS_RECYCLE_INPUT lets the call recycle the
            // input.
            Bitmap finalBitmap = ThumbnailUtils.extractThumbnail(originalbitmap, Screen.screenWidth, Screen.screenWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            
            String ext = "png";
            // Keeps the source extension, for example "jpg" from "/sdcard/a.jpg", and falls back
            // to "png" when the path has no dot.
            if(path.contains(".")){
            	ext =  path.substring(path.lastIndexOf('.') + 1, path.length());
            }
        	String filename = System.currentTimeMillis() + "." + ext;
        	saveBitmap2SD(finalBitmap, KanGYApplication.TMP_DIR, filename);
        	
        	if(originalbitmap != null) originalbitmap.recycle();
        	if(finalBitmap != null) finalBitmap.recycle();
        	
        	picPath = KanGYApplication.TMP_DIR + File.separator + filename;
            if(type == 0){
            	uploadPicture();
            } 
            else{
            	uploadAd(0, picPath);
            }
        }
    }
	
	private void handleCameraResult(Intent data, int resultCode) {
        Bitmap originalBitMap = ImageUtil.getBitmapFromFile(photoPath, Screen.screenWidth, Screen.screenWidth, Bitmap.Config.RGB_565);
        
        Bitmap finalBitmap = ThumbnailUtils.extractThumbnail(originalBitMap, Screen.screenWidth, Screen.screenWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if(originalBitMap != null){
        	originalBitMap.recycle();
        }
        
        // Applies the EXIF orientation. Only when rotate returns a new bitmap is the unrotated one
        // recycled, so the same instance is never freed twice.
        Bitmap fixedBitmap = ImageUtil.rotate(finalBitmap, ImageUtil.getExifOrientation(photoPath));
        if(fixedBitmap != finalBitmap){
        	finalBitmap.recycle();
        }
        
        // photoPath always ends in ".png" from camera(), so ext is "png" here.
        String ext =  photoPath.substring(photoPath.lastIndexOf('.') + 1, photoPath.length());
    	String filename = System.currentTimeMillis() + "." + ext;
    	saveBitmap2SD(fixedBitmap, KanGYApplication.TMP_DIR, filename);
    	
    	if(fixedBitmap != null){
    		fixedBitmap.recycle();
    	}
    	
    	// Deletes the full-size camera file once the resized copy is saved; only picPath is
    	// uploaded.
    	FileUtils.delFile(photoPath);
    	
    	picPath = KanGYApplication.TMP_DIR + File.separator + filename;
        
        if(type == 0) uploadPicture();
        else uploadAd(0, picPath);
    }
	
	private void uploadAd(final int type, final String ad){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		 // Sends the file as multipart field "ad" with the token. Success only shows a toast.
		 new HttpManager(mActivity, true).upload(URLS.UPLOAD_AD_URL, 
				 params, "ad", new File(ad), Response.class, new HttpManager.HttpListener() {
				@Override
				public void onSuccess(Response response) {
					ToastUtil.showShortToast(mActivity, "广告上传成功");
				}
		});
	}
	
	private void uploadPicture(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		 // Uploads the file as field "picture". On success it keeps the returned URL for the next
		 // save and shows the local copy in the banner view.
		 new HttpManager(mActivity, true).upload(URLS.UPDATE_PICTURE_URL, 
				 params, "picture", new File(picPath), UpdatePictureResponse.class, new HttpManager.HttpListener() {
				@Override
				public void onSuccess(Response response) {
					UpdatePictureResponse updatePictureResponse = (UpdatePictureResponse) response;
					romoteShopBannerUrl = updatePictureResponse.get_data().getPicture_url();
					mShopBannerImage.setImageBitmap(ImageUtil.getBitmapFromFile(picPath));
				}
		});
	}
	
	/**
	 * Writes only when external storage is mounted, always as JPEG at quality 75 whatever the file
	 * name's extension. A null bitmap writes nothing. Errors are printed, and the stream is closed
	 * in finally.
	 */
	private void saveBitmap2SD(Bitmap bitmap, String path, String picname){
		if(bitmap == null) return;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pathFile = new File(path + "/" + picname);
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(pathFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, output);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if(output != null){
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Needs mShopDetail to be non-null. Empty fields leave the EditTexts as they are, and a banner
	 * URL is both shown and kept as romoteShopBannerUrl.
	 */
	private void initView(){
		if(!TextUtils.isEmpty(mShopDetail.getAddress())){
			mAddressText.setText(mShopDetail.getAddress());
		}
		
		if(!TextUtils.isEmpty(mShopDetail.getName())){
			mShopNameText.setText(mShopDetail.getName());
		}
		
		if(!TextUtils.isEmpty(mShopDetail.getTelephone())){
			mPhoneText.setText(mShopDetail.getTelephone());
		}
		
		if(!TextUtils.isEmpty(mShopDetail.getDescription())){
			mShopDescriptionText.setText(mShopDetail.getDescription());
		}
		
		if(!TextUtils.isEmpty(mShopDetail.getBanner_url())){
			romoteShopBannerUrl = mShopDetail.getBanner_url();
			mBitmapManager.loadBitmap(mShopDetail.getBanner_url(), mShopBannerImage);
		}
		
	}
	
	/**
	 * Posts the four text fields with the token. banner_url is added only when an existing or
	 * uploaded banner URL is known.
	 */
	private void updateShopInfo(String shopName, String address, String description, String mobile){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",KanGYApplication.token);
		params.put("name",shopName);
		params.put("address",address);
		params.put("telephone",mobile);
		params.put("description",description);
		
		if(!TextUtils.isEmpty(romoteShopBannerUrl)){
			params.put("banner_url",romoteShopBannerUrl);
		}
		
		new HttpManager(mActivity, true).post(URLS.UPDATE_SHOP_PROFILE, 
				params, Response.class, new HttpManager.HttpListener() {
			@Override
			public void onSuccess(Response response) {
				ToastUtil.showShortToast(mActivity, "商铺修改成功！");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
			
		case R.id.tv_ad:
			adPopupWindow = new SelectAdPopupWindow(mActivity, this, false);
			adPopupWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			
		case R.id.btn_save:
			String shopName = mShopNameText.getText().toString();
			String address = mAddressText.getText().toString();
			String description = mShopDescriptionText.getText().toString();
			String phone = mPhoneText.getText().toString();
			
			// The profile is posted only when name, address and phone are all non-empty.
			if(checkParams(shopName,address,phone)){
				updateShopInfo(shopName,address,description,phone);
			}
			break;
		case R.id.iv_shop_banner:
			popupWindow = new SelectPicPopupWindow(mActivity, this, false);
			popupWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Items without the "2" suffix come from the picture popup, and those with it come from
		// the ad popup. Each one sets type before launching.
		case R.id.tv_take_photo:
			type = 0;
			popupWindow.dismiss();
			camera();
			break;
		case R.id.tv_take_photo2:
			type = 1;
			camera();
			adPopupWindow.dismiss();
			break;
		case R.id.tv_take_from_album:
			popupWindow.dismiss();
			type = 0;
			selectFromAlbum();
			break;
		case R.id.tv_take_from_album2:
			type = 1;
			selectFromAlbum();
			adPopupWindow.dismiss();
			break;
		// Video is always handled as an ad by handleMovieResult, so type is not set here.
		case R.id.tv_take_movie:
			adPopupWindow.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, AD_MOVIE_REQUEST_CODE);
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		case R.id.tv_cancel2:
			adPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lets the user pick any image. The result reaches handleSelectorResult under
	 * ALBUM_CHOOSE_REQUEST_CODE.
	 */
	private void selectFromAlbum(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,ALBUM_CHOOSE_REQUEST_CODE );
	}
	
	/**
	 * Creates a timestamped file in TMP_DIR and passes it as EXTRA_OUTPUT, so the camera writes
	 * there. handleCameraResult then reads photoPath and not the result intent.
	 */
	public void camera() {
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoPath =  KanGYApplication.TMP_DIR + File.separator + System.currentTimeMillis() + ".png";
		File file = new File(photoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
	}
	
	/**
	 * Checks name, address and phone in that order, and description is optional. The first empty
	 * field shows its toast and returns false.
	 */
	private boolean checkParams(String shopName, String address, String phone){
		boolean flag = false;
		if(TextUtils.isEmpty(shopName)){
			ToastUtil.showShortToast(mActivity, "商户名称不能为空！");
			return flag;
		}
		
		if(TextUtils.isEmpty(address)){
			ToastUtil.showShortToast(mActivity, "商户名称地址为空！");
			return flag;
		}
		
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showShortToast(mActivity, "商户联系方式不能为空！");
			return flag;
		}
		
		flag = true;
		
		return flag;
	}

}
