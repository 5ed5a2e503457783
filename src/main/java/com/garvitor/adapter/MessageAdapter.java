/*
 * Binds MessageListBean items into item_news_info_4 rows: a read_status flag driven by readStatus,
 * the title, the creation time without seconds and the message body. A body holding both "<br>"
 * and "memberId" sets the controller flag to true and shows only its first segment as plain text.
 * Any other non-empty body is rendered as HTML.
 */
package com.garvitor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.MessageListBean;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MessageAdapter extends BaseQuickAdapter<MessageListBean, BaseViewHolder> {

    private Context context;

    public MessageAdapter(Context context) {
        super(R.layout.item_news_info_4);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageListBean item) {
        if (item.readStatus == 0) {
            helper.setGone(R.id.read_status, true);
        } else {
            helper.setGone(R.id.read_status, false);
        }
        helper.setText(R.id.title, item.msgTitle);
        helper.setText(R.id.time, StringUtils.getStringDateNoSecond(item.createDate));
        String content = item.msgContent;
        // Reset to false on every bind because rows are recycled; only the "<br>"/"memberId"
        // branch below sets it back to true.
        helper.setGone(R.id.controller, false);
        TextView textView = helper.getView(R.id.message);
        if (!TextUtils.isEmpty(content) && content.contains("<br>") && content.contains("memberId")) {
            helper.setGone(R.id.controller, true);
            String[] contents = content.split("<br>");
            // Only text before the first "<br>" is shown, so a body that starts with "<br>" shows
            // an empty string.
            textView.setText(contents[0]);
        } else if (!TextUtils.isEmpty(content)){
            textView.setText(Html.fromHtml(content));
        } else {
            textView.setText("");
        }
        helper.addOnClickListener(R.id.reject, R.id.tv_ok);
    }
}
