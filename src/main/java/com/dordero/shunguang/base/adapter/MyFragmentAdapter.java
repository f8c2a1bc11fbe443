/*
 * Turns ProfileConfigJSON entries into rows of the profile menu. Each row shows the entry's name
 * and a divider, which is hidden on the last row. An unread badge appears only on the entry named
 * 消息中心, and only while the static unread count on the application class is above zero. Tapping a
 * row appends page=app_home to the entry's relative URL and opens it on the server through
 * LoginUtil.isLoginStore.
 */
package com.dordero.shunguang.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ProfileConfigJSON;
import com.dordero.shunguang.base.util.LoginUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class MyFragmentAdapter extends BaseAdapter {

    private List<ProfileConfigJSON> profileConfig;
    private Context                 context;
    private LayoutInflater          inflater;

    public MyFragmentAdapter(Context context, List<ProfileConfigJSON> profileConfig) {
        this.profileConfig = profileConfig;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and its size checks are not reached.
        return profileConfig == null ? 0 : profileConfig.size();
    }

    @Override
    public Object getItem(int position) {
        return profileConfig.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the parent's default layout params apply.
            convertView = inflater.inflate(R.layout.fragment_my_lv, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.fragment_my_lv_tv);
            holder.tvLine = convertView.findViewById(R.id.view_line_lv);
            holder.unReadNum = (BGABadgeTextView) convertView.findViewById(R.id.fragment_my_lv_tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With four entries, only position 3 hides the divider; the else branch restores it on a
        // recycled view that was last used for the final row.
        if (position == profileConfig.size() - 1) {
            holder.tvLine.setVisibility(View.GONE);
        } else {
            holder.tvLine.setVisibility(View.VISIBLE);
        }
        String btnText = profileConfig.get(position).getName();
        holder.tvName.setText(btnText);

        // The badge depends on an exact match of the display name and on the count read at bind
        // time, so it changes only when the list is redrawn; with a count of 3 it shows "3".
        if (btnText.equals("消息中心") && HaierApplication.unreadNum > 0) {
            holder.unReadNum.setVisibility(View.VISIBLE);
            holder.unReadNum.showTextBadge(String.valueOf(HaierApplication.unreadNum));
        } else {
            holder.unReadNum.setVisibility(View.GONE);
            // Clearing the text means a recycled row does not keep an earlier count.
            holder.unReadNum.showTextBadge("");
        }
        // Badge style is reapplied on every bind: 12sp white text on red with 5dp padding, a 2dp
        // red border, and dragging enabled.
        holder.unReadNum.getBadgeViewHelper().setBadgeTextSizeSp(12);
        holder.unReadNum.getBadgeViewHelper().setBadgePaddingDp(5);
        holder.unReadNum.getBadgeViewHelper().setBadgeTextColorInt(Color.parseColor("#FFFFFF"));
        holder.unReadNum.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#FF0000"));
        holder.unReadNum.getBadgeViewHelper().setDragable(true);
        holder.unReadNum.getBadgeViewHelper().setBadgeBorderWidthDp(2);
        holder.unReadNum.getBadgeViewHelper().setBadgeBorderColorInt(Color.parseColor("#FF0000"));

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                String url = profileConfig.get(position).getUrl();
                // Chooses "?" or "&" the same way: "msg/list" becomes "msg/list?page=app_home",
                // and "msg/list?t=1" becomes "msg/list?t=1&page=app_home".
                if(url.indexOf("?") == -1){//没包含的
                    url += "?page=app_home";
                }else{
                    url += "&page=app_home";
                }
                // The relative URL is joined to the server host with a slash before the login
                // check opens it.
                LoginUtil.isLoginStore(context, HttpUrl.DORDERO_SERVER_HOST + "/" + url);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        View     tvLine;
        BGABadgeTextView unReadNum;
    }

}
