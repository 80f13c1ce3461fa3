package com.cydelix.uc.wsclient.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.log4j.Logger;

/**
 * 
 * Pinyin util EN: Pinyin utility for department abbreviations.
 */
public class PingYinUtil {
	final static Logger logger = Logger.getLogger(PingYinUtil.class);

	/**
	 * Get the first letter of each Chinese character's pinyin, in lower case; other characters
	 * are kept as they are.
	 * @param chinese e.g. 华东区
	 * @return e.g. hdq
	 */
	public static String getFirstSpell(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder spell = new StringBuilder();
		// A null argument throws NullPointerException; characters outside the BMP come as two
		// chars and are kept as they are.
		for (char ch : chinese.toCharArray()) {
			String[] pinyins = null;
			try {
				// A character with several readings gives several entries; only the first reading
				// is used.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
				logger.error(e);
			}
			// Characters with no pinyin, such as letters and digits, give null.
			spell.append(pinyins == null || pinyins.length == 0 ? ch : pinyins[0].charAt(0));
		}
		return spell.toString();
	}
}
