// The endpoints of the dhServer stand-in (the app's backend, see DhServer), written from the app's
// callers: an in-memory store loaded from /dhserver/seed.json (classpath) that lists filter and
// page, and adds, edits, deletes and uploads change. Lists come newest first; pageSize/pageNum
// (1-based) page them when given. pjf, a doctor's rating, is the percentage of good reviews
// (pjType 1) among the doctor's reviews, 0 with none. Uploaded pictures are kept in memory and
// served under upload/<n>.<ext>; other pictures come from /dhserver/files/ by file name.
package dhserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {
	private static final String[] USER_FIELDS = { "id", "hxid", "nick", "avatar", "sex", "region", "sign", "tel",
			"usertype", "province", "city", "district" };
	private static final String[] CLINIC_FIELDS = { "lat", "lon", "dpname", "dpmiaoshu", "realname",
			"email", "province", "city", "birthcommunity", "icon", "imgs" };
	private final Map<String, byte[]> uploads = new HashMap<>();
	private JSONObject db;
	private int seq;
	private Map<String, String> p;

	Api() {
		reset();
	}

	void reset() {
		try (InputStream in = Api.class.getResourceAsStream("/dhserver/seed.json")) {
			db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		seq = 1000;
		uploads.clear();
	}

	/** An uploaded picture by its path, else a seed picture by its file name; null if none. */
	byte[] file(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		try (InputStream in = Api.class.getResourceAsStream("/dhserver/files/" + name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/** The answer of endpoint name (a JSON object or array), or null for an unknown endpoint. */
	Object call(String name, Map<String, String> params, Map<String, byte[]> files) {
		p = params;
		switch (name) {
		// users and friends
		case "m_login.do":
			return login("U");
		case "doctorLogin.do":
			return login("D");
		case "allFriends.do": {
			JSONArray a = new JSONArray();
			for (JSONObject f : rows("friends", "hxid", q("hxid"))) {
				JSONObject u = user(f.getString("fhxid"));
				if (u != null) {
					a.add(userJson(u).fluentPut("beizhu", s(f, "beizhu")));
				}
			}
			return ok().fluentPut("friends", a);
		}
		case "searchUserFriend.do": {
			JSONObject u = user(q("fhxid"));
			return u == null ? code(2) : ok().fluentPut("user", userJson(u).fluentPut("beizhu", s(friend(), "beizhu")));
		}
		case "searchUser.do": {
			JSONObject u = user(q("hxid"));
			return u == null ? code(2) : ok().fluentPut("user", userJson(u).fluentPut("beizhu", "").fluentPut("pjf", pjf(u)));
		}
		case "updateFriendBeizhu.do":
			return update(friend(), "beizhu");
		case "updateSign.do":
			return update(user(q("hxid")), "sign");
		case "updatePC.do":
			return update(user(q("hxid")), "province", "city", "district");
		case "findPasswd.do": {
			JSONObject u = user(q("hxid"));
			return code(u != null && !q("email").isEmpty() && q("email").equals(u.getString("email")) ? 1 : 2);
		}
		// clinics
		case "dianPuInfoMH.do": {
			JSONObject d = user(q("menghao"));
			boolean found = d != null && "D".equals(d.getString("usertype"));
			return ok().fluentPut("dianpuinfo", found ? List.of(clinic(d)) : List.of());
		}
		case "dianPuList.do": {
			String area = q("area"), bname = q("bname"), zk = q("dpzhuanke");
			List<JSONObject> l = where("users", u -> "D".equals(u.getString("usertype"))
					&& (area.isEmpty() || near(s(u, "city"), area) || near(s(u, "province"), area))
					&& (s(u, "dpname").contains(bname) || s(u, "realname").contains(bname))
					&& s(u, "dpzhuanke").contains(zk))
					.stream().map(this::clinic).collect(Collectors.toList());
			if ("desc".equals(q("hporder"))) {
				l.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("pjf")).reversed());
			}
			return code(l.isEmpty() ? 2 : 1).fluentPut("dianpulist", l);
		}
		// reviews
		case "searchPj.do":
			return ok().fluentPut("rows", page(rows("reviews", "uid", q("uid"))));
		case "addNewPj.do":
			if (byId(q("uid"), "D") == null || qd("pjContent").trim().isEmpty()) {
				return fail("评价失败");
			}
			add("reviews", "uid", q("uid"), "cid", q("cid"), "pjType", num(q("pjType")), "cname", qd("cname"),
					"content", qd("pjContent"), "createTimeStr", now());
			return done();
		// cases
		case "listCases.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject c : page(where("cases", c -> match(c, "docid") && match(c, "uid")))) {
				JSONArray fujian = new JSONArray();
				for (JSONObject f : rows("fujian", "caseId", c.getString("id"))) {
					fujian.add(new JSONObject().fluentPut("id", f.getIntValue("id")).fluentPut("caseImgPath", f.getString("caseImgPath")));
				}
				rows.add(copy(c).fluentPut("fujian", fujian));
			}
			return ok().fluentPut("rows", rows);
		}
		case "newCaseId.do":
			return new JSONObject().fluentPut("id", String.valueOf(seq++));
		case "addCase.do": {
			if (byId(q("docid"), "D") == null || byId(q("uid"), "U") == null) {
				return fail("参数错误");
			}
			String id = q("id").isEmpty() ? String.valueOf(seq++) : q("id");
			remove("cases", "id", id);
			add("cases", "id", id, "docid", q("docid"), "uid", q("uid"), "caseContent", qd("caseContent"), "createTimeStr", now());
			return done().fluentPut("id", id);
		}
		case "editUCase.do": {
			JSONObject c = byKey("cases", "id", q("id"));
			if (c == null) {
				return fail("病例不存在");
			}
			c.put("caseContent", qd("caseContent"));
			return done();
		}
		case "deleteCase.do":
			remove("cases", "id", q("ids"));
			remove("fujian", "caseId", q("ids"));
			return ok();
		case "uploadImgs.do":
			return upload(files, "caseImg", "fujian", "caseId", q("id"), "caseImgPath");
		case "deleteFujian.do":
			remove("fujian", "id", q("fjid"));
			return ok();
		// requests for help (province and city: a name or "ALL"; a request for "ALL" is seen everywhere)
		case "qiuzhu-listQiuzhuForDoc.do":
		case "qiuzhu-listQiuzhuForUser.do": {
			JSONArray a = new JSONArray();
			for (JSONObject h : page(where("helps", h -> match(h, "uid") && match(h, "zhuanke") && place(h, "province") && place(h, "city")))) {
				JSONObject u = byId(h.getString("uid"), null);
				JSONArray imgs = new JSONArray();
				for (JSONObject i : rows("helpImgs", "qzid", h.getString("id"))) {
					imgs.add(new JSONObject().fluentPut("imgPath", i.getString("imgPath")));
				}
				a.add(copy(h).fluentPut("phone", s(u, "hxid")).fluentPut("uname", s(u, "nick"))
						.fluentPut("userPhoto", s(u, "avatar")).fluentPut("imgs", imgs));
			}
			return ok().fluentPut("qlist", a);
		}
		case "qiuzhu-addQiuzhu.do": {
			if (byId(q("uid"), "U") == null || qd("bname").trim().isEmpty()) {
				return fail("发布失败");
			}
			String id = q("qzid").isEmpty() ? String.valueOf(seq++) : q("qzid");
			remove("helps", "id", id);
			add("helps", "id", id, "uid", q("uid"), "zhuanke", q("zhuanke"), "bname", qd("bname"), "content", qd("zhengzhuang"),
					"province", qd("province"), "city", qd("city"), "createTimeStr", now());
			return done();
		}
		case "qiuzhu-uploadImgs.do":
			return upload(files, "file", "helpImgs", "qzid", q("qzid"), "imgPath");
		case "qiuzhu-deleteQz.do":
			remove("helps", "id", q("qid") + "," + q("ids"));
			remove("helpImgs", "qzid", q("qid") + "," + q("ids"));
			return ok();
		// appointments (code 0 ongoing, 1 done) and memos (code 2, listed only when yyCode=2 is asked)
		case "yyp-listYyForDoc.do":
		case "yyp-listYyForUser.do":
		case "yyp-listUserYyForDoc.do":
			return ok().fluentPut("rows", page(where("yy", y -> match(y, "docid") && match(y, "userid")
					&& (p.containsKey("yyCode") ? q("yyCode").equals(y.getString("code")) : y.getIntValue("code") != 2))));
		case "yyp-addYy.do": {
			boolean memo = "2".equals(q("yyCode"));
			JSONObject u = byId(q("userid"), "U");
			if (byId(q("docid"), "D") == null || q("yyTime").isEmpty() || !memo && u == null) {
				return fail("预约失败");
			}
			// a memo's text comes raw, an appointment's URL-encoded
			add("yy", "docid", q("docid"), "userid", q("userid"), "code", num(q("yyCode")),
					"userName", memo ? q("yyUserName") : u.getString("nick"),
					"description", memo ? q("yyDescription") : qd("yyDescription"), "yuyueTimeStr", seconds(q("yyTime")));
			return done();
		}
		case "yyp-editYy.do": {
			JSONObject y = byKey("yy", "id", q("yyId"));
			if (y == null) {
				return fail("预约不存在");
			}
			y.put("code", num(q("yyCode")));
			y.put("description", qd("yyDescription"));
			if (!q("yyTime").isEmpty()) {
				y.put("yuyueTimeStr", seconds(q("yyTime")));
			}
			return done();
		}
		case "yyp-deleteYy.do":
			remove("yy", "id", q("ids"));
			return ok();
		// ads (area: the ad's area, "" for everywhere, is a prefix of "province,city,district")
		case "searchGgByPAT.do": {
			String area = qd("area");
			return ok().fluentPut("glist", where("ads", g -> match(g, "position")
					&& (s(g, "type").isEmpty() || s(g, "type").equals(q("type")))
					&& (s(g, "area").isEmpty() || area.startsWith(s(g, "area")))));
		}
		case "searchGgByGgID.do": {
			JSONObject g = byKey("ads", "id", q("id"));
			return g == null ? code(2) : ok().fluentPut("gg", g);
		}
		case "addLy.do":
			if (qd("content").trim().isEmpty()) {
				return fail("内容不能为空");
			}
			add("feedback", "name", qd("name"), "content", qd("content"), "createTimeStr", now());
			return done();
		// articles, news, vaccines
		case "get_ac_summary.do":
			return page(rows("articles", "acate", q("acate")));
		case "get_ac_content.do":
			return new JSONObject().fluentPut("acontent", s(byKey("articles", "aid", q(p.containsKey("aid") ? "aid" : "pid")), "acontent"));
		case "searchArticleByCategory.do":
			return page(rows("featured", "atype", q("atype")));
		case "searchArticleById.do":
			return new JSONObject().fluentPut("acontent", s(byKey("featured", "id", q("id")), "content"));
		case "listNews.do":
			return page(all("news"));
		case "searchNewsById.do":
			return new JSONObject().fluentPut("articleContent", s(byKey("news", "id", q("id")), "articleContent"));
		case "listVacmType.do":
			return ok().fluentPut("data", all("vaccines"));
		default:
			return null;
		}
	}

	private JSONObject login(String type) {
		JSONObject u = user(q("hxid"));
		return u == null || !type.equals(u.getString("usertype")) || !q("password").equals(u.getString("password"))
				? code(2) : ok().fluentPut("user", userJson(u));
	}

	private JSONObject userJson(JSONObject u) {
		JSONObject j = new JSONObject();
		for (String k : USER_FIELDS) {
			j.put(k, u.get(k));
		}
		return j.fluentPut("bornStr", s(u, "born"));
	}

	private JSONObject clinic(JSONObject d) {
		JSONObject c = new JSONObject();
		for (String k : CLINIC_FIELDS) {
			c.put(k, s(d, k));
		}
		return c.fluentPut("uid", d.get("id")).fluentPut("usericon", s(d, "avatar"))
				.fluentPut("phone_", s(d, "tel")).fluentPut("uname_", s(d, "nick")).fluentPut("residedist", s(d, "district"))
				.fluentPut("pjf", pjf(d));
	}

	private int pjf(JSONObject d) {
		List<JSONObject> r = rows("reviews", "uid", d.getString("id"));
		return r.isEmpty() ? 0 : (int) Math.round(100.0 * r.stream().filter(x -> x.getIntValue("pjType") == 1).count() / r.size());
	}

	private JSONObject upload(Map<String, byte[]> files, String part, String table, String key, String owner, String pathKey) {
		byte[] data = files.get(part);
		if (data == null || owner.isEmpty()) {
			return fail("没有图片");
		}
		String name = q(part), path = "upload/" + seq + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
		uploads.put("/dhServer/" + path, data);
		add(table, key, owner, pathKey, path);
		return done();
	}

	private JSONObject update(JSONObject o, String... keys) {
		if (o == null) {
			return code(2);
		}
		for (String k : keys) {
			o.put(k, q(k));
		}
		return ok();
	}

	/** A user by id, of the given type unless type is null. */
	private JSONObject byId(String id, String type) {
		JSONObject u = byKey("users", "id", id);
		return u != null && (type == null || type.equals(u.getString("usertype"))) ? u : null;
	}

	private JSONObject user(String hxid) {
		return byKey("users", "hxid", hxid);
	}

	private JSONObject friend() {
		return where("friends", f -> q("hxid").equals(f.getString("hxid")) && q("fhxid").equals(f.getString("fhxid")))
				.stream().findFirst().orElse(null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<JSONObject> all(String table) {
		return (List) db.getJSONArray(table);
	}

	private List<JSONObject> where(String table, Predicate<JSONObject> test) {
		return all(table).stream().filter(test).collect(Collectors.toList());
	}

	private List<JSONObject> rows(String table, String key, String value) {
		return where(table, o -> value.equals(o.getString(key)));
	}

	private JSONObject byKey(String table, String key, String value) {
		return rows(table, key, value).stream().findFirst().orElse(null);
	}

	private JSONObject add(String table, Object... kv) {
		JSONObject o = new JSONObject().fluentPut("id", seq++);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		all(table).add(o);
		return o;
	}

	/** Removes the rows whose key is one of the comma-separated values. */
	private void remove(String table, String key, String values) {
		List<String> v = Arrays.asList(values.split(","));
		all(table).removeIf(o -> !s(o, key).isEmpty() && v.contains(o.getString(key)));
	}

	/** Newest first, then the page asked for by pageSize and pageNum, if any. */
	private List<JSONObject> page(List<JSONObject> l) {
		l = new ArrayList<>(l);
		Collections.reverse(l);
		int size = num(q("pageSize")), from = Math.max(num(q("pageNum")) - 1, 0) * size;
		return size <= 0 ? l : l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
	}

	/** True when the parameter key is absent or equals the row's value. */
	private boolean match(JSONObject o, String key) {
		return !p.containsKey(key) || q(key).equals(o.getString(key));
	}

	private boolean place(JSONObject o, String key) {
		String want = qd(key), v = s(o, key);
		return want.isEmpty() || "ALL".equals(want) || "ALL".equals(v) || want.equals(v);
	}

	private static boolean near(String name, String area) {
		return !name.isEmpty() && (name.contains(area) || area.contains(name));
	}

	private String q(String key) {
		return p.getOrDefault(key, "");
	}

	/** A parameter the caller URL-encoded itself, decoded once more. */
	private String qd(String key) {
		try {
			return URLDecoder.decode(q(key), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return q(key);
		}
	}

	private static String s(JSONObject o, String key) {
		return o == null || o.getString(key) == null ? "" : o.getString(key);
	}

	private static JSONObject copy(JSONObject o) {
		return new JSONObject(new HashMap<>(o));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String seconds(String time) {
		return time.length() == 16 ? time + ":00" : time;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject code(int code) {
		return new JSONObject().fluentPut("code", code);
	}

	private static JSONObject ok() {
		return code(1);
	}

	private static JSONObject done() {
		return ok().fluentPut("errorMsg", "");
	}

	private static JSONObject fail(String message) {
		return code(0).fluentPut("errorMsg", message);
	}
}
