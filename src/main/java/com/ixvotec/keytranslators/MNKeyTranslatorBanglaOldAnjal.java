/*
 * Turns letter key presses into Bengali text with a small state machine. Each key is looked up in
 * parallel key and character tables, and which table is used depends on the type of the previous
 * key. Context between presses lives in the inherited gksResults array: the previous key type, the
 * first consonant key and the first vowel key. translateComposition is the entry point. It loads
 * the previous key from the value given to setPrevKeyCode, runs getStringUnicodeBanglaAnjal,
 * deletes gksDeleteCount trailing characters and appends the result. Keys that match no table are
 * handled by startNewSessionBanglaAnjal, and control or non-ASCII keys are passed on to an
 * MNKeyTranslatorGeneric.
 */
package com.ixvotec.keytranslators;

public class MNKeyTranslatorBanglaOldAnjal extends MNKeyTranslatorCommonAnjal{
	public static final String TAG = "BanglaIME.MNKeyTranslatorBanglaAnjal";
	/**
	 * Created in the constructor and used only for keys at or below 32 or at or above 128 that
	 * match no table, space included.
	 */
	MNKeyTranslatorGeneric genKeyTranslator;
	
	/** Key and character tables are parallel strings; '*' marks an empty slot */
	private static final String AnjalUC1Keys = "kkggNccjjnnnTTDDNttddpfbbmyyrrrlsssh", 
	AnjalUC2Keys = "*h*h**h*h*yn*h*h**h*h***h**y*rh**hs*",
	AnjalUC3Keys = "************************************";
	/**
	 * Vowel signs indexed by the same positions as AnjalUV1Keys and AnjalUV2Keys. A one-level
	 * lookup always returns the first match, so repeated keys such as the later 'o' slots are
	 * reached only through a two-key match.
	 */
	private static final String AnjalUVS1Char = "\u0985\u09be\u09bf\u09bf\u09c1\u09c1\u09c3\u09c7\u09c8\u09c8\u09c8",  
	AnjalUVS2Char = "***\u09c0*\u09c2**\u09c8\u09cb\u09cc",
	AnjalUVS3Char = "**********";
	//vowels and vowel signs share the same key tables
	private static final String AnjalUV1Keys = "oaiiuuReooo",
	AnjalUV2Keys = "***i*u**iou",
	AnjalUV3Keys = "***********";
	/**
	 * Stand-alone vowels, used when a vowel starts a cluster. For example, 'i' first gives
	 * position 2 and emits AnjalUV1Char at 2; a second 'i' matches position 3 and replaces it with
	 * AnjalUV2Char at 3.
	 */
	private static final String  
	AnjalUV1Char = "\u0985\u0986\u0987\u0987\u0989\u0989\u098b\u098f\u0985\u0985\u0985",
	AnjalUV2Char = "***\u0988*\u098a**\u0990\u0993\u0994",
	AnjalUV3Char = "***********";

	/**
	 * Consonants parallel to AnjalUC1Keys. A lone 'k' gives position 0, while 'k' then 'h' matches
	 * position 1 of AnjalUC2Keys and emits AnjalUC2Char at 1 instead.
	 */
	private static final String AnjalUC1Char = "\u0995\u0995\u0997\u0997\u0999\u099a\u099a\u099c\u099c\u09a8\u09a8\u09a8\u099f\u099f\u09a1\u09a1\u09a3\u09a4\u09a4\u09a6\u09a6\u09aa\u09ab\u09ac\u09ac\u09ae\u09af\u09af\u09b0\u09b0\u09b0\u09b2\u09b8\u09b8\u09b8\u09b9";
	private static final String AnjalUC2Char = "*\u0996*\u0998**\u099b*\u099d*\u099e\u09a3*\u09a0*\u09a2**\u09a5*\u09a7***\u09ad**\u09df*\u09dc\u09dd**\u09b6\u09b7*";
	private static final String AnjalUC3Char = "***********************************";

	// position of key in keys, also matching the earlier keys in keys2/keys3 when given (non-zero)
	private int getKeyPos(int key, String keys, int key2, String keys2, int key3, String keys3) {
		// A '*' key is rejected first, because '*' fills the empty slots and would otherwise match
		// them.
		if (key == '*') return -1;
		for(int i = 0; i<keys.length(); i++) {
			if (keys.charAt(i) == key) {
				// A key2 of 0 means a one-level search, so the first position holding key wins and
				// keys2 is never read.
				if (key2 == 0) return i;
				// Otherwise the earlier keys must sit at the same index. A key3 of 0 skips the
				// third check, so keys3 may then be empty.
				if (keys2.charAt(i) == key2)
					if(key3 == 0 || keys3.charAt(i) == key3)
						return i;
			}
		}
		return -1;
	}
	
	/**
	 * Chooses a branch from the previous key type, fills the delete, insert and fix-previous
	 * counts, updates the key and char types for the next press, and returns the text to append.
	 * Any branch that cannot extend the current cluster hands the key to
	 * startNewSessionBanglaAnjal.
	 */
	private StringBuilder getStringUnicodeBanglaAnjal(int key) {
		StringBuilder sb = new StringBuilder();
		// Counts are reset for each key, so a branch that sets none of them deletes nothing.
		gksResults[gksDeleteCount] = 0;
		gksResults[gksInsertCount] = 0;
		gksResults[gksFixPrevious] = 0;
		int pos;

		switch (gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType]) {
		// Any key type not listed starts a new cluster. This includes CHARACTER_END_KEYTYPE,
		// WHITE_SPACE_KEYTYPE, the third vowel types and the 0 left by clearResults.
		default:
		case MNKeyTranslatorCommonAnjal.INDIC_DEAD_KEYTYPE:
			sb = startNewSessionBanglaAnjal(key);
			break;
		case MNKeyTranslatorCommonAnjal.FIRST_VOWEL_KEYTYPE:
		case MNKeyTranslatorCommonAnjal.FIRST_VOWELSIGN_KEYTYPE:
			// Finds where AnjalUV2Keys holds this key and AnjalUV1Keys holds the previous key; for
			// example, 'o' then 'u' gives position 10.
			pos = getKeyPos(key, AnjalUV2Keys, gksResults[gksPrevKey], AnjalUV1Keys,0,"");
			if(pos >= 0){
				if(gksResults[gksPrevKeyType] == MNKeyTranslatorCommonAnjal.FIRST_VOWEL_KEYTYPE){
					sb.append(AnjalUV2Char.charAt(pos));
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.SECOND_VOWEL_KEYTYPE;
				}
				else {
					sb.append(AnjalUVS2Char.charAt(pos));
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.SECOND_VOWELSIGN_KEYTYPE;
				}
				// The second-level character replaces the one just inserted, so one character is
				// deleted.
				gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 1;
				// After a consonant, 'o' inserted nothing, so the last character is the consonant
				// itself. For 'oi', 'oo' and 'ou' as vowel signs nothing is deleted and the sign
				// is simply appended.
				if(gksResults[gksPrevKey] == 'o' // 'o' is first key here!
						&& (key == 'i' || key == 'o' || key == 'u')
						&& gksResults[gksPrevKeyType] == MNKeyTranslatorCommonAnjal.SECOND_VOWELSIGN_KEYTYPE)
					gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
			} else sb = startNewSessionBanglaAnjal(key);
			break;
		case MNKeyTranslatorCommonAnjal.SECOND_VOWEL_KEYTYPE:
		case MNKeyTranslatorCommonAnjal.SECOND_VOWELSIGN_KEYTYPE:
			// The previous key must be the second-level key, and gksFirstVowelKey the first-level
			// key, at the same position.
			pos = getKeyPos(key, AnjalUV3Keys, gksResults[gksPrevKey],
					AnjalUV2Keys,gksResults[gksFirstVowelKey], AnjalUV1Keys);
			if(pos >= 0){
				if(gksResults[gksPrevKeyType] == MNKeyTranslatorCommonAnjal.SECOND_VOWEL_KEYTYPE) {
					sb.append(AnjalUV3Char.charAt(pos));
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.THIRD_VOWEL_KEYTYPE;
				}
				else {
					sb.append(AnjalUVS3Char.charAt(pos));
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.THIRD_VOWELSIGN_KEYTYPE;
				}
				gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevCharType] = MNKeyTranslatorCommonAnjal.VOWEL_CHARTYPE;
			} else sb = startNewSessionBanglaAnjal(key);
			break; 
		case MNKeyTranslatorCommonAnjal.FIRST_CONSO_KEYTYPE:
			// Checked before the consonant tables, which hold no 'n' then 'g' pair; the consonant
			// typed for 'n' is deleted and replaced.
			if(key == 'g' && gksResults[gksPrevKey] == 'n'){
				//i.e anusvar
				sb.append((char)0x0982);
				gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 1;
				// CHARACTER_END_KEYTYPE sends the next key through the default branch to a new
				// cluster.
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.CHARACTER_END_KEYTYPE;
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevCharType] = MNKeyTranslatorCommonAnjal.SYMBOL_CHARTYPE;
			}
			else if(key == 'H' && gksResults[gksPrevKey] == 't'){
				//i.e khanda ta
				sb.append((char)0x09ce);
				gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.CHARACTER_END_KEYTYPE;
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevCharType] = MNKeyTranslatorCommonAnjal.SYMBOL_CHARTYPE;
			}
			else {
				// For example, 'n' then 'y' gives position 10 of AnjalUC2Keys, and that character
				// replaces the first consonant.
				pos = getKeyPos(key, AnjalUC2Keys, gksResults[gksPrevKey], AnjalUC1Keys,0,"");
				if(pos >= 0){
					sb.append(AnjalUC2Char.charAt(pos));
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.SECOND_CONSO_KEYTYPE;
				
				} else {
					// Character.UNASSIGNED is 0, so this is a one-level lookup in AnjalUV1Keys.
					pos = getKeyPos(key, AnjalUV1Keys, Character.UNASSIGNED,  "",0,"");
					if(pos >= 0){
						// 'o' adds no sign and deletes nothing, yet the state moves to
						// FIRST_VOWELSIGN_KEYTYPE so that a following 'i', 'o' or 'u' can complete
						// it.
						if(key == 'o'){
							gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 0;
							gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
						} else {
							// The sign goes after the consonant, so nothing is deleted.
							sb.append(AnjalUVS1Char.charAt(pos));
							gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
							gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
						}
						gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.FIRST_VOWELSIGN_KEYTYPE;
					} else sb = startNewSessionBanglaAnjal(key);
				}
			}
			break;
		case MNKeyTranslatorCommonAnjal.SECOND_CONSO_KEYTYPE:
			// Needs the previous key at level 2 and gksFirstConsoKey at level 1 of the same
			// position.
			pos = getKeyPos(key, AnjalUC3Keys, gksResults[gksPrevKey], AnjalUC2Keys,gksResults[gksFirstConsoKey], AnjalUC1Keys);
			if(pos >= 0){
				sb.append(AnjalUC3Char.charAt(pos));
				gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.THIRD_CONSO_KEYTYPE;
			
			} else {
				// A vowel after a two-key consonant is handled as in the single-consonant case.
				pos = getKeyPos(key, AnjalUV1Keys, Character.UNASSIGNED, "",0,"");
				if(pos >= 0){
					if(key != 'o'){
						sb.append(AnjalUVS1Char.charAt(pos));
						gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
						gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
					}else {
						gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
						gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 0;
					}
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.FIRST_VOWELSIGN_KEYTYPE;	
				}	else {
						sb = startNewSessionBanglaAnjal(key);
					}
				}
			break;
		case MNKeyTranslatorCommonAnjal.THIRD_CONSO_KEYTYPE:
			// Only the vowel-sign lookup is tried; anything else starts a new cluster.
			pos = getKeyPos(key, AnjalUV1Keys, Character.UNASSIGNED,"",0,"");
			if(pos >= 0){
				if(key != 'o') {
					sb.append(AnjalUVS1Char.charAt(pos)); 
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
				}else {
					gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 0;
				}
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.FIRST_VOWELSIGN_KEYTYPE;
			} else sb = startNewSessionBanglaAnjal(key);
		
		break; //only vowel signs can follow a third consonant
		}
		// translateComposition overwrites this slot from mPrevKeyCode before each key, so the next
		// call sees whatever setPrevKeyCode last received.
		gksResults[gksPrevKey] = key;
		return sb;
	} 
	//starts a new character cluster with the given key
	private StringBuilder startNewSessionBanglaAnjal(int key) {
		StringBuilder sbLocal = new StringBuilder("");
		// 'M', 'H' and 'q' each emit one fixed sign with no base character; gksFixPrevious is 1
		// except for 'q'.
		if((key == 'M') || (key == 'H') || (key == 'q')){
			int ch1 = 0x0981;
			if(key == 'H') ch1 = 0x0983;
			else if(key == 'q') ch1 = 0x09cd;
			sbLocal.append((char)ch1);
			gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.CHARACTER_END_KEYTYPE;
			//consider that it might be starting on a modifier for previous consonant
			gksResults[MNKeyTranslatorCommonAnjal.gksPrevCharType] = MNKeyTranslatorCommonAnjal.SYMBOL_CHARTYPE;
			gksResults[MNKeyTranslatorCommonAnjal.gksFirstConsoKey] = 0;
			gksResults[MNKeyTranslatorCommonAnjal.gksFixPrevious] = key == 'q' ? 0 : 1;
			gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
		} else {
			// Consonants are tried before vowels, each by first match; for example, 'r' gives
			// position 28 of AnjalUC1Keys.
			int passedChar = getKeyPos(key, AnjalUC1Keys, 0,"",0,"");
			if(passedChar >= 0){
				sbLocal.append(AnjalUC1Char.charAt(passedChar));

				gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.FIRST_CONSO_KEYTYPE;	
				gksResults[MNKeyTranslatorCommonAnjal.gksPrevCharType] = MNKeyTranslatorCommonAnjal.CONSO_CHARTYPE;		
				// Kept so that a third consonant key can be checked against the first level.
				gksResults[gksFirstConsoKey] = key;	
				gksResults[MNKeyTranslatorCommonAnjal.gksFixPrevious] = 1;
				gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
			} else {  //check for vowels
				passedChar = getKeyPos(key, AnjalUV1Keys,0,"",0,"");
				if(passedChar >= 0){
					sbLocal.append(AnjalUV1Char.charAt(passedChar));
					gksResults[MNKeyTranslatorCommonAnjal.gksInsertCount] = 1;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevKeyType] = MNKeyTranslatorCommonAnjal.FIRST_VOWEL_KEYTYPE;
					gksResults[MNKeyTranslatorCommonAnjal.gksPrevCharType] = MNKeyTranslatorCommonAnjal.VOWEL_CHARTYPE;
					// Kept for the third vowel key lookup.
					gksResults[MNKeyTranslatorCommonAnjal.gksFirstVowelKey] = key;
					gksResults[MNKeyTranslatorCommonAnjal.gksDeleteCount] = 0;
					gksResults[MNKeyTranslatorCommonAnjal.gksFixPrevious] = 1;
				} else {	
					// No table matched, so the state is replaced by a fresh array before the
					// end-of-character values are set.
					clearResults();
					gksResults[gksFirstConsoKey] = 0;	
					gksResults[gksPrevKeyType] = MNKeyTranslatorCommonAnjal.CHARACTER_END_KEYTYPE;
					gksResults[gksPrevCharType] = MNKeyTranslatorCommonAnjal.NON_INDIC_CHARTYPE;
					gksResults[gksDeleteCount] = 0;
					gksResults[gksFixPrevious] = 1;
					gksResults[gksPrevKey] = key;
					
					// Control keys, space and non-ASCII codes insert the generic translator's
					// output. ASCII codes 33 to 127 that match no table produce no text.
					if(key <= 32 || key >= 128)
					{
						sbLocal.append(genKeyTranslator.translateComposition(key,false));
						gksResults[gksInsertCount] = 1;
						// Space is marked as white space rather than character end; both start a
						// new cluster on the next key.
						if(key == 0x20){
							gksResults[gksPrevKeyType] = MNKeyTranslatorCommonAnjal.WHITE_SPACE_KEYTYPE;
						}
					} else {
						gksResults[gksInsertCount] = 0;
					}
				}
			}
		}

		return sbLocal;
	}	
	@Override
	public void setPrevKeyCode(int key) {
		mPrevKeyCode = key;
	}

	@Override
	public int getPrevKeyCode() {
		return mPrevKeyCode;
	}

	/**
	 * Hides the superclass field of the same name, so these accessors and translateComposition all
	 * share this one.
	 */
	private int mPrevKeyCode = 0;
	/**
	 * In this class only clearLocalComposition changes this builder.
	 */
	StringBuilder mLocalComposing = new StringBuilder();
	@Override
	public StringBuilder translateComposition(int key, boolean isLastChar) {
		// Returns the builder as it stands; the key is not translated here.
		return mLocalComposing	;
	}
	
	@Override
	public CharSequence translateComposition(CharSequence sb, int key, boolean isLastChar) {
		// The input is copied, so the caller's sequence is left unchanged.
		StringBuilder sbLocal = new StringBuilder(sb);
		gksResults[MNKeyTranslatorCommonAnjal.gksPrevKey] = mPrevKeyCode; 
		StringBuilder keyStringUni = getStringUnicodeBanglaAnjal(key);
		// Deletes the tail only when the buffer is long enough. For example, 'h' after 'k' deletes
		// the one consonant already typed and appends AnjalUC2Char at position 1.
		if(gksResults[gksDeleteCount] > 0) { 
			if(sbLocal.length() - gksResults[gksDeleteCount] >= 0)
				sbLocal.delete(sbLocal.length() - gksResults[gksDeleteCount], sbLocal.length());
		}
		return sbLocal.append(keyStringUni);
	}

	@Override
	public boolean isValidSequence(StringBuilder sb, int key, boolean isLastChar) {
		return true;
	}

	public MNKeyTranslatorBanglaOldAnjal() {
		// The superclass no-argument constructor leaves gksResults null, so the array must be
		// allocated here before any key is handled. gksImeType stays 0 because indicImeType is not
		// set on this path.
		clearResults();
		genKeyTranslator = new MNKeyTranslatorGeneric();
	}

	@Override
	public boolean modifiesPreviousChars() {
		return true;
	}
	
	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);		
	}

	@Override
	public String getName() {
		return "AnjalBangla";
	}
	
	@Override
	public boolean isDummy() {
		return false;
	}
}
