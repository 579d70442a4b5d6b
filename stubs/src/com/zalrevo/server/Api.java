/* Part of the stand-in for the app's back-end server (see StubServer): the endpoint table. One line group
 * per method of api/*.kt (UserService, CommonService, OrderService, PostService, MessageService,
 * RenovateService, MaterialService), each a small handler over the Db tables; the views at the bottom
 * shape rows into the app's DTOs (main/data/*). Counts (likes, collects, comments, answers, cases, fans ...)
 * are computed from the tables, so they stay right as the app writes.
 * Paging: pageNo from 1, pageSize as sent (10 when absent); the "pageId" lists are cursors: the rows after
 * the row whose id is pageId, 10 of them. Error codes: 400 token, 1003 phone not registered, 1004 phone
 * already registered, 1006 wrong SMS code, 1007 wrong password, 1008 not found, 1009 bad input,
 * 1011 consult already taken by another merchant, 1012 not allowed, 404 unknown path. */
package com.zalrevo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Api {
    private final StubServer s;
    private final Db db;

    Api(StubServer s) { this.s = s; this.db = s.db; }

    void routes() {
        // ============================================================ UserService
        s.open("POST", "user/user/login", r -> {
            JSONObject b = r.b();
            String phone = b.getString("phone"), pw = b.getString("password"), code = b.getString("authCode");
            JSONObject u = userByPhone(phone);
            if (u == null) throw err(1003, "该手机号未注册");
            if (Db.has(pw)) { if (!pw.equalsIgnoreCase(u.getString("password"))) throw err(1007, "密码错误"); }
            else if (Db.has(code)) s.checkCode(phone, code, true);
            else throw err(1009, "请输入密码或验证码");
            JSONObject out = userInfo(u, id(u));
            out.put("token", s.issueToken(id(u)));
            return out;
        });
        s.open("POST", "user/user/register", r -> {
            JSONObject b = r.b();
            String phone = b.getString("phone");
            if (!Db.has(phone) || !Db.has(b.getString("password"))) throw err(1009, "请填写手机号和密码");
            if (userByPhone(phone) != null) throw err(1004, "该手机号已注册");
            s.checkCode(phone, b.getString("authCode"), true);
            JSONObject city = b.getJSONObject("cityInfo");
            JSONObject u = db.add("users", "userId", obj("phone", phone, "password", b.getString("password").toUpperCase(),
                    "type", 1, "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "avatar", "", "sex", 0,
                    "cityId", city == null ? 0 : city.getIntValue("firstCityId"), "approveIs", 0, "createTime", now()));
            u.put("userInfoCommon", obj("userId", id(u), "os", 1, "device", String.valueOf(b.get("device")),
                    "chatAccount", String.valueOf(id(u)), "chatPwd", "sig-" + id(u)));
            JSONObject out = userPlain(u);
            out.put("token", s.issueToken(id(u)));
            return out;
        });
        s.open("GET", "user/user/checkAuthCode", r -> { s.checkCode(r.s("phone"), r.s("authCode"), false); return null; });
        s.open("PUT", "user/user/password", r -> {
            JSONObject b = r.b();
            JSONObject u = userByPhone(b.getString("phone"));
            if (u == null) throw err(1003, "该手机号未注册");
            if (!Db.has(b.getString("password"))) throw err(1009, "请输入新密码");
            s.checkCode(b.getString("phone"), b.getString("authCode"), true);
            u.put("password", b.getString("password").toUpperCase());
            return null;
        });
        s.on("GET", "user/user/{userId}/mine", r -> mineInfo(needUser(r.i("userId"))));
        s.on("POST", "user/collect/{userId}/{collectId}/{collectType}", r -> {
            int uid = r.i("userId"), cid = r.i("collectId"), type = r.i("collectType");
            if (!collected(uid, type, cid)) db.add("collects", "id", obj("userId", uid, "collectId", cid, "collectType", type, "createTime", now()));
            return null;
        });
        s.on("DELETE", "user/collect/{userId}/{collectId}/{collectType}", r -> {
            int uid = r.i("userId"), cid = r.i("collectId"), type = r.i("collectType");
            db.remove("collects", c -> c.getIntValue("userId") == uid && c.getIntValue("collectId") == cid && c.getIntValue("collectType") == type);
            return null;
        });
        s.on("GET", "user/user/phone/{phone}", r -> {
            JSONObject u = userByPhone(r.s("phone"));
            if (u == null) throw err(1003, "该手机号未注册");
            return userPlain(u);
        });
        s.on("GET", "user/user/userId/{userId}", r -> userInfo(needUser(r.i("userId")), r.meId()));
        s.on("GET", "user/collect/{userId}/1", r -> collected(r, 1, "companies", "dciId", c -> companyView(c, r.meId(), null, null)));
        s.on("GET", "user/collect/{userId}/2", r -> collected(r, 2, "stores", "dmsiId", c -> storeView(c, r.meId())));
        s.on("GET", "user/collect/{userId}/3", r -> collected(r, 3, "cases", "dcId", c -> caseView(c, r.meId())));
        s.on("GET", "user/collect/{userId}/4", r -> collected(r, 4, "posts", "postId", p -> postView(p, r.meId())));
        s.on("POST", "user/user/{userId}/approve", r -> {
            JSONObject u = needUser(r.i("userId"));
            u.put("approve", r.b());
            boolean skip = Boolean.TRUE.equals(r.b().getBoolean("skipApprove"));
            if (r.b().getIntValue("userType") > 1) u.put("type", r.b().getIntValue("userType"));
            u.put("approveStatus", skip ? 1 : 2);
            notice(id(u), 1, "认证申请", skip ? "商家角色已开通，尚未认证" : "认证资料已提交，请等待审核", 0);
            return null;
        });
        s.on("POST", "user/feedback/{userId}", r -> {
            JSONObject row = obj("userId", r.i("userId"), "createTime", now());
            row.putAll(r.b());
            db.add("feedback", "fbId", row);
            return null;
        });
        s.on("GET", "user/chat/{userId}", r -> {
            Integer cid = r.io("chatUserId");
            String acc = r.s("chatAccount");
            JSONObject u = cid != null && cid != 0 ? db.get("users", "userId", cid) : acc == null ? null
                    : db.first("users", x -> acc.equals(chatAccount(x)) || acc.equals(String.valueOf(id(x))));
            if (u == null) throw err(1008, "聊天用户不存在");
            return chatUser(u, r.i("userId"));
        });
        s.on("PUT", "user/chat/resetChatInfo", r -> {
            int cid = r.b().getIntValue("chatUserId");
            return chatUser(cid == 0 ? r.me : needUser(cid), r.meId());
        });
        s.on("PUT", "user/user/{userId}", r -> {
            JSONObject u = needUser(r.i("userId")), b = r.b();
            if (id(u) != r.meId()) throw err(1012, "只能修改自己的资料");
            copyIn(u, b, "nickname", "avatar", "sex");
            if (b.getJSONObject("cityInfo") != null) u.put("cityId", b.getJSONObject("cityInfo").getIntValue("firstCityId"));
            return null;
        });
        s.on("GET", "user/user/search/user", r -> {
            String text = r.s("searchContent");
            return map(Db.page(db.where("users", u -> Db.contains(u, text, "nickname", "phone")), r.pageNo(), r.pageSize()), u -> userInfo(u, r.meId()));
        });
        s.on("GET", "user/follow/{userId}", r -> {
            int uid = r.i("userId");
            List<JSONObject> l = Db.sorted(db.where("follows", f -> f.getIntValue("userId") == uid), Db.desc("ufId"));
            return map(Db.after(l, "ufId", r.io("pageId"), 10), f -> linkMan(f, f.getIntValue("followUserId"), uid));
        });
        s.on("GET", "user/follow/{userId}/fans", r -> {
            int uid = r.i("userId");
            List<JSONObject> l = Db.sorted(db.where("follows", f -> f.getIntValue("followUserId") == uid), Db.desc("ufId"));
            return map(Db.after(l, "ufId", r.io("pageId"), 10), f -> linkMan(f, f.getIntValue("userId"), uid));
        });
        s.on("POST", "user/follow/{userId}/{followUserId}", r -> {
            int uid = r.i("userId"), fid = r.i("followUserId");
            if (uid == fid) throw err(1009, "不能关注自己");
            needUser(fid);
            if (!follows(uid, fid)) db.add("follows", "ufId", obj("userId", uid, "followUserId", fid, "createTime", now()));
            return null;
        });
        s.on("DELETE", "user/follow/{userId}/{followUserId}", r -> {
            int uid = r.i("userId"), fid = r.i("followUserId");
            db.remove("follows", f -> f.getIntValue("userId") == uid && f.getIntValue("followUserId") == fid);
            return null;
        });
        s.on("PUT", "user/follow/{userId}/{followUserId}", r -> {
            int uid = r.i("userId"), fid = r.i("followUserId");
            JSONObject m = remark(uid, fid);
            if (m == null) m = db.add("remarks", "id", obj("userId", uid, "targetUserId", fid));
            copyIn(m, r.b(), "remarkName", "newName");
            return null;
        });

        // ============================================================ CommonService
        s.open("POST", "common/SMS/sendAuthCode", r -> {
            String phone = r.b().getString("phone"), op = r.b().getString("opeType");
            if (!Db.has(phone)) throw err(1009, "请输入手机号");
            boolean registered = userByPhone(phone) != null;
            if ("1".equals(op) && registered) throw err(1004, "该手机号已注册");
            if ("2".equals(op) && !registered) throw err(1003, "该手机号未注册");
            s.sendCode(phone);
            return null;
        });
        s.on("POST", "common/file/fileUpload", r -> {
            if (r.parts.isEmpty()) throw err(1009, "没有上传文件");
            return s.saveUpload(r.parts.get(0));
        });
        s.on("POST", "common/file/fileUploadBatch", r -> {
            List<Object> urls = new ArrayList<Object>();
            for (StubServer.Part p : r.parts) urls.add(s.saveUpload(p));
            return urls;
        });
        s.open("GET", "common/location/getLocation", r -> {
            Double lon = r.d("lon"), lat = r.d("lat");
            List<JSONObject> cities = db.all("cities");
            if (cities.isEmpty()) throw err(1008, "城市不存在");
            if (lon == null || lat == null) return cities.get(0);
            return Db.sorted(cities, Comparator.comparingDouble(c -> km(lon, lat, c))).get(0);
        });
        s.open("GET", "common/location/province", r -> {
            Map<Integer, Object> provinces = new LinkedHashMap<Integer, Object>();
            for (JSONObject c : db.all("cities"))
                provinces.putIfAbsent(c.getIntValue("provinceId"), obj("provinceId", c.get("provinceId"), "provinceName", c.get("provinceName")));
            return new ArrayList<Object>(provinces.values());
        });
        s.open("GET", "common/location/first-city", r -> db.all("cities"));
        s.open("GET", "common/location/first-city/{provinceId}", r -> {
            int pid = r.i("provinceId");
            return db.where("cities", c -> c.getIntValue("provinceId") == pid);
        });
        s.on("GET", "common/community/searchCommunity", r -> {
            String text = r.s("searchContent");
            return Db.page(db.where("communities", c -> Db.contains(c, text, "cellName", "cellAddress")), r.pageNo(), r.pageSize());
        });
        s.on("DELETE", "common/image/{userId}", r -> {
            JSONArray ids = r.a();
            db.remove("images", i -> ids.contains(i.getIntValue("imgId")));
            return null;
        });
        s.on("POST", "common/image/{userId}/{targetId}/{imageType}", r -> {
            for (Object url : r.a()) db.add("images", "imgId", obj("typeId", r.i("targetId"), "imgType", r.i("imageType"), "imgUrl", url));
            return null;
        });
        s.on("GET", "common/image/{targetId}/{imageType}", r -> imagesOf(r.i("targetId"), r.i("imageType")));
        s.on("GET", "common/commons/filterAndSort/{type}", r -> {
            int type = r.i("type");
            JSONObject f = db.first("filterAndSort", x -> x.getIntValue("type") == type);
            if (f == null) throw err(1008, "筛选条件不存在");
            return f;
        });

        // ============================================================ OrderService
        s.on("GET", "order/order/{userId}/getOrderList", r -> {
            int uid = r.i("userId"), status = r.i("status", 4);
            String month = r.s("date");
            List<JSONObject> l = db.where("orders", o -> takesPart(o, uid)
                    && (status == 2 ? o.getIntValue("status") != 3 : status != 3 || o.getIntValue("status") == 3) // 2 ongoing, 3 done, 4 all
                    && (month == null || month.equals(new SimpleDateFormat("yyyy-MM").format(new Date(o.getLongValue("createTime"))))));
            return map(Db.page(Db.sorted(l, Db.desc("createTime")), r.pageNo(), 10), this::orderView);
        });
        s.on("GET", "order/order/{userId}/{orderId}", r -> {
            JSONObject o = needOrder(r.i("orderId"));
            int oid = id(o, "orderId");
            return obj("decorateOrder", orderView(o), "decorateEffectPicture", imagesOf(oid, 4),
                    "decorateOrderProgress", progressOf(oid), "decorateOrderContacts", contactsOf(oid));
        });
        s.on("GET", "order/notify-decorate/{userId}/{orderId}", r -> {
            int oid = r.i("orderId");
            return Db.sorted(db.where("planNotices", n -> n.getIntValue("orderId") == oid), Db.desc("createTime"));
        });
        s.on("POST", "order/order/save", r -> {
            JSONObject b = r.b(), me = r.me;
            if (!Db.has(b.getString("orderName"))) throw err(1009, "请填写工地名称");
            JSONObject o = obj("userId", 0, "createBy", String.valueOf(r.meId()), "createUserId", r.meId(), "status", 1, "createTime", now(), "updateTime", now(),
                    "designerId", b.getIntValue("designerId") != 0 ? b.getIntValue("designerId") : me.getIntValue("type") == 2 ? r.meId() : 0,
                    "dciId", belongTo(me).getIntValue("companyId"));
            copyIn(o, b, "orderName", "communityName", "houseArea", "enginCost", "contractType", "userNickname");
            db.add("orders", "orderId", o);
            JSONArray pics = b.getJSONArray("decorateEffectPicture");
            if (pics != null) for (Object url : pics) db.add("images", "imgId", obj("typeId", id(o, "orderId"), "imgType", 4, "imgUrl", url));
            db.add("contacts", "docId", obj("orderId", id(o, "orderId"), "userId", r.meId(), "contactNickname", me.getString("nickname"),
                    "phone", me.getString("phone"), "userType", me.getIntValue("type"), "isOwner", false));
            return null;
        });
        s.on("PUT", "order/order/{userId}/{orderId}", r -> {
            JSONObject o = needOrder(r.i("orderId"));
            if (o.getIntValue("status") < 2) { o.put("status", 2); o.put("confirmTime", nowStr()); o.put("updateTime", now()); }
            return null;
        });
        s.on("GET", "order/progress-type/{type}", r -> {
            int type = r.i("type");
            return db.where("progressTypes", t -> t.getIntValue("type") == type);
        });
        s.on("GET", "order/projectProgress/{userId}/{orderId}", r -> progressOf(r.i("orderId")));
        s.on("POST", "order/projectProgress/{userId}", r -> addProgress(r, false));
        s.on("PUT", "order/projectProgress/{userId}/finish", r -> addProgress(r, true));
        s.on("GET", "order/log/list", r -> {
            Integer dciId = r.io("dciId"), orderId = r.io("orderId");
            List<JSONObject> l = db.where("diaries", d -> (dciId == null || d.getIntValue("dciId") == dciId) && (orderId == null || d.getIntValue("orderId") == orderId));
            Comparator<JSONObject> c = Db.asc("createTime").thenComparing(Db.asc("logId"));
            l = Db.sorted(l, r.i("sort", 1) == 2 ? c : c.reversed());
            return map(Db.after(l, "logId", r.io("pageId"), 10), d -> scored(d, "logId", 7));
        });
        s.on("POST", "order/log/{userId}", r -> {
            JSONObject b = r.b(), o = needOrder(b.getIntValue("orderId"));
            JSONObject d = obj("orderId", id(o, "orderId"), "dciId", b.getIntValue("dciId") != 0 ? b.getIntValue("dciId") : o.getIntValue("dciId"),
                    "userId", r.i("userId"), "createTime", now());
            copyIn(d, b, "content", "whichStep");
            db.add("diaries", "logId", withScores(d, b));
            return null;
        });
        s.on("GET", "order/consume-list/{userId}/{orderId}", r -> {
            int oid = r.i("orderId");
            return db.where("consumes", c -> c.getIntValue("orderId") == oid);
        });
        s.on("POST", "order/consume-list/{userId}/{orderId}", r -> {
            JSONObject c = obj("orderId", id(needOrder(r.i("orderId")), "orderId"), "userId", r.i("userId"));
            copyIn(c, r.b(), "materialName", "materialPrice");
            return id(db.add("consumes", "doclId", c), "doclId");
        });
        s.on("PUT", "order/consume-list/{userId}/{doclId}", r -> {
            copyIn(db.need("consumes", "doclId", r.i("doclId"), "材料"), r.b(), "materialName", "materialPrice");
            return null;
        });
        s.on("DELETE", "order/consume-list/{userId}/{doclId}", r -> {
            int id = r.i("doclId");
            db.remove("consumes", c -> c.getIntValue("doclId") == id);
            return null;
        });
        s.on("GET", "order/contacts/{userId}/{orderId}", r -> contactsOf(r.i("orderId")));
        s.on("PUT", "order/contacts/{userId}/{docId}", r -> {
            copyIn(db.need("contacts", "docId", r.i("docId"), "成员"), r.b(), "contactNickname", "newName");
            return null;
        });
        s.on("POST", "order/contacts/{userId}/{orderId}", r -> {
            JSONObject o = needOrder(r.i("orderId")), b = r.b();
            int oid = id(o, "orderId");
            String phone = b.getString("phone");
            if (!Db.has(phone)) throw err(1009, "请填写手机号");
            if (db.first("contacts", c -> c.getIntValue("orderId") == oid && phone.equals(c.getString("phone"))) != null) throw err(1009, "该成员已在工地中");
            JSONObject u = userByPhone(phone);
            db.add("contacts", "docId", obj("orderId", oid, "userId", u == null ? 0 : id(u), "contactNickname", b.getString("contactNickname"),
                    "phone", phone, "userType", u == null ? 0 : u.getIntValue("type"), "isOwner", false, "inviteUserId", String.valueOf(r.i("userId"))));
            if (u != null) {
                if (u.getIntValue("type") == 1 && o.getIntValue("userId") == 0) o.put("userId", id(u));
                notice(id(u), 1, "工地邀请", "您已被加入工地「" + o.getString("orderName") + "」", r.i("userId"));
            }
            return null;
        });
        s.on("DELETE", "order/contacts/{userId}/{docId}", r -> {
            int id = r.i("docId");
            db.remove("contacts", c -> c.getIntValue("docId") == id);
            return null;
        });
        s.on("POST", "order/comment/{userId}", r -> {
            JSONObject b = r.b(), o = needOrder(b.getIntValue("orderId"));
            JSONObject e = obj("orderId", id(o, "orderId"), "dciId", o.getIntValue("dciId"), "userId", r.i("userId"), "createTime", now());
            copyIn(e, b, "commentContent");
            db.add("evaluates", "cdcId", withScores(e, b));
            return null;
        });
        s.on("DELETE", "order/comment/{userId}/{cdcId}", r -> {
            JSONObject e = db.need("evaluates", "cdcId", r.i("cdcId"), "评价");
            if (e.getIntValue("userId") != r.i("userId")) throw err(1012, "只能删除自己的评价");
            db.t("evaluates").remove(e);
            return null;
        });
        s.on("GET", "order/comment/list", r -> {
            int dciId = r.i("dciId");
            List<JSONObject> l = Db.sorted(db.where("evaluates", e -> e.getIntValue("dciId") == dciId), Db.desc("cdcId"));
            return map(Db.after(l, "cdcId", r.io("pageId"), 10), e -> scored(e, "cdcId", 9));
        });

        // ============================================================ PostService
        s.on("GET", "order/post/list/user/{userId}", r -> {
            int uid = r.i("userId");
            String text = r.s("searchContent");
            List<JSONObject> l = db.where("posts", p -> p.getIntValue("userId") == uid && Db.contains(p, text, "title", "content"));
            return map(Db.page(Db.sorted(l, Db.desc("createTime")), r.pageNo(), r.pageSize()), p -> postView(p, r.meId()));
        });
        s.on("GET", "order/experience/type/list", r -> Db.sorted(db.all("expTypes"), Db.asc("sort")));
        s.on("GET", "order/life-share/theme/list", r -> map(db.all("lifeThemes"), t -> {
            JSONObject v = copy(t);
            v.put("quantity", db.count("posts", p -> p.getIntValue("postType") == 1 && p.getIntValue("themeId") == id(t, "themeId")));
            return v;
        }));
        s.on("GET", "order/post/list/{postType}", r -> {
            int type = r.i("postType");
            Integer exp = r.io("expTypeId"), theme = r.io("themeId");
            String text = r.s("searchContent");
            List<JSONObject> l = map(db.where("posts", p -> p.getIntValue("postType") == type && p.getIntValue("pId") == 0
                    && (exp == null || exp == 0 || p.getIntValue("expTypeId") == exp) && (theme == null || theme == 0 || p.getIntValue("themeId") == theme)
                    && Db.contains(p, text, "title", "content")), p -> postView(p, r.meId()));
            Comparator<JSONObject> newest = Db.desc("createTime");
            l = Db.sorted(l, r.i("sort", 0) == 1 ? Db.desc("likeQty").thenComparing(newest) : Db.desc("isTop").thenComparing(newest));
            return Db.page(l, r.pageNo(), r.pageSize());
        });
        s.on("GET", "order/post/detail/{postId}", r -> {
            JSONObject p = db.need("posts", "postId", r.i("postId"), "帖子");
            p.put("viewQty", p.getIntValue("viewQty") + 1);
            return postView(p, r.meId());
        });
        s.on("PUT", "order/post/{userId}/{postId}/post", r -> toggleLike(r.i("userId"), 1, id(db.need("posts", "postId", r.i("postId"), "帖子"), "postId")));
        s.on("GET", "order/post/answer/{postId}", r -> {
            int pid = r.i("postId");
            List<JSONObject> l = map(db.where("posts", p -> p.getIntValue("pId") == pid), p -> postView(p, r.meId()));
            Comparator<JSONObject> newest = Db.desc("createTime");
            return Db.page(Db.sorted(l, r.i("type", 1) == 1 ? Db.desc("likeQty").thenComparing(newest) : newest), r.pageNo(), r.pageSize());
        });
        s.on("PUT", "order/post-comment/{userId}/{commentId}/post", r -> toggleLike(r.i("userId"), 2, id(db.need("comments", "commentId", r.i("commentId"), "评论"), "commentId")));
        s.on("DELETE", "order/post/{userId}/{postId}", r -> {
            JSONObject p = db.need("posts", "postId", r.i("postId"), "帖子");
            if (p.getIntValue("userId") != r.meId()) throw err(1012, "只能删除自己的帖子");
            int pid = id(p, "postId");
            db.t("posts").remove(p);
            db.remove("comments", c -> c.getIntValue("postId") == pid);
            db.remove("collects", c -> c.getIntValue("collectType") == 4 && c.getIntValue("collectId") == pid);
            return null;
        });
        s.on("GET", "order/post-comment/first/list", r -> {
            int pid = r.i("postId");
            List<JSONObject> l = db.where("comments", c -> c.getIntValue("postId") == pid && c.getIntValue("fatherId") == 0);
            return map(Db.page(Db.sorted(l, Db.asc("commentId")), r.pageNo(), r.pageSize()), c -> commentView(c, r.meId()));
        });
        s.on("GET", "order/post-comment/second/list", r -> {
            int cid = r.i("commentId");
            List<JSONObject> l = db.where("comments", c -> c.getIntValue("fatherId") == cid);
            return map(Db.page(Db.sorted(l, Db.asc("commentId")), r.pageNo(), r.pageSize()), c -> commentView(c, r.meId()));
        });
        s.on("GET", "order/post-comment/reply-post/list", r -> {
            int me = r.meId();
            List<JSONObject> l = Db.sorted(repliesTo(me, 0), Db.desc("commentId"));
            return map(Db.after(l, "commentId", r.io("pageId"), r.pageSize()), c -> obj("comment", commentView(c, me),
                    "targetPost", postView(db.get("posts", "postId", c.getIntValue("postId")), me),
                    "targetComment", commentView(db.get("comments", "commentId", c.getIntValue("targetCommentId")), me)));
        });
        s.on("GET", "order/post-like/whoLikeMe", r -> {
            int me = r.meId();
            return map(Db.page(Db.sorted(likesOf(me, 0), Db.desc("createTime")), r.pageNo(), r.pageSize()), l -> {
                JSONObject c = l.getIntValue("type") == 2 ? db.get("comments", "commentId", l.getIntValue("targetId")) : null;
                JSONObject liker = user(l.getIntValue("userId"));
                return obj("like", obj("userId", l.get("userId"), "createTime", l.get("createTime"), "userInfo", userInfo(liker, me),
                                "nickname", liker == null ? null : liker.get("nickname"), "avatar", liker == null ? null : liker.get("avatar")),
                        "targetPost", postView(db.get("posts", "postId", c != null ? c.getIntValue("postId") : l.getIntValue("targetId")), me),
                        "targetComment", commentView(c, me));
            });
        });
        s.on("PUT", "order/comment-like-count/reset/{userId}", r -> { needUser(r.i("userId")).put("readMark", now()); return null; });
        s.on("POST", "order/post/{userId}/{postType}", r -> {
            JSONObject b = r.b(), u = needUser(r.i("userId"));
            int type = r.i("postType"), pid = b.getIntValue("pid");
            if (!Db.has(b.getString("content")) && !Db.has(b.getString("title"))) throw err(1009, "内容不能为空");
            if (pid != 0) db.need("posts", "postId", pid, "问题");
            JSONObject p = obj("userId", id(u), "postType", type, "createTime", now(), "updateTime", now(), "viewQty", 0, "isTop", 0, "status", 1,
                    "firstCityId", u.getIntValue("cityId"), "pId", pid == 0 ? null : pid, "pics", b.getJSONArray("pics") == null ? new JSONArray() : b.getJSONArray("pics"));
            copyIn(p, b, "title", "content", "cover", "expTypeId", "themeId");
            if (!Db.has(p.getString("cover")) && !p.getJSONArray("pics").isEmpty()) p.put("cover", p.getJSONArray("pics").get(0));
            db.add("posts", "postId", p);
            return null;
        });
        s.on("POST", "order/post-comment/{userId}", r -> {
            JSONObject b = r.b(), post = db.need("posts", "postId", b.getIntValue("postId"), "帖子");
            if (!Db.has(b.getString("replyContent"))) throw err(1009, "回复内容不能为空");
            int pid = b.getIntValue("pid"), father = b.getIntValue("fatherId");
            int targetId = father != 0 ? father : pid;
            JSONObject target = targetId == 0 ? null : db.need("comments", "commentId", targetId, "评论");
            int root = pid != 0 ? pid : target == null ? 0 : target.getIntValue("fatherId") != 0 ? target.getIntValue("fatherId") : targetId;
            JSONObject c = db.add("comments", "commentId", obj("postId", id(post, "postId"), "userId", r.i("userId"), "fatherId", root,
                    "targetCommentId", targetId, "targetUserId", target == null ? post.getIntValue("userId") : target.getIntValue("userId"),
                    "replyContent", b.getString("replyContent"), "createTime", now(), "status", 1));
            return commentView(c, r.meId());
        });
        s.on("POST", "order/post/{userId}/report", r -> {
            JSONObject b = r.b(), p = db.need("posts", "postId", b.getIntValue("postId"), "帖子");
            db.add("reports", "rid", obj("userId", r.i("userId"), "postId", id(p, "postId"), "reason", b.get("reason"), "rdId", b.get("rdId"), "createTime", now()));
            p.put("reportQty", p.getIntValue("reportQty") + 1);
            return null;
        });

        // ============================================================ MessageService
        s.on("GET", "order/private-letter/{userId}/list", r -> map(consults(r), l -> letterRow(l, user(l.getIntValue("userId")))));
        s.on("GET", "order/private-letter/{userId}/count", r -> (int) consults(r).stream().filter(l -> l.getIntValue("bindUserId") == 0).count());
        s.on("GET", "order/private-letter/{userId}/history", r -> {
            int uid = r.i("userId");
            return map(Db.sorted(lettersOf(uid, r.i("companyId"), r.i("type")), Db.asc("createTime")), l -> letterRow(l, user(uid)));
        });
        s.on("GET", "order/private-letter/{userId}/check", r -> {
            int cid = r.i("companyId"), type = r.i("type");
            JSONObject bound = lettersOf(r.i("userId"), cid, type).stream().filter(l -> l.getIntValue("bindUserId") != 0).findFirst().orElse(null);
            if (bound != null) return list(letterRow(bound, user(bound.getIntValue("bindUserId"))));
            return map(db.where("users", u -> belongTo(u).getIntValue("companyId") == cid && companyType(u) == type),
                    u -> obj("userId", id(u), "chatAccount", chatAccount(u), "nickName", u.get("nickname"), "avatar", u.get("avatar"), "bindingIs", false));
        });
        s.on("POST", "order/private-letter/{userId}", r -> {
            JSONObject b = r.b();
            int uid = r.i("userId"), cid = b.getIntValue("companyId"), type = b.getIntValue("type");
            if (!Db.has(b.getString("content"))) throw err(1009, "内容不能为空");
            int bound = lettersOf(uid, cid, type).stream().mapToInt(l -> l.getIntValue("bindUserId")).max().orElse(0);
            db.add("letters", "plId", obj("userId", uid, "companyId", cid, "type", type, "content", b.getString("content"), "createTime", now(), "bindUserId", bound));
            return null;
        });
        s.on("GET", "order/notify-message/{userId}/list", r -> {
            int uid = r.i("userId");
            return map(Db.sorted(db.where("notices", n -> n.getIntValue("userId") == uid), Db.desc("createTime")), n -> copy(n, "read", "onAccept"));
        });
        s.on("GET", "order/notify-message/{userId}/count", r -> {
            int uid = r.i("userId");
            return db.count("notices", n -> n.getIntValue("userId") == uid && !n.getBooleanValue("read"));
        });
        s.on("PUT", "order/notify-message/{nmId}", r -> {
            JSONObject n = db.need("notices", "nmId", r.i("nmId"), "消息");
            int status = r.b().getIntValue("notifyStatus");
            if (status == 1 && n.getIntValue("notifyStatus") == 0 && n.getJSONObject("onAccept") != null) {
                JSONObject u = user(n.getIntValue("userId"));
                if (u != null) u.putAll(n.getJSONObject("onAccept"));
            }
            n.put("notifyStatus", status);
            n.put("read", true);
            n.put("updateTime", now());
            return null;
        });
        s.on("GET", "order/build-relationships/list/{merchantUserId}", r -> {
            int mid = r.i("merchantUserId");
            List<JSONObject> l = db.where("relationships", x -> x.getIntValue("merchantUserId") == mid && x.getIntValue("status") == 1);
            return map(Db.page(l, r.i("pageNo", 1), 10), x -> userInfo(user(x.getIntValue("userId")), mid));
        });
        s.on("PUT", "order/notify-message/{nmId}/count", r -> {
            int id = r.i("nmId"), me = r.meId();
            for (JSONObject n : db.where("notices", x -> x.getIntValue("userId") == me && (id == me || x.getIntValue("nmId") == id))) { n.put("read", true); n.put("updateTime", now()); }
            return null;
        });
        s.on("POST", "order/build-relationships/{userId}/{merchantUserId}", r -> relate(r.i("userId"), r.i("merchantUserId"), 0));
        s.on("PUT", "order/build-relationships/{merchantUserId}/{userId}", r -> relate(r.i("userId"), r.i("merchantUserId"), 1));
        s.on("DELETE", "order/build-relationships/{userId}/{clientUserId}", r -> {
            int a = r.i("userId"), b = r.i("clientUserId");
            db.remove("relationships", x -> x.getIntValue("merchantUserId") == a && x.getIntValue("userId") == b
                    || x.getIntValue("merchantUserId") == b && x.getIntValue("userId") == a);
            return null;
        });
        s.on("PUT", "order/private-letter/{userId}/{plId}", r -> {
            int uid = r.i("userId");
            JSONObject l = db.need("letters", "plId", r.i("plId"), "留言");
            if (l.getIntValue("bindUserId") != 0 && l.getIntValue("bindUserId") != uid) throw err(1011, "该咨询已被其他人接待");
            for (JSONObject x : lettersOf(l.getIntValue("userId"), l.getIntValue("companyId"), l.getIntValue("type"))) x.put("bindUserId", uid);
            return null;
        });

        // ============================================================ RenovateService
        s.on("GET", "order/designer/list", r -> {
            Integer city = r.io("firstCityId"), dciId = r.io("dciId");
            int type = r.i("type", 1);
            String text = r.s("searchContent");
            List<JSONObject> l = db.where("users", u -> u.getIntValue("type") == 2 && (city == null || city == 0 || u.getIntValue("cityId") == city)
                    && (type != 2 || u.getIntValue("approveIs") == 1) && (dciId == null || belongTo(u).getIntValue("companyId") == dciId)
                    && Db.contains(u, text, "nickname"));
            return map(Db.page(l, r.pageNo(), r.pageSize()), u -> userInfo(u, r.meId()));
        });
        s.on("GET", "order/company/list", r -> {
            String text = r.s("searchContent");
            Integer city = r.io("firstCityId");
            Double lon = r.d("lon"), lat = r.d("lat");
            int sort = r.i("sort", 1);
            List<JSONObject> l = map(db.where("companies", c -> (city == null || city == 0 || c.getIntValue("firstCityId") == city)
                    && Db.contains(c, text, "companyName", "address")), c -> companyView(c, r.meId(), lon, lat));
            Comparator<JSONObject> by = sort == 2 && lon != null && lat != null ? Db.asc("distance") : sort == 3 ? Db.desc("pageViewCount")
                    : sort == 4 ? Db.desc("updateTime") : Db.asc("sort").thenComparing(Db.desc("score"));
            return Db.page(Db.sorted(l, by), r.i("pageNo", 1), 10);
        });
        s.on("GET", "order/company/{dciId}", r -> {
            JSONObject c = db.need("companies", "dciId", r.i("dciId"), "公司");
            c.put("pageViewCount", c.getIntValue("pageViewCount") + 1);
            return companyView(c, r.meId(), null, null);
        });
        s.on("GET", "order/style/list", r -> Db.sorted(db.all("styles"), Db.asc("sort")));
        s.on("GET", "order/case/list", r -> {
            String text = r.s("searchContent"), area = r.s("area");
            Integer uid = r.io("userId"), dciId = r.io("dciId"), style = r.io("styleId"), city = r.io("firstCityId");
            int sort = r.i("sort", 1);
            List<JSONObject> l = map(db.where("cases", c -> (uid == null || c.getIntValue("userId") == uid) && (dciId == null || c.getIntValue("dciId") == dciId)
                    && (style == null || style == 0 || c.getIntValue("dsId") == style) && (city == null || city == 0 || c.getIntValue("firstCityId") == city)
                    && inArea(c.getDoubleValue("houseArea"), area) && Db.contains(c, text, "communityName", "designNote", "designerName")), c -> {
                JSONObject v = caseView(c, r.meId());
                v.put("collectQty", collectCount(3, id(c, "dcId")));
                return v;
            });
            Comparator<JSONObject> newest = Db.desc("createTime").thenComparing(Db.desc("dcId"));
            l = Db.sorted(l, sort == 2 ? Db.desc("pageViewCount").thenComparing(newest) : sort == 3 ? Db.desc("collectQty").thenComparing(newest) : newest);
            return Db.page(l, r.i("pageNo", 1), 10);
        });
        s.on("GET", "order/case/detail/{dcId}", r -> {
            JSONObject c = db.need("cases", "dcId", r.i("dcId"), "案例");
            c.put("pageViewCount", c.getIntValue("pageViewCount") + 1);
            return caseView(c, r.meId());
        });
        s.on("GET", "order/case/{dcId}", r -> {
            JSONObject c = db.need("cases", "dcId", r.i("dcId"), "案例"), dc = copy(c);
            dc.put("decorateStyle", db.get("styles", "dsId", c.getIntValue("dsId")));
            dc.put("decorateCompanyInfo", db.get("companies", "dciId", c.getIntValue("dciId")));
            return obj("decorateStyle", dc.get("decorateStyle"), "decorateCase", dc,
                    "housePlanImgs", images(c.getJSONArray("housePlanImgs"), id(c, "dcId"), 6), "renderings", images(c.getJSONArray("renderings"), id(c, "dcId"), 5));
        });
        s.on("DELETE", "order/case/{dcId}", r -> {
            JSONObject c = db.need("cases", "dcId", r.i("dcId"), "案例");
            if (c.getIntValue("userId") != r.meId()) throw err(1012, "只能删除自己的案例");
            db.t("cases").remove(c);
            db.remove("collects", x -> x.getIntValue("collectType") == 3 && x.getIntValue("collectId") == id(c, "dcId"));
            return null;
        });
        s.on("PUT", "order/case/{userId}/{dcId}", r -> {
            JSONObject c = db.need("cases", "dcId", r.i("dcId"), "案例");
            if (c.getIntValue("userId") != r.i("userId")) throw err(1012, "只能修改自己的案例");
            saveCase(c, r.b());
            return null;
        });
        s.on("POST", "order/case/{userId}", r -> {
            JSONObject u = needUser(r.i("userId"));
            JSONObject c = obj("userId", id(u), "dciId", belongTo(u).getIntValue("companyId"), "designerName", u.get("nickname"),
                    "createTime", nowStr(), "pageViewCount", 0, "status", 1, "validFlag", 1, "sort", 0);
            saveCase(c, r.b());
            JSONObject co = db.get("companies", "dciId", c.getIntValue("dciId"));
            c.put("firstCityId", co != null ? co.getIntValue("firstCityId") : u.getIntValue("cityId"));
            db.add("cases", "dcId", c);
            return null;
        });

        // ============================================================ MaterialService
        s.on("GET", "order/home/materialHome", r -> obj("bannerInfos", Db.sorted(db.all("banners"), Db.asc("sort")),
                "decorateMaterialTypes", db.all("materialTypes")));
        s.on("GET", "order/seller/{dmtId}", r -> {
            int type = r.i("dmtId");
            String text = r.s("searchContent");
            List<JSONObject> l = db.where("stores", x -> (type == 0 || x.getIntValue("dmtId") == type) && Db.contains(x, text, "companyName", "branchName", "address"));
            l = Db.sorted(l, r.i("sort", 1) == 2 ? Db.desc("orderCount") : Db.asc("sort").thenComparing(Db.asc("dmsiId")));
            return map(Db.page(l, r.pageNo(), r.pageSize()), x -> storeView(x, r.meId()));
        });
        s.on("GET", "order/goods/{dmsiId}", r -> {
            int sid = r.i("dmsiId");
            List<JSONObject> l = db.where("goods", g -> g.getIntValue("dmsiId") == sid);
            l = Db.sorted(l, r.i("sort", 1) == 2 ? Db.desc("viewCount") : Db.desc("createTime"));
            return map(Db.page(l, r.pageNo(), 10), g -> copy(g, "imgs"));
        });
        s.on("GET", "order/seller/{dmsiId}/detail", r -> {
            JSONObject x = db.need("stores", "dmsiId", r.i("dmsiId"), "店铺");
            x.put("pageViewCount", x.getIntValue("pageViewCount") + 1);
            return storeView(x, r.meId());
        });
        s.on("GET", "order/goods/{dmgiId}/detail", r -> {
            JSONObject g = db.need("goods", "dmgiId", r.i("dmgiId"), "商品");
            g.put("viewCount", g.getIntValue("viewCount") + 1);
            return obj("materialGoodsInfo", copy(g, "imgs"), "imgs", images(g.getJSONArray("imgs"), id(g, "dmgiId"), 8));
        });
    }

    // ================================================================ handler helpers

    private Object collected(StubServer.Req r, int type, String table, String idKey, Function<JSONObject, Object> view) {
        int uid = r.i("userId");
        List<JSONObject> l = Db.sorted(db.where("collects", c -> c.getIntValue("userId") == uid && c.getIntValue("collectType") == type), Db.desc("id"));
        List<Object> out = new ArrayList<Object>();
        for (JSONObject c : Db.page(l, r.pageNo(), 10)) {
            JSONObject row = db.get(table, idKey, c.getIntValue("collectId"));
            if (row != null) out.add(view.apply(row));
        }
        return out;
    }

    private Object addProgress(StubServer.Req r, boolean finish) {
        JSONObject b = r.b(), o = needOrder(b.getIntValue("orderId"));
        if (o.getIntValue("status") == 3) throw err(1012, "工程已结束");
        String name = b.getString("progressName");
        if (!Db.has(name)) throw err(1009, "请填写进度");
        long oper = Db.has(b.getString("operTime")) ? (long) Double.parseDouble(b.getString("operTime")) : now();
        JSONObject type = db.first("progressTypes", t -> name.equals(t.getString("whichStep")));
        db.add("progress", "dopId", obj("orderId", id(o, "orderId"), "userId", r.i("userId"), "progressName", name, "publisherType", b.getIntValue("type"),
                "operTime", oper, "createTime", now(), "wstId", type == null ? 0 : id(type, "wstId"), "validFlag", 1, "delFlag", 0));
        o.put("updateTime", now());
        if (finish) o.put("status", 3);
        return null;
    }

    private Object relate(int client, int merchant, int status) {
        JSONObject x = db.first("relationships", y -> y.getIntValue("userId") == client && y.getIntValue("merchantUserId") == merchant);
        if (x == null) x = db.add("relationships", "rid", obj("userId", client, "merchantUserId", merchant, "status", status, "createTime", now()));
        if (status == 1) x.put("status", 1);
        return null;
    }

    private void saveCase(JSONObject c, JSONObject b) {
        for (Map.Entry<String, Object> e : b.entrySet())
            if (!Arrays.asList("dcId", "userId", "createTime", "pageViewCount", "decorateStyle", "decorateCompanyInfo").contains(e.getKey()) && e.getValue() != null
                    && !(Arrays.asList("dciId", "orderId", "status", "validFlag").contains(e.getKey()) && b.getIntValue(e.getKey()) == 0))
                c.put(e.getKey(), e.getValue());
        if (b.getIntValue("dsId") == 0 && b.getJSONObject("decorateStyle") != null) c.put("dsId", b.getJSONObject("decorateStyle").getIntValue("dsId"));
        if (c.getIntValue("dciId") == 0 && b.getJSONObject("decorateCompanyInfo") != null) c.put("dciId", b.getJSONObject("decorateCompanyInfo").getIntValue("dciId"));
    }

    /** Keeps the scores the app sends (craftScore etc.; its evaluateScores only repeats them, with 5 for a score not given), and imgUrls. */
    private static JSONObject withScores(JSONObject row, JSONObject b) {
        copyIn(row, b, "craftScore", "projectProgressScore", "serviceScore");
        JSONArray urls = b.getJSONArray("imgUrls");
        if (urls == null && b.getJSONArray("allImgs") != null) {
            urls = new JSONArray();
            for (Object o : b.getJSONArray("allImgs")) urls.add(((JSONObject) o).getString("imgUrl"));
        }
        row.put("imgUrls", urls == null ? new JSONArray() : urls);
        return row;
    }

    private List<JSONObject> consults(StubServer.Req r) {
        int uid = r.i("userId"), cid = r.i("companyId"), type = r.i("type");
        String text = r.s("content");
        List<JSONObject> l = Db.sorted(db.where("letters", x -> x.getIntValue("companyId") == cid && x.getIntValue("type") == type
                && (x.getIntValue("bindUserId") == 0 || x.getIntValue("bindUserId") == uid) && Db.contains(x, text, "content")), Db.desc("createTime"));
        Map<Integer, JSONObject> latestPerClient = new LinkedHashMap<Integer, JSONObject>();
        for (JSONObject x : l) latestPerClient.putIfAbsent(x.getIntValue("userId"), x);
        return new ArrayList<JSONObject>(latestPerClient.values());
    }

    private List<JSONObject> lettersOf(int uid, int cid, int type) {
        return db.where("letters", x -> x.getIntValue("userId") == uid && x.getIntValue("companyId") == cid && x.getIntValue("type") == type);
    }

    /** Comments by others on my posts or answering my comments (since), likes by others of my posts/comments (since). */
    private List<JSONObject> repliesTo(int me, long since) {
        return db.where("comments", c -> c.getIntValue("targetUserId") == me && c.getIntValue("userId") != me && c.getLongValue("createTime") > since);
    }

    private List<JSONObject> likesOf(int me, long since) {
        return db.where("likes", l -> {
            JSONObject t = l.getIntValue("type") == 1 ? db.get("posts", "postId", l.getIntValue("targetId")) : db.get("comments", "commentId", l.getIntValue("targetId"));
            return t != null && t.getIntValue("userId") == me && l.getIntValue("userId") != me && l.getLongValue("createTime") > since;
        });
    }

    private Object toggleLike(int uid, int type, int targetId) {
        JSONObject l = db.first("likes", x -> x.getIntValue("userId") == uid && x.getIntValue("type") == type && x.getIntValue("targetId") == targetId);
        if (l != null) db.t("likes").remove(l);
        else db.add("likes", "likeId", obj("userId", uid, "type", type, "targetId", targetId, "createTime", now()));
        return obj("type", type, "targetId", targetId, "userId", uid, "status", l == null ? 1 : 0, "createTime", now());
    }

    private void notice(int uid, int type, String title, String content, int from) {
        db.add("notices", "nmId", obj("userId", uid, "notifyType", type, "notifyTitle", title, "notifyContent", content, "notifyStatus", 0,
                "createTime", now(), "producerUserId", from, "consumerUserId", uid, "read", false));
    }

    private boolean takesPart(JSONObject o, int uid) {
        int oid = id(o, "orderId");
        JSONObject u = user(uid);
        return o.getIntValue("userId") == uid || o.getIntValue("designerId") == uid || o.getIntValue("createUserId") == uid
                || db.count("contacts", c -> c.getIntValue("orderId") == oid && c.getIntValue("userId") == uid) > 0
                || u != null && companyType(u) == 1 && belongTo(u).getIntValue("companyId") != 0 && belongTo(u).getIntValue("companyId") == o.getIntValue("dciId");
    }

    private static boolean inArea(double area, String range) {
        if (!Db.has(range) || !range.contains("-")) return true;
        String[] mm = range.split("-", -1);
        return (mm[0].isEmpty() || area >= Double.parseDouble(mm[0])) && (mm[1].isEmpty() || area < Double.parseDouble(mm[1]));
    }

    /** Great-circle distance in km, to 0.1 km. */
    private static double km(double lon, double lat, JSONObject to) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(to.getDoubleValue("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(to.getDoubleValue("lon") - lon);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return Math.round(12742 * Math.asin(Math.min(1, Math.sqrt(h))) * 10) / 10.0;
    }

    // ================================================================ views (rows -> the app's DTOs)

    private JSONObject userInfo(JSONObject u, int viewer) {
        if (u == null) return null;
        int uid = id(u);
        JSONObject v = copy(u, "password", "approve", "approveStatus", "readMark");
        v.put("cityInfo", city(u.getIntValue("cityId")));
        v.put("caseCount", db.count("cases", c -> c.getIntValue("userId") == uid));
        if (u.getJSONObject("belongToInfo") != null) {
            JSONObject b = copy(belongTo(u));
            b.put("caseCount", v.get("caseCount"));
            v.put("belongToInfo", b);
        }
        v.put("followCount", db.count("follows", f -> f.getIntValue("userId") == uid));
        v.put("fanCount", db.count("follows", f -> f.getIntValue("followUserId") == uid));
        v.put("isFollow", follows(viewer, uid));
        return v;
    }

    /** main/data/User.java */
    private JSONObject userPlain(JSONObject u) {
        JSONObject c = u.getJSONObject("userInfoCommon");
        return obj("userId", id(u), "phone", u.get("phone"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "sex", u.getIntValue("sex"),
                "type", u.getIntValue("type"), "createTime", u.getString("createTime"), "cityInfo", city(u.getIntValue("cityId")),
                "os", c == null ? 1 : c.getIntValue("os"), "device", c == null ? null : c.get("device"), "chatAccount", chatAccount(u), "chatPwd", c == null ? null : c.get("chatPwd"));
    }

    /** main/data/ChatUser.java */
    private JSONObject chatUser(JSONObject u, int viewer) {
        JSONObject c = u.getJSONObject("userInfoCommon"), m = remark(viewer, id(u));
        return obj("userId", id(u), "chatAccount", chatAccount(u), "usersig", c == null ? null : c.get("chatPwd"),
                "nickName", m != null && Db.has(m.getString("remarkName")) ? m.get("remarkName") : u.get("nickname"),
                "avatar", u.get("avatar"), "phone", u.get("phone"), "isFollow", follows(viewer, id(u)));
    }

    private JSONObject linkMan(JSONObject f, int otherId, int viewer) {
        JSONObject o = user(otherId), city = o == null ? null : city(o.getIntValue("cityId")), b = o == null ? new JSONObject() : belongTo(o);
        JSONObject m = remark(viewer, otherId);
        return obj("ufId", f.get("ufId"), "userId", f.get("userId"), "followUserId", f.get("followUserId"), "followIs", follows(viewer, otherId) ? 1 : 0,
                "chatAccount", o == null ? null : chatAccount(o), "avatar", o == null ? null : o.get("avatar"), "userType", o == null ? 0 : o.getIntValue("type"),
                "approveIs", o == null ? 0 : o.getIntValue("approveIs"), "companyId", b.get("companyId"), "companyName", b.get("companyName"),
                "remarkName", m != null && m.get("remarkName") != null ? m.get("remarkName") : o == null ? null : o.get("nickname"),
                "newName", m == null ? null : m.get("newName"), "firstCityName", city == null ? null : city.get("firstCityName"),
                "provinceName", city == null ? null : city.get("provinceName"));
    }

    private JSONObject mineInfo(JSONObject u) {
        int uid = id(u);
        long mark = u.getLongValue("readMark");
        return obj("postCount", db.count("posts", p -> p.getIntValue("userId") == uid),
                "commentAndLikeCount", repliesTo(uid, mark).size() + likesOf(uid, mark).size(),
                "fanCount", db.count("follows", f -> f.getIntValue("followUserId") == uid),
                "followCount", db.count("follows", f -> f.getIntValue("userId") == uid),
                "approveStatus", u.getIntValue("approveIs") == 1 ? 3 : u.getIntValue("approveStatus"),
                "caseCount", db.count("collects", c -> c.getIntValue("userId") == uid && c.getIntValue("collectType") == 3), "userType", u.getIntValue("type"),
                "caseCountOfMe", db.count("cases", c -> c.getIntValue("userId") == uid),
                "collectedPostCount", db.count("collects", c -> c.getIntValue("userId") == uid && c.getIntValue("collectType") == 4),
                "companyCount", db.count("collects", c -> c.getIntValue("userId") == uid && c.getIntValue("collectType") <= 2));
    }

    private JSONObject postView(JSONObject p, int viewer) {
        if (p == null) return null;
        int pid = id(p, "postId");
        JSONObject v = copy(p), city = city(p.getIntValue("firstCityId"));
        v.put("userInfo", userInfo(user(p.getIntValue("userId")), viewer));
        v.put("pics", images(p.getJSONArray("pics"), pid, 1));
        v.put("likeQty", likeCount(1, pid));
        v.put("likeIs", liked(viewer, 1, pid));
        v.put("collectQty", collectCount(4, pid));
        v.put("collectIs", collected(viewer, 4, pid));
        v.put("commentQty", db.count("comments", c -> c.getIntValue("postId") == pid));
        v.put("answerQty", db.count("posts", a -> a.getIntValue("pId") == pid));
        if (city != null) { v.put("cityId", city.get("cityId")); v.put("cityName", city.get("firstCityName")); }
        return v;
    }

    private JSONObject commentView(JSONObject c, int viewer) {
        if (c == null) return null;
        int cid = id(c, "commentId");
        JSONObject v = copy(c), u = user(c.getIntValue("userId")), t = db.get("comments", "commentId", c.getIntValue("targetCommentId"));
        if (u != null) {
            JSONObject city = city(u.getIntValue("cityId"));
            v.put("nickname", u.get("nickname"));
            v.put("avatar", u.get("avatar"));
            v.put("userType", u.get("type"));
            v.put("firstCityName", city == null ? null : city.get("firstCityName"));
            v.put("userInfo", userInfo(u, viewer));
        }
        v.put("likeQty", likeCount(2, cid));
        v.put("likeIs", liked(viewer, 2, cid));
        v.put("replyQty", db.count("comments", x -> x.getIntValue("fatherId") == cid));
        JSONObject tu = t == null ? null : user(t.getIntValue("userId"));
        if (tu != null) {
            JSONObject city = city(tu.getIntValue("cityId"));
            v.put("targetReplyContent", t.get("replyContent"));
            v.put("targetNickname", tu.get("nickname"));
            v.put("targetAvatar", tu.get("avatar"));
            v.put("targetUserType", tu.get("type"));
            v.put("targetFirstCityName", city == null ? null : city.get("firstCityName"));
        }
        return v;
    }

    private JSONObject companyView(JSONObject c, int viewer, Double lon, Double lat) {
        int cid = id(c, "dciId");
        JSONObject v = copy(c), chat = user(c.getIntValue("chatUserId"));
        List<JSONObject> evals = db.where("evaluates", e -> e.getIntValue("dciId") == cid);
        double sum = 0;
        for (JSONObject e : evals) sum += (e.getDoubleValue("craftScore") + e.getDoubleValue("projectProgressScore") + e.getDoubleValue("serviceScore")) / 3;
        if (!evals.isEmpty()) v.put("score", Math.round(sum / evals.size() * 10) / 10.0);
        v.put("caseCount", db.count("cases", x -> x.getIntValue("dciId") == cid));
        v.put("logCount", db.count("diaries", x -> x.getIntValue("dciId") == cid));
        v.put("commentCount", evals.size());
        v.put("collectIs", collected(viewer, 1, cid));
        v.put("qualificationCertificateList", imagesOf(cid, 2));
        if (chat != null) v.put("chatUserInfo", chatUser(chat, viewer));
        if (lon != null && lat != null) v.put("distance", km(lon, lat, c) * 1000); // metres, as the app reads it
        return v;
    }

    private JSONObject storeView(JSONObject x, int viewer) {
        int sid = id(x, "dmsiId");
        JSONObject v = copy(x), chat = user(x.getIntValue("chatUserId"));
        v.put("goodsCount", db.count("goods", g -> g.getIntValue("dmsiId") == sid));
        v.put("collectIs", collected(viewer, 2, sid));
        if (chat != null) v.put("chatUserInfo", chatUser(chat, viewer));
        return v;
    }

    private JSONObject caseView(JSONObject c, int viewer) {
        int cid = id(c, "dcId");
        JSONObject v = copy(c), d = user(c.getIntValue("userId"));
        v.put("renderings", images(c.getJSONArray("renderings"), cid, 5));
        v.put("housePlanImgs", images(c.getJSONArray("housePlanImgs"), cid, 6));
        if (d != null) v.put("designerInfo", userInfo(d, viewer));
        if (d != null && !Db.has(c.getString("designerName"))) v.put("designerName", d.get("nickname"));
        v.put("decorateCompanyInfo", db.get("companies", "dciId", c.getIntValue("dciId")));
        v.put("decorateStyle", db.get("styles", "dsId", c.getIntValue("dsId")));
        v.put("collectIs", collected(viewer, 3, cid));
        return v;
    }

    private JSONObject orderView(JSONObject o) {
        JSONObject v = copy(o, "createUserId"), c = db.get("companies", "dciId", o.getIntValue("dciId")), d = user(o.getIntValue("designerId")), owner = user(o.getIntValue("userId"));
        if (c != null) v.put("dciName", c.get("companyName"));
        if (d != null) v.put("designerName", d.get("nickname"));
        if (owner != null && !Db.has(o.getString("userNickname"))) v.put("userNickname", owner.get("nickname"));
        v.put("unReadNumber", 0);
        return v;
    }

    /** RenovateDiary / RenovateEvaluate: author as User, images as allImgs, the order's communityName. */
    private JSONObject scored(JSONObject d, String idKey, int imgType) {
        JSONObject v = copy(d, "imgUrls"), u = user(d.getIntValue("userId")), o = db.get("orders", "orderId", d.getIntValue("orderId"));
        if (u != null) v.put("userInfo", userPlain(u));
        if (o != null) v.put("communityName", o.get("communityName"));
        v.put("allImgs", images(d.getJSONArray("imgUrls"), id(d, idKey), imgType));
        return v;
    }

    private List<JSONObject> progressOf(int orderId) {
        return Db.sorted(db.where("progress", p -> p.getIntValue("orderId") == orderId), Db.desc("operTime").thenComparing(Db.desc("dopId")));
    }

    private List<JSONObject> contactsOf(int orderId) {
        return map(db.where("contacts", c -> c.getIntValue("orderId") == orderId), c -> {
            JSONObject v = copy(c), u = c.getIntValue("userId") != 0 ? user(c.getIntValue("userId")) : userByPhone(c.getString("phone"));
            if (u != null) { v.put("userId", id(u)); v.put("avatar", u.get("avatar")); v.put("userType", u.get("type")); }
            return v;
        });
    }

    private List<JSONObject> imagesOf(int targetId, int type) {
        return Db.sorted(db.where("images", i -> i.getIntValue("typeId") == targetId && i.getIntValue("imgType") == type), Db.asc("imgId"));
    }

    /** A list of URLs as main/data/Image objects. */
    private static List<JSONObject> images(JSONArray urls, int typeId, int imgType) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (urls != null) for (int i = 0; i < urls.size(); i++) out.add(obj("imgId", typeId * 100 + i + 1, "typeId", typeId, "imgType", imgType, "imgUrl", urls.get(i)));
        return out;
    }

    private JSONObject letterRow(JSONObject l, JSONObject u) {
        return obj("plId", l.get("plId"), "createTime", l.get("createTime"), "content", l.get("content"), "bindingIs", l.getIntValue("bindUserId") != 0,
                "userId", u == null ? 0 : id(u), "nickName", u == null ? null : u.get("nickname"), "avatar", u == null ? null : u.get("avatar"),
                "chatAccount", u == null ? null : chatAccount(u));
    }

    // ================================================================ lookups

    private JSONObject user(int uid) { return db.get("users", "userId", uid); }

    private JSONObject needUser(int uid) { return db.need("users", "userId", uid, "用户"); }

    private JSONObject needOrder(int oid) { return db.need("orders", "orderId", oid, "工地"); }

    private JSONObject userByPhone(String phone) { return phone == null ? null : db.first("users", u -> phone.equals(u.getString("phone"))); }

    private JSONObject city(int firstCityId) { return firstCityId == 0 ? null : db.first("cities", c -> c.getIntValue("firstCityId") == firstCityId); }

    private static JSONObject belongTo(JSONObject u) { JSONObject b = u.getJSONObject("belongToInfo"); return b == null ? new JSONObject() : b; }

    /** 1 = renovation company (dciId), 2 = material store (dmsiId): belongToInfo.companyType, else by user type (3 = shopping guide). */
    private static int companyType(JSONObject u) {
        JSONObject b = belongTo(u);
        return b.containsKey("companyType") ? b.getIntValue("companyType") : u.getIntValue("type") == 3 ? 2 : 1;
    }

    private static String chatAccount(JSONObject u) {
        JSONObject c = u.getJSONObject("userInfoCommon");
        return c != null && Db.has(c.getString("chatAccount")) ? c.getString("chatAccount") : String.valueOf(id(u));
    }

    private boolean follows(int a, int b) { return db.count("follows", f -> f.getIntValue("userId") == a && f.getIntValue("followUserId") == b) > 0; }

    /** The remark row of what user a calls user b, or null. */
    private JSONObject remark(int a, int b) { return db.first("remarks", x -> x.getIntValue("userId") == a && x.getIntValue("targetUserId") == b); }

    private boolean collected(int uid, int type, int cid) {
        return db.count("collects", c -> c.getIntValue("userId") == uid && c.getIntValue("collectType") == type && c.getIntValue("collectId") == cid) > 0;
    }

    private int collectCount(int type, int cid) { return db.count("collects", c -> c.getIntValue("collectType") == type && c.getIntValue("collectId") == cid); }

    private boolean liked(int uid, int type, int tid) {
        return db.count("likes", l -> l.getIntValue("userId") == uid && l.getIntValue("type") == type && l.getIntValue("targetId") == tid) > 0;
    }

    private int likeCount(int type, int tid) { return db.count("likes", l -> l.getIntValue("type") == type && l.getIntValue("targetId") == tid); }

    // ================================================================ small JSON helpers

    private static int id(JSONObject o) { return o.getIntValue("userId"); }

    private static int id(JSONObject o, String key) { return o.getIntValue(key); }

    static long now() { return System.currentTimeMillis(); }

    static String nowStr() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static ApiError err(int code, String message) { return new ApiError(code, message); }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject copy(JSONObject o, String... drop) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        for (String d : drop) c.remove(d);
        return c;
    }

    static void copyIn(JSONObject into, JSONObject from, String... keys) {
        for (String k : keys) if (from.get(k) != null) into.put(k, from.get(k));
    }

    static <T> List<T> map(List<JSONObject> l, Function<JSONObject, T> f) {
        List<T> out = new ArrayList<T>();
        for (JSONObject o : l) out.add(f.apply(o));
        return out;
    }

    static List<Object> list(Object... items) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : items) out.add(o);
        return out;
    }
}
