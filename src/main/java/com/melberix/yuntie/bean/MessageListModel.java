/*
 * Holds one page of messages. Each DataBean can be built only from a Parcel, and its constructor
 * reads the five strings in the order writeToParcel writes them. read_status is the only field
 * with a setter.
 */
package com.melberix.yuntie.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of membermessage/index: one page of the member's messages.
 */
public class MessageListModel extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * create_time is in seconds; read_status "-1" is unread. Passed to MessageDetailActivity as a
     * Parcelable.
     */
    public static class DataBean implements Parcelable {
        private String id;
        private String title;
        private String content;
        private String create_time;
        private String read_status;

        /**
         * The only constructor reads from a Parcel; the class has no public no-argument
         * constructor.
         */
        protected DataBean(Parcel in) {
            id = in.readString();
            title = in.readString();
            content = in.readString();
            create_time = in.readString();
            read_status = in.readString();
        }

        /**
         * The framework looks up this exact field name to rebuild a message.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRead_status() {
            return read_status;
        }

        /**
         * Lets a screen mark a message read locally, for example by setting a value other than
         * "-1".
         */
        public void setRead_status(String read_status) {
            this.read_status = read_status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must keep the same order as the reads in the Parcel constructor, or the values land
            // in the wrong fields.
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(create_time);
            dest.writeString(read_status);
        }
    }
}
