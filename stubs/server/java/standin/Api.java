// Stand-in: not part of the app. The HTTP side of the stand-in server: every request the app makes,
// answered from seed.json and in-memory state (accounts, patients, slots and bookings, messages,
// ratings, searches, paging, distances). Reply keys follow what the app's parsers read.
package standin;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Api {

	static class Area { int AreaCode, ParentCode; String Name, PostCode; int DisplayOrder, Depth, ChildCount; }
	static class Hospital { int yyid; String yymc, yyLocation, yyUid; int sschengshi; String yynotes; }
	static class Division { int ksid; String ksmc, ksnotes; int kssuyy; String yymc; }
	static class Doctor {
		int ysid; String Ysxm, FaceImg = ""; int SsyyID; String Ssyy; int SsksID; String Ssks, Zc, Xb, Jsfw, Zzsj, bz = "";
		List<Slot> zzjl; String _week, _zt; List<String> _sj; int _rsxz;
	}
	static class Slot { int zzid; String rq, sj; int ysbh, rsxz, yyyrs; String zt; }
	static class User { int id; String name, pwd; }
	static class Patient {
		int otherHzid, yygh_hz_id, yygh_hz_UserID; String name, age, sex, idNum, phone, phoneA, phoneB, address, jzkh;
	}
	static class Booking {
		int yyid, zzid, hzid; String hzxm, yysj, jzsj, zt, cl, yyfs, yy, ks, ysxm; int _uid, _ysid, _day; String _sj;
	}
	static class Rating { String dpnr, dprq, dpfs; int _ysid, _day; }
	static class Msg { int zntzid, f_uid, f_state; String f_content, f_title, f_create_date; }
	static class Notice { int NoticeID; String NoticeInfo; long CreateTime; int _day; }
	static class Help { int AppHelpID; String Help_Title; int Help_Type, OrderNum; String Help_Content, CreateTime; }
	static class Active {
		int ActivityID; String Title; int AreaCode; String LogoImg; int CreateTime, BeginTime, EndTime;
		String OutUrl, ImgList, InfoContent; int _begin, _end;
	}
	static class Version { float Ver; String VerInfo, FilePath; }
	static class Insured { String icno, idnum, name, unit, balance; }

	/** seed.json, and afterwards the live state. */
	static class Data {
		List<Area> areas; List<Hospital> hospitals; List<Division> divisions; List<Doctor> doctors;
		List<User> users; List<Patient> patients; List<Booking> bookings; List<Rating> ratings; List<Msg> messages;
		Notice notice; List<Help> help; List<Active> activities; Version version; List<Insured> insured;
		/** Rows: symptoms [nameCh, nameGiven, Pidtype, PositionCls, CrowdCls, Introduction],
		 * articles [categoryid, Title, body], pois (see Poi); a row's Id is its position from 1. */
		List<String[]> symptoms, articles, pois;
	}

	private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setExclusionStrategies(new ExclusionStrategy() {
				public boolean shouldSkipField(FieldAttributes f) {
					return f.getName().startsWith("_");
				}

				public boolean shouldSkipClass(Class<?> c) {
					return false;
				}
			}).create();
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	private final Data d;
	private final Poi poi;
	private final Map<String, Slot> slotByKey = new HashMap<>();
	private final Map<Integer, Slot> slotById = new HashMap<>();
	private final Map<String, String> captcha = new HashMap<>();
	private final Random random = new Random();
	private int slotSeq, patientSeq, bookingSeq, msgSeq, sessionSeq;

	Api() {
		try (InputStreamReader r = new InputStreamReader(
				Api.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// the help is served in the order the app's cache lists it: highest OrderNum first
		d.help.sort(Comparator.comparingInt((Help h) -> h.OrderNum).reversed());
		LocalDate today = LocalDate.now();
		for (Division k : d.divisions) {
			k.yymc = hospital(k.kssuyy).yymc;
		}
		for (Doctor o : d.doctors) {
			Division k = division(o.SsksID);
			o.SsyyID = k.kssuyy;
			o.Ssyy = k.yymc;
			o.Ssks = k.ksmc;
			if (o._sj == null) {
				o._sj = Arrays.asList("上午", "下午");
			}
			String days = o._week.length() == 7 ? "每天"
					: o._week.chars().mapToObj(c -> WEEK[c - '0']).collect(Collectors.joining("、"));
			o.Zzsj = days + (o._sj.size() > 1 ? "全天" : o._sj.get(0));
			upcoming(o);
		}
		for (Booking b : d.bookings) {
			Slot s = slot(doctor(b._ysid), today.plusDays(b._day), b._sj);
			s.yyyrs++;
			fill(b, b._uid, patient(b.hzid), s, today.plusDays(b._day - 2) + " 10:00", b.zt);
			bookingSeq = Math.max(bookingSeq, b.yyid);
		}
		for (Rating r : d.ratings) {
			r.dprq = today.plusDays(r._day).toString();
		}
		for (Patient p : d.patients) {
			patientSeq = Math.max(patientSeq, p.otherHzid);
		}
		for (Msg m : d.messages) {
			msgSeq = Math.max(msgSeq, m.zntzid);
		}
		d.notice.CreateTime = today.plusDays(d.notice._day).atTime(9, 0).atZone(ZoneId.systemDefault())
				.toInstant().toEpochMilli();
		for (Active a : d.activities) {
			a.BeginTime = seconds(today.plusDays(a._begin));
			a.EndTime = seconds(today.plusDays(a._end));
			a.CreateTime = seconds(today.plusDays(a._begin - 1));
		}
		poi = new Poi(d.pois);
	}

	private static int seconds(LocalDate day) {
		return (int) day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** A reply: status, content type, body, and a cookie to set. */
	static final class Res {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String cookie;

		Res(String type, byte[] body) {
			if (type != null) {
				this.type = type;
			}
			this.body = body;
		}
	}

	void handle(HttpExchange ex) {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
			if (host.endsWith(":80")) {
				host = host.substring(0, host.length() - 3);
			}
			String path = ex.getRequestURI().getRawPath().toLowerCase();
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Res r;
			synchronized (this) {
				r = route(host, path, p, cookie);
			}
			if (r == null) {
				r = new Res("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				r.code = 404;
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			if (r.cookie != null) {
				ex.getResponseHeaders().set("Set-Cookie", r.cookie);
			}
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			ex.getResponseBody().write(r.body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException e2) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	/** Adds the pairs of a form/query string (UTF-8 percent-encoding, or raw UTF-8) with lower-case names. */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			p.put(decode(k).toLowerCase(), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				b.write(' ');
			} else if (c < 256) {
				b.write(c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static int i(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(p.getOrDefault(k, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String s(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	private static Res json(Object o) {
		return new Res(null, OUT.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** {"key":[items]}, the shape of every /interface reply. */
	private static Res list(String key, List<?> items) {
		return json(Collections.singletonMap(key, items));
	}

	/** {"key":[{k1:v1,k2:v2,...}]}, a one-item result. */
	private static Res result(String key, Object... kv) {
		return list(key, Collections.singletonList(map(kv)));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static <T> List<T> where(List<T> l, Predicate<T> f) {
		return l.stream().filter(f).collect(Collectors.toList());
	}

	private Res route(String host, String path, Map<String, String> p, String cookie) throws IOException {
		switch (host) {
		case "203.0.113.10":
			if (path.startsWith("/interface/") && path.endsWith(".aspx")) {
				return iface(path.substring(11, path.length() - 5), p);
			}
			return files(path);
		case "203.0.113.10:90":
			return api90(path, p);
		case "apps.familydoctor.com.cn":
			return familyDoctor(path, p);
		case "api.cms.familydoctor.com.cn":
			return cms(path, p);
		case "www.kmlss.gov.cn":
			return insurance(path, p, cookie);
		default:
			return poi.answers(host, path) ? json(poi.search(p)) : null;
		}
	}

	// ---- 203.0.113.10/interface/*.aspx ----

	private Res iface(String name, Map<String, String> p) {
		String once = System.clearProperty("standin.once." + name);
		if (once != null) {
			return new Res(null, once.getBytes(StandardCharsets.UTF_8));
		}
		LocalDate today = LocalDate.now();
		switch (name) {
		case "difsingin": {
			User u = userByName(s(p, "loginname"));
			if (u == null || !u.pwd.equals(s(p, "loginpassword"))) {
				return list("UserData", Collections.emptyList());
			}
			List<Patient> own = where(d.patients, x -> x.yygh_hz_UserID == u.id);
			int hz = own.isEmpty() ? 0 : own.get(0).otherHzid;
			return result("UserData", "hz_id", hz, "yygh_hzid", hz, "yygh_userid", u.id);
		}
		case "difregister": {
			String n = s(p, "loginname").trim(), w = s(p, "loginpassword").trim();
			if (n.isEmpty() || w.isEmpty()) {
				return result("RegisterData", "Userid", 0, "RegisterMessage", "用户名和密码不能为空");
			}
			if (userByName(n) != null) {
				return result("RegisterData", "Userid", 0, "RegisterMessage", "用户名“" + n + "”已被注册");
			}
			User u = new User();
			u.id = d.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
			u.name = n;
			u.pwd = w;
			d.users.add(u);
			return result("RegisterData", "Userid", u.id, "RegisterMessage", "注册成功");
		}
		case "difxgmm": {
			User u = user(i(p, "portaluserid"));
			int v = u == null ? 2 : !u.pwd.equals(s(p, "portalpwd")) ? 1 : s(p, "portalnewpwd").isEmpty() ? 3 : 0;
			if (v == 0) {
				u.pwd = s(p, "portalnewpwd");
			}
			String[] m = {"修改成功", "原密码错误", "用户不存在", "新密码不能为空"};
			return result("XgmmData", "ReturnValue", v, "RegisterMessage", m[v]);
		}
		case "getareasbyparentcode":
			return list("AreaData", p.containsKey("parentcode")
					? where(d.areas, a -> a.ParentCode == i(p, "parentcode")) : d.areas);
		case "gethospitalbysschengshi":
			return list("HospitalData", p.containsKey("sscs")
					? where(d.hospitals, h -> h.sschengshi == i(p, "sscs")) : d.hospitals);
		case "gethospitalbysearch":
			return list("HospitalData", where(d.hospitals,
					h -> inArea(h, i(p, "areacode")) && h.yymc.contains(s(p, "search").trim())));
		case "getofficebyyyid":
			return list("OfficeData", p.containsKey("ssyy")
					? where(d.divisions, k -> k.kssuyy == i(p, "ssyy")) : d.divisions);
		case "getofficebyserarch":
			return list("OfficeData", where(d.divisions,
					k -> inArea(hospital(k.kssuyy), i(p, "areacode")) && k.ksmc.contains(s(p, "search").trim())));
		case "getdoctorsbyyyks":
			return doctors(where(d.doctors, o -> !p.containsKey("zzks")
					|| o.SsksID == i(p, "zzks") && o.SsyyID == i(p, "zzyy")));
		case "getdoctorsbysearch": {
			String q = s(p, "search").trim(), mode = s(p, "mode");
			if (mode.equals("i")) {
				return doctors(where(d.doctors, o -> String.valueOf(o.ysid).equals(q)));
			}
			return doctors(where(d.doctors, o -> inArea(hospital(o.SsyyID), i(p, "areacode"))
					&& (mode.equals("d") ? o.Ysxm.contains(q) : o.Jsfw.contains(q) || o.Ssks.contains(q))));
		}
		case "getzzapbyks": {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Doctor o : where(d.doctors, o -> o.SsksID == i(p, "zzks") && o.SsyyID == i(p, "zzyy"))) {
				for (Slot s : upcoming(o)) {
					out.add(map("zzid", s.zzid, "rq", s.rq, "sj", s.sj, "zzyy", o.Ssyy, "zzyyid", o.SsyyID,
							"zzks", o.Ssks, "zzksid", o.SsksID, "ysbh", o.ysid, "ysxm", o.Ysxm, "rsxz", s.rsxz,
							"yyyrs", s.yyyrs, "zzfw", o.Jsfw, "zc", o.Zc, "xb", o.Xb));
				}
			}
			return list("PbxxData", out);
		}
		case "difyygh": {
			int uid = i(p, "portaluserid");
			Slot s = slotById.get(i(p, "yyghzzid"));
			Patient pt = patient(i(p, "yyghhzid"));
			String err = user(uid) == null ? "请先登录"
					: s == null ? "该号源不存在"
					: pt == null || pt.yygh_hz_UserID != uid ? "就诊人不属于当前用户"
					: LocalDate.parse(s.rq).isBefore(today) ? "该号源已过期"
					: !"开诊".equals(s.zt) ? "该号源不可预约"
					: s.yyyrs >= s.rsxz ? "该号源已约满"
					: d.bookings.stream().anyMatch(b -> b.zzid == s.zzid && b.hzid == pt.otherHzid)
							? pt.name + "已预约此号源" : null;
			if (err != null) {
				return result("QryyData", "Yycb", 0, "ReturnMessage", err);
			}
			s.yyyrs++;
			Booking b = fill(new Booking(), uid, pt, s, LocalDateTime.now().format(STAMP).substring(0, 16), "未就诊");
			d.bookings.add(b);
			message(uid, "预约成功", "您已为" + b.hzxm + "预约" + b.yy + b.ks + b.ysxm + "医生，就诊时间：" + b.jzsj + "，请按时就诊。");
			return result("QryyData", "Yycb", b.yyid, "ReturnMessage", "预约成功");
		}
		case "getyyqkbyuserid": {
			List<Booking> l = where(d.bookings, b -> b._uid == i(p, "portaluserid"));
			l.sort(Comparator.comparingInt((Booking b) -> b.yyid).reversed());
			return list("YygkData", l);
		}
		case "difdellyygh": {
			Booking b = d.bookings.stream().filter(x -> x.yyid == i(p, "yyghyyid")).findFirst().orElse(null);
			if (b == null || !b.zt.equals("未就诊")) {
				return result("DelYyghData", "Sc", 0, "ReturnMessage", b == null ? "预约记录不存在" : "该预约不能撤销");
			}
			d.bookings.remove(b);
			slotById.get(b.zzid).yyyrs--;
			message(b._uid, "预约已撤销", "您为" + b.hzxm + "预约的" + b.yy + b.ks + b.ysxm + "医生（" + b.jzsj + "）已撤销。");
			return result("DelYyghData", "Sc", 1, "ReturnMessage", "撤销成功");
		}
		case "addysdp": {
			Slot s = slotById.get(i(p, "yyghdpysid"));
			boolean seen = s != null && d.bookings.stream().anyMatch(
					b -> b.zzid == s.zzid && b.hzid == i(p, "yyghdpyhid") && b.zt.equals("就诊"));
			if (!seen) {
				return result("YsplData", "returninfo", "未找到您的就诊记录，不能评价");
			}
			Rating r = new Rating();
			r._ysid = s.ysbh;
			r.dpnr = s(p, "yyghdpnr");
			r.dprq = s(p, "yyghdprq").isEmpty() ? today.toString() : s(p, "yyghdprq");
			r.dpfs = String.valueOf(i(p, "yyghdpfs"));
			d.ratings.add(r);
			return result("YsplData", "returninfo", "添加成功！");
		}
		case "getyspl": {
			List<Rating> l = where(d.ratings, r -> r._ysid == i(p, "ysid"));
			Collections.reverse(l);
			double avg = l.stream().mapToInt(r -> Integer.parseInt(r.dpfs)).average().orElse(0);
			return result("YsplData", "dpzfs", l.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", avg), "dpjl", l);
		}
		case "gethzxxbyuser":
			return list("HzxxData", where(d.patients, x -> x.yygh_hz_UserID == i(p, "portaluserid")));
		case "difhzxx": {
			int uid = i(p, "portaluserid");
			if (user(uid) == null) {
				return result("AddHzxxData", "Userid", uid, "Hzid", 0, "ReturnMessage", "用户不存在");
			}
			Patient x = new Patient();
			x.otherHzid = x.yygh_hz_id = ++patientSeq;
			x.yygh_hz_UserID = uid;
			x.phoneB = "";
			edit(x, p);
			d.patients.add(x);
			return result("AddHzxxData", "Userid", uid, "Hzid", x.otherHzid, "ReturnMessage", "添加成功");
		}
		case "difxghzxx": {
			Patient x = patient(i(p, "hzid"));
			if (x != null) {
				edit(x, p);
			}
			return result("XgHzxxData", "Hzid", x == null ? 0 : x.otherHzid, "ReturnMessage", x == null ? "就诊人不存在" : "修改成功");
		}
		case "difdelhzxx": {
			Patient x = patient(i(p, "yyghhzxxid"));
			boolean own = x != null && x.yygh_hz_UserID == i(p, "portaluserid");
			if (own) {
				d.patients.remove(x);
			}
			return result("DelHzxxData", "Hzid", own ? x.otherHzid : 0, "ReturnMessage", own ? "删除成功" : "就诊人不存在");
		}
		case "getzntzbyuser":
			return list("ZntzData", where(d.messages, m -> m.f_uid == i(p, "portaluserid") && m.zntzid > i(p, "zntz")));
		default:
			return null;
		}
	}

	private static boolean inArea(Hospital h, int area) {
		return area <= 0 || h.sschengshi == area;
	}

	private static void edit(Patient x, Map<String, String> p) {
		x.name = s(p, "hzname");
		x.age = s(p, "hzage");
		x.sex = s(p, "hzgender");
		x.idNum = s(p, "hzidcard");
		x.phone = s(p, "hzphone");
		x.phoneA = s(p, "hzphonea");
		x.address = s(p, "hzadderss");
		x.jzkh = s(p, "hzjzkh");
	}

	private Booking fill(Booking b, int uid, Patient pt, Slot s, String when, String zt) {
		Doctor o = doctor(s.ysbh);
		b.yyid = b.yyid > 0 ? b.yyid : ++bookingSeq;
		b._uid = uid;
		b.zzid = s.zzid;
		b.hzid = pt.otherHzid;
		b.hzxm = pt.name;
		b.yysj = when;
		b.jzsj = s.rq + " " + s.sj;
		b.zt = zt;
		b.cl = zt.equals("就诊") ? "已就诊" : "预约成功";
		b.yyfs = "手机预约";
		b.yy = o.Ssyy;
		b.ks = o.Ssks;
		b.ysxm = o.Ysxm;
		return b;
	}

	private void message(int uid, String title, String text) {
		Msg m = new Msg();
		m.zntzid = ++msgSeq;
		m.f_uid = uid;
		m.f_state = 1;
		m.f_title = title;
		m.f_content = text;
		m.f_create_date = LocalDateTime.now().format(STAMP);
		d.messages.add(m);
	}

	/** The doctors with their slots for today and the six days after. */
	private Res doctors(List<Doctor> l) {
		for (Doctor o : l) {
			o.zzjl = upcoming(o);
		}
		return list("DoctorsData", l);
	}

	private List<Slot> upcoming(Doctor o) {
		List<Slot> l = new ArrayList<>();
		for (int day = 0; day < 7; day++) {
			LocalDate t = LocalDate.now().plusDays(day);
			if (o._week.indexOf('0' + t.getDayOfWeek().getValue()) >= 0) {
				for (String sj : o._sj) {
					l.add(slot(o, t, sj));
				}
			}
		}
		return l;
	}

	private Slot slot(Doctor o, LocalDate day, String sj) {
		return slotByKey.computeIfAbsent(o.ysid + " " + day + " " + sj, k -> {
			Slot s = new Slot();
			s.zzid = ++slotSeq;
			s.rq = day.toString();
			s.sj = sj;
			s.ysbh = o.ysid;
			s.rsxz = o._rsxz > 0 ? o._rsxz : 10;
			s.zt = o._zt != null ? o._zt : "开诊";
			slotById.put(s.zzid, s);
			return s;
		});
	}

	private User user(int id) {
		return d.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	private User userByName(String n) {
		return d.users.stream().filter(u -> u.name.equals(n)).findFirst().orElse(null);
	}

	private Patient patient(int id) {
		return d.patients.stream().filter(x -> x.otherHzid == id).findFirst().orElse(null);
	}

	private Hospital hospital(int id) {
		return d.hospitals.stream().filter(h -> h.yyid == id).findFirst().orElse(null);
	}

	private Division division(int id) {
		return d.divisions.stream().filter(k -> k.ksid == id).findFirst().orElse(null);
	}

	private Doctor doctor(int id) {
		return d.doctors.stream().filter(o -> o.ysid == id).findFirst().orElse(null);
	}

	// ---- files on 203.0.113.10: the update package and doctors' photos ----

	private Res files(String path) throws IOException {
		if (path.equals("/upload/yjjk.apk")) {
			byte[] b = new byte[16384];
			for (int j = 0; j < b.length; j++) {
				b[j] = (byte) (j * 31 + 7);
			}
			b[0] = 'P';
			b[1] = 'K';
			return new Res("application/vnd.android.package-archive", b);
		}
		if (path.startsWith("/upload/face/") && path.endsWith(".png")) {
			Doctor o = doctor(Integer.parseInt(path.replaceAll("\\D", "")));
			if (o == null) {
				return null;
			}
			int[] px = new int[48 * 48];
			Arrays.fill(px, o.Xb.equals("女") ? 0xE08AA8 : 0x5B8DD6);
			return new Res("image/png", png(48, 48, px));
		}
		return null;
	}

	// ---- 203.0.113.10:90 ----

	private Res api90(String path, Map<String, String> p) {
		switch (path) {
		case "/api/notice/getnotice": {
			Notice n = new Notice();
			n.NoticeID = d.notice.NoticeID;
			n.CreateTime = d.notice.CreateTime;
			n.NoticeInfo = System.getProperty("standin.notice", d.notice.NoticeInfo);
			return json(Collections.singletonMap("Data", n));
		}
		case "/api/activity/getactivitylist":
			return json(Collections.singletonMap("Data",
					where(d.activities, a -> i(p, "areacode") <= 0 || a.AreaCode == i(p, "areacode"))));
		case "/api/apphelp/gethelplist":
			return json(Collections.singletonMap("Data", p.containsKey("type")
					? where(d.help, h -> h.Help_Type == i(p, "type")) : d.help));
		case "/api/version/getnewver": {
			Version v = new Version();
			v.Ver = Float.parseFloat(System.getProperty("standin.ver", String.valueOf(d.version.Ver)));
			v.VerInfo = d.version.VerInfo;
			v.FilePath = d.version.FilePath;
			return json(v);
		}
		default:
			return null;
		}
	}

	// ---- familydoctor: symptoms, articles, article pages ----

	private Res familyDoctor(String path, Map<String, String> p) {
		System.setProperty("standin.health.query", path + new java.util.TreeMap<>(p));
		List<String[]> l = d.symptoms;
		String q = s(p, "namech");
		int id = i(p, "id");
		switch (path) {
		case "/zhzhk/getzhzhknamech.aspx":
			return rows(where(l, r -> r[0].contains(q) || r[1].contains(q)), p);
		case "/zhzhk/getzhzhkpositioncls.aspx":
			return rows(where(l, r -> r[3].equals(s(p, "positioncls"))), p);
		case "/zhzhk/getzhzhkid.aspx": {
			String[] r = id < 1 || id > l.size() ? null : l.get(id - 1);
			return json(r == null ? Collections.emptyList() : Collections.singletonList(map("Id", id, "nameCh", r[0],
					"nameGiven", r[1], "Pidtype", r[2], "PositionCls", r[3], "CrowdCls", r[4], "Introduction", r[5])));
		}
		case "/article3g/articlehteml": {
			String[] a = id < 1 || id > d.articles.size() ? null : d.articles.get(id - 1);
			String t = a == null ? "文章不存在" : a[1];
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>"
					+ t + "</h1>" + (a == null ? "" : "<p>" + a[2] + "</p>") + "</body></html>";
			Res r = new Res("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			r.code = a == null ? 404 : 200;
			return r;
		}
		default:
			return null;
		}
	}

	/** Symptom rows startIndex..EndIndex (1-based, inclusive; 0 counts as 1) as {Id, NamCh}; none: an
	 * empty reply (the app reads it as "查询不到数据", past page 1 as "no more"). */
	private Res rows(List<String[]> l, Map<String, String> p) {
		int from = Math.max(1, i(p, "startindex")), to = p.containsKey("endindex") ? i(p, "endindex") : from + 9;
		List<Map<String, Object>> out = new ArrayList<>();
		for (int j = from; j <= Math.min(to, l.size()); j++) {
			out.add(map("Id", d.symptoms.indexOf(l.get(j - 1)) + 1, "NamCh", l.get(j - 1)[0]));
		}
		return out.isEmpty() ? new Res(null, new byte[0]) : json(out);
	}

	/** Articles [{Id, Title}] by keyword or category, page "page" (from 1) of "size". */
	private Res cms(String path, Map<String, String> p) {
		System.setProperty("standin.health.query", path + new java.util.TreeMap<>(p));
		List<String[]> l;
		if (path.equals("/article/search")) {
			l = where(d.articles, a -> a[1].contains(s(p, "keyword")) || a[2].contains(s(p, "keyword")));
		} else if (path.equals("/article/list")) {
			l = where(d.articles, a -> a[0].equals(s(p, "categoryid")));
		} else {
			return null;
		}
		int size = p.containsKey("size") ? i(p, "size") : 10, from = (Math.max(1, i(p, "page")) - 1) * size;
		List<Map<String, Object>> out = new ArrayList<>();
		for (int j = from; j < Math.min(l.size(), from + size); j++) {
			out.add(map("Id", d.articles.indexOf(l.get(j)) + 1, "Title", l.get(j)[1]));
		}
		return json(out);
	}

	// ---- www.kmlss.gov.cn: captcha and insurance account query ----

	private Res insurance(String path, Map<String, String> p, String cookie) throws IOException {
		String session = null;
		for (String c : cookie == null ? new String[0] : cookie.split(";")) {
			if (c.trim().startsWith("JSESSIONID=")) {
				session = c.trim().substring(11);
			}
		}
		if (path.equals("/image.jsp")) {
			String code = String.format("%04d", random.nextInt(10000));
			Res r = new Res("image/png", captchaPng(code));
			if (session == null) {
				session = "S" + (++sessionSeq);
				r.cookie = "JSESSIONID=" + session + "; Path=/";
			}
			captcha.put(session, code);
			// A client without cookies is checked against the image served last.
			captcha.put("", code);
			return r;
		}
		if (!path.equals("/requ.jsp")) {
			return null;
		}
		String want = captcha.get(session == null ? "" : session);
		String body;
		if (want == null || !want.equals(s(p, "rand").trim())) {
			body = "<p>验证码错误，请重新输入。</p>";
		} else {
			Insured x = d.insured.stream().filter(
					h -> h.icno.equals(s(p, "icno").trim()) && h.idnum.equalsIgnoreCase(s(p, "idnum").trim()))
					.findFirst().orElse(null);
			body = x == null ? "<p>医保卡号或身份证号不正确。</p>"
					: "<table><tr><td>姓名</td><td>" + x.name + "</td></tr><tr><td>医保卡号</td><td>" + x.icno
							+ "</td></tr><tr><td>参保单位</td><td>" + x.unit + "</td></tr><tr><td>个人账户余额</td><td>"
							+ x.balance + "元</td></tr></table>";
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>医保查询</title></head><body>" + body + "</body></html>";
		return new Res("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111"};

	/** The code drawn with a 3x5 dot font, each dot 4x4 pixels, dark on light. */
	private static byte[] captchaPng(String code) throws IOException {
		int w = 16 * code.length() + 4, h = 28;
		int[] px = new int[w * h];
		Arrays.fill(px, 0xF2EFD8);
		for (int n = 0; n < code.length(); n++) {
			String g = DIGITS[code.charAt(n) - '0'];
			for (int k = 0; k < 15; k++) {
				if (g.charAt(k) == '1') {
					for (int y = 0; y < 4; y++) {
						for (int x = 0; x < 4; x++) {
							px[(4 + k / 3 * 4 + y) * w + 4 + n * 16 + k % 3 * 4 + x] = 0x1F3A7A;
						}
					}
				}
			}
		}
		return png(w, h, px);
	}

	/** A plain RGB PNG. */
	static byte[] png(int w, int h, int[] px) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = px[y * w + x];
					z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
				}
			}
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		crc.update(t);
		crc.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(t);
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
