/*
 * Runs one form POST for a RequestObject on the shared pool. onPreExecute may show a modal
 * progress dialog. doInBackground URL-encodes the parameters, posts them and parses the reply body
 * as a JSON object. The main-thread callbacks then dismiss the dialog and hand the result, or the
 * cancel, to the requesting Activity through IHttpResponse. Launch it only through start, because
 * every step reads the request and id that start sets.
 */
package org.app.net.task;

import android.app.ProgressDialog;

import com.caltedex.simplehall.model.GameParser;
import com.caltedex.simplehall.support.MessageID;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.app.net.IHttpResponse;
import org.app.net.object.RequestObject;
import org.app.util.LogUtil;
import org.json.JSONObject;

/**
 * 以UTF-8表单POST请求参数，把返回的JSON交给请求所在界面的IHttpResponse
 */
public class HttpTask extends CustomPoolAsyncTask<Void, Void, JSONObject> {

	private static final String TAG = "HttpTask";

	private RequestObject request;
	private int requestID;
	private ProgressDialog progressDialog;

	/**
	 * Fields are set before execute because onPreExecute reads request right away on this same
	 * thread.
	 */
	public HttpTask start(RequestObject request, int requestID) {
		this.request = request;
		this.requestID = requestID;
		execute();
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (request.isShowProgress()) {
			// Indeterminate, with no title or message; it stays until onPostExecute or onCancelled
			// dismisses it.
			progressDialog = ProgressDialog.show(request.getContext(), null, null, true);
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// For this id, GameParser.downloadAndParserGameFile runs first on the background thread,
		// before the POST is sent.
		if (requestID == MessageID.MSG_GET_GAME_LIST_FILE) {
			GameParser.downloadAndParserGameFile(request.getContext());
		}
		try {
			StringBuilder form = new StringBuilder();
			// Builds key=value pairs joined by '&' in HashMap iteration order; {a=1, b=x y}
			// encodes as a=1&b=x+y. An empty map gives an empty body.
			for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// 30-second limits apply both to connecting and to each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Enabling output turns the request into a POST carrying the body written below.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Reading the reply sends the request; an HTTP status of 400 or above throws here and
			// ends in the catch.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			LogUtil.d(TAG, request.getUrl() + " " + form + " -> " + body.toString("UTF-8"));
			// A body that is not a JSON object throws JSONException, which the catch also handles.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			LogUtil.w(TAG, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The dialog is dismissed before the Activity handles the result, so it is already gone
		// when the result is processed.
		dismissProgress();
		((IHttpResponse) request.getContext()).doHttpResponse(result, requestID);
	}

	@Override
	protected void onCancelled() {
		dismissProgress();
		((IHttpResponse) request.getContext()).doHttpCanceled(requestID);
	}

	/**
	 * The isShowing check skips dialogs that were never created or are already closed.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
