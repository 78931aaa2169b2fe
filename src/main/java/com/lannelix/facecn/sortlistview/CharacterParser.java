/*
 * Turns text into toneless lowercase pinyin for sorting by looking up each character separately
 * with pinyin4j. One shared instance holds the output format, which is configured once in the
 * private constructor.
 */
package com.lannelix.facecn.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：每个汉字转成不带声调的小写拼音(ü 写作 v)，其他字符原样保留
 */
public class CharacterParser {
	private static final CharacterParser characterParser = new CharacterParser();
	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把字符串转成拼音，如 "张三a" -> "zhangsana"；null 返回 ""
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Characters without a reading are appended unchanged, so digits, Latin letters and
			// punctuation stay in place.
			String pinyin = toPinyin(c);
			if (pinyin != null) {
				sb.append(pinyin);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 单个汉字的拼音(多音字取第一个读音)，不是汉字返回 null
	 */
	private String toPinyin(char c) {
		// Characters below 0x80 are plain ASCII and skip the lookup; other characters that
		// pinyin4j has no reading for also come back as null.
		if (c < 0x80) {
			return null;
		}
		try {
			String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (arr != null && arr.length > 0) {
				return arr[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// 该格式组合不会出错
		}
		return null;
	}
}
