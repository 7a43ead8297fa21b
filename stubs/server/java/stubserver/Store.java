// Server stand-in: the backend's data in memory, seeded from data.json; tokens and the RSA key pair.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;

public class Store {
    public final Gson gson = new GsonBuilder().create();
    final Gson gsonNulls = new GsonBuilder().serializeNulls().create();
    private final File file;
    public JsonObject data;
    public final Map<String, Long> tokens = new HashMap<>();
    private final KeyPair keyPair;

    public Store(File file) throws Exception {
        this.file = file;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keyPair = gen.generateKeyPair();
        reload();
    }

    /** Back to the seed: reads data.json again and forgets every token. */
    public synchronized void reload() throws Exception {
        data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
    }

    /** A top-level array section, created empty when absent. */
    public JsonArray list(String section) {
        JsonElement e = data.get(section);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(section, e);
        }
        return e.getAsJsonArray();
    }

    /** A top-level object section, created empty when absent. */
    public JsonObject obj(String section) {
        JsonElement e = data.get(section);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            data.add(section, e);
        }
        return e.getAsJsonObject();
    }

    public List<JsonObject> filter(String section, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(section)) {
            if (e.isJsonObject() && p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first record whose field equals value (compared as JSON values; numbers by value). */
    public JsonObject find(String section, String field, Object value) {
        JsonElement want = gson.toJsonTree(value);
        for (JsonObject o : filter(section, x -> true)) {
            JsonElement have = o.get(field);
            if (have == null || have.isJsonNull()) continue;
            if (have.equals(want)) return o;
            if (have.isJsonPrimitive() && want.isJsonPrimitive() && have.getAsJsonPrimitive().isNumber()
                    && ((JsonPrimitive) want).isNumber() && have.getAsDouble() == want.getAsDouble()) return o;
        }
        return null;
    }

    public long nextId(String section) {
        long max = 0;
        for (JsonObject o : filter(section, x -> x.has("_id"))) {
            try {
                max = Math.max(max, o.get("_id").getAsLong());
            } catch (RuntimeException ignored) {
                // a string id that is not a number
            }
        }
        return max + 1;
    }

    public JsonArray users() { return list("users"); }

    public JsonObject user(long id) { return find("users", "_id", id); }

    /** Admins and agents: the users who serve visitors and orders. */
    public static boolean isAgent(JsonObject u) {
        long role = num(u, "roleId");
        return role == 1 || role == 2;
    }

    public JsonObject userByLogin(String loginName) { return find("users", "loginName", loginName); }

    public String newToken(long userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    public Long userIdOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** encPwd: Base64 (URL-safe or standard, line breaks allowed) of RSA/PKCS1 over the clear password. */
    public String decryptPwd(String encPwd) {
        try {
            String b64 = encPwd.replaceAll("\\s", "").replace('+', '-').replace('/', '_');
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(c.doFinal(Base64.getUrlDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(10001, "密码解密失败");
        }
    }

    public static long now() { return System.currentTimeMillis(); }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 1-based page of size elements (page <= 0 counts as 1). */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = (Math.max(page, 1) - 1) * Math.max(size, 0);
        for (int i = from; i < all.size() && i < from + size; i++) out.add(all.get(i));
        return out;
    }

    /** A string field, "" when absent or null. */
    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A number field (or a string holding one), 0 when absent, null or not a number. */
    public static long num(JsonObject o, String key) {
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    public static JsonObject copy(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) out.add(k, o.get(k).deepCopy());
        }
        return out;
    }
}
