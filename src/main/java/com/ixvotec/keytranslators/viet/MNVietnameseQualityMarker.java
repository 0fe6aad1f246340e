/*
 * Converts single Vietnamese vowels between forms with and without a quality mark (breve,
 * circumflex or horn), keeping tone and case. It relies on paired lookup strings in which the same
 * index holds the same tone. hasQualityMark tests membership, stripQualityMark maps marked to
 * plain, and addQualityMark maps plain to marked, letting the key code choose between the two
 * marks of a and of o.
 */
package com.ixvotec.keytranslators.viet;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;

public class MNVietnameseQualityMarker {

	public static final String TAG = "VietDiacriticMarker";

	public static final int QNONE = 0;
	public static final int TONE_HIGH_RISING = 1;
	public static final int TONE_LOW_FALLING = 2;
	public static final int TONE_DIPPING = 3;
	public static final int TONE_GLOTTAL_RISING = 4;
	public static final int TONE_GLOTTAL_FALLING = 5;
	
	static String baseVowels = "Aa"+ "ĂăÂâ"+ "Ee"+ "Êê"+ "Ii"+ "Oo"+ "Ôô"+ "ƠơUuƯư"+ "Yy";
	static String baseVowelsWithNoQualityMark = "AaEeIiOoUuYy";
	static String baseVowelsWithQualityMark = "ĂăÂâÊêÔôƠơƯư";
	
	/**
	 * Each plain a appears twice, so even indexes map to breve and odd ones to circumflex, e.g. á
	 * at 2 gives ắ and at 3 gives ấ.
	 */
	static String aWithNOQualityMark = "aaááààảảããạạ";
	static String aWithQualityMark = "ăâắấằầẳẩẵẫặậ";
	
	static String eWithNOQualityMark = "eéèẻẽẹ";
	static String eWithQualityMark = "êếềểễệ";

	/**
	 * Likewise for o: even indexes give circumflex ô, odd ones give horn ơ.
	 */
	static String oWithNOQualityMark = "oo"+"óóòòỏỏõõọọ";
	static String oWithQualityMark = "ôơốớồờổởỗỡộợ";
		
	static String uWithNOQualityMark = "uúùủũụ";
	static String uWithQualityMark = "ưứừửữự";
	
	static String highRising = "ÁáẮắẤấÉéẾếÍíÓóỐốỚớÚúỨứÝý"; 
	static String lowFalling = "ÀàẰằẦầÈèỀềÌìÒòỒồỜờÙùỪừỲỳ"; 
	static String dipping = "ẢảẲẳẨẩẺẻỂểỈỉỎỏỔổỞởỦủỬửỶỷ"; 
	static String glottalRising = "ÃãẴẵẪẫẼẽỄễĨĩÕõỖỗỠỡŨũỮữỸỹ"; 
	static String glottalFalling = "ẠạẶặẬậẸẹỆệỊịỌọỘộỢợỤụỰựỴỵ";
	
	public static boolean hasQualityMark(char c) {
		// Lowercasing first lets uppercase marked vowels match the lowercase lists.
		c = Character.toLowerCase(c);
		return (uWithQualityMark+aWithQualityMark+eWithQualityMark+oWithQualityMark).indexOf(c) >= 0;
	}
	
	/**
	 * Case is saved and restored, so Ấ becomes ấ, matches at index 3, maps to á and returns Á.
	 * Characters in no list come back unchanged.
	 */
	public static char stripQualityMark(char c) {
		boolean isUpperCase = Character.isUpperCase(c);
		c = Character.toLowerCase(c);

		int i = uWithQualityMark.indexOf(c);
		if(i >= 0) {
			if (BuildConfig.DEBUG) Log.i(TAG, ("          stripping quality mark for " + c + " at position "+ i));
			c = uWithNOQualityMark.charAt(i);
		}
		else {
			i = aWithQualityMark.indexOf(c);
			if(i >= 0) c = aWithNOQualityMark.charAt(i);
			else {
				i = eWithQualityMark.indexOf(c);
				if(i >= 0) c = eWithNOQualityMark.charAt(i);
				else {
					i = oWithQualityMark.indexOf(c);
					if(i >= 0) c = oWithNOQualityMark.charAt(i);
				}
			}
		}
		
		return isUpperCase ? Character.toUpperCase(c) : c;
	}
	
	public static char addQualityMark(char c, int keyCode) {
		boolean isUpperCase = Character.isUpperCase(c);
		c = Character.toLowerCase(c);
		
		// indexOf returns the first, even copy of a doubled plain vowel. For a, 'w' or '8' keeps
		// it (breve) and other keys add 1 (circumflex); for o the rule is reversed, e.g. ó with
		// '8' gives 2+1, which is ớ.
		int i = uWithNOQualityMark.indexOf(c);
		if(i >= 0) {
			if (BuildConfig.DEBUG) Log.i(TAG, ("          adding quality mark for " + c + " at position "+ i));
			c = uWithQualityMark.charAt(i);
		}
		else {
			i = eWithNOQualityMark.indexOf(c);
			if(i >= 0) c = eWithQualityMark.charAt(i);
			else {
				i = aWithNOQualityMark.indexOf(c);
				if(i >= 0) {
					if(keyCode != 'w' && keyCode != '8')
						i += 1; // circumflex
					c = aWithQualityMark.charAt(i);
				}
				else {
					i = oWithNOQualityMark.indexOf(c);
					if(i >= 0) {
						if(keyCode == 'w' || keyCode == '8')
							i += 1; // horn
						c = oWithQualityMark.charAt(i);
					}
				}
			}
		}
		
		return isUpperCase ? Character.toUpperCase(c) : c;
	}
	
}
