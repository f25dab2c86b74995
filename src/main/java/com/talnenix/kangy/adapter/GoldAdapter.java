/*
 * Lists coin records, each row with a one-line text and the record's creation time. The text comes
 * from the consume flag, the type code and the amounts. There are no images or listeners, so
 * getView only inflates or reuses a row and fills two text views.
 */
package com.talnenix.kangy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.Gold;

import java.util.List;

public class GoldAdapter extends BaseAdapter {

	private Context mContext;
	private List<Gold> mGolds;

	public GoldAdapter(Context context, List<Gold> golds) {
		this.mContext = context;
		this.mGolds = golds;
	}

	public void refreshAdapter(List<Gold> Golds) {
		this.mGolds = Golds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGolds == null ? 0 : mGolds.size();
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
			view = LayoutInflater.from(mContext).inflate(
					R.layout.gold_item, null);
			holder = new ViewHolder();

			holder.contentText = (TextView) view.findViewById(R.id.tv_content);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A consume value of "0" picks one of the earning templates by type "1" to "4", and any
		// other type falls to the last template. Any other consume value picks a spending
		// template: type "1" includes the shop name, type "2" puts exchange_count in kb, and every
		// other type uses the third template.
		Gold gold = mGolds.get(index);
		String content = "";
		// For example, consume "0" with type "4" and count 5 yields the fourth earning text with 5
		// inserted.
		if(gold.getConsume().equals("0")){
			if(gold.getType().equals("1")){
				content = "签到获得" + gold.getCount() + "金币";
			}else if(gold.getType().equals("2")){
				content = "商家广告获得" + gold.getCount() + "金币";
			}else if(gold.getType().equals("3")){
				content = "被推荐用户获得金币奖励" + gold.getCount() + "金币";
			}else if(gold.getType().equals("4")){
				content = "注册赠送" + gold.getCount() + "金币";
			}else{
				content = "分享赠送" + gold.getCount() + "金币";
			}
		}else{
			if(gold.getType().equals("1")){
				// For example, consume "1" with type "1", count 10 and exchange_count 2 inserts
				// the shop name, 10 and 2 in that order.
				content = "在" + gold.getShop_name() + "消费" + gold.getCount() + "金币," + "获得现金" + gold.getExchange_count() + "元";
			}else if(gold.getType().equals("2")){
				content = "在移动公司消费" + gold.getCount() + "金币," + "获得流量" + gold.getExchange_count() + "kb";
			}else{
				content = "在移动公司消费" + gold.getCount() + "金币," + "获得话费" + gold.getExchange_count() + "元";
			}
		}
		holder.contentText.setText(content); 
		holder.timeText.setText(gold.getCreated_time());
		return view;
	}

}
