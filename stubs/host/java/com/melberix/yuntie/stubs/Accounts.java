/*
 * Part of the backend stand-in (see Backend): accounts, tokens and SMS codes, and the login endpoints:
 * SMS code, phone login, QQ/Weibo/WeChat login (an unknown third-party user gets status -1 and an account_id
 * to bind), binding a phone or skipping it, logout. Other parts ask it who a request's token belongs to.
 * No SMS is sent: the code for each phone stays in `codes` for a run or test to read. No WeChat service
 * exchanges the code the app sends, so that code stands for the WeChat user.
 */
package com.melberix.yuntie.stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    /** One user of the stand-in; other parts keep their own state per user id. */
    public static class Account {
        public int id;
        public String phone;
        final String chatPassword = UUID.randomUUID().toString().substring(0, 8);
    }

    /** Third-party login types as the app sends them back when binding. */
    static final String QQ = "1", SINA = "2", WECHAT = "3";

    private final Backend backend;
    private final Random random = new Random();
    private final AtomicInteger ids = new AtomicInteger(1000);
    final Map<String, Account> byToken = new ConcurrentHashMap<>();
    final Map<String, Account> byPhone = new ConcurrentHashMap<>();
    /** "type:openid" of a bound third-party user → account. */
    final Map<String, Account> byThird = new ConcurrentHashMap<>();
    /** account_id handed out with -1 → "type:openid" waiting for a binding. */
    final Map<String, String> unbound = new ConcurrentHashMap<>();
    /** phone → the last SMS code sent to it. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    Accounts(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route("login/smscode", r -> {
            String phone = r.param("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) return Backend.fail(0, "手机号格式不正确");
            codes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return Backend.ok(null);
        });
        backend.route("login/phone", r -> {
            if (!codeMatches(r)) return Backend.fail(0, "验证码错误");
            return loggedIn(byPhone(r.param("phone")));
        });
        backend.route("login/qq", r -> third(QQ, r.param("openid"), r.param("access_token")));
        backend.route("login/sina", r -> third(SINA, r.param("uid"), r.param("access_token")));
        backend.route("login/wechat", r -> third(WECHAT, r.param("code"), r.param("code")));
        backend.route("login/binding", r -> {
            String key = unbound.get(String.valueOf(r.param("account_id")));
            if (key == null || !key.startsWith(r.param("type") + ":")) return Backend.fail(0, "账号不存在");
            Account a;
            if ("1".equals(r.param("no_binding"))) {
                a = newAccount(null);
            } else if (codeMatches(r)) {
                a = byPhone(r.param("phone"));
            } else {
                return Backend.fail(0, "验证码错误");
            }
            unbound.remove(r.param("account_id"));
            byThird.put(key, a);
            return loggedIn(a);
        });
        backend.route("login/logout", r -> {
            String t = r.token();
            if (t == null || byToken.remove(t) == null) return Backend.fail(301, "请先登录");
            return Backend.ok(null);
        });
    }

    /** The account the request's token belongs to, or null. */
    public Account account(Backend.Request r) {
        String t = r.token();
        return t == null ? null : byToken.get(t);
    }

    /** Signs the phone's account in (making it if new) and returns its new token. */
    public String signIn(String phone) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, byPhone(phone));
        return token;
    }

    private boolean codeMatches(Backend.Request r) {
        String phone = r.param("phone"), code = r.param("code");
        return phone != null && code != null && codes.remove(phone, code);
    }

    private Account byPhone(String phone) {
        return byPhone.computeIfAbsent(phone, this::newAccount);
    }

    private Account newAccount(String phone) {
        Account a = new Account();
        a.id = ids.incrementAndGet();
        a.phone = phone;
        return a;
    }

    private Object third(String type, String openid, String accessToken) {
        if (openid == null || openid.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            return Backend.fail(0, "授权失败");
        }
        String key = type + ":" + openid;
        Account a = byThird.get(key);
        if (a != null) return loggedIn(a);
        String accountId = String.valueOf(ids.incrementAndGet());
        unbound.put(accountId, key);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account_id", accountId);
        data.put("type", type);
        Map<String, Object> reply = Backend.fail(-1, "请绑定手机号");
        reply.put("data", data);
        return reply;
    }

    private Map<String, Object> loggedIn(Account a) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, a);
        Map<String, Object> easemob = new LinkedHashMap<>();
        easemob.put("username", "yt" + a.id);
        easemob.put("password", a.chatPassword);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("member_id", String.valueOf(a.id));
        data.put("easemob", easemob);
        return Backend.ok(data);
    }
}
