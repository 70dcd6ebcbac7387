/*
 * Part of the backend stand-in (see Backend): the tolerance test (memberendur/gettesttherapy, memberendur/add),
 * the treatment records and reports (memberusereport/*) computed from the uses the socket server hands over
 * (useReport: msgId 4, programmeUse: msgId 3), the member's messages (membermessage/*) and pain evaluations
 * (memberhealthevaluate/*; each tolerance test makes one, with a message) and the web pages WebviewActivity opens.
 */
package com.melberix.yuntie.stubs;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordEndpoints {

    /** One finished tolerance test, as the app posted it. */
    static class Test {
        int id;
        long time;
        int member;
        Map<String, Object> posted;
        double fell;
        double unbearable;
    }

    /** Per member: device uses {open, close} in seconds, programme starts (ms), messages (newest first). */
    final Map<Integer, List<long[]>> uses = new ConcurrentHashMap<>();
    final Map<Integer, List<Long>> programmes = new ConcurrentHashMap<>();
    public final Map<Integer, List<Map<String, String>>> messages = new ConcurrentHashMap<>();
    final List<Test> tests = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Backend backend;
    private final Gson gson = new Gson();

    private interface MemberRoute {
        Object handle(Backend.Request r, Accounts.Account a) throws Exception;
    }

    RecordEndpoints(Backend backend) {
        this.backend = backend;
    }

    void register() {
        member("memberendur/gettesttherapy", (r, a) -> Backend.ok(testProgramme()));
        member("memberendur/add", (r, a) -> {
            Map<?, ?> posted = gson.fromJson(r.param("data"), Map.class);
            List<?> values = posted == null ? null : (List<?>) posted.get("value");
            if (values == null || values.size() != 3) return Backend.fail(0, "检测数据不完整");
            Test t = new Test();
            for (Object o : values) {
                double fell = ((Number) ((Map<?, ?>) o).get("fell_value")).doubleValue();
                double unbearable = ((Number) ((Map<?, ?>) o).get("unbearable_value")).doubleValue();
                if (unbearable <= 0 || fell > unbearable) return Backend.fail(0, "检测数据无效，请重新检测");
                t.fell += fell / 3;
                t.unbearable += unbearable / 3;
            }
            t.id = tests.size() + 1;
            t.time = System.currentTimeMillis();
            t.member = a.id;
            @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) posted;
            t.posted = p;
            tests.add(t);
            message(a.id, "耐受度测试完成", "您的耐受值为" + Math.round(t.unbearable) + "，可在“我的疼痛评价”中查看");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("fell_value", Math.round(t.fell));
            data.put("unbearable_value", Math.round(t.unbearable));
            return Backend.ok(data);
        });
        member("memberusereport/list", (r, a) -> {
            TreeMap<String, Long> days = new TreeMap<>();
            for (long[] u : list(uses, a.id)) days.merge(day(u[0] * 1000), u[1] - u[0], Long::sum);
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map.Entry<String, Long> e : days.descendingMap().entrySet()) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("date", e.getKey());
                row.put("time", String.valueOf(e.getValue() / 60));
                rows.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", rows);
            data.put("allTime", String.valueOf(seconds(a.id, 0) / 60));
            data.put("todayTime", String.valueOf(seconds(a.id, since(Calendar.DAY_OF_MONTH)) / 60));
            data.put("weekTime", String.valueOf(seconds(a.id, since(Calendar.DAY_OF_WEEK)) / 60));
            data.put("allDay", String.valueOf(days.size()));
            return Backend.ok(data);
        });
        member("memberusereport/report/type/", (r, a) -> {
            String type = r.path.substring(r.path.lastIndexOf('/') + 1);
            int field = "day".equals(type) ? Calendar.DAY_OF_MONTH : "week".equals(type) ? Calendar.DAY_OF_WEEK
                    : "month".equals(type) ? Calendar.MONTH : -1;
            if (field < 0) return Backend.fail(0, "报告类型错误");
            long from = since(field);
            int started = 0;
            for (long t : list(programmes, a.id)) if (t >= from) started++;
            double sum = 0;
            int n = 0;
            for (Test t : tests) {
                if (t.member == a.id && t.time >= from) {
                    sum += t.unbearable;
                    n++;
                }
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("use_time", String.valueOf(seconds(a.id, from)));
            data.put("relief_pain", String.valueOf(started));
            data.put("pain_value", n == 0 ? "" : String.valueOf(Math.round(sum / n)));
            return Backend.ok(data);
        });
        member("membermessage/index", (r, a) -> Backend.ok(page(list(messages, a.id), r)));
        member("membermessage/read", (r, a) -> {
            for (Map<String, String> m : list(messages, a.id)) {
                if (m.get("id").equals(r.param("id"))) {
                    m.put("read_status", "1");
                    return Backend.ok(null);
                }
            }
            return Backend.fail(0, "消息不存在");
        });
        member("memberhealthevaluate/index/", (r, a) -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Test t : tests) {
                if (t.member != a.id) continue;
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", String.valueOf(t.id));
                row.put("title", partName(t) + "疼痛评价");
                row.put("create_time", String.valueOf(t.time / 1000));
                rows.add(0, row);
            }
            return Backend.ok(page(rows, r));
        });
        backend.route("memberhealthevaluate/info/id/", r -> {
            for (Test t : tests) {
                if (r.path.endsWith("/" + t.id)) {
                    StringBuilder sb = new StringBuilder(partName(t) + "疼痛评价</h3><p>" + day(t.time) + "</p><p>疼痛程度："
                            + label(t, "pain_type", "", "轻度", "中度", "重度") + "，频率："
                            + label(t, "pain_rate", "", "偶尔", "经常", "持续") + "，时长："
                            + label(t, "pain_time", "", "1个月内", "", "1-6个月", "6个月以上") + "</p>");
                    for (Object o : (List<?>) t.posted.get("value")) {
                        Map<?, ?> v = (Map<?, ?>) o;
                        sb.append("<p>感觉值 ").append(v.get("fell_value")).append("，耐受值 ").append(v.get("unbearable_value")).append("</p>");
                    }
                    return html(sb.toString());
                }
            }
            return null;
        });
        backend.route("page/yunTieMall", r -> html("云贴商城</h3><p>电极片、云贴主机与配件</p>"));
        backend.route("page/score_explain", r -> html("积分规则</h3><p>分享推广、完成治疗可获得积分，积分可在积分商城兑换礼品</p>"));
        backend.route("page/pd_explain", r -> html("产品说明</h3><p>云贴是一款低频理疗贴，由手机通过蓝牙控制</p>"));
        backend.route("page/use_help", r -> html("使用帮助</h3><p>连接设备后选择部位与方案，调节强度开始治疗</p>"));
        backend.route("page/clause", r -> html("服务条款</h3><p>使用本应用即表示您同意本条款</p>"));
    }

    /** A use the app reported over the socket (msgId 4): use_data "part#0#open#close#zf#dc#mac", times in seconds. */
    public void useReport(int memberId, String useData) {
        String[] f = useData.split("#");
        if (f.length < 4) return;
        list(uses, memberId).add(new long[]{Long.parseLong(f[2]), Long.parseLong(f[3])});
    }

    /** A programme the app started (the socket's use_log, msgId 3). */
    public void programmeUse(int memberId) {
        list(programmes, memberId).add(System.currentTimeMillis());
    }

    /** Adds an unread message for the member. */
    public void message(int memberId, String title, String content) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(ids.incrementAndGet()));
        m.put("title", title);
        m.put("content", content);
        m.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("read_status", "-1");
        list(messages, memberId).add(0, m);
    }

    /** The programme the test sends to the patch: a steady wave for 15 minutes, the strength set by the app. */
    private static Map<String, Object> testProgramme() {
        Map<String, Object> wave = new LinkedHashMap<>();
        wave.put("ktype", "1");
        wave.put("type", "1");
        wave.put("shake", 100);
        wave.put("start", 80);
        wave.put("end", 80);
        wave.put("time", 1000);
        List<Object> waves = new ArrayList<>();
        waves.add(wave);
        Map<String, Object> phase = new LinkedHashMap<>();
        phase.put("time", 15 * 60000);
        phase.put("list", waves);
        List<Object> studied = new ArrayList<>();
        studied.add(phase);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", 900);
        p.put("name", "耐受度测试");
        p.put("studied", studied);
        return p;
    }

    private long seconds(int member, long fromMs) {
        long sum = 0;
        for (long[] u : list(uses, member)) if (u[0] * 1000 >= fromMs) sum += u[1] - u[0];
        return sum;
    }

    /** Start (ms) of the current day, week (from Monday) or month. */
    private static long since(int field) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (field == Calendar.DAY_OF_WEEK) c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (field == Calendar.MONTH) c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    private String partName(Test t) {
        String id = String.valueOf(((Number) t.posted.get("parts_id")).intValue());
        for (List<Map<String, String>> side : backend.programmes.parts.values()) {
            for (Map<String, String> part : side) if (part.get("id").equals(id)) return part.get("name");
        }
        return "";
    }

    private static String label(Test t, String key, String... names) {
        int i = ((Number) t.posted.get(key)).intValue();
        return i > 0 && i < names.length ? names[i] : "";
    }

    private static Backend.Raw html(String body) {
        return new Backend.Raw("text/html; charset=utf-8",
                ("<html><body><h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The page asked for (list_rows, page), or null when the member has nothing at all. */
    private static List<Map<String, String>> page(List<Map<String, String>> all, Backend.Request r) {
        if (all.isEmpty()) return null;
        int rows = Integer.parseInt(r.param("list_rows")), from = (Integer.parseInt(r.param("page")) - 1) * rows;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size())));
    }

    private static <T> List<T> list(Map<Integer, List<T>> map, int member) {
        return map.computeIfAbsent(member, k -> new CopyOnWriteArrayList<>());
    }

    private void member(String path, MemberRoute route) {
        backend.route(path, r -> {
            Accounts.Account a = backend.accounts.account(r);
            return a == null ? Backend.fail(301, "请先登录") : route.handle(r, a);
        });
    }
}
