/*
 * Part of the backend stand-in (see Backend): accounts, tokens and SMS codes. Issue 3 gives it the login
 * endpoints; other parts ask it who a request's token belongs to.
 */
package com.melberix.yuntie.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    /** One user of the stand-in; other parts keep their own state per user id. */
    public static class Account {
        public int id;
        public String phone;
    }

    private final Backend backend;
    final Map<String, Account> byToken = new ConcurrentHashMap<>();

    Accounts(Backend backend) {
        this.backend = backend;
    }

    void register() {
    }

    /** The account the request's token belongs to, or null. */
    public Account account(Backend.Request r) {
        String t = r.token();
        return t == null ? null : byToken.get(t);
    }
}
