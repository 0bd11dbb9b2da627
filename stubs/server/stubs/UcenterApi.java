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
		StubServer.route("/clouduser/userapp/userapi.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				String xml = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
				String cmd = tag(xml, "Cmd");
				String name = tag(xml, "UserName");
				String password = tag(xml, "Password");
				String[] error = null;
				Map<String, String> user = null;
				synchronized (StubServer.table("ucuser")) {
					if ("Register".equals(cmd) || "Login".equals(cmd)) {
						user = find("name", name);
						if (!checkCode(tag(xml, "TimeStamp"), password).equals(tag(xml, "CheckCode"))) {
							error = new String[] { "9", "校验码错误" };
						} else if ("Login".equals(cmd)) {
							error = denied(user, password);
						} else if (user != null) {
							error = new String[] { "1", "用户名已存在" };
						} else {
							user = add(name, tag(xml, "NickName"), password, "");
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
				}
				return true;
			}
		});
		StubServer.route("/clouduser/userapp/email.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				synchronized (StubServer.table("ucuser")) {
					Map<String, String> user = find("uid", params.get("u"));
					boolean ok = user != null && user.get("email").length() > 0;
					reply(exchange, ok ? null : new String[] { "4", "邮箱未设置" }, null);
					mail(ok ? user : null, "verify");
				}
				return true;
			}
		});
		StubServer.route("/clouduser/userapp/regist.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				synchronized (StubServer.table("ucuser")) {
					String name = params.get("username");
					if (find("name", name) != null || find("name", params.get("email")) != null) {
						json(exchange, "status", "error", "message", "用户名已存在");
					} else {
						Map<String, String> user = add(name, name, params.get("password"), params.get("email"));
						json(exchange, "status", "ok", "message", "注册成功", "uid", user.get("uid"), "telephone", "", "shakeid", "");
					}
				}
				return true;
			}
		});
		StubServer.route("/clouduser/userapp/feedback.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				boolean ok = params.get("content") != null && params.get("content").length() > 0;
				if (ok) {
					List<Map<String, String>> feedback = StubServer.table("feedback");
					synchronized (feedback) {
						feedback.add(params);
					}
				}
				json(exchange, "message", ok ? "感谢您的反馈！" : "");
				return true;
			}
		});
		StubServer.route("/clouduser/userapp/telephone.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				synchronized (StubServer.table("ucuser")) {
					Map<String, String> user = find("uid", params.get("uid"));
					if (user == null) {
						json(exchange, "status", "error", "message", "用户不存在");
					} else {
						user.put("mobile", params.get("mobile"));
						user.put("shakeuid", params.get("shakeuid"));
						json(exchange, "status", "", "message", "绑定成功", "mobile", user.get("mobile"), "shakeuid", user.get("shakeuid"));
					}
				}
				return true;
			}
		});
		StubServer.route("/plugin.php", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				String id = String.valueOf(params.get("id"));
				String mobile = params.get("mobile");
				List<Map<String, String>> sms = StubServer.table("sms");
				if (id.equals("cutv_shake:api_get_verify_code")) {
					String code = String.valueOf(1000 + random.nextInt(9000));
					List<Map<String, String>> captcha = StubServer.table("captcha");
					synchronized (captcha) {
						captcha.add(record("code", code));
					}
					json(exchange, "status", "", "message", "", "code", code,
							"codeurl", StubServer.base(exchange) + "/plugin.php?id=cutv_shake:api_get_verify_image&code=" + code);
				} else if (id.equals("cutv_shake:api_get_verify_image")) {
					StubServer.send(exchange, 200, "image/png", StubServer.png(80, 30, 0x404040 + Integer.parseInt(params.get("code"))));
				} else if (id.equals("cutv_shake:api_get_verify_sms")) {
					if (mobile == null || !mobile.matches("1\\d{10}")) {
						json(exchange, "status", "error", "message", "手机号不正确");
					} else {
						synchronized (sms) {
							sms.add(record("mobile", mobile, "code", String.valueOf(100000 + random.nextInt(900000))));
						}
						json(exchange, "status", "", "message", "验证码已发送");
					}
				} else if (id.equals("cutv_shake:api_get_verify_register")) {
					String code = null;
					synchronized (sms) {
						for (Map<String, String> message : sms) {
							code = message.get("mobile").equals(mobile) ? message.get("code") : code;
						}
					}
					if (code == null || !code.equals(params.get("code"))) {
						json(exchange, "status", "error", "message", "验证码错误");
						return true;
					}
					List<Map<String, String>> shake = StubServer.table("shakeuser");
					synchronized (shake) {
						Map<String, String> account = null;
						for (Map<String, String> a : shake) {
							account = a.get("mobile").equals(mobile) ? a : account;
						}
						if (account == null) {
							account = record("shakeuid", String.valueOf(5000 + shake.size()), "mobile", mobile, "password",
									params.get("password"), "cflag", params.get("cflag"));
							shake.add(account);
						}
						json(exchange, "status", "", "message", "注册成功", "shakeuid", account.get("shakeuid"));
					}
				} else {
					return false;
				}
				return true;
			}
		});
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
		List<Map<String, String>> users = StubServer.table("ucuser");
		int uid = 1;
		for (Map<String, String> user : users) {
			uid = Math.max(uid, Integer.parseInt(user.get("uid")) + 1);
		}
		Map<String, String> user = record("uid", String.valueOf(uid), "name", name, "nick", nick, "password", password,
				"email", email, "mobile", "", "shakeuid", "");
		users.add(user);
		return user;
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
			List<Map<String, String>> mail = StubServer.table("mail");
			synchronized (mail) {
				mail.add(record("to", user.get("email"), "uid", user.get("uid"), "kind", kind));
			}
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
