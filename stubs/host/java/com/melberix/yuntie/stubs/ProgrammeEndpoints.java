/*
 * Part of the backend stand-in (see Backend): treatment programmes and diseases. The Chinese-medicine and
 * library programmes (therapysystem/*), the body parts and each part's therapy (memberparts/index/,
 * memberparts/get_therapy/), each member's plans (memberparts/my, memberparts/del, memberprogram/add and
 * delete/), the programmes a member used (membertherapy/index, fed by the socket's use_log through used())
 * and the disease groups with their advice pictures (partsdisease/index). A run or test changes the catalogue
 * through the public fields.
 */
package com.melberix.yuntie.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProgrammeEndpoints {

    /** Programmes of therapysystem/get_kinect and therapysystem/index. */
    public final List<Map<String, Object>> medicine = new ArrayList<>();
    public final List<Map<String, Object>> library = new ArrayList<>();
    /** Body parts: "1" the front figure, "2" the back; each part {id, name}. */
    public final Map<String, List<Map<String, String>>> parts = new LinkedHashMap<>();
    /** Disease groups {name, disease: [{id, name, advise: [picture urls]}]}. */
    public final List<Map<String, Object>> diseases = new ArrayList<>();
    /** Per member: plans (each a programme with parts_id), and ids of programmes used, newest first. */
    public final Map<Integer, List<Map<String, Object>>> plans = new ConcurrentHashMap<>();
    public final Map<Integer, LinkedList<Integer>> recent = new ConcurrentHashMap<>();

    private final Backend backend;
    private final Gson gson = new Gson();
    private int nextPlan = 1;

    ProgrammeEndpoints(Backend backend) {
        this.backend = backend;
        String[] herbs = {"经典治疗", "针灸", "推拿", "敲击", "刮痧"};
        for (int i = 0; i < herbs.length; i++) {
            medicine.add(programme(101 + i, herbs[i], "全身", 20, 100 + 50 * i, 80 + 40 * i));
        }
        library.add(programme(1, "颈椎舒缓", "颈椎", 20, 600, 120));
        library.add(programme(2, "腰背放松", "腰、下背", 30, 400, 80));
        library.add(programme(3, "膝关节护理", "膝盖", 15, 200, 60));
        String[][] face = {{"19", "腹部"}, {"7", "手"}, {"6", "手腕"}, {"10", "膝盖"}};
        String[][] back = {{"18", "颈椎"}, {"1", "肩"}, {"2", "中/上背"}, {"3", "下背"}, {"5", "腰"}, {"4", "肘"},
                {"8", "臀"}, {"9", "四头肌"}, {"11", "踝关节"}, {"12", "脚"}};
        parts.put("1", partList(face));
        parts.put("2", partList(back));
        diseases.add(group("颈肩疾病", disease("1", "颈椎病", 2), disease("2", "肩周炎", 1)));
        diseases.add(group("腰背疾病", disease("3", "腰肌劳损", 3), disease("4", "腰椎间盘突出", 0)));
        diseases.add(group("关节疾病", disease("5", "膝关节炎", 1)));
    }

    void register() {
        backend.route("therapysystem/get_kinect", r -> ok(medicine));
        backend.route("therapysystem/index", r -> ok(library));
        backend.route("therapysystem/image/", r -> new Backend.Raw("image/png",
                Images.png(0x4000 * Integer.parseInt(r.path.replaceAll("\\D", "")) & 0xFFFFFF | 0x808080)));
        backend.route("therapysystem/get_detail", r -> {
            Accounts.Account a = backend.accounts.account(r);
            Map<String, Object> p = "2".equals(r.param("type"))
                    ? findPlan(a == null ? null : plans.get(a.id), r.param("id")) : find(intParam(r, "id"));
            return p == null ? Backend.fail(0, "方案不存在") : ok(p);
        });
        backend.route("memberparts/index/", r -> ok(parts));
        backend.route("memberparts/get_therapy/", r -> {
            Map<String, Object> p = partProgramme(r.param("id"));
            if (p == null) return Backend.fail(0, "部位不存在");
            Accounts.Account a = backend.accounts.account(r);
            if (a != null) plan(a.id, r.param("id"));
            return ok(p);
        });
        backend.route("memberparts/my", r -> {
            Accounts.Account a = backend.accounts.account(r);
            if (a == null) return Backend.fail(301, "请先登录");
            List<Map<String, Object>> mine = plans(a.id);
            return mine.isEmpty() ? Backend.fail(0, "暂无定制方案") : ok(mine);
        });
        backend.route("memberparts/del", r -> removePlan(r));
        backend.route("memberprogram/delete/", r -> removePlan(r));
        backend.route("memberprogram/add", r -> {
            Accounts.Account a = backend.accounts.account(r);
            if (a == null) return Backend.fail(301, "请先登录");
            Map<String, Object> p = asPlan(programme(1000 + nextPlan, r.param("name"), "自定义", 20, 200, 0));
            List<Map<String, Object>> studied = new ArrayList<>();
            studied.add(phase(20 * 60000, wave(r.param("waveform"), intParam(r, "pulsewidth"),
                    intParam(r, "pulserate"), intParam(r, "pulserate"))));
            p.put("studied", studied);
            plans(a.id).add(p);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", p.get("parts_id"));
            Map<String, Object> reply = Backend.ok(data);
            reply.put("msg", "收藏成功");
            return reply;
        });
        backend.route("membertherapy/index", r -> {
            Accounts.Account a = backend.accounts.account(r);
            if (a == null) return Backend.fail(301, "请先登录");
            LinkedList<Integer> ids = recent.getOrDefault(a.id, new LinkedList<>());
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (ids) {
                ids = new LinkedList<>(ids);
            }
            for (int id : ids) {
                Map<String, Object> p = find(id);
                if (p != null) list.add(p);
            }
            return list.isEmpty() ? Backend.fail(0, "暂无近期使用记录") : ok(list);
        });
        backend.route("partsdisease/index", r -> ok(diseases));
        backend.route("partsdisease/advise/", r -> new Backend.Raw("image/png",
                Images.png(0x3000 * Integer.parseInt(r.path.replaceAll("\\D", "")) & 0xFFFFFF | 0x404040)));
    }

    /** Records that a member used a programme (the socket's use_log, therapy_id): it moves to the front of the recent list. */
    public void used(int memberId, int therapyId) {
        LinkedList<Integer> list = recent.computeIfAbsent(memberId, k -> new LinkedList<>());
        synchronized (list) {
            list.remove((Integer) therapyId);
            list.addFirst(therapyId);
        }
    }

    /** The reply, each picture path ("/v3/…") made a full address on this server. */
    private Object ok(Object data) {
        return Backend.ok(new JsonParser().parse(gson.toJson(data).replace("\"/v3/", "\"" + backend.baseUrl() + "/v3/")));
    }

    /** Makes a part's therapy one of the member's plans (as picking the part does), replacing an older one. */
    public void plan(int memberId, String partId) {
        Map<String, Object> p = partProgramme(partId);
        List<Map<String, Object>> mine = plans(memberId);
        synchronized (mine) {
            mine.removeIf(m -> m.get("id").equals(p.get("id")));
            mine.add(asPlan(p));
        }
    }

    private List<Map<String, Object>> plans(int memberId) {
        return plans.computeIfAbsent(memberId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private Object removePlan(Backend.Request r) {
        Accounts.Account a = backend.accounts.account(r);
        if (a == null) return Backend.fail(301, "请先登录");
        List<Map<String, Object>> mine = plans(a.id);
        synchronized (mine) {
            for (Iterator<Map<String, Object>> it = mine.iterator(); it.hasNext(); ) {
                if (String.valueOf(it.next().get("parts_id")).equals(r.param("id"))) {
                    it.remove();
                    return Backend.ok(null);
                }
            }
        }
        return Backend.fail(0, "方案不存在");
    }

    private Map<String, Object> asPlan(Map<String, Object> p) {
        Map<String, Object> plan = new LinkedHashMap<>(p);
        synchronized (this) {
            plan.put("parts_id", nextPlan++);
        }
        return plan;
    }

    private static Map<String, Object> findPlan(List<Map<String, Object>> mine, String partsId) {
        if (mine != null) {
            synchronized (mine) {
                for (Map<String, Object> p : mine) {
                    if (String.valueOf(p.get("parts_id")).equals(partsId)) return p;
                }
            }
        }
        return null;
    }

    /** A programme by id among the catalogue and every member's plans. */
    private Map<String, Object> find(int id) {
        List<Map<String, Object>> all = new ArrayList<>(medicine);
        all.addAll(library);
        for (List<Map<String, Object>> mine : plans.values()) {
            synchronized (mine) {
                all.addAll(mine);
            }
        }
        for (Map<String, Object> p : all) {
            if (p.get("id").equals(id)) return p;
        }
        return partProgramme(String.valueOf(id - 200));
    }

    /** The therapy of a body part, or null for an unknown part. */
    private Map<String, Object> partProgramme(String partId) {
        for (List<Map<String, String>> side : parts.values()) {
            for (Map<String, String> part : side) {
                if (part.get("id").equals(partId)) {
                    int n = Integer.parseInt(partId);
                    return programme(200 + n, part.get("name") + "理疗", part.get("name"), 20, 100 + 20 * n, 60 + 10 * n);
                }
            }
        }
        return null;
    }

    /** A programme of two phases: a steady wave at the rate, then a rising one to twice the rate. */
    private static Map<String, Object> programme(int id, String name, String suit, int minutes, int gear, int rate) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("name", name);
        p.put("suit", suit);
        p.put("time", String.valueOf(minutes * 60000));
        p.put("course_day", String.valueOf(1 + id % 3));
        p.put("course_all", String.valueOf(7 * (1 + id % 4)));
        p.put("image", "/v3/therapysystem/image/" + id + ".png");
        p.put("default_gear", String.valueOf(gear));
        List<Map<String, Object>> studied = new ArrayList<>();
        studied.add(phase(minutes * 30000, wave("1", 100, rate, rate)));
        studied.add(phase(minutes * 30000, wave("2", 150, rate, rate * 2)));
        p.put("studied", studied);
        return p;
    }

    private static Map<String, Object> phase(int time, List<Map<String, Object>> list) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("time", time);
        s.put("list", list);
        return s;
    }

    private static List<Map<String, Object>> wave(String type, int shake, int start, int end) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("ktype", "1");
        w.put("type", type);
        w.put("shake", shake);
        w.put("start", start);
        w.put("end", end);
        w.put("time", 1000);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(w);
        return list;
    }

    private static List<Map<String, String>> partList(String[][] items) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] item : items) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("id", item[0]);
            p.put("name", item[1]);
            list.add(p);
        }
        return list;
    }

    @SafeVarargs
    private static Map<String, Object> group(String name, Map<String, Object>... items) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("name", name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : items) list.add(d);
        g.put("disease", list);
        return g;
    }

    private static Map<String, Object> disease(String id, String name, int pictures) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("name", name);
        List<String> advise = new ArrayList<>();
        for (int i = 1; i <= pictures; i++) {
            advise.add("/v3/partsdisease/advise/" + id + i + ".png");
        }
        d.put("advise", advise);
        return d;
    }

    private static int intParam(Backend.Request r, String name) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
