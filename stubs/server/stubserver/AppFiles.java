/*
 * Stand-in for the app's own servers (part of stubserver.StubServer): version and TV source files, hidden show list,
 * notices, play modes and the play/download addresses they lead to, the signed TV channel list, and the picked-videos
 * page with its address lookup. Data: qnbfq.txt, noshow.tsv, gonggao.tsv, playmodes.tsv, tv.tsv, jll.tsv.
 */
package stubserver;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static stubserver.StubServer.GB2312;
import static stubserver.StubServer.GBK;
import static stubserver.StubServer.MEDIA;
import static stubserver.StubServer.UTF8;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.tsv;

final class AppFiles {

	/** ObjectList.GetTVList signs type + this + time, MD5 three times over (MD5.md5(s, 3)). */
	private static final String SIGN_SALT = "YOUR_SIGN_SALT";

	/** The version file's fields: version, update URL, notes, picked-videos switch, TV source version, picked-videos key, ... */
	private static String[] version;

	static void register() throws Exception {
		version = StubServer.file("qnbfq.txt").trim().split("&&&");
		// a test may announce another app version with -Dstubserver.version=X, and keep only the first N fields with
		// -Dstubserver.versionFields=N (both read per request)
		route(r -> {
			String[] v = Arrays.copyOf(version, Integer.getInteger("stubserver.versionFields", version.length));
			v[0] = System.getProperty("stubserver.version", v[0]);
			r.text(String.join("&&&", v), GB2312);
		}, "files.example/videoxml/qnbfq.txt", "videoplayer.example/videoxml/qnbfq.txt");
		route(AppFiles::tvSource, "files.example/videoxml/tv.txt", "videoplayer.example/videoxml/tv.txt");
		route(AppFiles::noShows, "config.example/GetYKNoShowList");
		route(AppFiles::playModes, "config.example/GetYKPlayerAdress");
		route(AppFiles::playAddress, "config.example/JieXi");
		route(AppFiles::webPlay, "config.example/WebPlay");
		route(AppFiles::notices, "content.example/GetGongGao");
		route(AppFiles::tvList, "content.example/GetTVPlayUrl");
		route(AppFiles::downAddress, "download.example/GetYouKuDownUrl");
		route(AppFiles::pickedPage, "app.maccms.net/macplayer/list_dy_cache.html");
		route(AppFiles::pickedAddress, "data.966tv.com/cj_flv.php");
	}

	/** "VERSION@…*$*channels": MainTabActivity compares the part before '@' with the version file's field 4. */
	private static void tvSource(StubServer.Req r) throws Exception {
		StringBuilder sb = new StringBuilder(version[4] + "@电视直播源*$*");
		for (String[] c : tsv("tv.tsv")) {
			sb.append(c[2]).append(',').append(MEDIA).append("tv/").append(c[0]).append(".m3u8#");
		}
		r.text(sb.toString(), GB2312);
	}

	private static void noShows(StubServer.Req r) throws Exception {
		List<Object> ids = new ArrayList<Object>();
		for (String[] c : tsv("noshow.tsv")) {
			ids.add(obj("video_id", c[0]));
		}
		r.json(ids, UTF8);
	}

	/** Read as gbk (ObjectList.GetTjVideoList). */
	private static void playModes(StubServer.Req r) throws Exception {
		List<Object> modes = new ArrayList<Object>();
		for (String[] c : tsv("playmodes.tsv")) {
			modes.add(obj("id", c[0], "url", c[1], "isLLQ", Integer.parseInt(c[2]), "isLocal", Integer.parseInt(c[3]),
					"remark", Integer.parseInt(c[4]), "remarks", c[5]));
		}
		r.json(modes, GBK);
	}

	/** JiexiJianJie: the media address of a video, empty when there is no such video. */
	private static void playAddress(StubServer.Req r) throws Exception {
		r.text(Catalogue.showOf(r.p("vid")) == null ? "" : MEDIA + "video/" + r.p("vid") + ".mp4", UTF8);
	}

	/** The web play modes: a page with the video of the page address in `url` (…/id_VID.html). */
	private static void webPlay(StubServer.Req r) throws Exception {
		String vid = r.p("url").replaceAll("^.*id_|\\.html$", "");
		Catalogue.Show s = Catalogue.showOf(vid);
		r.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (s == null ? "视频不存在" : s.name) + "</title></head><body>"
				+ (s == null ? "<p>视频不存在</p>" : "<video controls autoplay src=\"" + MEDIA + "video/" + vid + ".mp4\"></video>") + "</body></html>");
	}

	/** JiexiAdressForDown: one address, or a single title's two parts joined by '|'; the text "null" when unknown. */
	private static void downAddress(StubServer.Req r) throws Exception {
		Catalogue.Show s = Catalogue.showOf(r.p("id"));
		String base = MEDIA + "down/" + r.p("id") + "_" + (r.p("hd").isEmpty() ? "flv" : r.p("hd"));
		r.text(s == null ? "null" : s.episodes == 0 ? base + "_1.mp4|" + base + "_2.mp4" : base + ".mp4", UTF8);
	}

	/** Read as gbk (ObjectList.GetTjVideoList); GetGongGao shows the last one. None while -Dstubserver.noNotices=true (a test's switch). */
	private static void notices(StubServer.Req r) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String[] c : Boolean.getBoolean("stubserver.noNotices") ? new ArrayList<String[]>() : tsv("gonggao.tsv")) {
			list.add(obj("content", c[0], "conteng_img", c[1], "content_url", c[2]));
		}
		r.json(list, GBK);
	}

	/**
	 * Read as gbk. A missing or wrong sign gets an empty list, which GetTVList reports as "获取信息失败". A channel with a
	 * blocked time window carries it for today and tomorrow.
	 */
	private static void tvList(StubServer.Req r) throws Exception {
		String type = r.p("type"), sign = md5(md5(md5(type + SIGN_SALT + r.p("time"))));
		List<Object> list = new ArrayList<Object>();
		for (String[] c : tsv("tv.tsv")) {
			if (sign.equals(r.p("sign")) && c[1].equals(type)) {
				boolean blocked = !c[3].isEmpty();
				list.add(obj("id", c[0], "name", c[2], "playurl", MEDIA + "tv/" + c[0] + ".m3u8", "type", c[1],
						"pbday", blocked ? LocalDate.now() + "|" + LocalDate.now().plusDays(1) : "", "pbtime", c[3],
						"pbplayurl", blocked ? MEDIA + "tv/" + c[0] + "_pb.m3u8" : "", "remark", c[4]));
			}
		}
		r.json(list, GBK);
	}

	/** The picked-videos list page; its list is empty while -Dstubserver.noPicked=true (a test's switch). */
	private static void pickedPage(StubServer.Req r) throws Exception {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>热门电影</title></head><body><div class=\"media-container\">\n");
		for (String[] c : Boolean.getBoolean("stubserver.noPicked") ? new ArrayList<String[]>() : tsv("jll.tsv")) {
			sb.append("<a class=\"media\" href=\"macplay://play?url=").append(c[0]).append("\"><img class=\"media-img\" src=\"pic/").append(c[0])
					.append(".jpg\"><span class=\"media-caption-text\">").append(c[1]).append("</span></a>\n");
		}
		r.html(sb.append("</div></body></html>").toString());
	}

	/**
	 * ObjectList.getJllUrlById: token2 = MD5(tm + "_macplayer1!2@3#4$5%6_" + MD5(encoded id)), both upper-case hex, and
	 * the key from the version file's field 5. Anything else, or an unknown id, gets an empty list ("解析失败"). A video
	 * with a cookie in jll.tsv answers "address|cookie".
	 */
	private static void pickedAddress(StubServer.Req r) throws Exception {
		String id = r.p("url");
		String token = md5(r.p("tm") + "_macplayer1!2@3#4$5%6_" + md5(URLEncoder.encode(id, UTF8)).toUpperCase()).toUpperCase();
		List<Object> list = new ArrayList<Object>();
		for (String[] c : tsv("jll.tsv")) {
			if (c[0].equals(id) && token.equals(r.p("token2")) && version.length > 5 && r.query.contains("&" + version[5])) {
				String cookie = c.length > 2 && !c[2].isEmpty() ? "|" + c[2] : "";
				list.add(obj("title", c[1], "files", Collections.singletonList(obj("furl", MEDIA + "jll/" + id + ".mp4" + cookie))));
			}
		}
		r.json(list, UTF8);
	}
}
