/*
 * Lets the user edit their profile: avatar, gender, and links to nickname and sign editing.
 * onActivityCreated fills the rows from the Mypage passed in. onClick handles both the rows and
 * the buttons of the two popups, since each popup is built with this fragment as its listener. A
 * new avatar comes from the album or the camera. onActivityResult sends it to a handler that crops
 * it to a screen-width square, saves a copy in TMP_DIR and uploads that copy. A gender change is
 * posted only when it differs from the value last confirmed, and local state changes only after
 * the server succeeds.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.entity.Mypage;
import com.talnenix.kangy.entity.response.AvatarResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.FileUtils;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.widget.SelectPicPopupWindow;
import com.talnenix.kangy.widget.SelectSexPopupWindow;
import com.talnenix.kangy.utils.URLS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ProfileEditFragment extends BaseFragment {
	/**
	 * Request codes that onActivityResult uses to tell an album pick from a camera capture.
	 */
	private static final int ALBUM_CHOOSE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private ImageView mHeadImage;
	private TextView mNicknameTextView;
	private TextView mSexTextView;
	private TextView mSignTextView;
	private ImageButton mBackButton;
	private RelativeLayout mHeadLayout;
	private RelativeLayout mNicknameLayout;
	private RelativeLayout mSexLayout;
	private RelativeLayout mSignLayout;
	
	private SelectPicPopupWindow popupWindow;
	private SelectSexPopupWindow sexPopupWindow;
	
	private BitmapManager mBitmapManager;
	private Mypage mypage;
	
	/**
	 * Gender picked in the popup but not yet confirmed; oldSex holds the last value shown or
	 * accepted by the server, so re-picking the same gender sends nothing.
	 */
	private String sex;
	private String oldSex;
	
	/**
	 * photoPath is kept in the saved state because the camera writes to this path through
	 * EXTRA_OUTPUT, and the fragment may be recreated before the result arrives.
	 */
	private String photoPath; // Special for taking photo with camera
	private String picPath; // Save the selected picture to transfer

	public ProfileEditFragment() {
	}

	/**
	 * The no-argument constructor leaves mypage null, so onCreate must restore it from saved state
	 * before onActivityCreated reads it.
	 */
	public ProfileEditFragment(Mypage mypage) {
		this.mypage = mypage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mypage = (Mypage) savedInstanceState.getSerializable("mypage");
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mypage", mypage);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.profile_edit, null); 
		
		mHeadImage = (ImageView) view.findViewById(R.id.iv_head);
		mNicknameTextView = (TextView) view.findViewById(R.id.tv_nickname);
		mSexTextView = (TextView) view.findViewById(R.id.tv_sex);
		mSignTextView = (TextView) view.findViewById(R.id.tv_sign);
		
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		
		mHeadLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
		mNicknameLayout = (RelativeLayout) view.findViewById(R.id.rl_nickname);
		mSexLayout = (RelativeLayout) view.findViewById(R.id.rl_sex);
		mSignLayout = (RelativeLayout) view.findViewById(R.id.rl_sign);
		
		// Every row and the back button route to this fragment's onClick.
		mBackButton.setOnClickListener(this);
		
		mHeadLayout.setOnClickListener(this);
		mNicknameLayout.setOnClickListener(this);
		mSexLayout.setOnClickListener(this);
		mSignLayout.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The BitmapManager is created only once per fragment instance and reused when the view is
		// rebuilt.
		if(mBitmapManager == null) {
			mBitmapManager = new BitmapManager(mActivity);
		}
		mBitmapManager.loadBitmap(mypage.getHead_image_url(), mHeadImage);
		mNicknameTextView.setText(mypage.getNickname());
		// "1" shows the first gender label and any other value shows the second; the same mapping
		// is repeated in updateProfile's success handler.
		if(mypage.getSex().equals("1")) mSexTextView.setText("男");
		else mSexTextView.setText("女");
		oldSex = mypage.getSex();
		// The sign row's text is hidden entirely when there is no sign, instead of showing an
		// empty line.
		if(TextUtils.isEmpty(mypage.getSign())) {
			mSignTextView.setVisibility(View.GONE);
		}
		else {
			mSignTextView.setVisibility(View.VISIBLE);
			mSignTextView.setText(mypage.getSign());
		}
	}
	
	// Give the popupWindow onClick functionality
	@Override
	public void onClick(View v) {
		// The tv_cancel, tv_take_photo and tv_take_from_album cases use popupWindow, and tv_man,
		// tv_woman and tv_cancel2 use sexPopupWindow. Those fields are set only when rl_head or
		// rl_sex opened the popup, so those clicks come after that.
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.rl_head:
			popupWindow = new SelectPicPopupWindow(mActivity, this, false);
			popupWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_nickname:
			// ModifyFragment is given the same Mypage; mode 0 edits the nickname and mode 1,
			// below, edits the sign.
			mActivity.replaceContent(
					new ModifyFragment(getString(R.string.nickname), mypage, 0), true);
			break;
		case R.id.rl_sex:
			sexPopupWindow = new SelectSexPopupWindow(mActivity, this, false);
			sexPopupWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_sign:
			mActivity.replaceContent(
					new ModifyFragment(getString(R.string.sign), mypage, 1), true);
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		case R.id.tv_take_photo:
			popupWindow.dismiss();
			camera(); // Open the camera
			break;
		case R.id.tv_take_from_album:
			popupWindow.dismiss();
			selectFromAlbum();
			break;
		case R.id.tv_man:
			sex = "1";
			sexPopupWindow.dismiss();
			// Example: oldSex "2" and a tap on tv_man sets sex to "1", which differs, so
			// updateProfile posts it.
			if(!oldSex.equals(sex)) updateProfile();
			break;
		case R.id.tv_woman:
			sex = "2";
			sexPopupWindow.dismiss();
			if(!oldSex.equals(sex)) updateProfile();
			break;
		case R.id.tv_cancel2:
			sexPopupWindow.dismiss();
			break;
		}
	}
	
	/**
	 * Posts the token and the pending sex. Only onSuccess commits it to oldSex, mypage and the
	 * label, so if the request fails the screen keeps the previous gender.
	 */
	private void updateProfile() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("sex", sex);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.post(URLS.UPDATE_PROFILE, params, Response.class, new HttpManager.HttpListener(){

			@Override
			public void onSuccess(Response response) {
				oldSex = sex;
				mypage.setSex(sex);
				if(mypage.getSex().equals("1")) mSexTextView.setText("男");
				else mSexTextView.setText("女");
			}
			
		});
	}
	
    /**
     * The picked image comes back through onActivityResult with ALBUM_CHOOSE_REQUEST_CODE.
     */
    private void selectFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, ALBUM_CHOOSE_REQUEST_CODE);
    }

    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A timestamp-named .png under TMP_DIR is created up front so the camera has a file to
        // write to. A creation failure is only printed, and the capture is still launched.
        photoPath = KanGYApplication.TMP_DIR + File.separator + System.currentTimeMillis() + ".png";
        File file = new File(photoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through without any handling.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ALBUM_CHOOSE_REQUEST_CODE:
                    handleSelectorResult(data, resultCode);
                    break;
                case CAMERA_REQUEST_CODE:
                    handleCameraResult(data, resultCode);
                    break;
            }
        }
    }
    
	/** Handle the return data from selecting from album. */
	private void handleSelectorResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			String path = "";
			// A URI with an authority is resolved to a file path through the MediaStore DATA
			// column. Without one, such as a file URI, its path is used directly.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{ MediaStore.Images.Media.DATA },
						null, null, null);
				if (null == cursor) {
					Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT).show();
					return;
				}
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// The path is null when the cursor has no rows or no DATA column; either case
				// shows a toast and stops.
				path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
				cursor.close();
				if (null == path) {
					Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				path = uri.getPath();
			}
			Bitmap originalbitmap = ImageUtil.getBitmapFromFile(path);
			// Center-crops to a square of screenWidth by screenWidth.
			Bitmap newBitmap = ThumbnailUtils.extractThumbnail(originalbitmap, Screen.screenWidth, Screen.screenWidth, 
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			String ext = "png";
			// Keeps the source extension for the copy: ".../a.jpg" gives "jpg", and a path with no
			// dot gives "png".
			if (path.contains(".")) {
				ext = path.substring(path.lastIndexOf('.') + 1, path.length());
			}
			String filename = System.currentTimeMillis() + "." + ext;
			saveBitmap2SD(newBitmap, KanGYApplication.TMP_DIR, filename);
			if (originalbitmap != null) {
				originalbitmap.recycle();
			}
			if (newBitmap != null) {
				newBitmap.recycle();
			}
			// picPath must point at the saved copy before updateAvatar runs, because the upload
			// reads that file.
			path = KanGYApplication.TMP_DIR + File.separator + filename;
			picPath=path;
		    updateAvatar();
		}
	}

	/** Handle the return data from camera. */
	private void handleCameraResult(Intent data, int resultCode) {
		// Decodes scaled toward the screen width in RGB_565 to limit memory, then crops to the
		// same square as an album pick.
		Bitmap bitmap = ImageUtil.getBitmapFromFile(photoPath, Screen.screenWidth, Screen.screenWidth, Bitmap.Config.RGB_565);
		Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, Screen.screenWidth, Screen.screenWidth, 
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		if (bitmap != null) {
			bitmap.recycle();
		}
		// Applies the EXIF rotation of the captured file. rotate may return its input unchanged,
		// so newBitmap is recycled only when a new bitmap came back; otherwise the bitmap about to
		// be saved would be freed.
		Bitmap rotateBitmap = ImageUtil.rotate(newBitmap, ImageUtil.getExifOrientation(photoPath));
		if (rotateBitmap != newBitmap) {
			newBitmap.recycle();
		}
		// photoPath is always built by camera() with ".png", so ext is "png" here.
		String ext = photoPath.substring(photoPath.lastIndexOf('.') + 1, photoPath.length());
		String filename = System.currentTimeMillis() + "." + ext;
		saveBitmap2SD(rotateBitmap, KanGYApplication.TMP_DIR, filename);
		if (rotateBitmap != null) {
			rotateBitmap.recycle();
		}
		// The camera's original file is deleted once the processed copy has been written.
		FileUtils.delFile(photoPath);
		
		picPath = KanGYApplication.TMP_DIR + File.separator + filename;
		updateAvatar();
	}

	/**
	 * 将bitmap保存到filePath文件夹
	 * 
	 * */
	private void saveBitmap2SD(Bitmap bitmap, String filePath, String filename) {
		// Does nothing when there is no bitmap or external storage is not mounted. It writes JPEG
		// at quality 75, logs errors without reporting them to the caller, and always closes the
		// stream.
		if (bitmap == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File bitmapFile = new File(filePath + "/" + filename);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(bitmapFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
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
	
	
	/**
	 * Uploads the file at picPath as multipart field "avatar" with the token. On success it stores
	 * the returned image URL in mypage and loads it into the header image.
	 */
	private void updateAvatar() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		HttpManager httpManager = new HttpManager(mActivity, true);
		httpManager.upload(URLS.UPDATE_AVATAR_URL, params, "avatar", new File(picPath), AvatarResponse.class, new HttpManager.HttpListener(){

			@Override
			public void onSuccess(Response response) {
				AvatarResponse avatarResponse=(AvatarResponse) response;
				mypage.setHead_image_url(avatarResponse.get_data().getHead_image_url());
				mBitmapManager.loadBitmap(avatarResponse.get_data().getHead_image_url(), mHeadImage);
			}
			
		});
	}
	
}
