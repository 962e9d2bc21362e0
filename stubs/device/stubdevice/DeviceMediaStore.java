// Stand-in for the device's media store (the MediaStore.Video provider a phone's media scanner keeps), which
// Robolectric does not have. It answers content://media/external/video/media as VideoFileFragment asks it (query
// with no selection, sorted by a column; update and delete of one row by id) over the video files found on the
// device's external storage, rescanned on every query. install() registers it under MediaStore.AUTHORITY;
// placeVideos() puts a few small video files into the device's Movies folder, and each video file the store lists
// is made known to Robolectric's media player (ShadowMediaPlayer) with its duration, as a device can decode it.
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceMediaStore extends ContentProvider {

	private static final String[] COLUMNS = { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE,
			MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DURATION,
			MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED };
	private static final String[] EXTENSIONS = { ".mp4", ".3gp", ".flv", ".mkv", ".avi", ".ts", ".webm" };
	/** Durations (ms) of the videos placed by placeVideo, by path; other files count as 0. */
	private static final Map<String, Integer> DURATIONS = new HashMap<String, Integer>();

	/** Rows by _ID, in the order the files were found. */
	private final Map<Long, ContentValues> rows = new LinkedHashMap<Long, ContentValues>();
	private long nextId = 1;

	/** Registers the store for MediaStore.AUTHORITY ("media") with Robolectric's ContentResolver. */
	public static DeviceMediaStore install() {
		return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Mounts the external storage and places three small videos in its Movies folder. */
	public static List<File> placeVideos() throws IOException {
		List<File> files = new ArrayList<File>();
		files.add(placeVideo("海边日落.mp4", 65000));
		files.add(placeVideo("城市夜景.mp4", 754000));
		files.add(placeVideo("cat.3gp", 9000));
		return files;
	}

	/** Writes a small MP4-shaped file (an ftyp box and an mdat box) of the given duration into Movies. */
	public static File placeVideo(String name, int durationMs) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
		dir.mkdirs();
		File file = new File(dir, name);
		byte[] ftyp = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm' };
		int mdatSize = 8 + durationMs / 100;
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(ftyp);
			out.write(new byte[] { (byte) (mdatSize >>> 24), (byte) (mdatSize >>> 16), (byte) (mdatSize >>> 8),
					(byte) mdatSize, 'm', 'd', 'a', 't' });
			out.write(new byte[mdatSize - 8]);
		} finally {
			out.close();
		}
		DURATIONS.put(file.getPath(), durationMs);
		makePlayable(file.getPath(), durationMs);
		return file;
	}

	private static void makePlayable(String path, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Drops the rows whose file is gone, adds a row for each new video file and refreshes sizes. */
	private void scan() {
		List<String> known = new ArrayList<String>();
		for (Long id : new ArrayList<Long>(rows.keySet())) {
			ContentValues row = rows.get(id);
			File file = new File(row.getAsString(MediaStore.Video.VideoColumns.DATA));
			if (!file.exists()) {
				rows.remove(id);
			} else {
				row.put(MediaStore.Video.VideoColumns.SIZE, file.length());
				row.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, file.lastModified() / 1000);
				known.add(file.getPath());
			}
		}
		walk(Environment.getExternalStorageDirectory(), known);
	}

	private void walk(File dir, List<String> known) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				walk(file, known);
			} else if (isVideo(file.getName()) && !known.contains(file.getPath())) {
				String name = file.getName();
				Integer duration = DURATIONS.get(file.getPath());
				ContentValues row = new ContentValues();
				row.put(MediaStore.Video.VideoColumns._ID, nextId);
				row.put(MediaStore.Video.VideoColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
				row.put(MediaStore.Video.VideoColumns.DATA, file.getPath());
				row.put(MediaStore.Video.VideoColumns.DURATION, duration == null ? 0 : duration);
				row.put(MediaStore.Video.VideoColumns.SIZE, file.length());
				row.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, file.lastModified() / 1000);
				rows.put(nextId++, row);
				makePlayable(file.getPath(), duration == null ? 0 : duration);
			}
		}
	}

	private static boolean isVideo(String name) {
		String lower = name.toLowerCase();
		for (String ext : EXTENSIONS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/** The row id in .../video/media/<id>, or -1 for the whole table; other URIs are refused. */
	private static long rowId(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 3 || !segments.get(0).equals("external") || !segments.get(1).equals("video")
				|| !segments.get(2).equals("media") || segments.size() > 4) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.size() == 4 ? ContentUris.parseId(uri) : -1;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		long id = rowId(uri);
		if (selection != null) {
			throw new UnsupportedOperationException("the media store stand-in answers queries without a selection");
		}
		scan();
		List<ContentValues> result = new ArrayList<ContentValues>();
		for (ContentValues row : rows.values()) {
			if (id == -1 || row.getAsLong(MediaStore.Video.VideoColumns._ID) == id) {
				result.add(row);
			}
		}
		if (sortOrder != null) {
			String[] order = sortOrder.trim().split("\\s+");
			final String column = order[0];
			final boolean desc = order.length > 1 && order[1].equalsIgnoreCase("DESC");
			Collections.sort(result, new Comparator<ContentValues>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public int compare(ContentValues a, ContentValues b) {
					int c = ((Comparable) a.get(column)).compareTo(b.get(column));
					return desc ? -c : c;
				}
			});
		}
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : result) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Writes the given columns (TITLE, DATA after a rename) into the row with the URI's id. */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = rows.get(rowId(uri));
		if (row == null) {
			return 0;
		}
		row.putAll(values);
		String data = values.getAsString(MediaStore.Video.VideoColumns.DATA);
		if (data != null) {
			makePlayable(data, row.getAsInteger(MediaStore.Video.VideoColumns.DURATION));
		}
		return 1;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return rows.remove(rowId(uri)) == null ? 0 : 1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the media store stand-in adds rows by scanning files");
	}

	@Override
	public String getType(Uri uri) {
		return rowId(uri) == -1 ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.item/video";
	}
}
