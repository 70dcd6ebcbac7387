/*
 * Binds message entries into RecyclerView rows that show a title, the content and a yyyy-MM-dd
 * date. Title and content are black when the entry's read status is "-1" and grey otherwise. The
 * list is held by reference and replaced wholesale through refreshDatas. Row clicks are passed by
 * position to the listener stored through setOnItemClickListener.
 */
package com.melberix.yuntie.ui.person.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.MessageListModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Backing list. getItemCount reads its size directly, so it has to be non-null while the
     * adapter is attached.
     */
    private List<MessageListModel.DataBean> mList;
    private OnItemClickListener mListener;

    public MessageAdapter(List<MessageListModel.DataBean> list) {
        mList = list;
    }

    /**
     * Replaces the list reference and asks RecyclerView to rebind every row, because no per-item
     * change is reported.
     */
    public void refreshDatas(List<MessageListModel.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }


    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
        MessageAdapter.ViewHolder viewHolder = new MessageAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MessageAdapter.ViewHolder holder, final int position) {
        MessageListModel.DataBean dataBean = mList.get(position);
        // Both branches set the same text and differ only in color: black for read status "-1",
        // and grey (#999999) for any other value, including null.
        if ("-1".equals(dataBean.getRead_status())) {
            holder.tvMsgTitle.setText(dataBean.getTitle());
            holder.tvMsgContent.setText(dataBean.getContent());
            // create_time is expected to be a string of epoch seconds, which timeStamp2Date turns
            // into milliseconds.
            holder.tvMsgTime.setText(timeStamp2Date(dataBean.getCreate_time(),"yyyy-MM-dd"));
            holder.tvMsgTitle.setTextColor(Color.parseColor("#000000"));
            holder.tvMsgContent.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.tvMsgTitle.setText(dataBean.getTitle());
            holder.tvMsgContent.setText(dataBean.getContent());
            holder.tvMsgTime.setText(timeStamp2Date(dataBean.getCreate_time(),"yyyy-MM-dd"));
            holder.tvMsgTitle.setTextColor(Color.parseColor("#999999"));
            holder.tvMsgContent.setTextColor(Color.parseColor("#999999"));
        }
        // A fresh listener is attached on each bind, and it captures the position this row was
        // bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends three zeros to turn seconds into milliseconds, so "1500000000" becomes 1500000000000
     * ms, then formats it in the default time zone. Null, empty or the literal "null" return an
     * empty string. Other non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    private String timeStamp2Date(String seconds, String format) {
        String timestamp = "";
        if (seconds != null && !seconds.isEmpty() && !seconds.equals("null")) {
            // A null or empty pattern falls back to a date plus 24-hour time.
            if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // seconds -> milliseconds
            timestamp = sdf.format(new Date(Long.valueOf(seconds+"000")));
        } else {
            return "";
        }
        return timestamp;
    }

    /**
     * Looks up the three text views once per inflated row, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMsgTitle ;
        TextView tvMsgTime ;
        TextView tvMsgContent ;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMsgTitle  = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tv_msg_content);
        }
    }

    /**
     * Stores the single listener that every row click calls; a later call replaces it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Description：消息条目的监听器。
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
