package com.melberix.yuntie.base;

/**
 * Reply of public/getqntoken: the upload token and the domain (ending in "/") the uploaded file is served under.
 */
public class QiNiuToken extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private String domain;

        public String getToken() {
            return token;
        }

        public String getDomain() {
            return domain;
        }
    }
}
