/*
 * Stand-in for the video catalogue at openapi.youku.com (part of stubserver.StubServer): shows by category with
 * genre/area filters and paging, a show's details and episodes, keyword completion, video and show search, top keywords,
 * all computed from data/shows.tsv. Each video of a show has the id SHOWID + "v" + episode number.
 */
package stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.GBK;
import static stubserver.StubServer.IMG;
import static stubserver.StubServer.UTF8;
import static stubserver.StubServer.any;
import static stubserver.StubServer.has;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.route;

/**
 * Loads the rows of shows.tsv into SHOWS once in register, sorted by view count with the largest
 * first, and answers seven API paths from that list. Handlers filter SHOWS (show search also adds
 * the rows of the file a system property names), turn each hit into a JSON map through showJson or
 * videoJson, and cut the result down with page. vid builds a video id as show id, "v" and episode
 * number; showOf splits an id at its last 'v' and accepts episodes 1 to videos(). register must
 * run before any request, and a second call would add every show again.
 */
final class Catalogue {

	static final class Show {
		String id, name, category, genre, area, score, paid, released;
		int episodes, updated;
		long views;
		List<String> performers;

		/** Videos it has: a single title has one, a series the episodes out so far. */
		int videos() {
			return episodes == 0 ? 1 : updated;
		}

		String vid(int stage) {
			return id + "v" + stage;
		}

		boolean matches(String keyword) {
			return !keyword.isEmpty() && (name.contains(keyword) || has(genre, keyword) || performers.contains(keyword));
		}
	}

	/** Most viewed first. */
	static final List<Show> SHOWS = new ArrayList<Show>();

	private static final String API = "openapi.youku.com/v2/";

	static void register() throws Exception {
		SHOWS.addAll(read("shows.tsv"));
		route(Catalogue::byCategory, API + "shows/by_category.json");
		route(Catalogue::show, API + "shows/show.json");
		route(Catalogue::videos, API + "shows/videos.json");
		route(Catalogue::complete, API + "searches/keyword/complete.json");
		route(Catalogue::searchVideos, API + "searches/video/by_keyword.json");
		route(Catalogue::searchShows, API + "searches/show/by_keyword.json");
		route(Catalogue::topKeywords, API + "searches/keyword/top.json");
	}

	/** The shows of a data file, most viewed first. */
	static List<Show> read(String file) throws Exception {
		List<Show> shows = new ArrayList<Show>();
		for (String[] c : StubServer.tsv(file)) {
			Show s = new Show();
			s.id = c[0];
			s.name = c[1];
			s.category = c[2];
			s.genre = c[3];
			s.area = c[4];
			s.episodes = Integer.parseInt(c[5]);
			s.updated = Integer.parseInt(c[6]);
			s.views = Long.parseLong(c[7]);
			s.score = c[8];
			s.paid = c[9];
			s.released = c[10];
			s.performers = list(c[11]);
			shows.add(s);
		}
		Collections.sort(shows, (a, b) -> Long.compare(b.views, a.views));
		return shows;
	}

	/** The catalogue, then the shows of the data file that -Dstubserver.moreShows=FILE names (a test's switch, read per request). */
	static List<Show> shows() throws Exception {
		List<Show> all = new ArrayList<Show>(SHOWS);
		if (System.getProperty("stubserver.moreShows") != null) {
			all.addAll(read(System.getProperty("stubserver.moreShows")));
		}
		return all;
	}

	static Show find(String id) {
		for (Show s : SHOWS) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** The show of a video id (SHOWID + "v" + episode), or null when there is no such video. */
	static Show showOf(String vid) {
		int v = vid.lastIndexOf('v');
		Show s = v > 0 ? find(vid.substring(0, v)) : null;
		try {
			int stage = Integer.parseInt(vid.substring(v + 1));
			return s != null && stage >= 1 && stage <= s.videos() ? s : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String link(String vid) {
		return "http://v.youku.com/v_show/id_" + vid + ".html";
	}

	static Map<String, Object> showJson(Show s) {
		return obj("id", s.id, "name", s.name, "link", link(s.vid(1)), "play_link", link(s.vid(1)),
				"poster", IMG + "poster/" + s.id + ".jpg", "thumbnail", IMG + "thumb/" + s.id + ".jpg",
				"streamtypes", Arrays.asList("hd", "flvhd"), "episode_count", "" + s.episodes, "episode_updated", "" + s.updated,
				"view_count", s.views, "score", s.score, "paid", Integer.parseInt(s.paid), "released", s.released,
				"published", s.released + " 20:00:00", "category", s.category, "genre", s.genre, "area", s.area);
	}

	private static void byCategory(StubServer.Req r) throws Exception {
		String category = r.p("category"), genre = r.p("genre"), area = r.p("area");
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Show s : SHOWS) {
			if ((any(category) || s.category.equals(category)) && (any(genre) || has(s.genre, genre)) && (any(area) || s.area.equals(area))) {
				hits.add(showJson(s));
			}
		}
		r.json(obj("total", hits.size(), "shows", page(hits, r.n("page", 1), r.n("count", 20))), UTF8);
	}

	private static void show(StubServer.Req r) throws Exception {
		Show s = find(r.p("show_id"));
		if (s == null) {
			r.json(obj("error", obj("code", 120010223, "type", "ShowException", "description", "节目不存在")), UTF8);
			return;
		}
		List<Object> performers = new ArrayList<Object>();
		for (String p : s.performers) {
			performers.add(obj("id", s.id + "p" + performers.size(), "name", p));
		}
		String description = "《" + s.name + "》，" + s.released.substring(0, 4) + "年" + s.area + s.category + "，类型：" + s.genre.replace(',', '、')
				+ (s.episodes > 0 ? "，共" + s.episodes + "集" : "") + "。" + (performers.isEmpty() ? "" : "主演：" + String.join("、", s.performers) + "。");
		Map<String, Object> show = showJson(s);
		show.put("description", description);
		show.put("update_notice", s.updated == 0 && s.episodes > 0 ? "即将上映" : s.updated < s.episodes ? "更新至第" + s.updated + "集" : null);
		show.put("attr", performers.isEmpty() ? obj() : obj("performer", performers));
		r.json(show, UTF8);
	}

	private static int duration(Show s) {
		return s.category.equals("电影") ? 5400 + (int) (s.views % 1800) : s.category.equals("动漫") ? 1440 : s.category.equals("体育") ? 600 : 2700;
	}

	static Map<String, Object> videoJson(Show s, int stage) {
		long views = s.views / s.videos();
		return obj("id", s.vid(stage), "title", s.episodes == 0 ? s.name : s.name + " 第" + stage + "集", "link", link(s.vid(stage)),
				"thumbnail", IMG + "thumb/" + s.vid(stage) + ".jpg", "duration", duration(s) + ".00", "category", s.category,
				"tags", s.genre, "state", "normal", "view_count", views, "favorite_count", views / 200, "comment_count", views / 500,
				"up_count", views / 100, "down_count", views / 2000, "published", s.released + " 20:00:00",
				"user", obj("id", "u" + s.id, "name", s.area + s.category + "频道", "link", "http://v.youku.com/u/" + s.id),
				"operation_limit", new ArrayList<Object>(), "streamtypes", Arrays.asList("hd", "flvhd"),
				"stage", stage, "rc_title", s.episodes == 0 ? s.name : "第" + stage + "集",
				"paid", s.paid.equals("1") && stage > s.videos() - 2 ? 1 : 0);
	}

	private static void videos(StubServer.Req r) throws Exception {
		Show s = find(r.p("show_id"));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int stage = 1; s != null && stage <= s.videos(); stage++) {
			all.add(videoJson(s, stage));
		}
		if (r.p("orderby").equals("videoseq-desc")) {
			Collections.reverse(all);
		}
		r.json(obj("total", all.size(), "videos", page(all, r.n("page", 1), r.n("count", 20))), UTF8);
	}

	private static void complete(StubServer.Req r) throws Exception {
		String keyword = r.p("keyword");
		List<Object> prefix = new ArrayList<Object>(), inner = new ArrayList<Object>();
		for (Show s : SHOWS) {
			if (!keyword.isEmpty() && s.name.contains(keyword)) {
				(s.name.startsWith(keyword) ? prefix : inner).add(obj("c", s.name));
			}
		}
		prefix.addAll(inner);
		r.json(obj("total", prefix.size(), "r", page(prefix, 1, 10)), UTF8);
	}

	/** -Dstubserver.failVideoPage=N (a test's switch, read per request): page N answers a server error. */
	private static void searchVideos(StubServer.Req r) throws Exception {
		if (String.valueOf(r.n("page", 1)).equals(System.getProperty("stubserver.failVideoPage"))) {
			r.send(500, "text/plain; charset=UTF-8", new byte[0]);
			return;
		}
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Show s : SHOWS) {
			for (int stage = 1; s.matches(r.p("keyword")) && stage <= s.videos(); stage++) {
				hits.add(videoJson(s, stage));
			}
		}
		r.json(obj("total", hits.size(), "videos", page(hits, r.n("page", 1), r.n("count", 20))), UTF8);
	}

	/** Read as gbk (ObjectList.charset). */
	private static void searchShows(StubServer.Req r) throws Exception {
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Show s : shows()) {
			if (s.matches(r.p("keyword"))) {
				hits.add(showJson(s));
			}
		}
		r.json(obj("total", "" + hits.size(), "shows", page(hits, r.n("page", 1), r.n("count", 20))), GBK);
	}

	/** Read as gbk (ObjectList.charset): the most viewed shows' names. */
	private static void topKeywords(StubServer.Req r) throws Exception {
		List<Object> words = new ArrayList<Object>();
		for (Show s : SHOWS) {
			if (any(r.p("category")) || s.category.equals(r.p("category"))) {
				words.add(obj("keyword", s.name, "search_count", (int) (s.views / 1000),
						"link", "http://www.soku.com/m/y/video?q=" + URLEncoder.encode(s.name, UTF8)));
			}
		}
		r.json(obj("keywords", page(words, 1, r.n("count", 60))), GBK);
	}
}
