/*
 * Shows the user's avatar and invite code from mypage and lets the user share an invitation.
 * mypage comes from the constructor or, after recreation, from the saved-state bundle, and it must
 * be present before onActivityCreated loads the image and code. The invite button builds a
 * registration link carrying the code and opens the OnekeyShare panel with it.
 */
package com.talnenix.kangy.fragment.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.Mypage;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.URLS;

public class InviteFriendFragment extends BaseFragment
{

  private Mypage mypage;
  private ImageButton mBackBtn;
  private ImageView mHeadImage;
  private TextView mInviteCodeText;
  private Button mInviteBtn;
  
  private BitmapManager mBitmapManager;
  
  public InviteFriendFragment()
  {
  }

  public InviteFriendFragment(Mypage mypage)
  {
    this.mypage = mypage;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if(savedInstanceState != null)
    {
      // Recreation uses the no-argument constructor, so mypage is restored here from the key
      // written in onSaveInstanceState.
      mypage = (Mypage) savedInstanceState.getSerializable("mypage");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putSerializable("mypage", mypage);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.invite_friend, null);
    mHeadImage = (ImageView)view.findViewById(R.id.iv_head);
    mBackBtn = (ImageButton)view.findViewById(R.id.btn_back);
    mInviteBtn = (Button)view.findViewById(R.id.btn_invite_friend);
    mInviteCodeText = (TextView)view.findViewById(R.id.tv_invite_code);
    
    mBackBtn.setOnClickListener(this);
    mInviteBtn.setOnClickListener(this);
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // A new BitmapManager is made each time the activity is created, and it loads the head image
    // URL into mHeadImage.
    mBitmapManager = new BitmapManager(mActivity);
    mBitmapManager.loadBitmap(mypage.getHead_image_url(), mHeadImage);
    mInviteCodeText.setText("邀请码："+mypage.getInvite_code());
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.btn_back:
      mActivity.removeContent();
      break;
    case R.id.btn_invite_friend:
      showShare();
      break;
    }
  }
  
  private void showShare()
  {
    // The registration link carries the invite code as its code query parameter; for example, code
    // ABC gives BASE_URL + /Home/User/register?code=ABC. The same link is reused below as the
    // title URL, content URL and site URL.
    String url = URLS.BASE_URL+"/Home/User/register?code="+mypage.getInvite_code();
    String text = "我的看广元App邀请码是：" + mypage.getInvite_code()+"\n"+url;
    // ShareSDK is initialised on every share, just before the OnekeyShare panel is configured and
    // shown.
    ShareSDK.initSDK(mActivity, "YOUR_SHARESDK_APP_KEY");
    OnekeyShare oks = new OnekeyShare();
    oks.setSilent(false);
    oks.disableSSOWhenAuthorize();
    oks.setTitle("看广元");
    oks.setTitleUrl(url);
    oks.setText(text);
    oks.setUrl(url);
    oks.setComment(text);
    oks.setSite(mActivity.getString(R.string.app_name));
    oks.setSiteUrl(url);
    // 启动分享GUI
    oks.show(mActivity);
  }
}
