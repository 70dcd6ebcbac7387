/*
 * Part of the backend stand-in (see Backend): yuntiedevice/know, which of the scanned patches (POST "macs",
 * comma-separated) the signed-in account already has: those it reported over the socket (yuntie_connec)
 * and those a run gives it through own().
 */
package com.melberix.yuntie.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceEndpoints {

    private final Backend backend;
    private final Map<Integer, Set<String>> owned = new ConcurrentHashMap<>();

    DeviceEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** Gives the account the patch with this MAC. */
    public void own(int accountId, String mac) {
        owned.computeIfAbsent(accountId, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(mac);
    }

    void register() {
        backend.route("yuntiedevice/know", r -> {
            Accounts.Account a = backend.accounts.account(r);
            if (a == null) return Backend.fail(301, "请先登录");
            for (JsonObject o : backend.socket.received) {
                if (o.get("member").getAsInt() == a.id && o.has("mac") && "yuntie_connec".equals(o.get("action").getAsString())) {
                    own(a.id, o.get("mac").getAsString());
                }
            }
            Set<String> mine = owned.getOrDefault(a.id, Collections.emptySet());
            List<Map<String, String>> data = new ArrayList<>();
            for (String mac : String.valueOf(r.param("macs")).split(",")) {
                if (mine.contains(mac)) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("mac", mac);
                    data.add(item);
                }
            }
            return Backend.ok(data);
        });
    }
}
