/*
 * Shows the user's gold balance in two panes: a history of gold earned and spent, and an exchange
 * pane holding a phone, amount and SMS-code form above a list of past exchanges. Each pane has its
 * own PullToRefreshLayout, whose refresh or load-more sets a per-pane append flag and calls the
 * matching fetch method. Each fetch pages by sending the id of the last loaded item, and its
 * callback either replaces or extends the pane's list before handing it to that pane's adapter.
 * mypage decides which panes are reachable and is kept across recreation through the saved-state
 * bundle. The exchange form first requests an SMS code, then submits the phone and code.
 */
package com.talnenix.kangy.fragment.mypage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.adapter.ExchangeGoldAdapter;
import com.talnenix.kangy.adapter.GoldAdapter;
import com.talnenix.kangy.entity.Gold;
import com.talnenix.kangy.entity.GoldExchange;
import com.talnenix.kangy.entity.Mypage;
import com.talnenix.kangy.entity.response.GoldExchangeResponse;
import com.talnenix.kangy.entity.response.HistoryGoldResponse;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.widget.pullable.PullToRefreshLayout;
import com.talnenix.kangy.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoldFragment extends BaseFragment
{

  /**
   * Profile data supplying the balance text and the type that picks the visible panes;
   * onActivityCreated dereferences it, so it must be set by the constructor or restored in
   * onCreate before then.
   */
  private Mypage mypage;
  private ImageButton mBackBtn;
  private TextView mGoldCountText;    // 金币数
  private EditText mPhoneText;    // 手机号码输入框
  private EditText mCodeText;
  private EditText mGoldEditText; // 兑换金币数
  private ImageButton mConsumeBtn;    // 兑换按钮
  private LinearLayout mExchangeLayout;
  private LinearLayout mHistoryLayout;
  /**
   * Inflated separately and attached as the exchange list's header, so the form and the
   * no-exchange text scroll with that list.
   */
  private View goldExchangeHeaderView;
  private RadioGroup mTabGroup;
  private ImageButton mGetCodeButton;
  private ListView mHistoryListView;
  private ListView mExchangeListView;
  private PullToRefreshLayout mExchangePRL;
  private PullToRefreshLayout mHistoryPRL;
  private TextView mNoExchangeText;
  
  private GoldAdapter mHistoryGoldAdapter;
  private ExchangeGoldAdapter mExchangeGoldAdapter;
  private List<Gold> mHistoryGolds;
  private List<GoldExchange> mGoldExchanges;
  
  /**
   * Each append flag is read by the fetch callback when the response arrives, not when the request
   * is sent, so it must keep its value while that pane's request is in flight.
   */
  private boolean isGetExchangeAppend = false;;
  private boolean isGetHistoryAppend = false;
  
  public GoldFragment()
  {
  }

  public GoldFragment(Mypage mypage)
  {
    this.mypage = mypage;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // After recreation the system uses the no-argument constructor, so mypage stays null until it
    // is read back from the bundle written in onSaveInstanceState.
    if(savedInstanceState != null)
    {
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
    View view = inflater.inflate(R.layout.gold, null);
    goldExchangeHeaderView = inflater.inflate(R.layout.gold_exchange_header, null);
    mBackBtn = (ImageButton)view.findViewById(R.id.btn_back);
    mPhoneText = (EditText)goldExchangeHeaderView.findViewById(R.id.et_phonenumber);
    mGoldEditText = (EditText)goldExchangeHeaderView.findViewById(R.id.et_gold);
    mConsumeBtn = (ImageButton)goldExchangeHeaderView.findViewById(R.id.btn_consume);
    mGetCodeButton = (ImageButton)goldExchangeHeaderView.findViewById(R.id.btn_get_code);
    mCodeText = (EditText)goldExchangeHeaderView.findViewById(R.id.et_code);
    mNoExchangeText = (TextView)goldExchangeHeaderView.findViewById(R.id.tv_no_exchange);
    mGoldCountText = (TextView)view.findViewById(R.id.tv_gold_count);
    
    mTabGroup = (RadioGroup)view.findViewById(R.id.rg_shop);
    mExchangeLayout = (LinearLayout)view.findViewById(R.id.ll_exchange);
    mHistoryLayout = (LinearLayout)view.findViewById(R.id.ll_history);
    mHistoryListView = (ListView)view.findViewById(R.id.lv_gold_history);
    mHistoryPRL = (PullToRefreshLayout)view.findViewById(R.id.ptr_history);
    mHistoryPRL.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
      {
        isGetHistoryAppend = false;
        getGoldHistory();
      }
      
      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
      {
        isGetHistoryAppend = true;
        getGoldHistory();
      }
    });
    mExchangePRL = (PullToRefreshLayout)view.findViewById(R.id.ptr_exchange);
    mExchangeListView = (ListView)view.findViewById(R.id.lv_gold_exchange);
    // The header is added here, before setAdapter is called in onActivityCreated, which older
    // ListView versions require.
    mExchangeListView.addHeaderView(goldExchangeHeaderView);
    mExchangePRL.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
      {
        isGetExchangeAppend = false;
        getGoldExchangeHistory();
      }
      
      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
      {
        isGetExchangeAppend = true;
        getGoldExchangeHistory();
      }
    });
    
    mGetCodeButton.setOnClickListener(this);
    mBackBtn.setOnClickListener(this);
    mConsumeBtn.setOnClickListener(this);
    mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        // Switching tabs swaps pane visibility and reloads the chosen pane from its first page,
        // discarding rows loaded by earlier pull-ups.
        switch (checkedId)
        {
        case R.id.rb_history:
          mHistoryLayout.setVisibility(View.VISIBLE);
          mExchangeLayout.setVisibility(View.GONE);
          isGetHistoryAppend = false;
          getGoldHistory();
          break;
          
        case R.id.rb_exchange:
          mHistoryLayout.setVisibility(View.GONE);
          mExchangeLayout.setVisibility(View.VISIBLE);
          isGetExchangeAppend = false;
          getGoldExchangeHistory();
          break;
        }
      }
    });
    
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    mGoldCountText.setText(mypage.getGold());
    // Type "1" hides the tab group and leaves only the history pane; any other type shows the tabs
    // and starts on the exchange pane.
    if(mypage.getType().equals("1"))
    {
      mTabGroup.setVisibility(View.GONE);
      mHistoryLayout.setVisibility(View.VISIBLE);
      mExchangeLayout.setVisibility(View.GONE);
      getGoldHistory();
    }
    else
    {
      mTabGroup.setVisibility(View.VISIBLE);
      mHistoryLayout.setVisibility(View.GONE);
      mExchangeLayout.setVisibility(View.VISIBLE);
      getGoldExchangeHistory();
    }
    
    // Adapters are created once and reused; the fetch callbacks call refreshAdapter on these
    // fields, so they have to be set before a response is delivered.
    if(mHistoryGoldAdapter == null)
    mHistoryGoldAdapter = new GoldAdapter(mActivity, mHistoryGolds);
    mHistoryListView.setAdapter(mHistoryGoldAdapter);
    if(mExchangeGoldAdapter == null)
    mExchangeGoldAdapter = new ExchangeGoldAdapter(mActivity, mGoldExchanges);
    mExchangeListView.setAdapter(mExchangeGoldAdapter);
  }
  
  /**
   * Checks the phone and then the amount, showing a toast and sending nothing for the first empty
   * one; otherwise it posts the token, phone and amount to request an SMS code.
   */
  private void getConsumeSms()
  {
    String phone = mPhoneText.getText().toString();
    String goldString = mGoldEditText.getText().toString();
    if(TextUtils.isEmpty(phone))
    {
      ToastUtil.showShortToast(mActivity, "请输入手机号");
      return;
    }
    if(TextUtils.isEmpty(goldString))
    {
      ToastUtil.showShortToast(mActivity, "请输入金币数");
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("token", KanGYApplication.token);
    params.put("cellphone", phone);
    params.put("gold", goldString);
    // Only a success callback is supplied, and it just shows a confirmation toast.
    new HttpManager(mActivity, true).post(URLS.GET_CONSUME_SMS, params, Response.class, new HttpManager.HttpListener() {
      
      @Override
      public void onSuccess(Response response)
      {
        ToastUtil.showShortToast(mActivity, "获取验证码成功。");
      }
    });
  }
  
  /**
   * Requires phone, amount and code in that order, stopping with a toast at the first empty field;
   * the request then carries the token, phone and captcha.
   */
  private void consumeGold()
  {
    String phone = mPhoneText.getText().toString();
    String goldString = mGoldEditText.getText().toString();
    String code = mCodeText.getText().toString();
    if(TextUtils.isEmpty(phone))
    {
      ToastUtil.showShortToast(mActivity, "请输入手机号");
      return;
    }
    if(TextUtils.isEmpty(goldString))
    {
      ToastUtil.showShortToast(mActivity, "请输入金币数");
      return;
    }
    if(TextUtils.isEmpty(code))
    {
      ToastUtil.showShortToast(mActivity, "请输入验证码");
      return;
    }
    
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("token", KanGYApplication.token);
    params.put("cellphone", phone);
    params.put("captcha", code);
    new HttpManager(mActivity, true).post(URLS.USER_CONSUME_URL, params, Response.class, new HttpManager.HttpListener() {
      
      @Override
      public void onSuccess(Response response)
      {
        ToastUtil.showShortToast(mActivity, "金币兑换成功！");
      }
    });
  }
  
  private void getGoldHistory()
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("token", KanGYApplication.token);
    // Load-more continues after the last loaded row, while a refresh, or any request made before
    // rows exist, sends only the token and so gets the first page.
    if(mHistoryGolds != null && mHistoryGolds.size() != 0 && isGetHistoryAppend)
    {
      Gold gold = mHistoryGolds.get(mHistoryGolds.size() - 1);
      // Earn and spend rows are paged separately, so the key depends on the last row's type: "0"
      // sends its id as last_earn_id, and any other type sends it as last_comsume_id.
      if(gold.getType().equals("0"))
      {
        params.put("last_earn_id", gold.getId());
      }
      else
      {
        params.put("last_comsume_id", gold.getId());
      }
    }
    new HttpManager(mActivity, true).post(URLS.GOLD_HISTORY_URL, params, HistoryGoldResponse.class, new HttpManager.HttpListener2() {
      
      @Override
      public void onSuccess(Response response)
      {
        HistoryGoldResponse historyResponse = (HistoryGoldResponse)response;
        if(isGetHistoryAppend)
        {
          mHistoryPRL.loadmoreFinish(PullToRefreshLayout.SUCCEED);
          if(mHistoryGolds == null)
          mHistoryGolds = new ArrayList<Gold>();
          if(historyResponse.get_data() != null)
          mHistoryGolds.addAll(historyResponse.get_data());
        }
        else
        {
          mHistoryPRL.refreshFinish(PullToRefreshLayout.SUCCEED);
          // A refresh replaces the list, possibly with null, whereas the append path keeps
          // existing rows and skips a null data field.
          mHistoryGolds = historyResponse.get_data();
        }
        mHistoryGoldAdapter.refreshAdapter(mHistoryGolds);
      }
      
      @Override
      public void onFailed()
      {
        // On failure only the gesture is finished; the list and adapter stay as they were.
        if(isGetHistoryAppend)
        {
          mHistoryPRL.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        else
        {
          mHistoryPRL.refreshFinish(PullToRefreshLayout.FAIL);
        }
      }
    });
  }
  
  private void getGoldExchangeHistory()
  {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("token", KanGYApplication.token);
    // Exchange records use a single cursor, the id of the last loaded record; for example, if that
    // record has id 42, last_id is sent as 42.
    if(mGoldExchanges != null && mGoldExchanges.size() != 0 && isGetExchangeAppend)
    {
      String last_id = mGoldExchanges.get(mGoldExchanges.size() - 1).getId();
      params.put("last_id", last_id);
    }
    new HttpManager(mActivity, true).post(URLS.GET_EXCHANGE_GOLD_HISTORY, params, GoldExchangeResponse.class, new HttpManager.HttpListener2() {
      
      @Override
      public void onSuccess(Response response)
      {
        GoldExchangeResponse goldExchangeResponse = (GoldExchangeResponse)response;
        if(isGetExchangeAppend)
        {
          mExchangePRL.loadmoreFinish(PullToRefreshLayout.SUCCEED);
          if(mGoldExchanges == null)
          mGoldExchanges = new ArrayList<GoldExchange>();
          if(goldExchangeResponse.get_data() != null)
          mGoldExchanges.addAll(goldExchangeResponse.get_data());
        }
        else
        {
          mExchangePRL.refreshFinish(PullToRefreshLayout.SUCCEED);
          mGoldExchanges = goldExchangeResponse.get_data();
        }
        // The no-exchange text sits in the list header, so it shows above an empty list and hides
        // once records arrive.
        if(mGoldExchanges == null || mGoldExchanges.size() == 0)
        {
          mNoExchangeText.setVisibility(View.VISIBLE);
        }
        else
        {
          mNoExchangeText.setVisibility(View.GONE);
        }
        mExchangeGoldAdapter.refreshAdapter(mGoldExchanges);
      }
      
      @Override
      public void onFailed()
      {
        if(isGetExchangeAppend)
        {
          mExchangePRL.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        else
        {
          mExchangePRL.refreshFinish(PullToRefreshLayout.FAIL);
        }
      }
    });
  }
  
  @Override
  public void onClick(View v)
  {
    // Back and consume hide the soft keyboard first, so it does not stay open after leaving the
    // screen or submitting the form.
    switch (v.getId())
    {
    case R.id.btn_back:
      Tools.hideKeyBord(mActivity);
      mActivity.removeContent();
      break;
    case R.id.btn_get_code:
      getConsumeSms();
      break;
    case R.id.btn_consume:
      Tools.hideKeyBord(mActivity);
      consumeGold();
      break;
    }
  }
}
