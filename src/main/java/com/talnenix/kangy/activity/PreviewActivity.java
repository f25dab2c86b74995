/*
 * Shows a captured photo or video at full width and lets the user pick a filter from a horizontal
 * grid before going on to upload. Grid item 0 restores the original file. Item n applies filter
 * options[n-1] and writes the result to a file under TMP_DIR: photos are filtered in place on the
 * click, videos in a background task with a progress dialog. nowPath tracks the file on screen and
 * is what the next button passes to UploadActivity. A static reference to the live instance lets
 * close() finish this screen from other screens.
 */
package com.talnenix.kangy.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.FilterAdapter;
import com.talnenix.kangy.data.Screen;
import com.talnenix.kangy.utils.Dip2px;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.widget.LoadingDialog;
import com.dralaria.airlink.entity.Airlink;
import com.dralaria.airlink.entity.Airlink.FillterOption;
import com.dralaria.airlink.entity.AirlinkOption;

import java.io.File;

/**
 * 编辑页面
 *
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mPhotoImage;
	private VideoView mVideoView;
	
	private GridView mFilterGridView;
	
	private RelativeLayout mPlayAreaLayout;
	private ImageView mPlayImageView;
	
	private Button mBackButton;
	private ImageButton mNextButton;
	
	private Airlink mAirlink;
	
	/**
	 * 2 marks a video; the display code treats every other value as a photo.
	 */
	private int type;
	private String path;
	/**
	 * File now on screen: it starts as the original path and is replaced by each filtered output.
	 */
	private String nowPath;
	
	/**
	 * Indexed by grid position minus one, in step with photoNames and videoNames. For example,
	 * position 3 uses ALIEN_BURN and writes alien_burn.jpg or alien_burn.mp4.
	 */
	private FillterOption[] options = {FillterOption.ACV1,FillterOption.ACV2,FillterOption.ALIEN_BURN,FillterOption.AMARO,FillterOption.CALIFORNIA_GOLD_RUSH,FillterOption.GRAY,FillterOption.NEW_HOLLYWOOD,FillterOption.RISE,FillterOption.SEPIA};
	private String[] photoNames = {"acv1.jpg","acv2.jpg","alien_burn.jpg","amaro.jpg","gole_rush.jpg","gray.jpg","rise.jpg"};
	private String[] videoNames = {"acv1.mp4","acv2.mp4","alien_burn.mp4","amaro.mp4","gole_rush.mp4","gray.mp4","rise.mp4"};

	/**
	 * Cleared in onDestroy only if it still points at this instance, so an older instance's
	 * teardown cannot drop a newer one.
	 */
	private static PreviewActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preview);

		activity = this;
		
		mBackButton = (Button) findViewById(R.id.btn_back);
		mNextButton = (ImageButton) findViewById(R.id.btn_next);

		mPhotoImage = (ImageView) findViewById(R.id.iv_preview_photo);
		mVideoView = (VideoView) findViewById(R.id.vv_preview_video);

		mPlayImageView = (ImageView) findViewById(R.id.iv_preview_play);
		mPlayAreaLayout = (RelativeLayout) findViewById(R.id.rl_play_area);
		
		mFilterGridView = (GridView) findViewById(R.id.gv_filter);
		// The width fits eight 80 dp columns with 10 dp gaps: 8 × 90 − 10 = 710 dp, converted to
		// pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Dip2px.dip2px(this, 90) * 8 - Dip2px.dip2px(this, 10),LinearLayout.LayoutParams.WRAP_CONTENT);
		mFilterGridView.setLayoutParams(layoutParams);
		
		mFilterGridView.setColumnWidth(Dip2px.dip2px(this, 80));
		mFilterGridView.setHorizontalSpacing(Dip2px.dip2px(this, 10));
		mFilterGridView.setStretchMode(GridView.NO_STRETCH);
		mFilterGridView.setNumColumns(10);
		
		FilterAdapter filterAdapter = new FilterAdapter(this);
		mFilterGridView.setAdapter(filterAdapter);
		
		// 设置照片视频的宽高
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mPhotoImage.getLayoutParams();
		// The photo and the video both use a square as wide as the screen.
		params.width = Screen.screenWidth;
		params.height = Screen.screenWidth;
		mPhotoImage.setLayoutParams(params);
		mVideoView.setLayoutParams(params);
		
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		nowPath = path;
		type = intent.getIntExtra("type", 0);
		
		if (type==2) {
			mPhotoImage.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			
			mVideoView.setVideoPath(path);
			mVideoView.start();
		} else {
			mPhotoImage.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
			
			mPhotoImage.setImageBitmap(ImageUtil.getBitmapFromFile(path));
		}
		
		// Restarting on completion makes the preview loop.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.start();
			}
		});
		
		mPlayAreaLayout.setOnClickListener(this);
		mPlayImageView.setOnClickListener(this);
		
		mBackButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		
		mAirlink = new Airlink(this);
		mFilterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position == 0) {
					nowPath = path;
					if (type==2) {
						mVideoView.setVideoPath(nowPath);
						mVideoView.start();
					} else {
						mPhotoImage.setImageBitmap(ImageUtil.getBitmapFromFile(nowPath));
					}
				} else {
					if (type==1) {
						// 照片滤镜
						AirlinkOption option = new AirlinkOption();
						option.picSourcefile = path;
						option.targetfileDir = KanGYApplication.TMP_DIR;
						option.targetfileName = photoNames[position-1];
						// The next lines load the output from disk straight after this call, so
						// the filtered file must exist once it returns.
						mAirlink.picFillterOption(options[position-1], option);
						
						// Each filter writes a fixed name in TMP_DIR, so picking the same filter
						// again overwrites the earlier output.
						nowPath = option.targetfileDir + File.separator + option.targetfileName;
						mPhotoImage.setImageBitmap(ImageUtil.getBitmapFromFile(nowPath));
					} else {
						// 视频滤镜
						new VideoFilterTask(position).execute();
					}
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a video needs pausing here; onResume starts it again.
		if (type==2) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (type==2) {
			mVideoView.start();
		}
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next:
			Intent intent = new Intent(this,UploadActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("path", nowPath);
			startActivity(intent);
			break;

		case R.id.rl_play_area:
			// A tap on the play area pauses a video and shows the play icon; tapping the icon
			// hides it and resumes playback.
			if (type==2) {
				mPlayImageView.setVisibility(View.VISIBLE);
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}
				
			}
			break;
		case R.id.iv_preview_play:
			mPlayImageView.setVisibility(View.GONE);
			mVideoView.start();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * UploadActivity calls this to dismiss the preview after a post succeeds; it does nothing once
	 * the instance is destroyed.
	 */
	public static void close() {
		if (activity != null) {
			activity.finish();
		}
	}
	
	class VideoFilterTask extends AsyncTask<String, String, String> {
		
		private int position;
		private LoadingDialog dialog;
		
		public VideoFilterTask(int position) {
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new LoadingDialog(PreviewActivity.this, "正在处理...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			AirlinkOption option = new AirlinkOption();
			option.picSourcefile = path;
			option.targetfileDir = KanGYApplication.TMP_DIR;
			option.targetfileName = videoNames[position-1];
			mAirlink.videoFillter(options[position-1], option);
			
			return option.targetfileDir + File.separator + option.targetfileName;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Back on the UI thread, so the dialog and the VideoView can be touched here.
			dialog.dismiss();
			
			nowPath = result;
			
			mVideoView.setVideoPath(nowPath);
			mVideoView.start();
		}
	}
}
