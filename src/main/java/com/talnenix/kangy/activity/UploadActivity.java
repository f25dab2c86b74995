/*
 * Final posting screen: it shows a 100 dp thumbnail of the photo or video and lets the user pick a
 * category label and write a description, then uploads the file with those fields. Posting needs a
 * token; without one it opens login and marks it as not started from the main screen. A successful
 * upload closes this screen and the preview, and sets MainActivity.isUpload so the main screen
 * reloads its dynamic tab.
 */
package com.talnenix.kangy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.LabelAdapter;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.Dip2px;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.URLS;

import java.io.File;
import java.util.HashMap;

public class UploadActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBackButton;
	private Button mPostButton;
	private ImageView mThumbImage;
	private EditText mContentText;
	private GridView mLabelGridView;
	
	private LabelAdapter mLabelAdapter;
	
	private int type;
	private String path;
	/**
	 * Sent as cate_id: 1 until a label is tapped, then the tapped label's id.
	 */
	private int cateId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		Intent intent =getIntent();
		path = intent.getStringExtra("path");
		type = intent.getIntExtra("type", 0);
		
		mPostButton = (Button) findViewById(R.id.btn_post);
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mThumbImage = (ImageView) findViewById(R.id.iv_thumb);
		mContentText = (EditText) findViewById(R.id.et_content);
		
		mLabelGridView = (GridView) findViewById(R.id.gv_label);
		mLabelAdapter = new LabelAdapter(this);
		mLabelGridView.setAdapter(mLabelAdapter);
		
		mLabelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is told which position was tapped, and that label's id becomes the
				// category.
				mLabelAdapter.refreshAdapter(position);
				cateId = mLabelAdapter.getId(position);
			}
		});
		
		
		if (type==2) {
			// Videos get a frame thumbnail and everything else an image thumbnail, both scaled to
			// 100 × 100 dp.
			mThumbImage.setImageBitmap(ImageUtil.getVideoThumbnail(path, Dip2px.dip2px(this, 100), Dip2px.dip2px(this, 100)));
		} else {
			mThumbImage.setImageBitmap(ImageUtil.getImageThumbnail(path, Dip2px.dip2px(this, 100), Dip2px.dip2px(this, 100)));
		}
		
		mBackButton.setOnClickListener(this);
		mPostButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_post:
			
			
			if (TextUtils.isEmpty(KanGYApplication.token)) {
				// 未登录
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				
				// false tells the login flow that the request came from this screen, not from
				// MainActivity.
				KanGYApplication.isFromMainActivity = false;
				
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}  else {
				// 已登录
				post();
			}
			
			break;
		default:
			break;
		}
	}

	private void post() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));

		params.put("token", KanGYApplication.token);
		
		String content = mContentText.getText().toString();
		// An empty description stops the post with a toast before any request is made.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showShortToast(this, "添加一点描述吧.");
			return;
		} else {
			// 类别
			params.put("cate_id",String.valueOf(cateId));
			
			if (!TextUtils.isEmpty(content)) {
				params.put("content", content);
			}
			
			HttpManager httpManager = new HttpManager(this, getString(R.string.loading_upload));
			// The file is sent under the field name userfile1 together with the params; the
			// listener handles only success.
			httpManager.upload(URLS.FEED_POST_URL, params, "userfile1", new File(path), Response.class, new HttpManager.HttpListener() {

				@Override
				public void onSuccess(Response response) {
					// Both screens close here, and MainActivity's onStart acts on isUpload the
					// next time it starts.
					finish();
					PreviewActivity.close();
					
					MainActivity.isUpload = true;
				}
			});
		}
	}
	
	
}
