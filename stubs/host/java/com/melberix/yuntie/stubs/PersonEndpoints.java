/*
 * Part of the backend stand-in (see Backend): the person tab. The profile (member/info, member/update; the fields
 * changed over the socket live in SocketServer.profile, which this shares), the phone change (member/updatephone,
 * with the SMS code Accounts sent), the avatar upload (public/getqntoken issues a token, "upload" takes the file
 * with it, public/file/<key> serves it), the points (memberfinance/info, memberscorerecord/index), the points
 * mall (scoregoods/*, scoreorder/*) and the delivery addresses (memberaddress/*). Points change only through
 * score(): orders take them and the socket's score_add gives them. A run or test changes the goods and the
 * orders' status through the public fields.
 */
package com.melberix.yuntie.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * register() hangs every handler on the Backend, and the member-only ones go through member(),
 * which returns a 301 failure when Accounts finds no logged-in account for the request. State sits
 * in concurrent maps and copy-on-write lists keyed by member id, and list() creates a member's
 * list on first use. score() is synchronized, so the balance check and the change it makes happen
 * together, and an order is only recorded after its points were taken. Lists are paged from the
 * 1-based page and list_rows parameters as copied slices, so a page past the end comes back empty.
 * Region names are read once, on first need, from the app's region file under the working
 * directory, walking provinces, then their cities and areas.
 */
public class PersonEndpoints {

    /** Goods of the points mall: id, name, score (price), exchange_intro. */
    public final List<Map<String, String>> goods = new CopyOnWriteArrayList<>();
    /** Per member, newest first: exchanges (goods_name, create_time, order_score, goods_number, goods_picture,
     *  apply_status "1" applying / "2" completed / "-1" refused, remark). */
    public final Map<Integer, List<Map<String, String>>> orders = new ConcurrentHashMap<>();
    /** Per member: delivery addresses (id, name, phone, province/city/area _id and _name, address, zip_code,
     *  default_status "1" or "-1"). */
    public final Map<Integer, List<Map<String, String>>> addresses = new ConcurrentHashMap<>();
    final Map<Integer, Integer> integral = new ConcurrentHashMap<>();
    final Map<Integer, List<Map<String, String>>> scoreRecords = new ConcurrentHashMap<>();
    final Map<String, Backend.Raw> files = new ConcurrentHashMap<>();
    private final Set<String> upTokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ids = new AtomicInteger();
    private final Backend backend;
    private Map<String, String> regions;

    private interface MemberRoute {
        Object handle(Backend.Request r, Accounts.Account a) throws Exception;
    }

    PersonEndpoints(Backend backend) {
        this.backend = backend;
        addGoods("保温杯", 300, "304不锈钢，500ml");
        addGoods("云贴电极片", 500, "一盒两片，可反复贴用");
        addGoods("按摩靠枕", 1200, "腰背两用");
    }

    public void addGoods(String name, int score, String intro) {
        Map<String, String> g = new LinkedHashMap<>();
        g.put("id", String.valueOf(goods.size() + 1));
        g.put("name", name);
        g.put("score", String.valueOf(score));
        g.put("exchange_intro", intro);
        goods.add(g);
    }

    /** A member's balance. */
    public int integral(int member) {
        return integral.getOrDefault(member, 0);
    }

    /** Gives (score > 0) or takes points with a dated line in the history; false when too few points. */
    public synchronized boolean score(int member, int score, String description) {
        int now = integral(member) + score;
        if (now < 0) return false;
        integral.put(member, now);
        Map<String, String> line = new LinkedHashMap<>();
        line.put("description", description);
        line.put("create_time", seconds());
        line.put("record_type", score > 0 ? "1" : "2");
        line.put("score", String.valueOf(Math.abs(score)));
        list(scoreRecords, member).add(0, line);
        return true;
    }

    void register() {
        member("member/info", (r, a) -> {
            Map<String, Object> p = backend.socket.profile(a.id);
            Map<String, Object> data = new LinkedHashMap<>(p);
            data.put("phone", a.phone);
            data.put("integral", String.valueOf(integral(a.id)));
            boolean canExchange = false;
            for (Map<String, String> g : goods) canExchange |= Integer.parseInt(g.get("score")) <= integral(a.id);
            data.put("exchange", canExchange ? 1 : -1);
            Object year = p.get("birthday_year");
            if (year != null) data.put("ages", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year.toString())));
            data.putIfAbsent("update_time", 0);
            return Backend.ok(data);
        });
        member("member/update", (r, a) -> {
            Map<String, Object> p = backend.socket.profile(a.id);
            String key = r.param("avatar");
            if (key != null && !files.containsKey(key)) return Backend.fail(0, "头像未上传");
            if (r.param("nickname") != null) p.put("nickname", r.param("nickname"));
            if (key != null) {
                p.put("avatar", domain() + key);
                p.put("update_time", (int) (System.currentTimeMillis() / 1000));
            }
            return Backend.ok(null);
        });
        member("member/updatephone", (r, a) -> {
            String phone = r.param("phone"), code = r.param("code");
            if (phone == null || code == null || !backend.accounts.codes.remove(phone, code)) return Backend.fail(0, "验证码错误");
            if (backend.accounts.byPhone.putIfAbsent(phone, a) != null) return Backend.fail(0, "该手机号已被绑定");
            if (a.phone != null) backend.accounts.byPhone.remove(a.phone);
            a.phone = phone;
            return Backend.ok(null);
        });
        backend.route("public/getqntoken", r -> {
            String token = UUID.randomUUID().toString();
            upTokens.add(token);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("token", token);
            data.put("domain", domain());
            return Backend.ok(data);
        });
        backend.route("upload", r -> {
            String auth = String.valueOf(r.headers.get("Authorization"));
            if (!upTokens.contains(auth.replace("UpToken ", "")) || r.param("key") == null) {
                throw new SecurityException("bad upload token");
            }
            files.put(r.param("key"), new Backend.Raw(String.valueOf(r.headers.get("Content-Type")), r.body));
            Map<String, String> reply = new HashMap<>();
            reply.put("key", r.param("key"));
            return reply;
        });
        backend.route("public/file/", r -> files.get(r.path.substring("public/file/".length())));
        backend.route("scoregoods/picture/", r -> new Backend.Raw("image/png", Images.png(0xF9A825)));

        member("memberfinance/info", (r, a) -> Backend.ok(balance(a)));
        member("memberscorerecord/index", (r, a) -> Backend.ok(page(list(scoreRecords, a.id), r)));
        member("scoregoods/index", (r, a) -> {
            List<Map<String, String>> all = new ArrayList<>();
            for (Map<String, String> g : goods) all.add(withPicture(g));
            Map<String, Object> data = balance(a);
            data.put("list", page(all, r));
            return Backend.ok(data);
        });
        member("scoregoods/info/id/", (r, a) -> {
            Map<String, String> g = goods(r.path.substring("scoregoods/info/id/".length()));
            return g == null ? Backend.fail(0, "商品不存在") : Backend.ok(withPicture(g));
        });
        member("scoreorder/add", (r, a) -> {
            Map<String, String> g = goods(r.param("goods_id"));
            int n = r.param("goods_number") == null ? 0 : Integer.parseInt(r.param("goods_number"));
            if (g == null || n < 1) return Backend.fail(0, "请选择商品和数量");
            if (address(a, r.param("address_id")) == null) return Backend.fail(0, "请选择收货地址");
            int total = Integer.parseInt(g.get("score")) * n;
            if (!score(a.id, -total, "兑换" + g.get("name"))) return Backend.fail(0, "您积分不足，不能兑换");
            Map<String, String> order = new LinkedHashMap<>();
            order.put("goods_name", g.get("name"));
            order.put("create_time", seconds());
            order.put("order_score", String.valueOf(total));
            order.put("goods_number", String.valueOf(n));
            order.put("goods_picture", withPicture(g).get("picture"));
            order.put("apply_status", "1");
            order.put("remark", "");
            order.put("address_id", r.param("address_id"));
            list(orders, a.id).add(0, order);
            return Backend.ok(null);
        });
        member("scoreorder/index", (r, a) -> Backend.ok(page(list(orders, a.id), r)));

        member("memberaddress/index", (r, a) -> Backend.ok(list(addresses, a.id)));
        member("memberaddress/add", (r, a) -> {
            Map<String, String> address = new LinkedHashMap<>();
            address.put("id", String.valueOf(ids.incrementAndGet()));
            address.put("default_status", list(addresses, a.id).isEmpty() ? "1" : "-1");
            if (!fill(address, r)) return Backend.fail(0, "请填写完整的收货地址");
            list(addresses, a.id).add(address);
            return Backend.ok(null);
        });
        member("memberaddress/update", (r, a) -> {
            Map<String, String> address = address(a, r.param("id"));
            if (address == null) return Backend.fail(0, "地址不存在");
            Map<String, String> changed = new LinkedHashMap<>(address);
            if (!fill(changed, r)) return Backend.fail(0, "请填写完整的收货地址");
            address.putAll(changed);
            return Backend.ok(null);
        });
        member("memberaddress/delete", (r, a) -> {
            Map<String, String> address = address(a, r.param("id"));
            if (address == null) return Backend.fail(0, "地址不存在");
            List<Map<String, String>> all = list(addresses, a.id);
            all.remove(address);
            if ("1".equals(address.get("default_status")) && !all.isEmpty()) all.get(0).put("default_status", "1");
            return Backend.ok(null);
        });
        member("memberaddress/save_default", (r, a) -> {
            Map<String, String> address = address(a, r.param("id"));
            if (address == null) return Backend.fail(0, "地址不存在");
            for (Map<String, String> other : list(addresses, a.id)) other.put("default_status", "-1");
            address.put("default_status", "1");
            return Backend.ok(null);
        });
    }

    private void member(String path, MemberRoute route) {
        backend.route(path, r -> {
            Accounts.Account a = backend.accounts.account(r);
            return a == null ? Backend.fail(301, "请先登录") : route.handle(r, a);
        });
    }

    private String domain() {
        return backend.baseUrl() + "/v3/public/file/";
    }

    private Map<String, Object> balance(Accounts.Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("integral", String.valueOf(integral(a.id)));
        return data;
    }

    private Map<String, String> goods(String id) {
        for (Map<String, String> g : goods) if (g.get("id").equals(id)) return g;
        return null;
    }

    private Map<String, String> withPicture(Map<String, String> g) {
        Map<String, String> copy = new LinkedHashMap<>(g);
        copy.put("picture", backend.baseUrl() + "/v3/scoregoods/picture/" + g.get("id") + ".png");
        return copy;
    }

    private Map<String, String> address(Accounts.Account a, String id) {
        for (Map<String, String> address : list(addresses, a.id)) if (address.get("id").equals(id)) return address;
        return null;
    }

    /** Copies the form's address[...] fields in, naming the region ids; false when a needed one is missing. */
    private boolean fill(Map<String, String> address, Backend.Request r) throws Exception {
        for (String f : new String[]{"name", "phone", "province_id", "city_id", "area_id", "address", "zip_code"}) {
            String v = r.param("address[" + f + "]");
            if (v != null) address.put(f, v);
        }
        for (String level : new String[]{"province", "city", "area"}) {
            address.put(level + "_name", regions().getOrDefault(address.get(level + "_id"), ""));
        }
        return address.get("name") != null && address.get("phone") != null && address.get("address") != null
                && regions().containsKey(address.get("province_id"));
    }

    /** Region id → name, from the app's own region table (assets/address.txt). */
    private synchronized Map<String, String> regions() throws Exception {
        if (regions == null) {
            regions = new HashMap<>();
            String json = new String(Files.readAllBytes(new File("src/main/assets/address.txt").toPath()), StandardCharsets.UTF_8);
            List<Map<String, Object>> provinces = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            name(provinces);
        }
        return regions;
    }

    @SuppressWarnings("unchecked")
    private void name(List<Map<String, Object>> level) {
        if (level == null) return;
        for (Map<String, Object> region : level) {
            regions.put((String) region.get("id"), (String) region.get("name"));
            name((List<Map<String, Object>>) region.get(region.containsKey("city") ? "city" : "area"));
        }
    }

    private static <T> List<T> page(List<T> all, Backend.Request r) {
        int size = Integer.parseInt(r.param("list_rows"));
        int from = Math.min(all.size(), (Integer.parseInt(r.param("page")) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<Map<String, String>> list(Map<Integer, List<Map<String, String>>> byMember, int member) {
        return byMember.computeIfAbsent(member, k -> new CopyOnWriteArrayList<>());
    }

    private static String seconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
