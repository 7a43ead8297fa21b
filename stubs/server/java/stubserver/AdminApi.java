// Server stand-in: agent administration (the shared "users" records) and agent groups ("teams": {_id, name, comId,
// type im|wo|callcenter, userIds}), as the admin screens call them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.bool;
import static stubserver.Store.num;
import static stubserver.Store.str;

final class AdminApi {
    private static final String[] ROLE_NAMES = {"", "管理员", "客服", "质检", "开发"};
    private static final String[] ROLE_IDS = {"", "admin", "agent", "quality", "developer"};

    private AdminApi() {
    }

    static void register(Router r, Store s) {
        r.get("user", q -> {
            JsonArray all = new JsonArray();
            for (JsonElement u : s.users()) all.add(agentInfo(u.getAsJsonObject()));
            int size = Math.max(q.queryInt("pageSize", 20), 1), page = Math.max(q.queryInt("currentPage", 1), 1);
            JsonObject out = new JsonObject();
            out.add("list", Store.page(all, page, size));
            out.addProperty("pageNum", page);
            out.addProperty("pages", (all.size() + size - 1) / size);
            return out;
        });

        r.post("user", q -> {
            q.admin();
            JsonObject b = q.json();
            String login = str(b, "loginName").trim();
            if (login.isEmpty()) throw new Fail(1008, "用户名不能为空");
            if (s.userByLogin(login) != null) throw new Fail(1009, "用户名已存在");
            String clear = s.decryptPwd(str(b, "encPwd"));
            JsonArray roleIds = b.has("roleIds") ? b.getAsJsonArray("roleIds") : new JsonArray();
            JsonObject u = new JsonObject();
            u.addProperty("_id", s.nextId("users"));
            u.addProperty("loginName", login);
            u.addProperty("password", Store.md5(clear));
            u.addProperty("realName", str(b, "realName"));
            u.addProperty("nickName", str(b, "nickName"));
            setRole(u, roleIds.size() > 0 ? roleIds.get(0).getAsInt() : 2);
            u.addProperty("status", 1);
            u.addProperty("maxVisitors", num(b, "maxVisitors"));
            u.addProperty("regMobile", "");
            u.addProperty("callcenterAuthority", 0);
            u.addProperty("superAdmin", false);
            s.users().add(u);
            return AccountApi.userInfo(s, u);
        });

        r.put("user/{id}", q -> {
            q.admin();
            JsonObject u = existing(s, q.pathLong("id"));
            JsonObject b = q.json();
            if (b.has("nickName")) u.addProperty("nickName", str(b, "nickName"));
            if (b.has("realName")) u.addProperty("realName", str(b, "realName"));
            // the screen sends the reception limit as text
            if (b.has("maxVisitors")) u.addProperty("maxVisitors", Integer.parseInt(str(b, "maxVisitors").trim()));
            if (b.has("roleId") && !bool(u, "superAdmin")) setRole(u, b.get("roleId").getAsInt());
            return AccountApi.userInfo(s, u);
        });

        r.delete("user/{id}", q -> {
            q.admin();
            long id = q.pathLong("id");
            JsonObject u = existing(s, id);
            if (bool(u, "superAdmin") || id == q.userId()) throw new Fail(1011, "不能删除该用户");
            s.users().remove(u);
            s.tokens.values().removeIf(t -> t == id);
            for (JsonObject t : s.filter("teams", t -> true)) t.getAsJsonArray("userIds").remove(u.get("_id"));
            return new JsonArray();
        });

        r.get("user/all-list", q -> agents(s, false));
        r.get("user/callcenter/list", q -> agents(s, true));

        r.get("basic/callcenter/callcenter-seat", q -> {
            JsonObject c = s.obj("company");
            JsonObject out = new JsonObject();
            out.add("comId", c.get("_id"));
            out.addProperty("callcenterAuthority", num(c, "callcenterSeat") > 0);
            out.addProperty("callcenterSeat", num(c, "callcenterSeat"));
            out.addProperty("usedSeat", agents(s, true).size());
            return out;
        });

        r.get("auth/team", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.filter("teams", t -> true)) {
                JsonObject g = Store.copy(t, "_id", "name", "comId", "type");
                JsonArray users = new JsonArray();
                for (JsonElement id : t.getAsJsonArray("userIds")) {
                    JsonObject u = s.user(id.getAsLong());
                    if (u != null) users.add(agentInfo(u));
                }
                g.add("users", users);
                out.add(g);
            }
            return out;
        });

        r.post("auth/team", q -> {
            q.admin();
            JsonObject t = new JsonObject();
            t.addProperty("_id", s.nextId("teams"));
            t.add("comId", s.obj("company").get("_id"));
            fillTeam(s, t, q.json());
            s.list("teams").add(t);
            return new JsonArray();
        });

        r.put("auth/team/{id}", q -> {
            q.admin();
            JsonObject t = s.find("teams", "_id", q.pathLong("id"));
            if (t == null) throw new Fail(10108, "分组不存在");
            fillTeam(s, t, q.json());
            return new JsonArray();
        });
    }

    /** Name, type and members from the screen's body {name, type, userIds}. */
    private static void fillTeam(Store s, JsonObject t, JsonObject b) {
        String name = str(b, "name").trim();
        if (name.isEmpty()) throw new Fail(10107, "分组名称不能为空");
        for (JsonObject o : s.filter("teams", o -> str(o, "name").equals(name))) {
            if (o != t) throw new Fail(10109, "分组名称已存在");
        }
        String type = str(b, "type");
        if (!type.equals("im") && !type.equals("wo") && !type.equals("callcenter")) throw new Fail(10106, "分组类型错误");
        JsonArray ids = new JsonArray();
        if (b.has("userIds")) {
            for (JsonElement id : b.getAsJsonArray("userIds")) {
                if (s.user(id.getAsLong()) == null) throw new Fail(1010, "用户不存在");
                ids.add(id.getAsLong());
            }
        }
        t.addProperty("name", name);
        t.addProperty("type", type);
        t.add("userIds", ids);
    }

    private static JsonArray agents(Store s, boolean callcenterOnly) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.users()) {
            JsonObject u = e.getAsJsonObject();
            if (!callcenterOnly || num(u, "callcenterAuthority") == 1) out.add(agentInfo(u));
        }
        return out;
    }

    /** The AgentInfo view of a user record; a super admin's role shows as such. */
    private static JsonObject agentInfo(JsonObject u) {
        JsonObject a = Store.copy(u, "_id", "loginName", "realName", "nickName", "status", "maxVisitors", "roleId",
                "roleName", "regMobile", "callcenterAuthority");
        if (bool(u, "superAdmin")) a.addProperty("roleName", "超级管理员");
        return a;
    }

    private static void setRole(JsonObject u, int roleId) {
        if (roleId < 1 || roleId >= ROLE_NAMES.length) throw new Fail(1012, "角色不存在");
        u.addProperty("roleId", roleId);
        u.addProperty("roleName", ROLE_NAMES[roleId]);
        u.addProperty("identifier", ROLE_IDS[roleId]);
    }

    private static JsonObject existing(Store s, long id) {
        JsonObject u = s.user(id);
        if (u == null) throw new Fail(1010, "用户不存在");
        return u;
    }
}
