/*
 * This adapter shows a list of notifications as RecyclerView rows inflated from menu_item_detail,
 * putting the text, URL and date into three TextViews. It keeps a reference to the caller's list
 * rather than a copy, so the row count and contents follow that list. The caller must notify the
 * adapter after changing it.
 */
package com.zenmenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmenix.Notification;
import com.zenmenix.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MenuViewHolder> {

    private Context mContext;
    private List<Notification> mMenuList;

    public NotificationAdapter(Context context, List<Notification> menuList) {
        mMenuList = menuList;
        mContext = context;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself; the parent
        // is passed only so the layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_detail, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        Notification notification = mMenuList.get(position);
        holder.mTxtNotification.setText(notification.getNotification());
        holder.mTxtUrl.setText(notification.getNotificationUrl());
        holder.mTxtDate.setText(notification.getPostDate());
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {

        private TextView mTxtNotification, mTxtUrl, mTxtDate;

        public MenuViewHolder(View v) {
            super(v);
            mTxtNotification = v.findViewById(R.id.txt_notification);
            mTxtUrl = v.findViewById(R.id.txt_notification_url);
            mTxtDate = v.findViewById(R.id.txt_date);
            // Marking the holder non-recyclable keeps it out of the recycled pool, so rows that
            // scroll away are dropped and new rows are inflated instead of reused.
            this.setIsRecyclable(false);

        }

    }

    @Override
    public int getItemCount() {
        return mMenuList.size();
    }

}
