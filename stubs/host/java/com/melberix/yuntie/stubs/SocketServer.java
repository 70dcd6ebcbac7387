/*
 * Stand-in for the app's socket server (see ConnectionManager: Apache MINA, one UTF-8 line per message,
 * JSON in AES): a MINA acceptor on a loopback port that member/get_swoole names with a key of its own
 * making. It checks the authentication line's token against Accounts, answers the keep-alive and each
 * request by msgId, keeps each member's profile (member_update) and what the app reported (handing uses on
 * to ProgrammeEndpoints and RecordEndpoints), serves the published app and firmware files and the share
 * image, and pushes server commands (command()).
 */
package com.melberix.yuntie.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SocketServer {

    /** The key ConnectionThread encrypts the authentication line with. */
    static final String AUTH_KEY = "AES_KEY_PLACEHOLDER";
    private static final String[] PROFILE = {"nickname", "ages", "gender", "jobs", "birthday_year", "birthday_mday"};

    /** A version offered to the app: num is compared with what the app has, code names it, bytes are the file. */
    public static class Release {
        public final String num;
        public final String code;
        public final byte[] bytes;

        public Release(String num, String code, byte[] bytes) {
            this.num = num;
            this.code = code;
            this.bytes = bytes;
        }
    }

    public final String key;
    public volatile Release app;
    public volatile Release firmware;
    /** Each request the app sent after authenticating, decrypted, with the member id under "member". */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** Keep-alive lines received. */
    public volatile int keepAlives;
    /** Members whose link is open (authenticated). */
    public final Map<Integer, IoSession> online = new ConcurrentHashMap<>();

    private final Backend backend;
    private final Gson gson = new Gson();
    private final Map<Integer, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    private NioSocketAcceptor acceptor;

    SocketServer(Backend backend) {
        this.backend = backend;
        byte[] k = new byte[8];
        new SecureRandom().nextBytes(k);
        StringBuilder sb = new StringBuilder();
        for (byte b : k) sb.append(String.format("%02x", b));
        key = sb.toString();
    }

    void register() {
        backend.route("member/get_swoole", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("swoole_ip", "127.0.0.1");
            data.put("swoole_port", String.valueOf(port()));
            data.put("swoole_secretkey", key);
            return Backend.ok(data);
        });
        backend.route("download/app.apk", r -> app == null ? null : new Backend.Raw("application/vnd.android.package-archive", app.bytes));
        backend.route("download/firmware.img", r -> firmware == null ? null : new Backend.Raw("application/octet-stream", firmware.bytes));
        backend.route("spread/", r -> new Backend.Raw("image/png", Images.png(0x2E7D32)));
    }

    /** A member's profile as changed over the socket (nickname, ages, gender, jobs, birthday_year, birthday_mday). */
    public Map<String, Object> profile(int memberId) {
        return profiles.computeIfAbsent(memberId, k -> new ConcurrentHashMap<>());
    }

    /** Starts on first use; the port the app connects to. */
    public synchronized int port() throws Exception {
        if (acceptor == null) {
            acceptor = new NioSocketAcceptor();
            TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
            codec.setDecoderMaxLineLength(1 << 20);
            acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
            acceptor.setHandler(new Handler());
            acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        }
        return acceptor.getLocalAddress().getPort();
    }

    public synchronized void stop() {
        if (acceptor != null) acceptor.dispose(true);
        acceptor = null;
    }

    /** Pushes a server command (errCode 999) of the given type to every open link; fields go beside it (data, score). */
    public void command(String type, Map<String, Object> fields) {
        if ("score_add".equals(type)) for (int id : online.keySet()) backend.person.score(id, ((Number) fields.get("score")).intValue(), "获得积分");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errCode", 999);
        m.put("type", type);
        if (fields != null) m.putAll(fields);
        for (IoSession s : online.values()) s.write(encrypt(gson.toJson(m), key));
    }

    /** Writes a raw line to every open link. */
    public void writeLine(String line) {
        for (IoSession s : online.values()) s.write(line);
    }

    private class Handler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) {
            String line = message.toString();
            Integer member = (Integer) session.getAttribute("member");
            if (line.equals("{}")) {
                keepAlives++;
                reply(session, 0, 0, null);
                return;
            }
            JsonObject o = parse(decrypt(line, member == null ? AUTH_KEY : key));
            if (member == null) {
                String token = str(o, "token");
                Accounts.Account a = token == null ? null : backend.accounts.byToken.get(token);
                if (a == null || !"authentication".equals(str(o, "action"))) {
                    error(session, "认证失败");
                    session.closeOnFlush();
                    return;
                }
                session.setAttribute("member", a.id);
                online.put(a.id, session);
                return;
            }
            if (o == null) {
                error(session, "消息解密失败");
                return;
            }
            o.addProperty("member", member);
            received.add(o);
            int msgId = o.has("msgId") ? o.get("msgId").getAsInt() : 0;
            Object data = null;
            if (msgId == 3) {
                backend.programmes.used(member, o.get("therapy_id").getAsInt());
                backend.records.programmeUse(member);
            } else if (msgId == 4) {
                backend.records.useReport(member, str(o, "use_data"));
            } else if (msgId == 5 || msgId == 9) {
                data = offer(app, "download/app.apk", str(o, "num"));
            } else if (msgId == 6) {
                List<Object> list = new ArrayList<>();
                for (JsonElement g : o.getAsJsonArray("grep")) {
                    list.addAll(offer(firmware, "download/firmware.img", str(g.getAsJsonObject(), "num")));
                }
                data = list;
            } else if (msgId == 11) {
                Map<String, String> image = new LinkedHashMap<>();
                image.put("image", backend.baseUrl() + "/v3/spread/" + member + ".png");
                data = image;
            } else if (msgId == 12) {
                Map<String, Object> p = profile(member);
                for (String f : PROFILE) {
                    if (o.has(f)) p.put(f, str(o, f));
                }
            }
            reply(session, 0, msgId, data);
        }

        @Override
        public void sessionClosed(IoSession session) {
            Object member = session.getAttribute("member");
            if (member != null) online.remove(member, session);
        }
    }

    private List<Object> offer(Release release, String path, String has) {
        List<Object> list = new ArrayList<>();
        if (release != null && !release.num.equals(has)) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("num", release.num);
            item.put("code", release.code);
            item.put("url", backend.baseUrl() + "/v3/" + path);
            list.add(item);
        }
        return list;
    }

    private void reply(IoSession session, int errCode, int msgId, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errCode", errCode);
        m.put("msgId", msgId);
        if (data != null) m.put("data", data);
        session.write(encrypt(gson.toJson(m), key));
    }

    private void error(IoSession session, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errCode", -1);
        m.put("errMsg", msg);
        session.write(encrypt(gson.toJson(m), key));
    }

    private static String str(JsonObject o, String name) {
        return o == null || !o.has(name) || o.get(name).isJsonNull() ? null : o.get(name).getAsString();
    }

    private static JsonObject parse(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The app's AES (utils.AES): AES-128/CBC/PKCS5, key = SHA-256(key)[0..16], Base64(IV + cipher text). */
    static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + out.length);
            System.arraycopy(out, 0, all, 16, out.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String line, String key) {
        try {
            byte[] all = Base64.getDecoder().decode(line);
            return new String(cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
