/*
 * Stand-in for the image and media hosts (part of stubserver.StubServer), on any host by the path's ending: a small PNG
 * whose colours come from the path for every poster, thumbnail, cover and avatar; deterministic bytes of a length taken
 * from the path (16-64 KB, with Content-Length; a "bytes=FROM-[TO]" Range gets its part) for videos, audio and the update file; a one-segment playlist for
 * live streams (.m3u8).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** False when the path is neither an image nor media. */
	static boolean serve(StubServer.Req r) throws IOException {
		String path = r.path.toLowerCase();
		String ext = path.substring(path.lastIndexOf('.') + 1);
		if (Arrays.asList("png", "jpg", "jpeg", "gif").contains(ext)) {
			r.send(200, "image/png", png(r.host + r.path));
		} else if (ext.equals("m3u8")) {
			String segment = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".m3u8", ".ts");
			r.send(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n" + segment + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (Arrays.asList("mp4", "mp3", "flv", "ts", "apk").contains(ext)) {
			bytes(r, ext.equals("mp3") ? "audio/mpeg" : ext.equals("apk") ? "application/vnd.android.package-archive"
					: ext.equals("flv") ? "video/x-flv" : ext.equals("ts") ? "video/mp2t" : "video/mp4");
		} else {
			return false;
		}
		return true;
	}

	private static void bytes(StubServer.Req r, String type) throws IOException {
		int seed = (r.host + r.path).hashCode();
		byte[] body = new byte[16384 + Math.floorMod(seed, 49152)];
		new Random(seed).nextBytes(body);
		String range = r.ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		if (!m.matches()) {
			r.send(200, type, body);
			return;
		}
		int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
		r.ex.getResponseHeaders().set("Content-Range", from > to ? "bytes */" + body.length : "bytes " + from + "-" + to + "/" + body.length);
		r.send(from > to ? 416 : 206, type, from > to ? new byte[0] : Arrays.copyOfRange(body, from, to + 1));
	}

	/** 120x160 RGB PNG: a colour from the path, in checks of two shades. */
	static byte[] png(String key) throws IOException {
		int w = 120, h = 160, c = key.hashCode();
		int[] rgb = {60 + (c & 0x7f), 60 + (c >> 8 & 0x7f), 60 + (c >> 16 & 0x7f)};
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int shade = (x / 20 + y / 20) % 2 == 0 ? 0 : 50;
					for (int v : rgb) {
						z.write(v + shade);
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[]{8, 2, 0, 0, 0});
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
