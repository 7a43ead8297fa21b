// Server stand-in: sign in and out, the user's own record, passwords, company and app version.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.Store.str;

final class AccountApi {
    static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

    private AccountApi() {
    }

    static void register(Router r, Store s) {
        r.post("login", q -> {
            JsonObject body = q.json();
            String domain = str(body, "domain").trim();
            if (!domain.equalsIgnoreCase(str(s.obj("company"), "domain"))) throw new Fail(10002, "企业域名不存在");
            JsonObject u = s.userByLogin(str(body, "username").trim());
            if (u == null || !str(u, "password").equalsIgnoreCase(str(body, "password"))) {
                throw new Fail(10001, "用户名或密码错误");
            }
            if (u.get("status").getAsInt() == 1) u.addProperty("status", 2);
            JsonObject info = userInfo(s, u);
            info.addProperty("access_token", s.newToken(u.get("_id").getAsLong()));
            info.addProperty("expires_in", TOKEN_LIFE_MS);
            return info;
        }).open();

        r.get("logout", q -> {
            q.user().addProperty("status", 1);
            s.tokens.remove(q.token());
            return new JsonObject();
        });

        r.get("user/info", q -> userInfo(s, q.user()));

        r.get("user/public-key", q -> s.publicKeyBase64());

        r.put("user/pwd", q -> {
            JsonObject me = q.user();
            JsonObject body = q.json();
            if (!str(me, "password").equalsIgnoreCase(str(body, "oldPwd"))) throw new Fail(1114, "原密码错误");
            me.addProperty("password", Store.md5(clearPassword(s, str(body, "newPwd"))));
            return userInfo(s, me);
        });

        r.put("user/pwd/{id}", q -> {
            q.admin();
            JsonObject u = s.user(q.pathLong("id"));
            if (u == null) throw new Fail(1010, "用户不存在");
            u.addProperty("password", Store.md5(clearPassword(s, str(q.json(), "encPwd"))));
            return userInfo(s, u);
        });

        r.get("auth/company/info", q -> {
            return Store.copy(s.obj("company"), "_id", "name", "contacts", "telephone", "qq", "weixin", "packageType",
                    "packageStartTime", "packageEndTime", "packageName", "seat");
        });

        r.get("app/version/check/android", q -> {
            JsonObject v = s.obj("version");
            JsonObject out = Store.copy(v, "versionCode", "versionName", "updateContent", "url", "size", "isForce");
            out.addProperty("hasUpdate", v.get("versionCode").getAsLong() > q.queryLong("versionCode", 0));
            return out;
        }).open();
    }

    private static String clearPassword(Store s, String encPwd) {
        String clear = s.decryptPwd(encPwd);
        if (clear.isEmpty()) throw new Fail(10004, "密码不能为空");
        return clear;
    }

    /** The UserInfo / LoginInfo view of a user record. */
    static JsonObject userInfo(Store s, JsonObject u) {
        JsonObject info = Store.copy(u, "_id", "loginName", "realName", "nickName", "status");
        info.addProperty("domain", str(s.obj("company"), "domain"));
        info.addProperty("comId", s.obj("company").get("_id").getAsLong());
        JsonObject role = new JsonObject();
        role.addProperty("_id", u.get("roleId").getAsLong());
        role.addProperty("identifier", str(u, "identifier"));
        role.addProperty("name", str(u, "roleName"));
        JsonArray roles = new JsonArray();
        roles.add(role);
        info.add("roles", roles);
        return info;
    }
}
