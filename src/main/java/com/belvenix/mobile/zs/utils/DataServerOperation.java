/*
 * Talks to two HTTP services: one serves a paged XML program list that becomes ProgramItem
 * objects, the other takes XML account commands and answers with text that becomes UserInfo
 * fields. getImageThumbList fetches and parses a page through getConnectDoc, then reads each
 * item's children with getSubNodeValueByName, which resolves a slash-separated path through
 * getSubNodeByName. The account methods each build a request body, escaping user text with
 * escapeXml, and post it through getConnectDoc1, which extracts fields by string splitting rather
 * than parsing. Regist and Login also sign the request with a short check code cut from md5 and
 * toHexString.
 */
package com.belvenix.mobile.zs.utils;

import android.util.Log;

import com.android.waterfall.ProgramItem;
import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.WAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataServerOperation {
	/**
	 * Request template; getImageThumbList replaces only its channelId and pages pair, so the two
	 * must stay adjacent in this order for the regex to match.
	 */
	public static String mainuRL = "http://program.example/s/interface/interface.php?cmd=getProgram&asn=80030002&csn=10010009&dsn=50010007&esn=00000000000000000000000000000000&uuid=00000000000000000000000000000000&um=&imei=000000000000000&imsi=000000000000000&apn=0&ftag=0&stype=3&channelId=30&pages=1";

	/**
	 * Milliseconds, applied separately to connecting and to each read, so one request can wait up
	 * to about twice this.
	 */
	private static int TIMEOUT = 8000;

	/**
	 * Returns null rather than an empty list when the fetch fails, the page has no item elements,
	 * or any step throws.
	 */
	public static ArrayList<ProgramItem> getImageThumbList(String channelId,
			int page) {
		try {
			// For example, channelId "7" and page 2 turn "channelId=30&pages=1" into
			// "channelId=7&pages=2"; the rest of the query is sent unchanged.
			Document doc = getConnectDoc(mainuRL.replaceFirst("channelId=\\d+&pages=\\d+",
					"channelId=" + channelId + "&pages=" + page));
			if (doc == null)
				return null;
			NodeList vList = doc.getElementsByTagName("item");
			if (vList == null)
				return null;

			if (vList.getLength() < 1) {
				return null;
			}
			ArrayList<ProgramItem> list = new ArrayList<ProgramItem>();
			for (int i = 0; i < vList.getLength(); i++) {
				Node vNode = vList.item(i);
				if (vNode.getNodeType() == Node.TEXT_NODE) {
					continue;
				}
				ProgramItem vItem = new ProgramItem();
				vItem.programTitle = getSubNodeValueByName(vNode, "title");
				vItem.programProgramId = getSubNodeValueByName(vNode, "id");
				vItem.programThumbpicurl = getSubNodeValueByName(vNode,
						"thumburl");
				vItem.programTag = getSubNodeValueByName(vNode, "tag");
				vItem.programPubdate = getSubNodeValueByName(vNode,
						"publishtime");
				vItem.programSource = getSubNodeValueByName(vNode, "source");
				vItem.programDownloadurl = getSubNodeValueByName(vNode,
						"downurl");
				vItem.programPlayurl = getSubNodeValueByName(vNode, "playurl");
				// programPid repeats the id child read into programProgramId, and programNid is
				// always the text "0".
				vItem.programNid = String.valueOf(0);
				vItem.programPid = getSubNodeValueByName(vNode, "id");
				vItem.programShortinfo = getSubNodeValueByName(vNode, "desc");
				vItem.programModelid = getSubNodeValueByName(vNode, "model");
				vItem.programType = getSubNodeValueByName(vNode, "type");
				vItem.programOpentype = getSubNodeValueByName(vNode, "opentype");
				String strwidth = getSubNodeValueByName(vNode, "width");
				String strheight = getSubNodeValueByName(vNode, "height");
				// Integer.valueOf throws on non-numeric text such as "12px", and the outer catch
				// then discards the whole page, not just this item.
				if (strwidth != null && !"".equals(strwidth)) {
					vItem.programImagewidth = Integer.valueOf(strwidth);
				}
				if (strheight != null && !"".equals(strheight)) {
					vItem.programImageheight = Integer.valueOf(strheight);
				}
				vItem.programDuration = getSubNodeValueByName(vNode, "duration");
				vItem.channelId = "";
				vItem.classId = 0;
				list.add(vItem);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A path such as "a/b" means the b child of the a child; tagNames is split on '/' and resolved
	 * level by level.
	 */
	public static String getSubNodeValueByName(Node node, String tagNames) {
		if (tagNames == null)
			return null;
		String[] tagList = tagNames.split("/");
		return getSubNodeValueByName(node, tagList);
	}

	/**
	 * Collects the matched element's direct text and CDATA children only, so text inside nested
	 * elements is left out. An element with no text gives "", while a path that does not resolve
	 * gives null.
	 */
	public static String getSubNodeValueByName(Node node, String[] tagList) {
		StringBuffer sb = new StringBuffer();
		Node currNode = getSubNodeByName(node, tagList);
		if (currNode != null) {
			NodeList subnodelist = currNode.getChildNodes();
			ArrayList<Node> nodes = new ArrayList<Node>();
			int length = subnodelist.getLength();
			for (int j = 0; j < length; j++) {
				Node subNode = subnodelist.item(j);
				if ((subNode.getNodeType() == Node.TEXT_NODE)
						|| (subNode.getNodeType() == Node.CDATA_SECTION_NODE)) {
					nodes.add(subNode);
				}
			}
			// An element node's own value is null, so this adds nothing when the matched node is
			// an element.
			if (currNode.getNodeValue() != null) {
				sb.append(currNode.getNodeValue());
			}
			if ((nodes != null) && (nodes.size() > 0)) {
				for (int i = 0; i < nodes.size(); i++) {
					Node destNode = nodes.get(i);
					sb.append(destNode.getNodeValue());
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Walks one path segment per level and gives null as soon as a level has no matching element
	 * child; an empty tagList also gives null because hasNode never becomes true.
	 */
	public static Node getSubNodeByName(Node node, String[] tagList) {
		if ((node == null) || (tagList == null))
			return null;
		int tagCount = tagList.length;
		boolean hasNode = false;
		Node currNode = node;
		for (int i = 0; i < tagCount; i++) {
			NodeList subnodelist = currNode.getChildNodes();
			if (subnodelist == null)
				return null;
			hasNode = false;
			// Scans children from last to first, so with two children of the same name the later
			// one is chosen.
			for (int j = subnodelist.getLength() - 1; j > -1; j--) {
				if ((subnodelist.item(j).getNodeName().equals(tagList[i]))
						&& (subnodelist.item(j).getNodeType() == Node.ELEMENT_NODE)) {
					currNode = subnodelist.item(j);
					hasNode = true;
					break;
				}
			}
			if (!hasNode) {
				break;
			}
		}
		if ((hasNode) && (currNode != null))
			return currNode;
		return null;
	}

	/**
	 * Returns null unless the server answers 200 and the body parses as XML; any failure is logged
	 * and swallowed.
	 */
	private static Document getConnectDoc(String surl) {
		Document doc = null;
		InputStream in = null;
		try {
			URL url = new URL(surl);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(TIMEOUT);
			httpConnection.setReadTimeout(TIMEOUT);
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.connect();
			int responseCode = httpConnection.getResponseCode();
			// Any other status, including redirects the connection did not follow, leaves doc
			// null.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = httpConnection.getInputStream();

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setNamespaceAware(true);
				dbf.setIgnoringElementContentWhitespace(true);
				DocumentBuilder db = null;
				db = dbf.newDocumentBuilder();
				doc = db.parse(in);
				// Merges adjacent text nodes, so getSubNodeValueByName sees one text child where
				// the parser produced several.
				doc.normalize();
			}
		} catch (Exception e) {
			Log.e("tag", "getDocument", e);
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}

	/**
	 * Always returns a UserInfo, never null; on a failed request it comes back empty, and on an
	 * exception midway it keeps whatever fields were set before.
	 */
	private static UserInfo getConnectDoc1(String surl, String xml) {
		InputStream in = null;
		UserInfo userInfo = new UserInfo();
		try {
			// Encoded before the headers are set because Content-Length must count bytes, not
			// characters.
			byte[] xmlbyte = xml.getBytes("UTF-8");
			URL url = new URL(surl);
			URLConnection URLconnection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
			httpConnection.setConnectTimeout(TIMEOUT);
			httpConnection.setReadTimeout(TIMEOUT);
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Content-Length",
					String.valueOf(xmlbyte.length));
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Content-Type",
					"text/xml; charset=UTF-8");
			// The later call wins, so the request goes out as POST; setDoOutput must come before
			// getOutputStream or the stream cannot be opened.
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);

			OutputStream os = httpConnection.getOutputStream();
			// The body has to be written before getResponseCode, which sends the request and waits
			// for the reply.
			os.write(xmlbyte);
			httpConnection.connect();
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = httpConnection.getInputStream();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[1024];
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				// The whole reply is buffered first so multi-byte UTF-8 characters split across
				// 1024-byte reads decode correctly.
				String string = new String(out.toString("UTF-8"));
				out.close();
				// Fields are cut out by splitting on a tag name followed by '>', using only the
				// first occurrence; a tag that is absent leaves the field unset.
				if (string.contains("Code>")) {
					String value = string.split("Code>")[1].split("</Error")[0];
					userInfo.ErrorCode = value;
				}
				if (string.contains("Message>")) {
					String value = string.split("Message>")[1].split("</Error")[0];
					userInfo.ErrorMseeage = value;
				}
				// For "<UID>42</UID>", splitting on "UID>" gives "42</" as the second piece, and
				// cutting at "</" leaves "42".
				if (string.contains("UID>")) {
					String value = string.split("UID>")[1].split("</")[0];
					userInfo.UID = value;
				}
				if (string.contains("UserName>")) {
					String value = string.split("UserName>")[1].split("</")[0];
					// Only a CDATA-wrapped value is used: "<![CDATA[bob]]>" splits on "A[" to
					// "bob]]>" and then on "]]" to "bob"; plain text leaves UserName unset.
					if (value.contains("CDATA[")) {
						String name = value.split("A\\[")[1].split("\\]\\]")[0];
						userInfo.UserName = name;
					}
				}
				if (string.contains("NickName>")) {
					String value = string.split("NickName>")[1].split("</")[0];
					if (value.contains("CDATA[")) {
						String name = value.split("A\\[")[1].split("\\]\\]")[0];
						userInfo.NickName = name;
					}
				}
				if (string.contains("Email>")) {
					String parts[] = string.split("Email>");
					// An immediately closed "<Email></Email>" leaves "</" here, length 2, so an
					// empty value is skipped rather than stored.
					if (parts[1].length() > 2) {
						String email = parts[1].split("</")[0];
						userInfo.Mail = email;
					}
				}
				if (string.contains("Mobile>")) {
					String parts[] = string.split("Mobile>");
					if (parts[1].length() > 2) {
						String phone = parts[1].split("</")[0];
						userInfo.Phone = phone;
					}
				}
			}
		} catch (Exception e) {
			// Any parse or network exception ends extraction here; fields already set stay in the
			// returned object.
			Log.e("tag", "getDocument", e);
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return userInfo;
	}

	// Escapes text placed inside an element of a request body
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// The ampersand is replaced first so the '&' introduced by later entities is not escaped
		// again; "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	// 注册
	public static UserInfo Regist(String username, String password) {
		// Stays null only if building the check code throws before getConnectDoc1 is reached.
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>Register</Cmd>");
		xml.append("<UserName>" + escapeXml(username) + "</UserName>");
		xml.append("<NickName>" + escapeXml(username) + "</NickName>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<AppID>1</AppID>");
		String time = String.valueOf(System.currentTimeMillis());
		// Dropping the last three digits turns milliseconds into whole seconds, for example
		// "12345678" into "12345".
		time = time.substring(0, time.length() - 3);
		xml.append("<TimeStamp>" + time + "</TimeStamp>");
		try {
			// Hashes the raw password, not the escaped one placed in the body, together with the
			// same seconds value sent as TimeStamp.
			String CheckCode = md5("YOUR_CHECK_CODE_SALT" + time + password);
			// Keeps six characters of the 32-character hex digest, at positions 4, 16, 31, 17, 8
			// and 5 in that order; an empty md5 result throws here and the method returns null.
			CheckCode = new StringBuilder()
					.append(CheckCode.substring(4, 5))
					.append(CheckCode.substring(16, 17))
					.append(CheckCode.substring(31, 32))
					.append(CheckCode.substring(17, 18))
					.append(CheckCode.substring(8, 9))
					.append(CheckCode.substring(5, 6)).toString();
			// toHexString emits uppercase digits, so this lowercases the letters of the
			// six-character code.
			CheckCode = CheckCode.toLowerCase();
			xml.append("<CheckCode>" + CheckCode + "</CheckCode>");
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 登录
	public static UserInfo Login(String username, String password) {
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>Login</Cmd>");
		xml.append("<UserName>" + escapeXml(username) + "</UserName>");
		xml.append("<NickName>" + escapeXml(username) + "</NickName>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<AppID>1</AppID>");
		// Same seconds timestamp and six-character check code as Regist, so both requests are
		// signed identically apart from Cmd.
		String time = String.valueOf(System.currentTimeMillis());
		time = time.substring(0, time.length() - 3);
		xml.append("<TimeStamp>" + time + "</TimeStamp>");
		try {
			String CheckCode = md5("YOUR_CHECK_CODE_SALT" + time + password);
			CheckCode = new StringBuilder()
					.append(CheckCode.substring(4, 5))
					.append(CheckCode.substring(16, 17))
					.append(CheckCode.substring(31, 32))
					.append(CheckCode.substring(17, 18))
					.append(CheckCode.substring(8, 9))
					.append(CheckCode.substring(5, 6)).toString();
			CheckCode = CheckCode.toLowerCase();
			xml.append("<CheckCode>" + CheckCode + "</CheckCode>");
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 修改邮箱
	public static UserInfo ResetEmail(String UID, String name, String password) {
		// Sends the name argument as the new Email, with the same request shape as Resetmail.
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>UserInfoModify</Cmd>");
		xml.append("<UID>" + escapeXml(UID) + "</UID>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<Email>" + escapeXml(name) + "</Email>");
		xml.append("<AppID>1</AppID>");
		try {
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 修改密码
	public static UserInfo ResetPassword(String UID, String password,
			String newpassword) {
		// Changes the password with an UserInfoModify command; the current password is sent
		// alongside NewPassword and no check code is added.
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>UserInfoModify</Cmd>");
		xml.append("<UID>" + escapeXml(UID) + "</UID>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<NewPassword>" + escapeXml(newpassword) + "</NewPassword>");
		xml.append("<AppID>1</AppID>");
		try {
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 修改邮箱
	public static UserInfo Resetmail(String UID, String password, String Email) {
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>UserInfoModify</Cmd>");
		xml.append("<UID>" + escapeXml(UID) + "</UID>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<Email>" + escapeXml(Email) + "</Email>");
		xml.append("<AppID>1</AppID>");
		try {
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 修改电话
	public static UserInfo Resetphone(String UID, String password,
			String Mobile) {
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>UserInfoModify</Cmd>");
		xml.append("<UID>" + escapeXml(UID) + "</UID>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<Mobile>" + escapeXml(Mobile) + "</Mobile>");
		xml.append("<AppID>1</AppID>");
		try {
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 修改昵称
	public static UserInfo Resetnkname(String UID, String password,
			String nickName) {
		UserInfo userInfo = null;
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<RenmezaUcenter>");
		xml.append("<CmdRequest>");
		xml.append("<Cmd>UserInfoModify</Cmd>");
		xml.append("<UID>" + escapeXml(UID) + "</UID>");
		xml.append("<NickName>" + escapeXml(nickName) + "</NickName>");
		xml.append("<Password>" + escapeXml(password) + "</Password>");
		xml.append("<AppID>1</AppID>");
		try {
			xml.append("</CmdRequest>");
			xml.append("</RenmezaUcenter>");
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(surl, xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 发起重置电子邮件
	public static Map sendEmail(String UID) {
		// Holds "code" and "message" when those tags appear in the reply, is empty when neither
		// appears, and is null if the request or extraction throws.
		Map map = new HashMap();
		try {
			String response = WAPI
					.http_get_content1(
							"http://ucenter.example/clouduser/userapp/email.php?c=send&u="
									+ UID, 4000);
			// Same first-occurrence split as getConnectDoc1, cutting each value at "</Error".
			if (response.contains("Code>")) {
				String code = response.split("Code>")[1].split("</Error")[0];
				map.put("code", code);
			}
			if (response.contains("Message>")) {
				String message = response.split("Message>")[1].split("</Error")[0];
				map.put("message", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	// 重置密码
	public static UserInfo Reset(String username) {
		UserInfo userInfo = null;
		try {
			// The password reset request carries only the escaped email address and AppID, with no
			// timestamp or check code.
			String s = "<Email>" + escapeXml(username) + "</Email>";
			String surl = "http://ucenter.example/clouduser/userapp/userapi.php";
			userInfo = getConnectDoc1(
					surl,
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><RenmezaUcenter><CmdRequest><Cmd>UserEmailResetPasswd</Cmd>"
							+ s + "<AppID>1</AppID></CmdRequest></RenmezaUcenter>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// md5加密
	public static String md5(String s) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes here uses the platform default charset, so non-ASCII input hashes according
			// to that charset.
			md.update(s.getBytes());
			byte messageDigest[] = md.digest();

			ret = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			// An empty result makes the six-character substring in Regist and Login throw, which
			// those methods catch and turn into null.
			ret = "";
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Uppercase digits; callers needing lowercase convert afterwards, as Regist and Login do.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// The mask keeps the sign bit from spreading: byte -1 gives 0xF0 >>> 4 = 15 and 0x0F =
			// 15, so "FF"; byte 60 gives "3C".
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
