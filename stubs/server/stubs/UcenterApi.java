package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the news client's user centre (ucenter.example/clouduser/userapp): userapi.php takes
 * the XML commands of DataServerOperation and answers with the tags it splits out; email.php sends the
 * check mail; regist.php, feedback.php and telephone.php (WAPI's forms) answer JSON. The shake
 * plugin (plugin.php?id=cutv_shake:..., on shake.example and api.example) gives captchas, sends
 * SMS codes and registers phone numbers. Users are the table "ucuser"; sent mail and SMS are kept
 * in "mail" and "sms", the captchas shown in "captcha", feedback in "feedback", shake accounts in
 * "shakeuser". In the shake and telephone answers an empty status is success, as the app reads it.
 */
public class UcenterApi {

	private static final Random random = new Random();

	static void register() {
		StubServer.route("/clouduser/userapp/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				synchronized (StubServer.table("ucuser")) {
					return ucenter(exchange, StubServer.file(exchange), params);
				}
			}
		});
		StubServer.route("/plugin.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				return shake(exchange, String.valueOf(params.get("id")), params.get("mobile"), params);
			}
		});
	}

	private static boolean ucenter(HttpExchange exchange, String file, Map<String, String> params) throws IOException {
		Map<String, String> user;
		if (file.equals("userapi")) {
			String xml = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
			String cmd = tag(xml, "Cmd");
			String password = tag(xml, "Password");
			String[] error = null;
			if ("Register".equals(cmd) || "Login".equals(cmd)) {
				user = find("name", tag(xml, "UserName"));
				if (!checkCode(tag(xml, "TimeStamp"), password).equals(tag(xml, "CheckCode"))) {
					error = new String[] { "9", "校验码错误" };
				} else if ("Login".equals(cmd)) {
					error = denied(user, password);
				} else if (user != null) {
					error = new String[] { "1", "用户名已存在" };
				} else {
					user = add(tag(xml, "UserName"), tag(xml, "NickName"), password, "");
				}
			} else if ("UserInfoModify".equals(cmd)) {
				user = find("uid", tag(xml, "UID"));
				error = denied(user, password);
				String[] fields = { "Email", "email", "NewPassword", "password", "Mobile", "mobile", "NickName", "nick" };
				for (int i = 0; i < fields.length && error == null; i += 2) {
					if (tag(xml, fields[i]) != null) {
						user.put(fields[i + 1], tag(xml, fields[i]));
					}
				}
			} else {
				// UserEmailResetPasswd: the reset link goes by mail
				user = find("email", tag(xml, "Email"));
				error = user == null ? new String[] { "4", "该邮箱未注册" } : null;
				mail(user, "reset");
			}
			reply(exchange, error, error == null ? user : null);
		} else if (file.equals("email")) {
			user = find("uid", params.get("u"));
			boolean ok = user != null && user.get("email").length() > 0;
			reply(exchange, ok ? null : new String[] { "4", "邮箱未设置" }, null);
			mail(ok ? user : null, "verify");
		} else if (file.equals("regist")) {
			String name = params.get("username");
			if (find("name", name) != null || find("name", params.get("email")) != null) {
				json(exchange, "status", "error", "message", "用户名已存在");
			} else {
				user = add(name, name, params.get("password"), params.get("email"));
				json(exchange, "status", "ok", "message", "注册成功", "uid", user.get("uid"), "telephone", "", "shakeid", "");
			}
		} else if (file.equals("feedback")) {
			boolean ok = params.get("content") != null && params.get("content").length() > 0;
			if (ok) {
				put("feedback", params);
			}
			json(exchange, "message", ok ? "感谢您的反馈！" : "");
		} else if (file.equals("telephone")) {
			user = find("uid", params.get("uid"));
			if (user == null) {
				json(exchange, "status", "error", "message", "用户不存在");
			} else {
				user.put("mobile", params.get("mobile"));
				user.put("shakeuid", params.get("shakeuid"));
				json(exchange, "status", "", "message", "绑定成功", "mobile", user.get("mobile"), "shakeuid", user.get("shakeuid"));
			}
		} else {
			return false;
		}
		return true;
	}

	private static boolean shake(HttpExchange exchange, String id, String mobile, Map<String, String> params) throws IOException {
		if (id.equals("cutv_shake:api_get_verify_code")) {
			String code = put("captcha", record("code", String.valueOf(1000 + random.nextInt(9000)))).get("code");
			json(exchange, "status", "", "message", "", "code", code,
					"codeurl", StubServer.base(exchange) + "/plugin.php?id=cutv_shake:api_get_verify_image&code=" + code);
		} else if (id.equals("cutv_shake:api_get_verify_image")) {
			StubServer.send(exchange, 200, "image/png", StubServer.png(80, 30, 0x404040 + Integer.parseInt(params.get("code"))));
		} else if (id.equals("cutv_shake:api_get_verify_sms")) {
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				json(exchange, "status", "error", "message", "手机号不正确");
			} else {
				put("sms", record("mobile", mobile, "code", String.valueOf(100000 + random.nextInt(900000))));
				json(exchange, "status", "", "message", "验证码已发送");
			}
		} else if (id.equals("cutv_shake:api_get_verify_register")) {
			Map<String, String> sms = last("sms", mobile);
			if (sms == null || !sms.get("code").equals(params.get("code"))) {
				json(exchange, "status", "error", "message", "验证码错误");
				return true;
			}
			synchronized (StubServer.table("shakeuser")) {
				Map<String, String> account = last("shakeuser", mobile);
				if (account == null) {
					account = put("shakeuser", record("shakeuid", String.valueOf(5000 + StubServer.table("shakeuser").size()),
							"mobile", mobile, "password", params.get("password"), "cflag", params.get("cflag")));
				}
				json(exchange, "status", "", "message", "注册成功", "shakeuid", account.get("shakeuid"));
			}
		} else {
			return false;
		}
		return true;
	}

	private static Map<String, String> put(String table, Map<String, String> record) {
		List<Map<String, String>> list = StubServer.table(table);
		synchronized (list) {
			list.add(record);
		}
		return record;
	}

	/** The last record of the table for this mobile number. */
	private static Map<String, String> last(String table, String mobile) {
		List<Map<String, String>> list = StubServer.table(table);
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).get("mobile").equals(mobile)) {
					return list.get(i);
				}
			}
		}
		return null;
	}

	/** Text of the first &lt;name&gt; element, unescaped; null if there is none. */
	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">", start);
		if (start < 0 || end < 0) {
			return null;
		}
		return xml.substring(start + name.length() + 2, end).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The client's CheckCode: six chars of md5(salt + timestamp + password), with its placeholder salt. */
	private static String checkCode(String time, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(("YOUR_CHECK_CODE_SALT" + time + password).getBytes(StandardCharsets.UTF_8));
			String md5 = String.format("%032x", new BigInteger(1, digest));
			int[] at = { 4, 16, 31, 17, 8, 5 };
			StringBuilder code = new StringBuilder();
			for (int i : at) {
				code.append(md5.charAt(i));
			}
			return code.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user whose field (or, for a name, whose name, e-mail or mobile) is value. */
	private static Map<String, String> find(String field, String value) {
		for (Map<String, String> user : StubServer.table("ucuser")) {
			if (value != null && value.length() > 0 && (value.equals(user.get(field))
					|| field.equals("name") && (value.equals(user.get("email")) || value.equals(user.get("mobile"))))) {
				return user;
			}
		}
		return null;
	}

	private static Map<String, String> add(String name, String nick, String password, String email) {
		int uid = 1;
		for (Map<String, String> user : StubServer.table("ucuser")) {
			uid = Math.max(uid, Integer.parseInt(user.get("uid")) + 1);
		}
		return put("ucuser", record("uid", String.valueOf(uid), "name", name, "nick", nick, "password", password, "email", email,
				"mobile", "", "shakeuid", ""));
	}

	/** Why the password is refused, or null when it is the user's. */
	private static String[] denied(Map<String, String> user, String password) {
		if (user == null) {
			return new String[] { "2", "用户不存在" };
		}
		return user.get("password").equals(password) ? null : new String[] { "3", "密码错误" };
	}

	/** The answer DataServerOperation splits: ErrorCode first, then the message and the user, names in CDATA. */
	private static void reply(HttpExchange exchange, String[] error, Map<String, String> user) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RenmezaUcenter><CmdResponse><ErrorCode>")
				.append(error == null ? "0" : error[0]).append("</ErrorCode><ErrorMessage>").append(error == null ? "成功" : error[1])
				.append("</ErrorMessage>");
		if (user != null) {
			xml.append("<UID>").append(user.get("uid")).append("</UID><UserName><![CDATA[").append(user.get("name"))
					.append("]]></UserName><NickName><![CDATA[").append(user.get("nick")).append("]]></NickName><Email>")
					.append(user.get("email")).append("</Email><Mobile>").append(user.get("mobile")).append("</Mobile>");
		}
		StubServer.text(exchange, "text/xml", xml.append("</CmdResponse></RenmezaUcenter>").toString());
	}

	private static void mail(Map<String, String> user, String kind) {
		if (user != null) {
			put("mail", record("to", user.get("email"), "uid", user.get("uid"), "kind", kind));
		}
	}

	private static Map<String, String> record(String... pairs) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			record.put(pairs[i], pairs[i + 1]);
		}
		return record;
	}

	private static void json(HttpExchange exchange, String... pairs) throws IOException {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			json.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"")
					.append(String.valueOf(pairs[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		StubServer.text(exchange, "application/json", json.append('}').toString());
	}
}
