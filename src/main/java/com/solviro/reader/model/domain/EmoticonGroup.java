/*
 * Set only through the constructor, since there are no setters; the list is kept by reference, not
 * copied, and can come, for example, from EnumEmoticon.getEmotionGroup_0.
 */
package com.solviro.reader.model.domain;

import com.solviro.reader.dic.EnumEmoticon;

import java.util.List;

/**
 * One tab of the emoticon picker: its icon and its emoticons.
 */
public class EmoticonGroup {
	private int iconResId;
	private List<EnumEmoticon> emoticons;

	public EmoticonGroup(int iconResId, List<EnumEmoticon> emoticons) {
		this.iconResId = iconResId;
		this.emoticons = emoticons;
	}

	public int getIconResId() {
		return iconResId;
	}

	public List<EnumEmoticon> getEmoticons() {
		return emoticons;
	}
}
