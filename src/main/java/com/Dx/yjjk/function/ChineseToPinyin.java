/*
 * Turns a string into initials with pinyin4j. Each character maps to the first letter of its first
 * reading, uppercase and without tone, or to itself uppercased when it has no reading.
 */
package com.Dx.yjjk.function;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音首字母
 */
public class ChineseToPinyin {

	/**
	 * 取每个汉字拼音的首字母（大写），其他字符原样保留（字母转大写），如 "儿童医院" → "ETYY"
	 */
	public static String getFirstSpell(String chinese) {
		StringBuffer spell = new StringBuffer();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Characters without a reading, such as digits or Latin letters, give null and fall to the
		// else branch, so "a1" becomes "A1".
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format error is only logged; pinyin stays null, so the character is kept as
				// it is.
				e.printStackTrace();
			}
			// 多音字取第一个读音
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				spell.append(pinyin[0].charAt(0));
			} else {
				spell.append(Character.toUpperCase(c));
			}
		}
		return spell.toString();
	}
}
