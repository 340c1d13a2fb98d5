/*
 * Stores each book's chapter catalog as one serialized ChapterProto blob per bookId and updates it
 * from server JSON. Reads go through getBookContent, which getCatalog decodes, and writes go
 * through saveCatalog, which encodes the catalog and upserts it. updateCatalog either swaps in a
 * whole new catalog or, like appendToCatalog, hands off to mergeCatalog. mergeCatalog reads the
 * stored catalog, folds the new volumes and chapters into it and writes the whole catalog back.
 */
package com.solviro.reader.model.service;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.vo.ChapterProto;

import org.json.JSONArray;

import java.util.List;

/**
 * 图书目录（表 BookContent）
 */
public class BookContentService {

	public static BookContent getBookContent(int bookId) {
		Cursor cursor = Database.findAllBySql("SELECT bookId, content FROM BookContent WHERE bookId = ?",
				new String[] { String.valueOf(bookId) });
		try {
			// Only the first row is read; no row gives null.
			if (cursor.moveToFirst()) {
				BookContent content = new BookContent();
				content.setBookId(cursor.getInt(0));
				content.setContent(cursor.getBlob(1));
				return content;
			}
			return null;
		} finally {
			// The cursor is closed on every path, including both early returns.
			cursor.close();
		}
	}

	public static void setBookContent(BookContent content) {
		// INSERT OR REPLACE overwrites a row that clashes on a unique key instead of failing.
		Database.execSql("INSERT OR REPLACE INTO BookContent (bookId, content) VALUES (?, ?)",
				new Object[] { content.getBookId(), content.getContent() });
	}

	/**
	 * 解析服务器目录的 JSON 文本
	 * 
	 * @return 为空或不是目录时返回 null
	 */
	public static ChapterProto parseContent(String content) {
		return StringUtil.strIsNull(content) ? null : ChapterProto.fromJSON(JsonUtil.getJSONArray(content));
	}

	private static ChapterProto getCatalog(int bookId) {
		BookContent content = getBookContent(bookId);
		ChapterProto proto = content == null ? null : ChapterProto.parseFrom(content.getContent());
		// A missing row and a blob that parseFrom cannot decode both fall back to an empty
		// catalog, so mergeCatalog always has something to add to.
		return proto == null ? new ChapterProto() : proto;
	}

	private static void saveCatalog(int bookId, ChapterProto proto) {
		BookContent content = new BookContent();
		content.setBookId(bookId);
		content.setContent(proto.toByteArray());
		setBookContent(content);
	}

	/**
	 * @param append false：用 list 替换目录；true：按 chapterId 更新或加入 list 里的章节，没有的卷加在最后
	 */
	public static void updateCatalog(int bookId, JSONArray list, boolean append) {
		if (append) {
			mergeCatalog(bookId, list, true);
		} else if (list != null) {
			saveCatalog(bookId, ChapterProto.fromJSON(list));
		}
	}

	/**
	 * 把目录里还没有的卷和章节加到后面
	 */
	public static void appendToCatalog(int bookId, JSONArray list) {
		mergeCatalog(bookId, list, false);
	}

	/**
	 * 把 list 的卷和章节并入已存的目录：没有的加在卷尾（没有的卷加在最后），已有的章节在 replace 时替换
	 */
	private static void mergeCatalog(int bookId, JSONArray list, boolean replace) {
		ChapterProto update = ChapterProto.fromJSON(list);
		// An update that cannot be parsed leaves the stored catalog as it is and writes nothing.
		if (update == null) {
			return;
		}
		ChapterProto proto = getCatalog(bookId);
		// Example: stored volume 1 holds chapters 10 and 11, and the update has volume 1 with
		// chapters 11 and 12 plus volume 2. With replace, volume 1 becomes 10, the new 11 and 12.
		// Without it, volume 1 becomes 10, the old 11 and 12. Volume 2 is appended whole in both
		// cases.
		for (ChapterProto.Volume newVolume : update.getVolumeList()) {
			ChapterProto.Volume volume = findVolume(proto, newVolume.getVolumeId());
			if (volume == null) {
				// The update's own Volume object is added, with its chapters in their update
				// order.
				proto.getVolumeList().add(newVolume);
				continue;
			}
			List<ChapterProto.Chapter> chapters = volume.getChapterList();
			for (ChapterProto.Chapter chapter : newVolume.getChapterList()) {
				// This is a linear search for each chapter, so merging m chapters into a volume of
				// n chapters costs about m times n comparisons.
				int index = indexOfChapter(chapters, chapter.getChapterId());
				if (index < 0) {
					chapters.add(chapter);
				} else if (replace) {
					chapters.set(index, chapter);
				}
			}
		}
		// The whole catalog is rewritten, even when nothing changed.
		saveCatalog(bookId, proto);
	}

	private static ChapterProto.Volume findVolume(ChapterProto proto, int volumeId) {
		for (ChapterProto.Volume volume : proto.getVolumeList()) {
			if (volume.getVolumeId() == volumeId) {
				return volume;
			}
		}
		return null;
	}

	private static int indexOfChapter(List<ChapterProto.Chapter> chapters, int chapterId) {
		for (int i = 0; i < chapters.size(); i++) {
			if (chapters.get(i).getChapterId() == chapterId) {
				return i;
			}
		}
		return -1;
	}

	public static void delBookContent(int bookId) {
		Database.execSql("DELETE FROM BookContent WHERE bookId = ?", new Object[] { bookId });
	}

	public static void delBookContentAll() {
		Database.execSql("DELETE FROM BookContent");
	}
}
