/*
 * Holds the member's delivery addresses. Each entry is a Parcelable whose writeToParcel and Parcel
 * constructor handle the same thirteen fields in the same order. Every field except checked is a
 * String, ids and zip code included. Most fields have setters so a form can edit an address; id
 * and default_status can only be read.
 */
package com.melberix.yuntie.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melberix.yuntie.base.BaseBean;

import java.util.List;

/**
 * Reply of memberaddress/index: the member's delivery addresses.
 */
public class Address extends BaseBean {

    /**
     * Null when the reply has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One address; default_status "1" marks the default, "-1" the others. Handed to the edit form as a Parcelable.
     */
    public static class DataBean implements Parcelable {
        private String id;
        private String name;
        private String phone;
        private String province_id;
        private String province_name;
        private String city_id;
        private String city_name;
        private String area_id;
        private String area_name;
        private String address;
        private String zip_code;
        private String default_status;
        /**
         * checked only round-trips through the parcel; no method in this class changes it.
         */
        private boolean checked;

        /**
         * Lets an address be built empty and filled through setters; id and default_status then
         * stay null because they have no setters.
         */
        public DataBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes. Adding or moving a field on only one
         * side shifts every later value; swapping name and phone on one side would show the phone
         * number as the name.
         */
        protected DataBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            phone = in.readString();
            province_id = in.readString();
            province_name = in.readString();
            city_id = in.readString();
            city_name = in.readString();
            area_id = in.readString();
            area_name = in.readString();
            address = in.readString();
            zip_code = in.readString();
            default_status = in.readString();
            // A byte of 0 gives false, and any other value gives true.
            checked = in.readByte() != 0;
        }

        /**
         * Parcelable needs a public static field with this exact name to rebuild instances.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                // The new array's slots are all null.
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(phone);
            dest.writeString(province_id);
            dest.writeString(province_name);
            dest.writeString(city_id);
            dest.writeString(city_name);
            dest.writeString(area_id);
            dest.writeString(area_name);
            dest.writeString(address);
            dest.writeString(zip_code);
            dest.writeString(default_status);
            // Written as 1 or 0 to match the readByte() != 0 check on the reading side.
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        /**
         * No setter exists, so an id can only come from the reply or a parcel.
         */
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getProvince_id() {
            return province_id;
        }

        public void setProvince_id(String province_id) {
            this.province_id = province_id;
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getArea_id() {
            return area_id;
        }

        public void setArea_id(String area_id) {
            this.area_id = area_id;
        }

        public String getArea_name() {
            return area_name;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getZip_code() {
            return zip_code;
        }

        public void setZip_code(String zip_code) {
            this.zip_code = zip_code;
        }

        /**
         * Compared as a string: "1" marks the default address.
         */
        public String getDefault_status() {
            return default_status;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
