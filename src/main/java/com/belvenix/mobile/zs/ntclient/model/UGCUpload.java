/*
 * Builds one package file from an upload record's title, optional description and attached files,
 * then sends it to a server over a TCP socket in two request/response exchanges. packageFile
 * writes the package and stores its size in totalsize, which upload later reads to announce the
 * task and to work out how many bytes remain. doupload must run first: it packs on the calling
 * thread, then starts a background thread that runs upload and reports progress, success, failure
 * or cancellation to the activity as status codes. cancel shares mIsCancel and the socket with
 * that thread, so closing the socket breaks its blocking I/O and the thread reports the cancelled
 * status.
 */
package com.belvenix.mobile.zs.ntclient.model;

import android.util.Log;

import com.belvenix.mobile.zs.ntclient.activity.AddFileActivity;
import com.belvenix.mobile.zs.ntclient.model.news.FileItem;
import com.belvenix.mobile.zs.ntclient.model.news.UploadInfo;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class UGCUpload {
	
	private static final String basepath = SDcardUtils.CLIENT_PATH;// 打包文件保存路径
	private static String pkgFilename = "temp.pkg";// 打包文件名称
	/**
	 * Every upload reuses this one path, so each packageFile call deletes and rewrites the same
	 * file.
	 */
	private static String pkgFullname = basepath + pkgFilename;
	private UploadInfo reportInfo;
	private String username;
	private int userid;
	private String tag = "UGCUpload";
	private String UGC_SERVER_HOST = "203.0.113.37";
	private int UGC_SERVER_PORT = 7120;
	private String channelid = "";
	private String contactName = "";
	private String contactPhone = "";
	/**
	 * Byte size of the last package written, set by packageFile and read by upload; it stays 0 if
	 * upload runs before packing.
	 */
	private int totalsize;
	private AddFileActivity addFileActivity;
	private boolean mIsCancel = false;
	int MSG_CMD_TASK = 0x00100001;//任务提交
	int MSG_CMD_UPLOAD = 0x00100002;//数据提交
	/**
	 * Package header: 6 flag bytes, 1 version byte and a 4-byte file count, 11 bytes in all, which
	 * is why packageFile seeks to 11 to fill the offset table.
	 */
	private class UGC_FILE_HEADER {
		String chUGCFlag;
		byte chVersion;
		int dwFileCount;
		
		UGC_FILE_HEADER() {
			chUGCFlag = "UGCPKG";
			chVersion = 0x01;
		}
	}
	
	public UGCUpload(UploadInfo reportInfo, int userid, String username) {
		this.reportInfo = reportInfo;
		this.username = username;
		this.userid = userid;
		contactPhone = reportInfo.getUserPhone();
		channelid = reportInfo.getChannelid();
		contactPhone = reportInfo.getUserPhone();
		UGC_SERVER_HOST = reportInfo.getUgcip();
		UGC_SERVER_PORT = Tools.parseStrToInt(reportInfo.getUgcport(), 80);
	}
	
	/**
	 * Returns 1 without creating a package if any attachment path is missing, otherwise 0. The
	 * layout is the header, then one 4-byte offset slot per entry, then the entries in order:
	 * title, description if present, attachments. For a title and one attachment, filecount is 2,
	 * the slots fill bytes 11 to 18, and the title entry starts at 19.
	 */
	private int packageFile(UploadInfo item) throws Exception {
		File pkgfile = new File(pkgFullname);
		if (pkgfile.exists())
			pkgfile.delete();
		
		ArrayList<FileItem> files = item.getFiles();
		
		for (int i = 0; i < files.size(); i++) {
			FileItem fileitem = files.get(i);
			String filename = fileitem.getFilename();
			File file = new File(filename);
			
			if (file.exists() == false) {
				return 1;
			}
		}
		
		int filesize = 0;
		//重新设置文件数
		int filecount = 1; //标题
		if (!"".equals(item.getDescription())) { //描述内容
			filecount += 1;
		}
		filecount += files.size();
		UGC_FILE_HEADER header = new UGC_FILE_HEADER();
		header.dwFileCount = filecount;

		RandomAccessFile file = new RandomAccessFile(pkgFullname, "rw");
		writeHeader(file, header);
		
		int[] fileOffSet = new int[filecount];
		
		// Reserves the offset table with zeros; the real offsets are only known after each entry
		// is written, so they are patched in afterwards.
		for (int i = 0; i < filecount; i++) {
			file.writeInt(0);
		}
		// 写标题
		int nFileNum = 0;
		byte filetype = 0x01;
		byte compress = 0;
		String filename = "title";
		String filedata = item.getTitle();
		fileOffSet[nFileNum++] = (int) file.getFilePointer();
		writefile(file, filetype, compress, filename, filedata);
		// 写描述内容
		String description = item.getDescription().trim();
		if (!"".equals(description)) {
			filetype = 0x02;
			compress = 0;
			filename = "content";
			filedata = description;
			fileOffSet[nFileNum++] = (int) file.getFilePointer();
			writefile(file, filetype, compress, filename, filedata);
		}
		// 附件文件
		filetype = 0x0d;
		compress = 0;
		for (int i = 0; i < files.size(); i++) {
			FileItem fileitem = files.get(i);
			filename = fileitem.getFilename();
			fileOffSet[nFileNum++] = (int) file.getFilePointer();
			// The type byte comes from the item's type string; the 0x0d set above is always
			// replaced here.
			filetype = getFileType(fileitem.getFiletype());
			writeAttfile(file, filetype, compress, filename);
		}
		
		// The int cast limits packages to under 2 GB; larger sizes would wrap to wrong values.
		filesize = (int) file.getFilePointer();
		totalsize = filesize;
		int titlelength = 11;
		file.seek(titlelength);
		// Overwrites the zero placeholders with little-endian offsets, in the same order the
		// entries were written.
		for (int i = 0; i < filecount; i++) {
			file.write(intToByteArray(fileOffSet[i]), 0, 4);
		}
		file.close();
		
		return 0;
	}
	
	//写附件文件,以二进制追加
	private void writeAttfile(RandomAccessFile file, byte filetype, byte compress, String filename) throws IOException {
		file.writeByte(filetype); // 类型
		file.writeByte(compress); // 是否压缩
		byte[] name = filename.getBytes();
		file.write(intToByteArray(name.length), 0, 4); // 文件名长度
		file.write(name, 0, name.length);
		
		File att = new File(filename);
		file.write(intToByteArray((int) att.length()), 0, 4);
		
		byte[] buffer = new byte[1024];
		FileInputStream fileInputStream = new FileInputStream(att);
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd:" + filename + ", \ufffd\ufffd\ufffd\u0223\ufffd"
				+ fileInputStream.available() + "\ufffd\u05bd\ufffd");
		while (fileInputStream.available() >= 1024) {
			fileInputStream.read(buffer);
			file.write(buffer, 0, buffer.length);
		}
		while (true) {
			int one = fileInputStream.read();
			if (one == -1) {
				break;
			}
			file.writeByte(one);
		}
		
		fileInputStream.close();
	}
	
	/**
	 * Maps "1" to 0x03, "3" to 0x04 and "2" to 0x05; any other string, null included, falls back
	 * to 0x03.
	 */
	private byte getFileType(String filetype) {
		byte typedata = 0x03;
		if ("1".equals(filetype))
		{
			typedata = (byte) 0x03;
		} else if ("3".equals(filetype))
		{
			typedata = (byte) 0x04;
		} else if ("2".equals(filetype))
		{
			typedata = (byte) 0x05;
		}
		return typedata;
	}
	
	/**
	 * Same entry layout as writeAttfile, but the data is the string's bytes in the platform
	 * default charset.
	 */
	private void writefile(RandomAccessFile file, byte filetype, byte compress, String filename, String filedata) throws Exception {
		file.writeByte(filetype); // 类型
		file.writeByte(compress); // 是否压缩
		file.write(intToByteArray(filename.length()), 0, 4); // 文件名长度
		file.write(filename.getBytes(), 0, filename.length());
		file.write(intToByteArray(filedata.getBytes().length), 0, 4);
		file.write(filedata.getBytes(), 0, filedata.getBytes().length);
	}
	
	private void writeHeader(RandomAccessFile file, UGC_FILE_HEADER hdr) throws IOException {
		file.write(hdr.chUGCFlag.getBytes(), 0, hdr.chUGCFlag.length());
		file.writeByte(hdr.chVersion);
		file.write(intToByteArray(hdr.dwFileCount), 0, 4);
	}
	
	/**
	 * Little-endian encoding: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}. Network messages
	 * instead use DataOutputStream.writeInt, which is big-endian.
	 */
	public byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		result[3] = (byte) ((i >> 24) & 0xFF);
		result[2] = (byte) ((i >> 16) & 0xFF);
		result[1] = (byte) ((i >> 8) & 0xFF);
		result[0] = (byte) (i & 0xFF);
		return result;
	}
	
	/**
	 * Packing runs on the caller's thread and finishes before the thread starts, so totalsize is
	 * set before upload reads it.
	 */
	public void doupload(AddFileActivity addFileActivity) throws Exception {
		this.addFileActivity = addFileActivity;
		this.packageFile(reportInfo);
		uploadThread = new UploadThread();
		uploadThread.ugcUpload = this;
		uploadThread.start();
	}
	
	private class UploadThread extends Thread {
		public UGCUpload ugcUpload;
		
		@Override
		public void run() {
			try {
				ugcUpload.upload(Thread.currentThread());
			} catch (Exception e) {
				// cancel sets mIsCancel before closing the socket, so an I/O exception caused by
				// cancelling is reported as status 3 rather than failure 2.
				if (mIsCancel) {
					addFileActivity.setProgressStatus(3, 0, 0);
				} else {
					addFileActivity.setProgressStatus(2, 0, 0);
				}
				e.printStackTrace();
			}
		}
		
	}
	
	public UploadThread uploadThread;
	
	// 封装报文头数据
	private class MSG_HEADER {
		int dwFlag;
		int dwLength;
		int dwCommandID;
		int dwVersion;
		int dwReverse;
		int SIZE;
		MSG_HEADER() {
			dwFlag = 0x07091750;
			SIZE = 20;
		}
		
		public int sendmsg(DataOutputStream out) throws IOException {
			out.writeInt(this.dwFlag);
			out.writeInt(this.dwLength);
			out.writeInt(this.dwCommandID);
			out.writeInt(this.dwVersion);
			out.writeInt(this.dwReverse);
			return 0;
		}
		
		public int readmsg(DataInputStream in) throws IOException {
			this.dwFlag = in.readInt();
			this.dwLength = in.readInt();
			this.dwCommandID = in.readInt();
			this.dwVersion = in.readInt();
			this.dwReverse = in.readInt();
			return 0;
		}
	}
	
	/**
	 * Loops until the buffer is completely filled, throwing if the stream ends first.
	 */
	private void readBuf(DataInputStream in, byte[] buffer) throws IOException {
		int count = buffer.length;
		int len = 0;
		while (count > 0) {
			int nread = in.read(buffer, len, count);
			if (nread > 0) {
				len += nread;
				count -= nread;
			} else {
				throw new IOException();
			}
		}
	}
	
	/**
	 * Reads exactly dwLength minus 20 body bytes in chunks of at most 1024; a length below the
	 * header size or an early end of stream throws.
	 */
	private byte[] readBody(DataInputStream in, MSG_HEADER hdr) throws IOException {
		if (hdr.dwLength < hdr.SIZE) {
			throw new IOException();
		}
		int count = hdr.dwLength - hdr.SIZE;
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(count, 1024));
		byte[] chunk = new byte[1024];
		while (count > 0) {
			int nread = in.read(chunk, 0, Math.min(count, chunk.length));
			if (nread <= 0) {
				throw new IOException();
			}
			body.write(chunk, 0, nread);
			count -= nread;
		}
		return body.toByteArray();
	}
	
	/**
	 * Strips dashes, colons and spaces, so "12-34 56:78" becomes "12345678"; the result names both
	 * the task and the .pkg file.
	 */
	private String getTaskid(String reporttime) {
		String requestid = reporttime;
		requestid = requestid.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
		return requestid;
	}
	
	private Socket socket = null;
	public void upload(Thread thread) throws Exception {
		socket = new Socket(UGC_SERVER_HOST, UGC_SERVER_PORT, true);
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		
		//提交业务报文
		String taskid = getTaskid(reportInfo.getDatetime());
		String msg = String.format("<request><taskid>%s</taskid>" +
				"<filename>%s.pkg</filename>" +
				"<totalsize>%d</totalsize>" +
				"<userid>%d</userid>" +
				"<username>%s</username>" +
				"<contact>%s</contact>" +
				"<phone>%s</phone>" +
				"<channelid>%s</channelid>" +
				"<platform>android-003</platform>" +
				"<restart>no</restart>" +
				"</request>", 
				taskid, taskid, totalsize, userid, username, contactName, contactPhone, channelid);
		MSG_HEADER req = new MSG_HEADER();
		req.dwCommandID = MSG_CMD_TASK;
		req.dwVersion = 1;
		byte[] msgbytes = msg.getBytes();
		req.dwLength = req.SIZE + msgbytes.length;
		req.sendmsg(out);
		out.write(msgbytes, 0, msgbytes.length);
		out.flush();
		Log.v("abc", msg.length() + "");
		
		//读取业务响应报文
		MSG_HEADER resp = new MSG_HEADER();
		resp.readmsg(in);
		byte[] buffer = readBody(in, resp);
		String msgcontent = new String(buffer);
		HashMap<String, String> hashmap = new HashMap<String, String>();
		WAPI.parse_upload_result(msgcontent, hashmap);
		// A non-negative "result" is the offset from which the server wants data; a negative or
		// unparseable value ends the upload as status 2.
		if (Tools.parseStrToInt(hashmap.get("result"), -1) >= 0) {
			
		} else {
			addFileActivity.setProgressStatus(2, 0, 0);
			return;
		}

		//提交数据报文

		int offset = Integer.parseInt(hashmap.get("result"));
		// Example: totalsize 5000 and result 2000 give length 3000, so the frame below declares 20
		// + 8 + 3000 = 3028 bytes.
		int length = totalsize - offset;
		Log.v(tag ,"length:"+length);
		
		MSG_HEADER req1 = new MSG_HEADER();
		req1.dwCommandID = MSG_CMD_UPLOAD;
		req1.dwVersion = 1;
		req1.dwLength = req1.SIZE + 8 + length; //报文体长度=报文头长度+扩展头长度+文件长度
		req1.sendmsg(out);
		// The 8-byte extension header: total package size, then the starting offset.
		out.writeInt(totalsize);
		out.writeInt(offset);
		out.flush();
		
		//建立文件读取接口
		RandomAccessFile f = new RandomAccessFile(pkgFullname, "r");
		f.seek(offset);
		int l = length;
		byte[] buf = new byte[1024];
		
		while (l > 0) {
			boolean isInterrupted = thread.isInterrupted();
			// Checked once per 1024-byte block, so a cancel takes effect between blocks; cancel
			// also closes the socket to break a blocked write.
			if (isInterrupted || mIsCancel) {
				addFileActivity.setProgressStatus(3, 0, 0);
				return;
			}
			int t = l;
			if (t > 1024)
				t = 1024;
			int nread = f.read(buf, 0, t);
			out.write(buf, 0, nread);
			out.flush();
			l = l - nread;
			int has = length - l;
			// Reports status 0 with the total bytes to send and the bytes sent so far.
			addFileActivity.setProgressStatus(0, length, has);
		}
		f.close();
		
		//读取业务响应报文
		MSG_HEADER resp1 = new MSG_HEADER();
		resp1.readmsg(in);
		buffer = readBody(in, resp1);
		msgcontent = new String(buffer);
		hashmap = new HashMap<String, String>();
		WAPI.parse_upload_result(msgcontent, hashmap);
		// Only a result of exactly "0" counts as success (status 1); anything else is reported as
		// status 2.
		if ("0".equals(hashmap.get("result").trim())) {
			addFileActivity.setProgressStatus(1, length, length);
		} else {
			addFileActivity.setProgressStatus(2, 0, 0);
		}
	}
	
	/**
	 * Any exception here is ignored; the running thread sees the closed socket or the flag and
	 * reports status 3.
	 */
	public void cancel() {
		try {
			mIsCancel = true;
			if (socket != null) {
				socket.close();
			}
			uploadThread.interrupt();
		} catch (Exception e) {

		}
		
	}
	
}
