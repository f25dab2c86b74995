/*
 * Lists users, each row with a head image, a bold-faced nickname, an optional signature and a
 * follow or unfollow button. Button clicks call bindUser or unBindUser. These post the token and
 * the user's id through HttpManager, and on success they change the Follow object's is_follow flag
 * in place and redraw, so the row swaps buttons. A row whose id matches KanGYApplication.id hides
 * both buttons. Tapping the head image opens that user's page in MainActivity.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.activity.MainActivity;
import com.talnenix.kangy.entity.Follow;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.mypage.MypageFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.BitmapManager;
import com.talnenix.kangy.utils.ImageUtil;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;
import java.util.List;

public class FollowAdapter extends BaseAdapter {

	private Context mContext;
	private List<Follow> mFollows;
	private BitmapManager mBitmapManager;

	public FollowAdapter(Context mContext, List<Follow> mFollows) {
		this.mContext = mContext;
		this.mFollows = mFollows;
		mBitmapManager = new BitmapManager(mContext);
	}

	public void refreshAdapter(List<Follow> follows) {
		this.mFollows = follows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFollows == null ? 0 : mFollows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView userImage;
		TextView usernameText;
		TextView signText;
		ImageButton bindButton;
		ImageButton unBindButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.follow_item, null);
			holder = new ViewHolder();
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.usernameText = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.unBindButton = (ImageButton) convertView
					.findViewById(R.id.btn_unbind);
			holder.bindButton = (ImageButton) convertView
					.findViewById(R.id.btn_bind);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Follow follow = mFollows.get(position);
		// An empty head URL skips the load, so a recycled row keeps whatever image it last showed.
		if (!TextUtils.isEmpty(follow.getHead_image_url())) {
			mBitmapManager.loadBitmap(follow.getHead_image_url(),
					holder.userImage, ImageUtil.getBitmap(mContext,
							R.drawable.default_head_image));
		}
		// GONE rather than INVISIBLE lets the row shrink when there is no signature.
		if (!TextUtils.isEmpty(follow.getSign())) {
			holder.signText.setVisibility(View.VISIBLE);
			holder.signText.setText(follow.getSign());
		} else {
			holder.signText.setVisibility(View.GONE);
		}
		holder.usernameText.setText(follow.getNickname());
		holder.usernameText.getPaint().setFakeBoldText(true);
		// getId() is compared as a string with KanGYApplication.id; on a match neither button is
		// shown.
		if (String.valueOf(follow.getId()).equals(KanGYApplication.id)) {
			holder.bindButton.setVisibility(View.GONE);
			holder.unBindButton.setVisibility(View.GONE);
		} else {
			// An is_follow of 1 shows unfollow, and any other value shows follow. INVISIBLE keeps
			// the hidden button's space in the layout, unlike the GONE used in the matching-id
			// branch.
			if (follow.getIs_follow() == 1) {
				holder.unBindButton.setVisibility(View.VISIBLE);
				holder.bindButton.setVisibility(View.INVISIBLE);
			} else {
				holder.unBindButton.setVisibility(View.INVISIBLE);
				holder.bindButton.setVisibility(View.VISIBLE);
			}
		}
		// Listeners are reattached on each bind and capture the current Follow, so a recycled row
		// acts on the user it now shows.
		holder.bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindUser(follow);
			}
		});
		holder.unBindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unBindUser(follow);
			}
		});
		holder.userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mContext).replaceContent(
						new MypageFragment(follow.getId()), true);
			}
		});
		return convertView;
	}

	/**
	 * Posts the token and id to DO_FOLLOW_URL. Only onSuccess is overridden here, and the flag
	 * changes only after success, not before the request.
	 */
	private void bindUser(final Follow follow) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", follow.getId());
		new HttpManager(mContext, true).post(
				URLS.DO_FOLLOW_URL, params, Response.class,
				new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response object) {
						// Changing the shared Follow and calling notifyDataSetChanged re-runs
						// getView, which reads is_follow and flips the two buttons.
						follow.setIs_follow(1);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Same flow as bindUser but against CANCEL_FOLLOW_URL, setting is_follow back to 0 on success.
	 */
	private void unBindUser(final Follow follow) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", KanGYApplication.token);
		params.put("id", follow.getId());
		new HttpManager(mContext, true).post(
				URLS.CANCEL_FOLLOW_URL, params,
				Response.class, new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response object) {
						follow.setIs_follow(0);
						notifyDataSetChanged();
					}
				});
	}
}
