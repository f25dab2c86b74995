/*
 * Binds a shop's GoldExchange records to gold_item rows, each showing a sentence built from the
 * phone number and gold amount, plus the creation time. refreshAdapter swaps the list and
 * notifies, and getView reuses rows through a tagged ViewHolder.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.GoldExchange;

import java.util.List;

/**
 * 商家的金币兑换记录
 */
public class ExchangeGoldAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoldExchange> mGoldExchanges;

	public ExchangeGoldAdapter(Context context, List<GoldExchange> goldExchanges) {
		this.mContext = context;
		this.mGoldExchanges = goldExchanges;
	}

	public void refreshAdapter(List<GoldExchange> goldExchanges) {
		this.mGoldExchanges = goldExchanges;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return mGoldExchanges == null ? 0 : mGoldExchanges.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	private static class ViewHolder {
		TextView contentText;
		TextView timeText;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.gold_item, null);
			holder = new ViewHolder();
			holder.contentText = (TextView) view.findViewById(R.id.tv_content);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GoldExchange goldExchange = mGoldExchanges.get(index);
		// Built by concatenation, so cellphone "138" and gold "50" give 用户138兑换50金币, and a null
		// field prints as null.
		holder.contentText.setText("用户" + goldExchange.getCellphone() + "兑换" + goldExchange.getGold() + "金币");
		// The time is shown exactly as received, unlike CommentAdapter, which formats it as
		// relative time.
		holder.timeText.setText(goldExchange.getCreated_time());
		return view;
	}

}
