/*
 * Stand-in for the live-room services (part of stubserver.StubServer): the room lists by game with paging, room details
 * and play addresses, for both sources in data/live.tsv ("max" rooms at api.maxjia.com, with a room API for douyu ones;
 * "panda" rooms at api.m.panda.tv and room.api.m.panda.tv). Every answer is UTF-8.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.IMG;
import static stubserver.StubServer.MEDIA;
import static stubserver.StubServer.UTF8;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.route;
import static stubserver.StubServer.tsv;

final class Live {

	static void register() {
		route(Live::maxList, "api.maxjia.com/api/live/list/");
		route(Live::maxDetail, "api.maxjia.com/api/live/detail/");
		route(Live::douyuRoom, "api.maxjia.com/api/live/douyu/");
		route(Live::pandaList, "api.m.panda.tv/ajax_get_live_list_by_cate");
		route(Live::pandaBaseInfo, "api.m.panda.tv/ajax_get_liveroom_baseinfo");
		route(Live::pandaShare, "room.api.m.panda.tv/index.php");
	}

	/** Rows [source, id, game, platform, title, nickname, online] of one source, optionally one game or one room. */
	private static List<String[]> rooms(String source, String game, String id) throws Exception {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] c : tsv("live.tsv")) {
			if (c[0].equals(source) && (game == null || c[2].equals(game)) && (id == null || c[1].equals(id))) {
				list.add(c);
			}
		}
		return list;
	}

	/** A room with 0 viewers has gone off the air: the lists still carry it, its address lookups refuse it. */
	private static boolean offline(List<String[]> room) {
		return room.get(0)[6].equals("0");
	}

	/** GetZhuboList: `offset` counts items, not pages. No rooms while -Dstubserver.noLive=true (a test's switch). */
	private static void maxList(StubServer.Req r) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (String[] c : Boolean.getBoolean("stubserver.noLive") ? new ArrayList<String[]>() : rooms("max", r.p("game_type"), null)) {
			Map<String, Object> room = obj("enable", "1", "game_type", c[2], "live_id", c[1], "live_img", IMG + "live/" + c[1] + ".jpg",
					"live_name", c[3], "live_nickname", c[5], "live_online", c[6], "live_title", c[4],
					"live_type", c[3].equals("zhanqi") ? "ZhanQi" : c[3], "live_userimg", IMG + "avatar/" + c[1] + ".png", "show_type", "pc");
			if (c[3].equals("douyu")) {
				room.put("url_info", obj("Referer", "http://api.maxjia.com/", "User_Agent", "Mozilla/5.0 (Linux; Android 4.4)",
						"url", "http://api.maxjia.com/api/live/douyu/?room_id=" + c[1]));
			}
			list.add(room);
		}
		int offset = Math.max(r.n("offset", 0), 0), limit = r.n("limit", 20);
		r.json(obj("status", "ok", "msg", "", "result", list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + limit))), UTF8);
	}

	private static void maxDetail(StubServer.Req r) throws Exception {
		List<String[]> room = rooms("max", null, r.p("live_id"));
		if (room.isEmpty() || !room.get(0)[3].equals(r.p("live_type").toLowerCase()) || offline(room)) {
			r.json(obj("status", "failed", "msg", "直播间不存在"), UTF8);
			return;
		}
		String[] c = room.get(0);
		r.json(obj("status", "ok", "msg", "", "result", obj("live_id", c[1], "live_title", c[4],
				"stream_list", Collections.singletonList(obj("name", "超清", "url", MEDIA + "live/" + c[3] + "/" + c[1] + ".m3u8")))), UTF8);
	}

	/** GetPlayUrlByDouYu reads `error` as text: only "0" is success. */
	private static void douyuRoom(StubServer.Req r) throws Exception {
		List<String[]> room = rooms("max", null, r.p("room_id"));
		if (room.isEmpty() || !room.get(0)[3].equals("douyu") || offline(room)) {
			r.json(obj("error", 1, "data", "房间未找到"), UTF8);
		} else {
			r.json(obj("error", 0, "data", obj("room_id", room.get(0)[1], "room_name", room.get(0)[4], "hls_url", MEDIA + "live/douyu/" + room.get(0)[1] + ".m3u8")), UTF8);
		}
	}

	/** GetXMZhuboList: `pageno` from 1, `pagenum` per page. No rooms while -Dstubserver.noLive=true (a test's switch). */
	private static void pandaList(StubServer.Req r) throws Exception {
		List<Object> items = new ArrayList<Object>();
		for (String[] c : Boolean.getBoolean("stubserver.noLive") ? new ArrayList<String[]>() : rooms("panda", r.p("cate"), null)) {
			items.add(obj("id", c[1], "name", c[4], "person_num", c[6], "pictures", obj("img", IMG + "live/" + c[1] + ".jpg"),
					"userinfo", obj("nickName", c[5], "avatar", IMG + "avatar/" + c[1] + ".png"), "classification", obj("ename", c[2])));
		}
		r.json(obj("errno", 0, "errmsg", "", "data", obj("total", items.size(), "items", page(items, r.n("pageno", 1), r.n("pagenum", 20)))), UTF8);
	}

	/** The room's stream address; GetPlayUrlByXM adds "?sign=" + sign + ts from the base info. */
	private static void pandaShare(StubServer.Req r) throws Exception {
		List<String[]> room = rooms("panda", null, r.p("roomid"));
		if (room.isEmpty() || !r.p("method").equals("room.shareapi") || offline(room)) {
			r.json(obj("errno", 200, "errmsg", "房间不存在"), UTF8);
		} else {
			r.json(obj("errno", 0, "errmsg", "", "data", obj("roominfo", obj("id", room.get(0)[1], "name", room.get(0)[4]),
					"videoinfo", obj("address", MEDIA + "live/panda/" + room.get(0)[1] + ".flv"))), UTF8);
		}
	}

	private static void pandaBaseInfo(StubServer.Req r) throws Exception {
		List<String[]> room = rooms("panda", null, r.p("roomid"));
		if (room.isEmpty()) {
			r.json(obj("errno", 200, "errmsg", "房间不存在"), UTF8);
			return;
		}
		String ts = "" + System.currentTimeMillis() / 1000;
		r.json(obj("errno", 0, "errmsg", "", "data", obj("info", obj("roominfo", obj("id", room.get(0)[1], "name", room.get(0)[4]),
				"videoinfo", obj("sign", md5(room.get(0)[1] + ts), "ts", ts)))), UTF8);
	}
}
