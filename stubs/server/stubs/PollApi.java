package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news client's polls (?json=poll/get_poll_list, poll/get_poll_detail, poll/vote_poll): polls
 * and their answers come from stubs/data.txt (tables poll, pollanswer); a vote adds one to its answer.
 */
public class PollApi {

	static void register() {
		StubServer.route("/", new StubServer.Route() {
			@Override
			public boolean serve(HttpExchange exchange, Map<String, String> params) throws IOException {
				String op = params.get("json");
				JSONObject answer = new JSONObject();
				try {
					if ("poll/get_poll_list".equals(op)) {
						JSONArray polls = new JSONArray();
						for (Map<String, String> poll : ContentApi.select("poll", null, null)) {
							int votes = 0;
							for (Map<String, String> a : ContentApi.select("pollanswer", "poll", poll.get("id"))) {
								votes += Integer.parseInt(a.get("votes"));
							}
							polls.put(new JSONObject().put("id", Integer.parseInt(poll.get("id"))).put("title", poll.get("title"))
									.put("date", poll.get("date")).put("votes", votes));
						}
						answer.put("status", "ok").put("count", polls.length()).put("polls", polls);
					} else if ("poll/get_poll_detail".equals(op)) {
						JSONArray answers = new JSONArray();
						for (Map<String, String> a : ContentApi.select("pollanswer", "poll", params.get("poll_id"))) {
							answers.put(new JSONObject().put("polla_aid", Integer.parseInt(a.get("aid"))).put("polla_qid", a.get("poll"))
									.put("polla_answers", a.get("answer")).put("polla_votes", Integer.parseInt(a.get("votes"))));
						}
						answer.put("status", "ok").put("answers", answers);
					} else if ("poll/vote_poll".equals(op)) {
						answer.put("status", vote(params.get("poll_id"), params.get("poll_aid")) ? "ok" : "error");
					} else {
						return false;
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				StubServer.text(exchange, "application/json", answer.toString());
				return true;
			}
		});
	}

	/** Adds one vote to answer aid of the poll; false if the poll has no such answer. */
	private static boolean vote(String poll, String aid) {
		List<Map<String, String>> answers = StubServer.table("pollanswer");
		synchronized (answers) {
			for (Map<String, String> a : answers) {
				if (a.get("poll").equals(poll) && a.get("aid").equals(aid)) {
					a.put("votes", String.valueOf(Integer.parseInt(a.get("votes")) + 1));
					return true;
				}
			}
		}
		return false;
	}
}
