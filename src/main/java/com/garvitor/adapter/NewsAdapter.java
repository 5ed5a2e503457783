/*
 * Binds NewsBean items into two row layouts: item type 0 uses item_news_info_1 and type 1 uses
 * item_news_info_2. Items whose isVideo is "1" get a rounded picture, and when showOrder is "1"
 * their title is prefixed by an inline 置顶 badge built with TextParser. Other items branch on
 * picFileUrl. Without a picture, img_view gets false and pinned titles get the inline badge. With
 * a picture, img_view gets true, the image loads and pinning is flagged on the separate top view
 * instead. Every item ends with "# " plus the column name and the release date.
 */
package com.garvitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.NewsBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.TextParser;
import com.garvitor.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class NewsAdapter extends BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder> {

    private Context mContext;

    public NewsAdapter(Context context, List<NewsBean> data) {
        super(data);
        addItemType(0, R.layout.item_news_info_1);
        addItemType(1, R.layout.item_news_info_2);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsBean item) {
        TextView title = helper.getView(R.id.title);
        title.setText(item.title);
        // Comparing from the literal side means a null isVideo or showOrder simply counts as not
        // "1".
        if ("1".equals(item.isVideo)) {
            if ("1".equals(item.showOrder)) {
                TextParser textParser = new TextParser();
                textParser.append("置顶", UIUtils.dip2px(11), mContext.getResources().getColor(R.color.white), Color.parseColor("#ffa454"), 8);
                textParser.append(" " + item.title, UIUtils.dip2px(15), mContext.getResources().getColor(R.color.color_333333));
                textParser.parse(title, mContext);
                title.setMovementMethod(null);
            }else {
                title.setText(item.title);
            }
            helper.setGone(R.id.img, true);
            GlideUtils.loadRoundImg(mContext, item.picFileUrl, (ImageView) helper.getView(R.id.img), UIUtils.dip2px((float) 6));
        } else {
            // Reset to false before branching, so a recycled row does not keep the top flag of an
            // earlier pinned item.
            helper.setGone(R.id.top, false);
            if (TextUtils.isEmpty(item.picFileUrl)) {
                helper.setGone(R.id.img_view,false);
                if ("1".equals(item.showOrder)){
                    TextParser textParser = new TextParser();
                    textParser.append("置顶", UIUtils.dip2px(11), mContext.getResources().getColor(R.color.white), Color.parseColor("#ffa454"), 8);
                    textParser.append(" " + item.title, UIUtils.dip2px(15), mContext.getResources().getColor(R.color.color_333333));
                    textParser.parse(title, mContext);
                    title.setMovementMethod(null);
                }else {
                    title.setText(item.title);
                }
            } else {
                helper.setGone(R.id.img_view,true);
                // The corner radius is 6dp converted to pixels, the same as in the video branch.
                GlideUtils.loadRoundImg(mContext, item.picFileUrl, (ImageView) helper.getView(R.id.img), UIUtils.dip2px((float) 6));
                if ("1".equals(item.showOrder)) {
                    helper.setGone(R.id.top, true);
                }
                title.setText(item.title);
            }
            helper.setText(R.id.content, item.contentsNote);
        }
        helper.setText(R.id.type, "# " + item.columnName);
        helper.setText(R.id.time, StringUtils.getStringDate(item.releaseDateStart));
    }
}
