/*
 * Builds the home tab: it inflates the layout, wires its click targets and fills each section from
 * its own server request. onViewCreated sets up every section's adapter, then fires home-list
 * requests of types 0 to 3, which feed the header banner, the middle banner, the hot-product pager
 * and the hot categories; the PK and news fetches start inside their setup methods, and
 * pull-to-refresh repeats all six requests. A notice ticker runs on a Handler that re-posts itself
 * every 3 seconds while the fragment is resumed, and it shares noticeList and noticePosition with
 * the news request. Login state and role read from App decide the company label, the
 * quick-function grid and push binding, and EventBus events re-apply them.
 */
package com.garvitor.fragment.home;

import alipay.yunpushcore.rpc.ResultPbPB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.mpaas.mps.adapter.api.MPPush;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.adapter.NewsAdapter;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.ControlListBean;
import com.garvitor.bean.HomeListBean;
import com.garvitor.bean.NewsBean;
import com.garvitor.bean.PkInfo;
import com.garvitor.bean.UserInfo;
import com.garvitor.dialog.AddCompanyInfoDialog;
import com.garvitor.dialog.MessageBoardDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.ChangeCompanyFragment;
import com.garvitor.fragment.MainFragment;
import com.garvitor.fragment.MessagesFragment;
import com.garvitor.fragment.NewsDetailFragment;
import com.garvitor.fragment.NewsMessageFragment;
import com.garvitor.fragment.ProductSearchFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.fragment.home.adapter.HomeControlListAdapter;
import com.garvitor.fragment.home.adapter.HomePkListAdapter;
import com.garvitor.fragment.home.adapter.HotCateListAdapter;
import com.garvitor.fragment.logistics.LogisticsListFragment;
import com.garvitor.fragment.order.OrderListFragment;
import com.garvitor.fragment.pk.TabPkDetailFragment;
import com.garvitor.fragment.trade.TradeDetailFragment;
import com.garvitor.fragment.work.MyCompanyFragment;
import com.garvitor.fragment.work.MyInvoiceFragment;
import com.garvitor.fragment.work.MySalesmanFragment;
import com.garvitor.fragment.work.RegisterCompanyFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.MyFragmentPagerAdapter;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc: 首页 主页界面
 */

public class TabHomeFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Log tag used by bindAliPush when it reports the push binding result.
   */
  private static final String TAG = "TabHomeFragment";

  /**
   * Key for newInstance's argument, also reused as the extra key when opening trade detail and PK
   * detail pages.
   */
  private static final String EXTRA_CONTENT = "content";
  private View mSearchView;
  private TextView mCompanyNameTv;
  private TextView msg_num;
  private Banner banner;
  /**
   * Header banner items from home-list type 0. The list is cleared and refilled on each response,
   * so a banner click position indexes the same list the images were built from.
   */
  private List<HomeListBean> bannerHeaderList = new ArrayList<>();
  /**
   * Middle banner items from home-list type 1, kept the same way for ads_banner.
   */
  private List<HomeListBean> bannerMiddleList = new ArrayList<>();
  /**
   * Given to NewsAdapter at construction while still empty; later news goes in through setNewData
   * with a fresh list.
   */
  private List<NewsBean> newsList;
  private NewsAdapter newsAdapter;
  private RecyclerView hot_cate_list;

  private RecyclerView home_news_list;
  private TextView pk_list_more, pk_list_more1;
  private RecyclerView control_recyclerview;
  private HotCateListAdapter cateListAdapter;
  private RecyclerView pk_list;
  private ImageView pk_list_load;
  private HomePkListAdapter pkListAdapter;
  private Banner ads_banner;
  /**
   * At most ten items from the news request; the notice ticker cycles through them.
   */
  private List<NewsBean> noticeList;
  private View mNewsMoreView;
  private View salesman_center;
  /**
   * Four preset item sets for the quick-function grid; setRoleView hands one of them to
   * controlAdapter according to the user's role.
   */
  private List<ControlListBean> role1, role2, role3, role4;
  private HomeControlListAdapter controlAdapter;
  private TextView cate_more;
  private TextView product_more;

  private View service_center;
  private View message_center;
  private View entry_agreement;
  private View transaction_rules;
  private View anti_fraud;
  private ViewPager hot_product_pager;
  private LinearLayout product_indicator;
  private HotProductPagerAdapter productPagerAdapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private TextSwitcher text_switcher;
  private TextView notice_title;
  /**
   * Full PK result list from the last fetch. The home list shows at most 3 of them, and the expand
   * button shows at most 6.
   */
  private List<PkInfo.Results> pkList;
  private View pk_load_view;
  /**
   * The single timer that redraws the PK rows every second; startTimer creates it at most once.
   */
  private CountDownTimer mCountDownTimer;

  /**
   * Creates the fragment with the content string stored under EXTRA_CONTENT in its arguments.
   */
  public static TabHomeFragment newInstance(String content) {
    Bundle args = new Bundle();
    args.putString(EXTRA_CONTENT, content);
    TabHomeFragment tabContentFragment = new TabHomeFragment();
    tabContentFragment.setArguments(args);
    return tabContentFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The root is null, so the view is not attached here; the fragment manager attaches the
    // returned view to its container itself.
    View contentView = inflater.inflate(R.layout.fragment_tab_home, null);

    return contentView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mSearchView = view.findViewById(R.id.search_layout);
    mSearchView.setOnClickListener(this);
    mCompanyNameTv = (TextView) view.findViewById(R.id.company_name);
    mCompanyNameTv.setOnClickListener(this);

    noticeList = new ArrayList<>();
    newsList = new ArrayList<>();
    // setCompanyInfo only needs mCompanyNameTv, which is looked up just above.
    setCompanyInfo();
    msg_num = (TextView) view.findViewById(R.id.msg_num);

    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

    banner = (Banner) view.findViewById(R.id.banner);
    control_recyclerview = (RecyclerView) view.findViewById(R.id.control_recyclerview);

    ads_banner = (Banner) view.findViewById(R.id.ads_banner);
    mNewsMoreView = view.findViewById(R.id.news_more);
    mNewsMoreView.setOnClickListener(this);
    salesman_center = view.findViewById(R.id.salesman_center);
    salesman_center.setOnClickListener(this);

    service_center = view.findViewById(R.id.service_center);
    service_center.setOnClickListener(this);
    message_center = view.findViewById(R.id.message_center);
    message_center.setOnClickListener(this);
    notice_title = (TextView) view.findViewById(R.id.notice_title);
    text_switcher = (TextSwitcher) view.findViewById(R.id.text_switcher);
    product_more = view.findViewById(R.id.product_more);
    product_more.setOnClickListener(this);
    hot_product_pager = (ViewPager) view.findViewById(R.id.hot_product_pager);
    product_indicator = (LinearLayout) view.findViewById(R.id.product_indicator);

    cate_more = view.findViewById(R.id.cate_more);
    cate_more.setOnClickListener(this);
    hot_cate_list = (RecyclerView) view.findViewById(R.id.hot_cate_list);

    ads_banner = (Banner) view.findViewById(R.id.ads_banner);
    pk_list = (RecyclerView) view.findViewById(R.id.pk_list);
    home_news_list = (RecyclerView) view.findViewById(R.id.home_news_list);
    pk_load_view = view.findViewById(R.id.pk_load_view);
    pk_list_load = (ImageView) view.findViewById(R.id.pk_list_load);
    pk_list_load.setOnClickListener(this);
    pk_list_more = (TextView) view.findViewById(R.id.pk_list_more);
    pk_list_more.setOnClickListener(this);

    pk_list_more1 = (TextView) view.findViewById(R.id.pk_list_more1);
    pk_list_more1.setOnClickListener(this);

    entry_agreement = view.findViewById(R.id.entry_agreement);
    entry_agreement.setOnClickListener(this);

    transaction_rules = view.findViewById(R.id.transaction_rules);
    transaction_rules.setOnClickListener(this);

    anti_fraud = view.findViewById(R.id.anti_fraud);
    anti_fraud.setOnClickListener(this);

    // setNotice installs the switcher factory before any text is set. setControlFunctionDate needs
    // salesman_center, which is found above. setHomePkList and setNewsAdapter also send their
    // first requests.
    setNotice();
    setControlFunctionDate();
    setHotCateListAdapter();
    setHomePkList();
    setNewsAdapter();

    // Each type fills its own section in getHomeList, so the four responses may arrive in any
    // order.
    getHomeList(0);
    getHomeList(1);
    getHomeList(2);
    getHomeList(3);

    /**
     * 恢复本地保存的用户信息；首次启动时若仍未登录，稍后跳转登录页
     */
    UserInfo userInfo = App.getLocalUserInfo();
    // Puts the locally saved user back into App before any login check below.
    if (userInfo != null) {
      App.setUserInfo(userInfo);
    }
    // Runs only when the launch flag is unset and a saved user exists. The flag is set at once, so
    // later view creations skip this block. After one second, if App still reports no login, the
    // login page is opened.
    if (!App.getAppLaunchStatus() && userInfo != null) {
      App.setAppLaunchStatus();
      CountDownTimer timer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
          if (!App.isLogin()) {
            FeaturesUtils.startLoginFragment(TabHomeFragment.this);
          }

        }
      };
      timer.start();
    }
    // Push binding uses the logged-in user's account id, so it runs only after login.
    if (App.isLogin()) {
      bindAliPush();
    }

    // Reloads every section. The spinner is cleared by the first home-list response, success or
    // failure, not after all requests finish.
    swipeRefreshLayout.setOnRefreshListener(() -> {
      getHomeList(0);
      getHomeList(1);
      getHomeList(2);
      getHomeList(3);
      getHomePkListData();
      getNewList();
    });

  }

  /**
   * Starts true so that the first onResume starts the notice ticker. getNewList also checks it so
   * the ticker is not started while the fragment is paused.
   */
  private boolean isPause = true;

  @Override
  public void onPause() {
    super.onPause();
    isPause = true;
    // Drops the pending ticker message, so notices stop advancing while paused.
    handler.removeMessages(0);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restarts the ticker only after a pause. Because onPause removed the pending message, this
    // keeps exactly one message chain and does not double its rate.
    if (isPause) {
      setNoticeSwitch();
    }
    isPause = false;
    // Refreshes the user from the server on every resume; see getCurrentUserInfo.
    getCurrentUserInfo();
  }

  /**
   * Shows customerName only when the user has at least one company and the name is non-empty and
   * not a mobile number. Otherwise it shows the no-company label, or the not-logged-in label when
   * logged out.
   */
  private void setCompanyInfo() {
    if (App.isLogin()) {
      UserInfo userInfo = App.getUserInfo();
      if (userInfo.companyList != null && !userInfo.companyList.isEmpty()
          && !TextUtils.isEmpty(userInfo.customerName)
          && !StringUtils.isMobileNumber(userInfo.customerName)) {
        mCompanyNameTv.setText(App.getUserInfo().customerName);
      } else {
        mCompanyNameTv.setText("暂无公司");
      }
    } else {
      mCompanyNameTv.setText("未登录");
    }

  }

  /**
   * Builds five function items and shares them among four role lists. role1 has all five, role2
   * leaves out the company item, role3 has orders, logistics and the message board, and role4 has
   * orders, invoices and the message board. The grid has 5 columns, so role1 fills exactly one
   * row.
   */
  private void setControlFunctionDate() {
    role1 = new ArrayList<>();
    role2 = new ArrayList<>();
    role3 = new ArrayList<>();
    role4 = new ArrayList<>();
    ControlListBean bean1 = new ControlListBean();
    bean1.id = 1;
    bean1.img = R.mipmap.ic_my_list;
    bean1.title = "我的订单";


    ControlListBean bean2 = new ControlListBean();
    bean2.id = 2;
    bean2.img = R.mipmap.ic_wuliu_fahuo;
    bean2.title = "物流发货";

    ControlListBean bean3 = new ControlListBean();
    bean3.id = 3;
    bean3.img = R.mipmap.ic_my_fapiao;
    bean3.title = "我的发票";

    ControlListBean bean4 = new ControlListBean();
    bean4.id = 4;
    bean4.img = R.mipmap.ic_my_company;
    bean4.title = "我的公司";

    ControlListBean bean5 = new ControlListBean();
    bean5.id = 5;
    bean5.img = R.mipmap.ic_message;
    bean5.title = "留言板";
    role1.add(bean1);
    role1.add(bean2);
    role1.add(bean3);
    role1.add(bean4);
    role1.add(bean5);

    role2.add(bean1);
    role2.add(bean2);
    role2.add(bean3);
    role2.add(bean5);

    role3.add(bean1);
    role3.add(bean2);
    role3.add(bean5);

    role4.add(bean1);
    role4.add(bean3);
    role4.add(bean5);


    GridLayoutManager gl = new GridLayoutManager(getContext(), 5);
    control_recyclerview.setLayoutManager(gl);
    controlAdapter = new HomeControlListAdapter(getContext());
    controlAdapter.bindToRecyclerView(control_recyclerview);
    setRoleView();

    // Dispatches on the item id rather than the position, so the same handler works for every role
    // list. Ids 1 to 4 need login and send the user to the login page otherwise; id 5 opens the
    // message board dialog with no login check.
    controlAdapter.setOnItemClickListener((adapter, view, position) -> {
      ControlListBean item = adapter.getItem(position);
      switch (item.id) {
        case 1:
          if (App.isLogin()) {
            startFragment(OrderListFragment.class);
          } else {
            FeaturesUtils.startLoginFragment(this);
          }
          break;
        case 2:
          if (App.isLogin()) {
            startFragment(LogisticsListFragment.class);
          } else {
            FeaturesUtils.startLoginFragment(this);
          }
          break;
        case 3:
          if (App.isLogin()) {
            startFragment(MyInvoiceFragment.class);
          } else {
            FeaturesUtils.startLoginFragment(this);
          }
          break;
        case 4:
          if (App.isLogin()) {
            startFragment(MyCompanyFragment.class);
          } else {
            FeaturesUtils.startLoginFragment(this);
          }
          break;
        case 5:
          MessageBoardDialog messageBoardDialog=new MessageBoardDialog(getContext());
          messageBoardDialog.show();
          break;
      }
    });
  }

  /**
   * Hides the salesman entry first. Roles 0 and 1 both get the full set and show the entry, and
   * roles 2 to 4 keep it hidden. Any other role value leaves the grid data unchanged and the entry
   * hidden.
   */
  private void setRoleView() {
    int role = App.getUserRole();
    salesman_center.setVisibility(View.GONE);
    switch (role) {
      case 0:
      case 1:
        salesman_center.setVisibility(View.VISIBLE);
        controlAdapter.setNewData(role1);
        break;
      case 2:
        controlAdapter.setNewData(role2);
        break;
      case 3:
        controlAdapter.setNewData(role3);
        break;
      case 4:
        controlAdapter.setNewData(role4);
        break;
    }
  }


  /**
   * Index of the notice being shown. -1 means no notice has been shown yet, and getNewList uses
   * that to start the ticker when the first data arrives.
   */
  private int noticePosition = -1;

  /**
   * Advances one notice and wraps around; with 3 notices the index goes 0, 1, 2, 0. It then
   * schedules the next call 3 s later through handler. With an empty list it returns without
   * scheduling, so the chain stops until getNewList starts it again.
   */
  private void setNoticeSwitch() {
    if (noticeList.isEmpty()) return;
    noticePosition++;
    if (noticePosition >= noticeList.size()) {
      noticePosition = 0;
    }
    NewsBean item = noticeList.get(noticePosition);
    text_switcher.setText(item.title);
    // The label defaults to the notice label, and each known column code picks its own label.
    // Unknown codes keep the default.
    String title = "公告";
    switch (item.columnCode) {
      case "WH002001":
      case "WH002002":
        title = "新闻";
        break;
      case "WH003001":
        title = "动态";
        break;
      case "WH003002":
        title = "报价";
        break;
      case "WH003004":
        title = "公告";
        break;
      case "WH003003":
        title = "法规";
        break;
    }
    notice_title.setText(title);
    handler.sendEmptyMessageDelayed(0, 3000);
  }

  /**
   * Negative counts become 0, and 0 hides the badge. Above 99 the badge shows "99+", so 150 shows
   * "99+" and 42 shows "42".
   */
  public void setMessageCount(int messageCount) {
    if (messageCount <= 0) {
      messageCount = 0;
    }
    String messageCountText = "";
    if (messageCount > 99) {
      messageCountText = "99+";
    } else {
      messageCountText = "" + messageCount;
    }
    if (messageCount == 0) {
      msg_num.setVisibility(View.GONE);
    } else {
      msg_num.setVisibility(View.VISIBLE);
      msg_num.setText(messageCountText);
    }
  }

  /**
   * Rebuilds the header banner from bannerHeaderList each time type 0 data arrives. Images load
   * through Glide with a corner radius of 24 and rotate every 3 seconds.
   */
  private void setBanner() {
    banner.setDelayTime(3 * 1000);
    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
    banner.setImageLoader(new ImageLoader() {
      @Override
      public void displayImage(Context context, Object path, ImageView imageView) {
        GlideUtils.loadRoundImg(getContext(), path, imageView, 24);
      }
    });
    List<String> list = new ArrayList<>();
    for (HomeListBean bean : bannerHeaderList) {
      list.add(bean.picFileUrl);
    }
    banner.setImages(list);
    banner.setBannerAnimation(Transformer.Default);
    banner.isAutoPlay(true);
    banner.setIndicatorGravity(BannerConfig.RIGHT)
        .setOnBannerListener(new OnBannerListener() {
          // Type "10" opens trade detail with picLink parsed as a long id. Type "20" opens news
          // detail with the parsed id, and type "30" opens a web page titled picName at URL
          // picLink. Any other type does nothing.
          @Override
          public void OnBannerClick(int position) {
            HomeListBean item = bannerHeaderList.get(position);
            if ("10".equals(item.type)) {
              long spuid = Long.parseLong(item.picLink);

              Request request = new Request(TradeDetailFragment.class);
              request.putExtra(EXTRA_CONTENT, spuid);
              startFragment(request);
            } else if ("20".equals(item.type)) {
              long newsId = Long.parseLong(item.picLink);
              Request request = new Request(NewsDetailFragment.class);
              request.putExtra("id", newsId);
              startFragment(request);
            } else if ("30".equals(item.type)) {
              Request request = new Request(WebViewFragment.class);
              request.putExtra("title", item.picName);
              request.putExtra("url", item.picLink);
              startFragment(request);
            }
          }
        }).start();

  }

  /**
   * Same set-up as setBanner, but for the middle banner fed from bannerMiddleList, with a centred
   * indicator.
   */
  private void setAdsBanner() {
    ads_banner.setDelayTime(3 * 1000);
    ads_banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
    ads_banner.setImageLoader(new ImageLoader() {
      @Override
      public void displayImage(Context context, Object path, ImageView imageView) {
        GlideUtils.loadRoundImg(getContext(), path, imageView, 24);
      }
    });
    List<String> list = new ArrayList<>();
    for (HomeListBean bean : bannerMiddleList) {
      list.add(bean.picFileUrl);
    }
    ads_banner.setImages(list);
    ads_banner.setBannerAnimation(Transformer.Default);
    ads_banner.isAutoPlay(true);
    ads_banner.setIndicatorGravity(BannerConfig.CENTER)
        .setOnBannerListener(new OnBannerListener() {
          @Override
          public void OnBannerClick(int position) {
            HomeListBean item = bannerMiddleList.get(position);
            if ("10".equals(item.type)) {
              long spuid = Long.parseLong(item.picLink);

              Request request = new Request(TradeDetailFragment.class);
              request.putExtra(EXTRA_CONTENT, spuid);
              startFragment(request);
            } else if ("20".equals(item.type)) {
              long newsId = Long.parseLong(item.picLink);
              Request request = new Request(NewsDetailFragment.class);
              request.putExtra("id", newsId);
              startFragment(request);
            } else if ("30".equals(item.type)) {
              Request request = new Request(WebViewFragment.class);
              request.putExtra("title", item.picName);
              request.putExtra("url", item.picLink);
              startFragment(request);
            }
          }
        }).start();
  }

  /**
   * The no-argument Handler uses the looper of the thread that constructs the fragment. Any
   * message just advances the ticker, and onPause removes message 0 to stop the chain.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(@NonNull Message msg) {
      setNoticeSwitch();
    }
  };

  /**
   * The factory makes single-line, 14dp text views that end in an ellipsis, for the switcher to
   * alternate between. A click opens news detail for the current notice, with a bounds check
   * because news responses replace noticeList.
   */
  private void setNotice() {
    text_switcher.setFactory(new ViewSwitcher.ViewFactory() {
      @Override
      public View makeView() {
        TextView text = new TextView(getContext());
        text.setTextColor(getResources().getColor(R.color.color_333333));
        text.setLines(1);//单行显示
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
      }
    });

    text_switcher.setOnClickListener(v -> {
      if (noticePosition >= 0 && noticePosition < noticeList.size()) {
        NewsBean item = noticeList.get(noticePosition);
        Request request = new Request(NewsDetailFragment.class);
        request.putExtra("id", item.iid);
        startFragment(request);

      }
    });
  }

  /**
   * Horizontal category strip. A tap posts PRODUCT_CATEGORY_SELECT with picLink parsed as the
   * category id, and items with an empty link are ignored.
   */
  private void setHotCateListAdapter() {
    LinearLayoutManager ly2 = new LinearLayoutManager(getContext());
    ly2.setOrientation(RecyclerView.HORIZONTAL);
    hot_cate_list.setLayoutManager(ly2);
    cateListAdapter = new HotCateListAdapter(getContext());
    cateListAdapter.bindToRecyclerView(hot_cate_list);

    cateListAdapter.setOnItemClickListener((adapter, view, position) -> {
      HomeListBean item = adapter.getItem(position);
      if (item == null || TextUtils.isEmpty(item.picLink)) return;
      EventBus.getDefault().post(new WHEventWithData(WHEventWithData.PRODUCT_CATEGORY_SELECT, Long.parseLong(item.picLink)));
    });


  }

  /**
   * Adds a transparent spacing divider and sends the first PK request. A tap needs login and a row
   * whose parFlag is not 0. The ids of all shown rows with parFlag 1 go to the detail page along
   * with the tapped id, so it can move between them. Only the rows on screen (3 or 6) are
   * included, not the whole of pkList.
   */
  private void setHomePkList() {
    DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent_6));
    pk_list.addItemDecoration(itemDecoration);
    pkListAdapter = new HomePkListAdapter(getContext());
    pkListAdapter.bindToRecyclerView(pk_list);
    getHomePkListData();
    pkListAdapter.setOnItemClickListener((adapter, view, position) -> {
      if (!App.isLogin()) return;
      PkInfo.Results results = adapter.getItem(position);
      if (results.parFlag == 0) return;
      Request request = new Request(TabPkDetailFragment.class);
      ArrayList<Long> auIds = new ArrayList<>();
      List<PkInfo.Results> list = adapter.getData();
      for (PkInfo.Results result : list) {
        if (result.parFlag == 1) {
          auIds.add(result.auId);
        }
      }
      request.putExtra(EXTRA_CONTENT, auIds);
      request.putExtra(EXTRA_CONTENT + "_current", results.auId);
      startFragment(request);
    });
  }

  /**
   * 如果userinfo存在companyList 但是 customerName为空或者为手机号 默认提交一个公司
   */
  private void getCurrentUserInfo() {
    // Nothing to refresh for a logged-out user.
    if (!App.isLogin()) return;
    String url = OnlineService.getCurrentUserInfoUrl();
    OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
      @Override
      public void onWhFailure(Call call, String msg) {
      }

      @Override
      public void onWhSuccess(Call call, String data) {
        // Replaces the stored user with the server copy and redraws the label. If the user has
        // companies but the name is empty or a mobile number, it switches automatically to the
        // first company's memberId.
        UserInfo user = JSON.parseObject(data, UserInfo.class);
        App.setUserInfo(user);
        setCompanyInfo();
        if (user.companyList != null && !user.companyList.isEmpty()
            && (TextUtils.isEmpty(user.customerName)
            || StringUtils.isMobileNumber(user.customerName))) {
          UserInfo.CompanyInfo info = user.companyList.get(0);
          changeCompany(info.memberId + "");
        }

      }
    });
  }

  private void changeCompany(String memberId) {
    // Asks the server to switch the current member to memberId. The returned user replaces App's
    // copy, and a USER_LOGIN event is posted so that subscribers, including this fragment's
    // onMessageEvent, rebind push and redraw.
    String url = OnlineService.getChangeMemberUrl(memberId);
    LogUtils.d("url: " + url);
    OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
      @Override
      public void onWhFailure(Call call, String msg) {
        LogUtils.d("onFailure: " + msg);
      }

      @Override
      public void onWhSuccess(Call call, String response) {
        LogUtils.d("onResponse received");
        UserInfo user = JSON.parseObject(response, UserInfo.class);
        // Logs only whether a token came back, never the token itself.
        LogUtils.d("user.token: " + (TextUtils.isEmpty(user.token) ? "empty" : "***"));
        App.setUserInfo(user);
        EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGIN));
      }
    });
  }

  private void getHomePkListData() {
    // Requests page 1 of PK products.
    String url = OnlineService.getPkProductsUrl(1, 0, null);
    OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
      @Override
      public void onWhFailure(Call call, String msg) {
      }

      @Override
      public void onWhSuccess(Call call, String response) {
        PkInfo mPkInfo = JSON.parseObject(response, PkInfo.class);
        pkList = mPkInfo.results;
        List<PkInfo.Results> list1 = new ArrayList<>();
        if (pkList != null && !pkList.isEmpty()) {
          list1.addAll(pkList);
        }
        // More than 3 results show the first 3 plus the expand view, with the more link hidden;
        // otherwise all rows show with the more link. For example, 5 results give 3 rows and the
        // expand view.
        if (list1.size() > 3) {
          pk_load_view.setVisibility(View.VISIBLE);
          pk_list_more.setVisibility(View.GONE);
          list1 = list1.subList(0, 3);
        } else {
          pk_load_view.setVisibility(View.GONE);
          pk_list_more.setVisibility(View.VISIBLE);
        }
        pkListAdapter.setNewData(list1);
        // The timer starts only when at least one PK row is shown, and startTimer ignores repeated
        // calls.
        if (!list1.isEmpty()) {
          startTimer();
        }
      }
    });
  }

  /**
   * Binds the news list with a 1px-style divider and sends the first request. A tap opens news
   * detail for the row's iid.
   */
  private void setNewsAdapter() {
    newsAdapter = new NewsAdapter(getContext(), newsList);
    DividerItemDecoration itemDecoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
    home_news_list.addItemDecoration(itemDecoration);
    newsAdapter.bindToRecyclerView(home_news_list);
    getNewList();

    newsAdapter.setOnItemClickListener((adapter, view, position) -> {
      NewsBean bean = adapter.getItem(position);
      Request request = new Request(NewsDetailFragment.class);
      request.putExtra("id", bean.iid);
      startFragment(request);
    });

  }

  private void getNewList() {
    // Requests page 1 of news with empty filter arguments. The same response feeds both the 3-row
    // news list and the notice ticker.
    String url = OnlineService.getNewListUrl("", 1, "");
    OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
      @Override
      public void onWhFailure(Call call, String msg) {

        ToastUtils.show(getContext(), msg);
      }

      @Override
      public void onWhSuccess(Call call, String data) {
        BasePageListBean<NewsBean> newsBean = JSON.parseObject(data, new TypeReference<BasePageListBean<NewsBean>>() {
        });
        List<NewsBean> news = new ArrayList<>();
        // Cleared before refilling so that a refresh replaces the notices instead of appending.
        // noticePosition is not reset; setNoticeSwitch wraps it if it is past the new size.
        noticeList.clear();
        if (newsBean.results != null && !newsBean.results.isEmpty()) {
          noticeList.addAll(newsBean.results);
          news.addAll(newsBean.results);
        }
        if (news.size() > 3) {
          news = news.subList(0, 3);
        }
        // Caps the ticker at 10 notices, for example 25 results leave 10. The news rows are capped
        // at 3 separately above.
        if (noticeList.size() > 10) {
          noticeList = noticeList.subList(0, 10);
        }
        // Starts the ticker only if it has never shown a notice and the fragment is not paused. A
        // chain that is already running reads the new list on its next step.
        if (noticePosition < 0 && !isPause) {
          setNoticeSwitch();
        }
        newsAdapter.setNewData(news);
      }
    });
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View v) {
    // Dispatches on the clicked view's id. Each case opens a page, a dialog or another tab.
    switch (v.getId()) {
      case R.id.search_layout:
        startFragment(ProductSearchFragment.class);
        break;
      case R.id.salesman_center:
        if (App.isLogin()) {
          startFragment(MySalesmanFragment.class);
        } else {
          FeaturesUtils.startLoginFragment(this);
        }
        break;

      case R.id.company_name:
        // A logged-in user with companies goes to the company switcher. Without a company, a
        // dialog appears whose OK button opens company registration.
        if (App.isLogin()) {
          if (App.getUserInfo().companyList != null
              && App.getUserInfo().companyList.size() > 0) {
            startFragment(ChangeCompanyFragment.class);
          } else {
            AddCompanyInfoDialog addCompanyInfoDialog = new AddCompanyInfoDialog(getContext());
            addCompanyInfoDialog.setOnClickListener(v1 -> {
              if (v1.getId() == R.id.tv_ok) {
                startFragment(RegisterCompanyFragment.class);
              }
            });
            addCompanyInfoDialog.show();
          }
        } else {
          FeaturesUtils.startLoginFragment(this);
        }
        break;
      case R.id.cate_more:
        toTradeView();
        break;
      case R.id.product_more:
        toTradeView();
        break;
      case R.id.news_more:
        startFragment(NewsMessageFragment.class);
        break;
      // Both more links switch the parent MainFragment to tab index 2. The category and product
      // more links use toTradeView, which opens tab 1.
      case R.id.pk_list_more:
      case R.id.pk_list_more1:
        ((MainFragment) getParentFragment()).toTabPage(2);
        break;
      case R.id.transaction_rules:
        // 交易规则
        Request request1 =new Request(WebViewFragment.class);
        // The WebViewFragment "type" picks the document to show; anti-fraud is the page under
        // TYPE_CONTACT_US.
        request1.putExtra("type", WebViewFragment.TYPE_TRANSACTION_AGREEMENT);
        startFragment(request1);
        break;

      case R.id.entry_agreement:
        // 入驻协议
        Request request2 =new Request(WebViewFragment.class);
        request2.putExtra("type", WebViewFragment.TYPE_ENTRY_AGREEMENT);
        startFragment(request2);
        break;
      case R.id.anti_fraud:
        // 反诈骗
        Request request3 =new Request(WebViewFragment.class);
        request3.putExtra("type", WebViewFragment.TYPE_CONTACT_US);
        startFragment(request3);
        break;
      case R.id.service_center:
        startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
        break;
      case R.id.message_center:
        if (App.isLogin()) {
          startFragment(MessagesFragment.class);
        } else {

          FeaturesUtils.startLoginFragment(this);
        }
        break;
      // Expands the PK list to at most 6 rows from the last fetch, then hides the expand view and
      // shows the more link. It does nothing before the first fetch has stored pkList.
      case R.id.pk_list_load:
        if (pkList == null) return;
        List<PkInfo.Results> list = new ArrayList<>();
        list.addAll(pkList);
        if (list.size() > 6) {
          list = list.subList(0, 6);
        }
        pkListAdapter.replaceData(list);
        pk_load_view.setVisibility(View.GONE);
        pk_list_more.setVisibility(View.VISIBLE);
        break;
    }
  }


  /**
   * type selects both the endpoint and the section to fill. A null parse becomes an empty list, so
   * the banners and categories are emptied, while type 2 with an empty list leaves the hot-product
   * pager unchanged.
   */
  private void getHomeList(int type) {
    String url = OnlineService.getHomeListUrl(type);
    OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
      @Override
      public void onWhFailure(Call call, String msg) {
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
      }

      @Override
      public void onWhSuccess(Call call, String data) {
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
        List<HomeListBean> list = JSON.parseObject(data, new TypeReference<List<HomeListBean>>() {
        });
        if (list == null) {
          list = new ArrayList<>();
        }
        switch (type) {
          case 0:
            bannerHeaderList.clear();
            bannerHeaderList.addAll(list);
            setBanner();
            break;
          case 1:
            bannerMiddleList.clear();
            bannerMiddleList.addAll(list);
            setAdsBanner();
            break;
          case 2:
            setHotProductList(list);
            break;
          case 3:
            cateListAdapter.setNewData(list);
            break;

        }
      }
    });
  }

  /**
   * Splits the items into pages of 3, with the page count rounded up. For example, 7 items give
   * 7/3 + 1 = 3 pages covering [0,3), [3,6) and [6,7); the last page takes the remainder. Every
   * page stays loaded offscreen, and the indicator is redrawn each time a page is selected.
   */
  private void setHotProductList(List<HomeListBean> list) {
    if (list != null && !list.isEmpty()) {
      int length = list.size();
      int page = length / 3 + (length % 3 == 0 ? 0 : 1);
      List<HomeHotProductListFragment> hotFragments = new ArrayList<>();
      for (int i = 0; i < page; i++) {
        List<HomeListBean> beans = new ArrayList<>();
        if (i == page - 1) {
          beans.addAll(list.subList(i * 3, list.size()));
        } else {
          beans.addAll(list.subList(i * 3, (i + 1) * 3));
        }
        HomeHotProductListFragment fragment = new HomeHotProductListFragment(beans);
        hotFragments.add(fragment);

      }
      FragmentManager fm = getChildFragmentManager();
      productPagerAdapter = new HotProductPagerAdapter(fm, hotFragments);
      hot_product_pager.setAdapter(productPagerAdapter);
      hot_product_pager.setOffscreenPageLimit(page);
      setHotProductIndicator(page, 0);
      hot_product_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
          setHotProductIndicator(page, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
    }

  }

  /**
   * Rebuilds the indicator with one dot per page and marks only the current one. For example,
   * page=3 and current=1 give unselected, selected, unselected.
   */
  private void setHotProductIndicator(int page, int current) {
    product_indicator.removeAllViews();
    for (int i = 0; i < page; i++) {
      View view = getHotIndicatorView(i == current);
      product_indicator.addView(view);
    }
  }

  /**
   * The dot layout contains both states, and only one of them is made visible.
   */
  private View getHotIndicatorView(boolean isSelected) {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_product_indicator, null);
    View selected = view.findViewById(R.id.selected);
    View unselected = view.findViewById(R.id.unselected);
    if (isSelected) {
      selected.setVisibility(View.VISIBLE);
      unselected.setVisibility(View.GONE);
    } else {
      selected.setVisibility(View.GONE);
      unselected.setVisibility(View.VISIBLE);
    }
    return view;
  }

  private void toTradeView() {
    ((MainFragment) getParentFragment()).toTabPage(1);
  }

  /**
   * EventBus handler. On login it rebinds push and redraws the company label with the same rules
   * as setCompanyInfo; on logout it shows the not-logged-in label. When a PK finishes or its
   * countdown stops, the PK list is fetched again, and a role refresh re-applies the grid.
   */
  @Override
  public void onMessageEvent(WHEvent event) {
    if (event.getStatus() == WHEvent.USER_LOGIN) {
      bindAliPush();
      if (App.getUserInfo().companyList != null && !App.getUserInfo().companyList.isEmpty()
          && !TextUtils.isEmpty(App.getUserInfo().customerName)
          && !StringUtils.isMobileNumber(App.getUserInfo().customerName)) {
        mCompanyNameTv.setText(App.getUserInfo().customerName);
      } else {
        mCompanyNameTv.setText("暂无公司");
      }
    } else if (event.getStatus() == WHEvent.USER_LOGOUT) {
      mCompanyNameTv.setText("未登录");
    } else if (event.getStatus() == WHEvent.PK_FINISH_REFRESH
        || event.getStatus() == WHEvent.PK_LIST_HOME_COUNT_DOWN_STOP) {
      getHomePkListData();
    } else if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
      setRoleView();
    }
  }

  /**
   * Binds only when a push token is present. MPPush.bind runs on a new thread with the account id
   * as a string, and any exception is logged.
   */
  private void bindAliPush() {
    String pushToken = App.getAliPushToken();
    UserInfo userInfo = App.getUserInfo();
    if (!TextUtils.isEmpty(pushToken)) {
      new Thread(new Runnable() {
        public void run() {
          try {
            ResultPbPB bindResult = MPPush.bind(getContext(), userInfo.accountId + "", pushToken);
            Log.d(TAG, "绑定 userId " + (bindResult.success ? "成功" : "错误：" + bindResult.code));
          } catch (Exception e) {
            LogUtils.d(e.toString());
          }
        }
      }).start();
    }
  }

  /**
   * Pages are backed by a fixed fragment list built in setHotProductList.
   */
  private class HotProductPagerAdapter extends MyFragmentPagerAdapter {
    private List<HomeHotProductListFragment> hotFragments;

    public HotProductPagerAdapter(FragmentManager fm, List<HomeHotProductListFragment> fragments) {
      super(fm);
      this.hotFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
      return hotFragments.get(position);
    }

    @Override
    public int getCount() {
      return hotFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The page title is the page index as text.
      return position + "";
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the pager rebuild existing pages instead of keeping stale
      // ones when a new adapter is set after a refresh.
      return POSITION_NONE;
    }

  }

  /**
   * A 24-hour countdown that ticks every second, and each tick redraws the PK rows through
   * notifyDataSetChanged. The early return keeps a single timer across repeated PK fetches.
   */
  public void startTimer() {
    if (mCountDownTimer != null) {
      return;
    }
    mCountDownTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (pkListAdapter != null) {
          pkListAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFinish() {
      }
    };
    mCountDownTimer.start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the timer so its ticks stop touching the adapter after the fragment is destroyed.
    if (mCountDownTimer != null)
      mCountDownTimer.cancel();
  }


}
