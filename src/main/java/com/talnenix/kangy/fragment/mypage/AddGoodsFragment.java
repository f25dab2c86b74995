/*
 * Screen for adding a goods item with a name, a description and a picture. Tapping the image opens
 * a popup whose choices route back into `onClick`, which launches either the gallery or the
 * camera. `onActivityResult` hands the result to a handler that center-crops the image to a square
 * of screen width, writes it as a JPEG into the app's temp directory and records that file in
 * `picPath`. The handler then uploads it at once to obtain `goodImageUrl`. Save requires name,
 * description and `picPath`, uploads the goods with the image file, replaces `mGoods` with the
 * returned list and removes the screen.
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

public class AddGoodsFragment extends BaseFragment {

    private ImageButton mBackButton;
    /**
     * `onSaveInstanceState` casts this list to `ArrayList`, so callers must pass an `ArrayList`.
     */
    private List<Good> mGoods;
    private Button mSaveButton;
    private ImageView mGoodImage;
    private EditText mGoodNameText;
    private EditText mDescriptionText;
    private SelectPicPopupWindow popupWindow;
    /**
     * Set in `camera()` before the camera activity starts, and read back in `handleCameraResult`;
     * it is stored in the saved state so that a result arriving after recreation can still find
     * the file.
     */
    private String photoPath;
    /**
     * Path of the processed image in the temp directory; save refuses to run while it is empty.
     */
    private String picPath;
    /**
     * Request codes that let `onActivityResult` tell a gallery pick from a camera capture.
     */
    private static final int ALBUM_CHOOSE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * URL returned by the picture upload; it is added to the save request only when non-empty.
     */
    private String goodImageUrl;

    public AddGoodsFragment() {
    }

    public AddGoodsFragment(List<Good> goods ) {
        this.mGoods = goods;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mGoods = (List<Good>) savedInstanceState.getSerializable("mGoods");
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mGoods", (ArrayList<Good>) mGoods);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_goods, null);
        mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
        mSaveButton = (Button) view.findViewById(R.id.btn_save);
        mGoodImage = (ImageView) view.findViewById(R.id.iv_good);
        mDescriptionText = (EditText) view.findViewById(R.id.et_good_description);
        mGoodNameText = (EditText) view.findViewById(R.id.et_good_name);
        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mGoodImage.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        String name = null;
        String description = null;
        switch (v.getId()){
            case R.id.btn_back:
                mActivity.removeContent();
                break;
            case R.id.btn_save:
                name = mGoodNameText.getText().toString();
                description = mDescriptionText.getText().toString();
                // The checks run in order, and each failure toasts and breaks out of the switch
                // without saving.
                if(TextUtils.isEmpty(name)){
                    ToastUtil.showShortToast(mActivity, "商品名称不能为空！");
                    break;
                }
                if(TextUtils.isEmpty(description)){
                    ToastUtil.showShortToast(mActivity, "添加一点商品描述吧！");
                    break;
                }
                // `picPath` is set only after an image has been processed, so this blocks saving
                // until a picture was chosen.
                if(TextUtils.isEmpty(picPath)){
                    ToastUtil.showShortToast(mActivity, "上传一张商品图片吧！");
                    break;
                }
                saveGood(name,description);
                break;
            case R.id.iv_good:
                // The popup gets this fragment as its click listener, so its take-photo, album and
                // cancel items arrive back in this `onClick`; the cases below rely on
                // `popupWindow` having been created here first.
                popupWindow = new SelectPicPopupWindow(mActivity, this ,false);
                // The popup is anchored to the activity's main view at bottom center.
                popupWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_take_photo:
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


        }
    }

    private void selectFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK); // Pick an item from the data
        intent.setType("image/*"); // We want images only
        startActivityForResult(intent, ALBUM_CHOOSE_REQUEST_CODE);
    }

    public void camera() {
        Intent intentByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name comes from the current time with a ".png" extension. The empty file is
        // created beforehand and passed as `EXTRA_OUTPUT`, so the camera writes the photo into it;
        // a failure to create it is only logged.
        photoPath = KanGYApplication.TMP_DIR + File.separator + System.currentTimeMillis()
                + ".png";
        File photo = new File(photoPath);
        if (!photo.exists())
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        intentByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intentByCamera, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so neither handler runs.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case ALBUM_CHOOSE_REQUEST_CODE:
                handleSelectorResult(data, resultCode);
                break;

            case CAMERA_REQUEST_CODE:
                handleCameraResult(data, resultCode);
                break;
            default:
                break;
        }

    }

    private void handleSelectorResult(Intent data, int resultcode) {
        if (resultcode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = "";
            if(!TextUtils.isEmpty(uri.getAuthority())){
                //查询选择图片
                Cursor cursor = getActivity().getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);
                //返回 没找到选择图片
                if(cursor == null){
                    Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                //光标移动至开头 获取图片路径（没有这一行或这一列 也是没找到）
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // `path` stays null when the cursor has no rows or lacks the column, and both
                // cases get the same "not found" toast.
                path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
                cursor.close();
                if(path == null){
                    Toast.makeText(getActivity(), "Picture not found", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else
            {
                path = uri.getPath();
            }

            Bitmap originalbitmap = ImageUtil.getBitmapFromFile(path);
            // `extractThumbnail` center-crops and scales to a square, screen width on each side.
            Bitmap newBitmap = ThumbnailUtils.extractThumbnail(originalbitmap,
                    Screen.screenWidth, Screen.screenWidth,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            // The extension is the text after the last dot, defaulting to "png"; for
            // "/sdcard/DCIM/a.jpg" the output is "<millis>.jpg". The bytes written are always
            // JPEG, whatever the extension.
            String extName = "png";
            if (path.contains(".")) {
                extName = path.substring(path.lastIndexOf('.') + 1, path.length());
            }
            String filename = System.currentTimeMillis() + "." + extName;
            saveBitmap2SD(newBitmap, KanGYApplication.TMP_DIR, filename);
            if (originalbitmap != null) {
                originalbitmap.recycle();
            }
            if (newBitmap != null) {
                newBitmap.recycle();
            }

            // This must name the same file `saveBitmap2SD` just wrote, since both the upload and
            // the save read it.
            picPath = KanGYApplication.TMP_DIR + File.separator + filename;

            uploadPicture();
        }
    }

    private void handleCameraResult(Intent data, int resultCode) {


        // The camera wrote to `photoPath`, so the returned intent is not used. The file is decoded
        // scaled to screen width in `RGB_565`, then cropped square.
        Bitmap originalbitmap = ImageUtil.getBitmapFromFile(photoPath, Screen.screenWidth, Screen.screenWidth, Bitmap.Config.RGB_565);
        Bitmap newBitmap = ThumbnailUtils.extractThumbnail(originalbitmap,
                Screen.screenWidth, Screen.screenWidth,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        if (originalbitmap != null) {
            originalbitmap.recycle();
        }

        // The crop is rotated to match the photo's EXIF orientation. `rotate` may return its
        // input, so `newBitmap` is recycled only when a new bitmap came back.
        Bitmap bitmap = ImageUtil.rotate(newBitmap,
                ImageUtil.getExifOrientation(photoPath));
        if (bitmap != newBitmap) {
            newBitmap.recycle();
        }

        // `photoPath` always ends in ".png" from `camera()`, so `extName` is "png" here.
        String extName = photoPath.substring(photoPath.lastIndexOf('.') + 1, photoPath.length());

        String filename = System.currentTimeMillis() + "." + extName;
        saveBitmap2SD(bitmap, KanGYApplication.TMP_DIR, filename);

        if (bitmap != null) {
            bitmap.recycle();
        }
        // The raw camera file is deleted once the processed copy has been written.
        FileUtils.delFile(photoPath);

        picPath = KanGYApplication.TMP_DIR + File.separator + filename;

        uploadPicture();
    }

    /**
     * Uploads the file at `picPath` under the field "picture" with the token. On success it keeps
     * the returned URL for `saveGood` and shows the local file in the image view.
     */
    private void uploadPicture() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", KanGYApplication.token);
        new HttpManager(mActivity, true).upload(URLS.UPDATE_PICTURE_URL, params, "picture", new File(picPath), UpdatePictureResponse.class, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(Response response) {
                UpdatePictureResponse updatePictureResponse = (UpdatePictureResponse) response;
                goodImageUrl = updatePictureResponse.get_data().getPicture_url();
                mGoodImage.setImageBitmap(ImageUtil.getBitmapFromFile(picPath));
            }
        });
    }

    /**
     * Writes only when the bitmap is non-null and external storage is mounted; otherwise it
     * returns silently. It writes JPEG at quality 75, and I/O errors are only logged.
     */
    private void saveBitmap2SD(Bitmap b, String path, String fileName) {
        if (b != null
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File f = new File(path + "/" + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                b.compress(Bitmap.CompressFormat.JPEG, 75, fos);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends token, name, description and, when known, the uploaded image URL. It also uploads the
     * file at `picPath` under "image". Reassigning `mGoods` on success does not change the list
     * object the caller passed in.
     */
    private void saveGood(String name, String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", KanGYApplication.token);
        params.put("name", name);
        if(!TextUtils.isEmpty(goodImageUrl)){
            params.put("image", goodImageUrl);
        }
        params.put("description", description);
        new HttpManager(mActivity, true).upload(URLS.ADD_GOODS_URL, params, "image", new File(picPath), GoodsResponse.class,new HttpManager.HttpListener() {
            @Override
            public void onSuccess(Response response) {
                GoodsResponse goodsResponse = (GoodsResponse) response;
                mGoods = goodsResponse.get_data();
                mActivity.removeContent();
            }
        });
    }
}
