/*
 * Stand-in for the radio catalogue on port 8080 (part of stubserver.StubServer): channels, a channel's stations by page,
 * a station's chapters (its live stream) and programme menu, from data/radio_*.tsv. Every answer is UTF-8.
 */
package stubserver;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.IMG;
import static stubserver.StubServer.MEDIA;
import static stubserver.StubServer.UTF8;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.route;
import static stubserver.StubServer.tsv;

final class Radio {

	private static final String[] HOSTS = {"api.iting360.com", "api.radio.example"};
	private static final String BASE = "/audible-book/service/audioBooks/";

	static void register() {
		for (String host : HOSTS) {
			route(Radio::channels, host + BASE + "getChannels");
			route(Radio::stations, host + BASE + "getRadioByPage");
			route(Radio::chapters, host + BASE + "getBookChaptersByPage");
			route(Radio::menu, host + BASE + "getRadioPlayMenu");
		}
	}

	private static void channels(StubServer.Req r) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String[] c : tsv("radio_channels.tsv")) {
			list.add(obj("id", c[0], "name", c[1], "description", c[2], "leaf", true, "status", "1", "showOrder", list.size() + 1, "havelLabel", false));
		}
		r.json(obj("result", "SUCCEED", "channel", obj("channel", list)), UTF8);
	}

	private static String[] station(String id) throws Exception {
		for (String[] c : tsv("radio_stations.tsv")) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The channel's programmes as [start, end, name, host]; each runs until the next one starts, the last until midnight. */
	private static List<String[]> programmes(String channelId) throws Exception {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] c : tsv("radio_menu.tsv")) {
			if (c[0].equals(channelId)) {
				if (!list.isEmpty()) {
					list.get(list.size() - 1)[1] = c[1];
				}
				list.add(new String[]{c[1], "24:00", c[2], c[3]});
			}
		}
		return list;
	}

	/** What the channel's menu has on now; before the first programme the last one of the night is still on. */
	private static String onAir(String channelId) throws Exception {
		List<String[]> all = programmes(channelId);
		if (all.isEmpty()) {
			return "暂无节目单";
		}
		String now = LocalTime.now().toString().substring(0, 5), on = all.get(all.size() - 1)[2];
		for (String[] p : all) {
			if (p[0].compareTo(now) <= 0) {
				on = p[2];
			}
		}
		return on;
	}

	private static void stations(StubServer.Req r) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String[] c : tsv("radio_stations.tsv")) {
			if (c[1].equals(r.p("channelId"))) {
				long plays = Long.parseLong(c[4]);
				list.add(obj("id", c[0], "name", c[2], "coverImage", IMG + "radio/" + c[0] + ".png", "marqueeImageUrl", IMG + "radio/" + c[0] + "_m.png",
						"overview", c[3], "author", c[2], "playCount", plays, "commentCount", plays / 1000, "favoriteCount", plays / 100,
						"currentBroadcast", onAir(c[1])));
			}
		}
		// a test may have every page after the first answer FAILED with -Dstubserver.radioPageFails=true (read per request)
		boolean failed = Boolean.getBoolean("stubserver.radioPageFails") && r.n("pageIndex", 1) > 1;
		r.json(obj("result", failed ? "FAILED" : "SUCCEED", "audioRadioCount", "" + list.size(), "audioRadio", page(list, r.n("pageIndex", 1), r.n("pageSize", 20))), UTF8);
	}

	/** A station's one chapter: its live stream. */
	private static void chapters(StubServer.Req r) throws Exception {
		String[] s = station(r.p("bookId"));
		List<Object> list = new ArrayList<Object>();
		if (s != null) {
			list.add(obj("id", s[0] + "01", "title", s[2] + " 直播", "readCount", s[4], "number", "1", "audioURL", MEDIA + "radio/" + s[0] + ".mp3",
					"createdTime", "2016-01-01 00:00:00", "hasVideo", "0"));
		}
		r.json(obj("result", s == null ? "FAILED" : "SUCCEED", "chapterCount", "" + list.size(), "chapter", page(list, r.n("pageIndex", 1), r.n("pageSize", 20))), UTF8);
	}

	/** The text "0" when the station's channel has no menu. */
	private static void menu(StubServer.Req r) throws Exception {
		String[] s = station(r.p("bookId"));
		List<Object> list = new ArrayList<Object>();
		for (String[] p : s == null ? new ArrayList<String[]>() : programmes(s[1])) {
			list.add(obj("showOrder", "" + (list.size() + 1), "playTime", p[0] + "-" + p[1], "broadcastName", p[2], "djName", p[3],
					"vuid", s[0] + "_" + (list.size() + 1), "vname", p[2]));
		}
		if (list.isEmpty()) {
			r.text("0", UTF8);
		} else {
			r.json(obj("result", "SUCCEED", "playMenu", list), UTF8);
		}
	}
}
