/*
 * Part of the backend stand-in (see Backend): the app's start-up settings. public/appinit (splash image
 * status, duration and address, timer presets, custom mode), memberconfig/info (the member's chosen part,
 * feeling and disease) and the splash image itself. A run or test changes them through the public fields.
 */
package com.melberix.yuntie.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppEndpoints {

    public volatile boolean splashOn = true;
    public volatile int splashSeconds = 3;
    /** Timer presets in minutes, offered by the home tab's timer. */
    public final List<Integer> timerMinutes = new ArrayList<>();
    /** Per member: parts_id, kinect_id, disease_id. */
    public final Map<Integer, Map<String, String>> memberConfig = new ConcurrentHashMap<>();

    private final Backend backend;

    AppEndpoints(Backend backend) {
        this.backend = backend;
        timerMinutes.add(30);
        timerMinutes.add(45);
        timerMinutes.add(60);
    }

    void register() {
        backend.route("public/appinit", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("startpage_status", splashOn ? "1" : "0");
            data.put("startpage_duration", String.valueOf(splashSeconds));
            data.put("startpage_image", backend.baseUrl() + "/v3/public/splash.png");
            List<Map<String, String>> timing = new ArrayList<>();
            for (int m : timerMinutes) {
                Map<String, String> t = new LinkedHashMap<>();
                t.put("name", m + "分钟");
                t.put("minutes", String.valueOf(m));
                timing.add(t);
            }
            data.put("app_timing", timing);
            Map<String, String> mode = new LinkedHashMap<>();
            mode.put("pulsewidth", "100");
            mode.put("waveform", "1");
            mode.put("pulserate", "50");
            mode.put("default_step", "10");
            mode.put("default_step_all", "100");
            data.put("custom_mode", mode);
            return Backend.ok(data);
        });
        backend.route("public/splash.png", r -> new Backend.Raw("image/png", Images.png(0x3B88EE)));
        backend.route("memberconfig/info", r -> {
            Accounts.Account a = backend.accounts.account(r);
            if (a == null) return Backend.fail(301, "请先登录");
            Map<String, String> c = memberConfig.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
            Map<String, String> data = new LinkedHashMap<>();
            data.put("member_id", String.valueOf(a.id));
            data.put("parts_id", c.getOrDefault("parts_id", ""));
            data.put("kinect_id", c.getOrDefault("kinect_id", ""));
            data.put("disease_id", c.getOrDefault("disease_id", ""));
            return Backend.ok(data);
        });
    }
}
