/*
 * Checks an 18-character ID number in three stages: the format, a real and not future birth date
 * in characters 6 to 13, and the weighted check character.
 */
package com.Dx.yjjk.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验（GB 11643）：17位数字本体码 + 1位校验码（ISO 7064 MOD 11-2）
 */
public class IdcardValidator {

	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODE = "10X98765432";

	public boolean isValidate18Idcard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		// 出生日期须为真实日期，且不晚于今天
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as month 13 instead of rolling them forward.
		format.setLenient(false);
		try {
			Date birthday = format.parse(idcard.substring(6, 14));
			if (birthday.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * POWER[i];
		}
		// Example: seventeen 1s give a weighted sum of 100, and 100 % 11 = 1, so the last
		// character must be '0'; a remainder of 2 needs X or x.
		return CHECK_CODE.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}
}
