package com.melberix.yuntie.bean;

import com.melberix.yuntie.base.BaseBean;

/**
 * Login reply. On success data holds token, member_id and the chat account; with status -1 (a
 * third-party account without a phone) it holds account_id and type for the binding.
 */
public class UserBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private String member_id;
        private EaseMob easemob;
        private String account_id;
        private String type;

        public String getToken() {
            return token;
        }

        public String getMember_id() {
            return member_id;
        }

        public EaseMob getEasemob() {
            return easemob;
        }

        public String getAccount_id() {
            return account_id;
        }

        public String getType() {
            return type;
        }
    }
}
