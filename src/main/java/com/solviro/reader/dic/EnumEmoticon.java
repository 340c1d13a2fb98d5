/*
 * Links each emoticon's text code to a drawable and turns codes inside a string into inline
 * images. getEmotionGroup_0 lists every emoticon in declaration order. textToEmotion looks for
 * each code in a string and covers every occurrence with an ImageSpan.
 */
package com.solviro.reader.dic;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solviro.reader.R;

import java.util.Arrays;
import java.util.List;

/**
 * Emoticons. In text each is written as its code, e.g. "[微笑]"; textToEmotion shows the codes as
 * their images.
 */
public enum EnumEmoticon {
	SMILE("[微笑]", R.drawable.emoticon_smile),
	LAUGH("[大笑]", R.drawable.emoticon_laugh),
	CRY("[流泪]", R.drawable.emoticon_cry),
	ANGRY("[发怒]", R.drawable.emoticon_angry),
	SURPRISE("[惊讶]", R.drawable.emoticon_surprise),
	SHY("[害羞]", R.drawable.emoticon_shy),
	GOOD("[赞]", R.drawable.emoticon_good),
	HEART("[爱心]", R.drawable.emoticon_heart);

	private String code;
	private int resId;

	private EnumEmoticon(String code, int resId) {
		this.code = code;
		this.resId = resId;
	}

	public String getCode() {
		return code;
	}

	public int getResId() {
		return resId;
	}

	public static List<EnumEmoticon> getEmotionGroup_0() {
		// Arrays.asList returns a fixed-size list, so adding or removing items throws.
		return Arrays.asList(values());
	}

	/** Every known code in text becomes an image span; other text stays as it is. */
	public static CharSequence textToEmotion(String text, Context context) {
		// Null text is treated as empty and gives an empty SpannableString.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		for (EnumEmoticon emoticon : values()) {
			// Each code is searched for on its own; spans never change the characters, so every
			// search sees the original text.
			int start = spannable.toString().indexOf(emoticon.code);
			while (start >= 0) {
				int end = start + emoticon.code.length();
				spannable.setSpan(new ImageSpan(context, emoticon.resId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The next search starts at end, so matches cannot overlap; for example, in
				// "[赞][赞]" the two codes get spans 0–3 and 3–6.
				start = spannable.toString().indexOf(emoticon.code, end);
			}
		}
		return spannable;
	}
}
