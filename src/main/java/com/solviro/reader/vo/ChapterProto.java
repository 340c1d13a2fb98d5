/*
 * Parses the stored catalogue bytes into volumes that hold chapters, and writes them back in the
 * same form. parseFrom decodes UTF-8 and goes through JsonUtil, fromJSON builds the lists, and
 * toJSON and toByteArray reverse the path. Missing fields fall back to JsonUtil defaults, so a
 * malformed volume or chapter still appears, with id 0 and empty strings, instead of failing the
 * parse.
 */
package com.solviro.reader.vo;

import com.solviro.reader.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 一本书的目录：卷和章节，按阅读顺序。
 * 存储的字节是目录的 JSON 文本：[{"volumeId":..,"title":..,"chapters":[{"chapterId":..,"name":..,
 * "free":..,"hongBao":..,"showTime":..}]}]，与服务器的目录格式相同。
 * 列表可以修改（调用方会原地倒序）。
 */
public class ChapterProto {
	private final List<Volume> volumes = new ArrayList<Volume>();

	/**
	 * @return 不是目录的 JSON 时返回 null
	 */
	public static ChapterProto parseFrom(byte[] data) {
		// Null data gives null, and so do bytes that are not a JSON array, since getJSONArray
		// returns null for them.
		return data == null ? null : fromJSON(JsonUtil.getJSONArray(new String(data, StandardCharsets.UTF_8)));
	}

	/**
	 * @return 数组为 null 时返回 null
	 */
	public static ChapterProto fromJSON(JSONArray array) {
		if (array == null) {
			return null;
		}
		ChapterProto proto = new ChapterProto();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element gives a null vObj, which the getters turn into volume id 0 and
			// title "" with no chapters.
			JSONObject vObj = JsonUtil.getJSONObject(array, i);
			Volume volume = new Volume(JsonUtil.getInt(vObj, "volumeId"), JsonUtil.getString(vObj, "title"));
			JSONArray chapters = JsonUtil.getJSONArray(vObj, "chapters");
			// The null check lets a volume without "chapters" parse as empty.
			for (int j = 0; chapters != null && j < chapters.length(); j++) {
				// A non-object entry becomes a chapter with id 0, empty name and showTime, not
				// free, and hongBao 0.
				volume.chapters.add(Chapter.fromJSON(JsonUtil.getJSONObject(chapters, j)));
			}
			proto.volumes.add(volume);
		}
		return proto;
	}

	public JSONArray toJSON() {
		JSONArray array = new JSONArray();
		// The names are literals and the values are ints, booleans and strings, so any
		// JSONException is rethrown unchecked and toJSON needs no throws clause.
		try {
			for (Volume volume : volumes) {
				JSONArray chapters = new JSONArray();
				for (Chapter chapter : volume.chapters) {
					chapters.put(chapter.toJSON());
				}
				array.put(new JSONObject().put("volumeId", volume.volumeId).put("title", volume.title)
						.put("chapters", chapters));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return array;
	}

	/**
	 * Uses UTF-8, the same charset parseFrom reads with, so the bytes parse back to the same
	 * catalogue.
	 */
	public byte[] toByteArray() {
		return toJSON().toString().getBytes(StandardCharsets.UTF_8);
	}

	public int getVolumeCount() {
		return volumes.size();
	}

	public Volume getVolume(int index) {
		return volumes.get(index);
	}

	public List<Volume> getVolumeList() {
		// Returns the live list, so changes made through it, such as reversing it, show up in
		// toJSON.
		return volumes;
	}

	public static class Volume {
		/**
		 * The id and title are fixed at construction; only the chapter list changes, through
		 * getChapterList.
		 */
		private final int volumeId;
		private final String title;
		private final List<Chapter> chapters = new ArrayList<Chapter>();

		public Volume(int volumeId, String title) {
			this.volumeId = volumeId;
			this.title = title;
		}

		public int getVolumeId() {
			return volumeId;
		}

		public String getTitle() {
			return title;
		}

		public int getChapterCount() {
			return chapters.size();
		}

		public Chapter getChapter(int index) {
			return chapters.get(index);
		}

		public List<Chapter> getChapterList() {
			return chapters;
		}
	}

	public static class Chapter {
		private int chapterId;
		private String name;
		private boolean free;
		private int hongBao;
		private String showTime;

		/**
		 * Package-private: only the catalogue parser builds chapters this way.
		 */
		static Chapter fromJSON(JSONObject obj) {
			Chapter chapter = new Chapter();
			chapter.chapterId = JsonUtil.getInt(obj, "chapterId");
			chapter.name = JsonUtil.getString(obj, "name");
			chapter.free = JsonUtil.getBoolean(obj, "free");
			chapter.hongBao = JsonUtil.getInt(obj, "hongBao");
			chapter.showTime = JsonUtil.getString(obj, "showTime");
			return chapter;
		}

		JSONObject toJSON() throws JSONException {
			// The keys match those fromJSON reads, so parsing and writing back keeps every field.
			// A chapter read from JSON never has a null name or showTime, since getString returns
			// "" for them.
			return new JSONObject().put("chapterId", chapterId).put("name", name).put("free", free)
					.put("hongBao", hongBao).put("showTime", showTime);
		}

		public int getChapterId() {
			return chapterId;
		}

		public String getName() {
			return name;
		}

		public boolean getFree() {
			return free;
		}

		/** 3 有红包，4、5 红包已领完 */
		public int getHongBao() {
			return hongBao;
		}

		public String getShowTime() {
			return showTime;
		}
	}
}
