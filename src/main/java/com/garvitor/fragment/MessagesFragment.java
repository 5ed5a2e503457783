/*
 * Shows a paged list of messages, lets the user mark one or all of them read, and lets the user
 * accept or reject invitations carried inside a message's content. getMessageList fetches page
 * mCurrentPage. It replaces the list on page 1, appends on later pages, then advances the page
 * counter; the adapter's load-more callback calls it again for the next page. Marking all read,
 * rejecting and agreeing each reset mCurrentPage to 1 and reload, so the list is rebuilt from the
 * server. Marking a single message read instead patches that one row in place. The invitation
 * buttons take memberId, userId and roleIds from the XML that follows the first "<br>" in
 * msgContent, read by parseXml.
 */
package com.garvitor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.adapter.MessageAdapter;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.MessageControllerBean;
import com.garvitor.bean.MessageListBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessagesFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the content string.
     */
    private static final String EXTRA_CONTENT = "content";
    private RecyclerView message_list;
    private MessageAdapter adapter;
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mMoreView;
    /**
     * Next page to request. It starts at 1, rises by one after each successful load and is set
     * back to 1 before any full reload. Whenever it equals 1, the response replaces the adapter
     * data instead of appending to it.
     */
    private int mCurrentPage = 1;

    public static MessagesFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        MessagesFragment tabContentFragment = new MessagesFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_messages, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        // The back view closes this fragment.
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setText("消息");
        mMoreView = view.findViewById(R.id.more);
        message_list = view.findViewById(R.id.message_list);
        // The "more" view is the mark-all-read action; its click handler is attached below.
        mMoreView.setVisibility(View.VISIBLE);
        // Dark status-bar text is used while this screen is shown, and onDestroyView switches it
        // back to light.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // setAdapter must run before getMessageList, because the request callbacks use the adapter
        // it creates.
        setAdapter();
        getMessageList();
        mMoreView.setOnClickListener(v -> {
            // No request is sent while no rows are loaded.
            if (adapter.getData() == null || adapter.getData().isEmpty()) {
                return;
            }
            // Joins the containerIds of the rows loaded so far with commas, for example 5, 8 and 9
            // give "5,8,9". Rows on pages not yet fetched are not included.
            StringBuilder sb = new StringBuilder();
            for (MessageListBean bean : adapter.getData()) {
                sb.append(bean.containerId).append(",");
            }
            // Removes the trailing comma left by the loop.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            setReadStatus(sb + "");
        });
        // Sets up the empty view that the page-1 callback attaches when the server returns no
        // messages.
        setEmptyView(R.mipmap.empty_message_bg, "您还没有消息哦");
    }

    private void setAdapter() {
        MyDividerItemDecoration decoration = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        message_list.addItemDecoration(decoration);
        adapter = new MessageAdapter(getContext());
        adapter.bindToRecyclerView(message_list);
        // Each load-more reuses getMessageList, which sends whatever page number the last
        // successful load advanced mCurrentPage to.
        adapter.setOnLoadMoreListener(() -> getMessageList(), message_list);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MessageListBean bean = (MessageListBean) adapter.getItem(position);
            // Only unread rows (readStatus 0) send a read request; tapping a row already read does
            // nothing.
            if (bean.readStatus == 0) {
                setReadStatus(position, bean);
            }
        });

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            MessageListBean bean = (MessageListBean) adapter.getItem(position);
            String content = bean.msgContent;
            // The substring starts at the first "<br>" and keeps that tag, so parseXml receives
            // "<br>" followed by the tags carrying the attributes.
            int index = content.indexOf("<br>");
            String xmlStr = content.substring(index);
            MessageControllerBean controllerBean = parseXml(xmlStr);
            // The clicked child's id picks reject or agree; any other child id only parses the
            // content and sends nothing.
            switch (view.getId()) {
                case R.id.reject:
                    setMessageReject(bean, controllerBean);
                    break;
                case R.id.tv_ok:
                    setMessageAgree(bean, controllerBean);
                    break;
            }
        });
    }

    /**
     * Requests page mCurrentPage; the result is merged into the adapter according to the page
     * number.
     */
    private void getMessageList() {
        String url = OnlineService.getMessageListUrl(mCurrentPage);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
                // On failure, loading is still marked complete so the adapter can trigger
                // load-more again, and because mCurrentPage is unchanged the same page is retried.
                adapter.loadMoreComplete();
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<MessageListBean> msgBean = JSON.parseObject(data, new TypeReference<BasePageListBean<MessageListBean>>() {
                });
                // On page 1 the data is replaced, and an empty or missing result list attaches the
                // empty view.
                if (mCurrentPage == 1) {
                    adapter.setNewData(msgBean.results);
                    if (msgBean.results == null || msgBean.results.isEmpty()) {
                        adapter.setEmptyView(getEmptyView());
                    }
                } else {
                    // Later pages append only when they contain results.
                    if (msgBean.results != null && !msgBean.results.isEmpty()) {
                        adapter.addData(msgBean.results);
                    }
                }
                // The server's page counters decide whether more pages exist. For example,
                // totalPage 3 with currentPage 3 ends load-more, while currentPage 2 allows
                // another request.
                if (msgBean.totalPage <= msgBean.currentPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // The counter advances only after a successful response.
                mCurrentPage++;
            }
        });
    }


    /**
     * Returns null for empty input. Otherwise it walks the pull-parser events: the bean is created
     * at START_DOCUMENT, and at every start tag any non-empty memberId, userId or roleIds
     * attribute is copied in, so a later tag overrides an earlier one. Any exception is swallowed
     * and whatever was filled so far is returned.
     */
    private MessageControllerBean parseXml(String xmlText) {
        if (TextUtils.isEmpty(xmlText)) {
            return null;
        }
        MessageControllerBean bean = null;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream((xmlText.getBytes(StandardCharsets.UTF_8)));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new MessageControllerBean();
                        break;
                    case XmlPullParser.START_TAG:
                        String memberId = parser.getAttributeValue(null, "memberId");
                        String userId = parser.getAttributeValue(null, "userId");
                        String roleIds = parser.getAttributeValue(null, "roleIds");
                        if (!TextUtils.isEmpty(memberId)) {
                            bean.memberId = memberId;
                        }
                        if (!TextUtils.isEmpty(userId)) {
                            bean.userId = userId;
                        }
                        if (!TextUtils.isEmpty(roleIds)) {
                            // The first and last characters of roleIds are dropped before
                            // splitting on commas, so "[1,2]" becomes {"1","2"}.
                            String[] strings = roleIds.substring(1, roleIds.length() - 1).split(",");
                            bean.roleIds = strings;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {

        }
        return bean;
    }

    /**
     * Marks one message read. On success the row at the position captured at click time is updated
     * to readStatus 1 without reloading the list.
     */
    private void setReadStatus(int position, MessageListBean bean) {
        String url = OnlineService.getMessageReadedUrl();
        JSONObject object = new JSONObject();
        object.put("containerIds", bean.containerId);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                bean.readStatus = 1;
                adapter.setData(position, bean);
            }
        });
    }

    /**
     * Sends the comma-joined id string under the same "containerIds" key used for a single
     * message. On success the list reloads from page 1.
     */
    private void setReadStatus(String ids) {
        String url = OnlineService.getMessageAllReadUrl();
        JSONObject object = new JSONObject();
        object.put("containerIds", ids);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                mCurrentPage= 1;
                getMessageList();
            }
        });
    }

    /**
     * Posts the message's containerId together with the fields parsed from its XML; the roleIds
     * array is serialized as a JSON array. On success a toast is shown and the list reloads from
     * page 1.
     */
    private void setMessageReject(MessageListBean bean, MessageControllerBean controllerBean) {
        String url = OnlineService.getMessageRejectUrl();
        JSONObject object = new JSONObject();
        object.put("containerId", bean.containerId);
        object.put("userId",controllerBean.userId);
        object.put("memberId", controllerBean.memberId);
        object.put("roleIds", controllerBean.roleIds);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "您已拒绝邀请");
                mCurrentPage= 1;
                getMessageList();
            }
        });
    }

    /**
     * Same request body as the reject call, sent to the agree endpoint. On success a toast
     * confirms joining and the list reloads from page 1.
     */
    private void setMessageAgree(MessageListBean bean, MessageControllerBean controllerBean) {
        String url = OnlineService.getMessageAgreeUrl();
        JSONObject object = new JSONObject();
        object.put("containerId", bean.containerId);
        object.put("userId",controllerBean.userId);
        object.put("memberId", controllerBean.memberId);
        object.put("roleIds", controllerBean.roleIds);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ToastUtils.show(getContext(), "您已加入该公司");
                mCurrentPage = 1;
                getMessageList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status-bar text when this view goes away.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
