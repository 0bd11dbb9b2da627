/*
 * Fetches a game list XML over HTTP, pull-parses each game element into a GameData and sets its
 * status by comparing the server version with the installed package version.
 * downloadAndParserGameFile swaps the result into a static list that getGameList returns, so that
 * list stays empty until the download has run. The download blocks on network I/O, so callers
 * should invoke it off the main thread.
 */
package com.caltedex.simplehall.model;

import android.app.Activity;
import android.util.Xml;

import com.caltedex.simplehall.GameHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.app.util.LogUtil;
import org.app.util.PackageUtil;
import org.xmlpull.v1.XmlPullParser;

public class GameParser {
	private static final String TAG=GameHelper.class.getSimpleName();
	private static final String FILE_PATH="http://t.static.vendor.example/downloads/hall/channel/gamelist.xml";
	
	private static GameParser instance = new GameParser();
	/**
	 * Replaced wholesale by downloadAndParserGameFile, never appended to, so callers holding the
	 * old reference keep the old list.
	 */
	private static List<GameData> gameDatalist = new ArrayList<GameData>();
	
	/**
	 * Walks parser events until END_DOCUMENT: a game START_TAG builds a GameData, and the matching
	 * END_TAG adds it to the local list.
	 */
	private List<GameData> parse(String spath, Activity mActivity) {
		List<GameData>  gameDatalist = new ArrayList<GameData>();
		GameData gamedata =null;
		XmlPullParser parser = Xml.newPullParser();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(spath);
			conn = (HttpURLConnection) url.openConnection();
			InputStream inStream = conn.getInputStream();// 通过输入流获取xml数据
			parser.setInput(inStream, "utf-8");// 设置要解析的xml内容
			int eventType = parser.getEventType();
			// Ids are assigned 1, 2, 3… in document order; for example, the third game element
			// gets id 3.
			int id = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行xml头标签的解析
					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equalsIgnoreCase("game")) {
						gamedata = new GameData();
						id++;
						// parseInt throws on a missing or non-numeric status or version, and the
						// catch below then stops parsing, leaving only the games already
						// completed.
						gamedata.status = Integer.parseInt(parser.getAttributeValue(null, "status"));
						gamedata.text = parser.getAttributeValue(null, "name");
						gamedata.id = id;
						gamedata.imageURL = parser.getAttributeValue(null, "icon");
						gamedata.downloadURL = parser.getAttributeValue(null, "file");
						gamedata.packageName = parser.getAttributeValue(null, "package");
						gamedata.mainActivity= parser.getAttributeValue(null, "mainActivity");
						
						gamedata.packageVersion = Integer.parseInt(parser.getAttributeValue(null, "version"));
						
						// A negative result is treated as not installed. Example: installed
						// version 3 and server version 5 give UPGRADE, while an installed version
						// of 5 or higher gives INSTALL.
						int currentVersion = PackageUtil.getPackageVersion(mActivity, gamedata.packageName);
						LogUtil.d(TAG, gamedata.packageName + " currentVersion="+currentVersion+" serverVersion="+gamedata.packageVersion);
						// A server status of zero or less is kept unchanged and skips the install
						// check.
						if(gamedata.status>0){
							if (currentVersion < 0) {
								gamedata.status = GameHelper.UNINSTALL;
							} else if (currentVersion < gamedata.packageVersion) {
								gamedata.status = GameHelper.UPGRADE;
							}else{
								gamedata.status= GameHelper.INSTALL;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
				
					if(parser.getName().equalsIgnoreCase("game")){
						// Adding only at the closing tag means each game element is counted once,
						// after all its attributes are read.
						gameDatalist.add(gamedata);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released even when parsing fails.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return gameDatalist;
	}
	public static List<GameData> getGameList(){
		return gameDatalist;
	}
	
	public static void downloadAndParserGameFile(Activity mActivity){
		gameDatalist  = instance.parse(FILE_PATH,mActivity);
	};
	
}
