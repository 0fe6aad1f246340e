package com.ixvotec.keytranslators;

public class MNKeyTranslatorBanglaAnjal extends MNKeyTranslatorCommonAnjal {

	public static final String TAG = "BanglaIME.MNKeyTranslatorBanglaAnjal";
	private int mPrevKeyCode = 0;
	private final static String AnjalUC1Char="\u0995\u0995\u0997\u0997\u0999\u099a\u099a\u099c\u099c\u09a8\u09a8\u09a8\u099f\u099f\u09a1\u09a1\u09a3\u09a4\u09a4\u09a6\u09a6\u09aa\u09ab\u09ac\u09ac\u09ae\u09af\u09af\u09b0\u09b0\u09b0\u09b2\u09b8\u09b8\u09b8\u09b9";
	private final static String AnjalUC1Keys="kkggNccjjnnnTTDDNttddpfbbmyyrrrlsssh";
	private final static String AnjalUV1Char="\u0985\u0986\u0987\u0987\u0989\u0989\u098b\u098f\u0985\u0985\u0985";
	private final static String AnjalUV1Keys="oaiiuuReooo";
	/**
	 * Each key table lines up by index with its character table; '*' marks a slot with no entry,
	 * and getKeyPos never matches a '*' key.
	 */
	private final static String AnjalUC2Char="*\u0996*\u0998**\u099b*\u099d*\u099e\u09a3*\u09a0*\u09a2**\u09a5*\u09a7***\u09ad**\u09df*\u09dc\u09dd**\u09b6\u09b7*";
	private final static String AnjalUC2Keys="*h*h**h*h*yn*h*h**h*h***h**y*rh**hs*";
	private final static String AnjalUV2Char="***\u0988*\u098a**\u0990\u0993\u0994";
	private final static String AnjalUV2Keys="***i*u**iou";
	/**
	 * The third-level tables are all '*', so three-key sequences never match and fall through to a
	 * new session.
	 */
	private final static String AnjalUC3Char="***********************************";
	private final static String AnjalUC3Keys="************************************";
	private final static String AnjalUV3Char="***********";
	private final static String AnjalUV3Keys="***********";
	private final static String AnjalUVS1Char="\u0985\u09be\u09bf\u09bf\u09c1\u09c1\u09c3\u09c7\u09c8\u09c8\u09c8";
	private final static String AnjalUVS2Char="***\u09c0*\u09c2**\u09c8\u09cb\u09cc";
	private final static String AnjalUVS3Char="**********";
	StringBuilder mLocalComposing = new StringBuilder();
	MNKeyTranslatorGeneric genKeyTranslator = null;
	@Override
	public boolean modifiesPreviousChars() {
		return true;
	}

	public MNKeyTranslatorBanglaAnjal()	{
		super();
		clearResults();
		genKeyTranslator = new MNKeyTranslatorGeneric();
	}
	@Override
	public void setPrevKeyCode(int keyCode) {
		mPrevKeyCode = keyCode;
	}

	@Override
	public int getPrevKeyCode() {
		return mPrevKeyCode;
	}

	@Override
	public StringBuilder translateComposition(int ch, boolean ucFlag) {
		return mLocalComposing;
	}

	@Override
	public CharSequence translateComposition(CharSequence composition, int ch, boolean ucFlag) {
		StringBuilder resb = new StringBuilder(composition);
		gksResults[0] = mPrevKeyCode;
		StringBuilder substr = getStringUnicodeBanglaAnjal(ch);
		// Deletes the last gksResults[8] chars of the composition when the new key replaces them;
		// with zero nothing is removed.
		if (gksResults[8] > 0 && composition.length() - gksResults[8] < composition.length()) {
			resb.delete(composition.length() - gksResults[8], composition.length());
		}
		return resb.append(substr);
	}

	private StringBuilder getStringUnicodeBanglaAnjal(int ch) {
		StringBuilder resb = new StringBuilder();
		gksResults[8] = 0; gksResults[7] = 0;
		gksResults[9] = 0;
		//[8]=1 -> remove previous key's char and add current key's new char,
		//[7]= semaphore to specify if this key code should be dropped off rather than added to immput.
		//[9]=1 -> buffer holds the last key code, it is of some, even if irrelevant help.
		switch (gksResults[1]) {//this switch will go to the appropriate previous key state
		case 1://this state has already passed at least one key
			resb = startNewSessionBanglaAnjal(ch);
			break;
		case 2://key or 1st vowel key
		case 5:
			int prevc;
			// Two-key vowel: matches only when the previous key sits at the same index in the
			// first-vowel key list, e.g. 'a' then 'i' gives index 8.
			prevc = getKeyPos(ch, AnjalUV2Keys, gksResults[0], AnjalUV1Keys, 0, "");
			if (prevc  >= 0){
				if (gksResults[1]==2) {//case vowel key3
					resb.append(AnjalUV2Char.charAt(prevc));
					gksResults[7] = 1;
					gksResults[1] = 3;
				}else {//vowel sign after a consonant
					resb.append(AnjalUVS2Char.charAt(prevc));
					gksResults[7] = 1;
					gksResults[1] = 6;
				}
				gksResults[8] = 1;
				// A second vowel key after an 'o' vowel sign keeps the previous sign, because 'o'
				// alone adds no sign after a consonant.
				if (gksResults[0]==(int)'o' && (ch==(int)'i' || ch==(int)'o' || ch==(int)'u') && gksResults[1]==6) {
					gksResults[8] = 0;
				}
			}else{
				resb = startNewSessionBanglaAnjal(ch);
			}
			break;
		case 3://case 2nd vowel key  or case 1st vowel key2
		case 6:
			prevc = getKeyPos(ch, AnjalUV3Keys, gksResults[0], AnjalUV2Keys, gksResults[3], AnjalUV1Keys);
			if (prevc  >= 0) {
				if (gksResults[1]==3) {
					resb.append(AnjalUV3Char.charAt(prevc));
					gksResults[7] = 1;
					gksResults[1] = 4;
				}else {// case first vow key2
					resb.append(AnjalUVS3Char.charAt(prevc));
					gksResults[7] = 1;
					gksResults[1] = 7;
				}
				gksResults[8] = 1; gksResults[2] = 2;
			}else{ 
				resb = startNewSessionBanglaAnjal(ch);
			}
			break;
		case 8://case cons key
			// 'n' then 'g' replaces the 'n' consonant with anusvara and ends the sequence by going
			// to state 1.
			if (ch == (int)'g' && gksResults[0]==(int)'n') {
				resb.append('ং'); gksResults[7] = 1; gksResults[8] = 1;
				gksResults[1] = 1; gksResults[2] = 3; break;
			} else if (ch == (int)'H' && gksResults[0]==(int)'t') {
				resb.append('\u09ce'); gksResults[7] = 1; gksResults[8] = 1;
				gksResults[1] = 1; gksResults[2] = 3; break;
			}
			// Aspirated or second-form consonant: 'k' then 'h' sits at index 1 in both key tables
			// and replaces the first consonant with U+0996.
			prevc = getKeyPos(ch, AnjalUC2Keys, gksResults[0], AnjalUC1Keys, 0, "");
			if (prevc  >= 0) {//case cons key1
				gksResults[7] = 1; gksResults[8] = 1; resb.append(AnjalUC2Char.charAt(prevc));
				gksResults[1] = 9;// state for key-2
			}else{//case vow key2
				int prevcv = getKeyPos(ch, AnjalUV1Keys, 0, "", 0, "");//Check for 1st vow key
				if (prevcv  >= 0) {
					// The 'o' key after a consonant is the inherent vowel, so nothing is appended
					// and the key is dropped from input.
					if (ch != (int)'o') {
						resb.append(AnjalUVS1Char.charAt(prevcv));
						gksResults[7] = 1;
						gksResults[8] = 0;
					}else {
						gksResults[7] = 0;
						gksResults[8] = 0;

					}
					gksResults[1] = 5;//the state when 1st vow key2 is done.
				}else{
					resb = startNewSessionBanglaAnjal(ch);
				}
			}
			break;
		case 9://for cons key2 I.E third key
			// Three-key match needs the key before last to equal the stored first consonant in
			// gksResults[4].
			prevc = getKeyPos(ch, AnjalUC3Keys, gksResults[0], AnjalUC2Keys, gksResults[4], AnjalUC1Keys);
			if (prevc  >= 0){
				resb.append(AnjalUC3Char.charAt(prevc));
				gksResults[8] = 1;gksResults[7] = 1;
				gksResults[1] = 10;
			}else{
				int prevcv = getKeyPos(ch, AnjalUV1Keys, 0, "", 0, "");//Check for 1st vow key
				if (prevcv  >= 0) {
					if (ch != (int)'o') {
						resb.append(AnjalUVS1Char.charAt(prevcv));
						gksResults[7] = 1;
						gksResults[8] = 0;
					}else {
						gksResults[7] = 0;
						gksResults[8] = 0;

					}
					gksResults[1] = 5;//the state when 1st vow key2 is done.
				}else{
					resb = startNewSessionBanglaAnjal(ch);
				}
			}
			break;
		case 10:
			int prevcv = getKeyPos(ch, AnjalUV1Keys, 0, "", 0, "");//Check for 1st vow key
			if (prevcv  >= 0) {
				if (ch != (int)'o') {
					resb.append(AnjalUVS1Char.charAt(prevcv));
					gksResults[7] = 1;
					gksResults[8] = 0;
				}else {
					gksResults[7] = 0;
					gksResults[8] = 0;

				}
				gksResults[1] = 5;//the state when 1st vow key2 is done.
			}else{
				resb = startNewSessionBanglaAnjal(ch);
			}
			break;
		default:
            resb = startNewSessionBanglaAnjal(ch);
		}//end of switch(results[1])
		// Every path records this key as the previous one for the next call, including the reset
		// path that set it already.
		gksResults[0] = ch;
		return resb;
	}

	private StringBuilder startNewSessionBanglaAnjal(int ch) {
		StringBuilder resb = new StringBuilder("");
		int prevc;

		// 'M', 'H' and 'q' give candrabindu, visarga and hasant directly and never combine with
		// the following key.
		if (ch == (int)'M' || ch == (int)'H' || ch == (int)'q') {
			int unicode = ((int)'\u0981');
			if (ch == (int)'H') {
				unicode = ((int)'ঃ');//visarga
			}else if (ch == (int)'q') {
				unicode = 0x09CD;//hasant
			}
			resb.append((char)unicode);
			gksResults[1] = 1;
			gksResults[2] = 3;//3 keys done
			gksResults[4] = 0;
			gksResults[9] = ((ch==(int)'q')? 0 : 1);
			gksResults[8] = 0;//clear flag; no previous char should be droped off.
		}else{
			// first of all, we want to see if it is a consonant or vowel
			prevc  = getKeyPos(ch, AnjalUC1Keys, 0,"",0,"");	
			if (prevc  >= 0) {		
				resb.append(AnjalUC1Char.charAt(prevc));
				gksResults[1]=8; //Consonant key1 is done.
				gksResults[2]=1; //Consonant key1 is done.
				gksResults[4] = ch;
				gksResults[9] = 1;
				gksResults[8] = 0; //This is a beginning...
			}else{
				prevc=getKeyPos(ch, AnjalUV1Keys, 0, "", 0, "");
				if (prevc >= 0) {//vowel keys
					resb.append(AnjalUV1Char.charAt(prevc));
					gksResults[7] = 1;
					gksResults[1] = 2;
					gksResults[2] = 2;
					gksResults[3] = ch;
					gksResults[8] = 0;
					gksResults[9] = 1;
				}else{
					clearResults();
					gksResults[4] = 0;
					gksResults[1] = 1;
					gksResults[2] = 0;//0 keys done
					gksResults[8] = 0;//clear flag; no previous char should be droped off.
					gksResults[9] = 1;

					gksResults[0] = ch;
					// Space, control codes and non-ASCII keys go through the generic translator;
					// other unmatched ASCII keys are dropped from the composition.
					if (ch <= 32 || ch >= 128)//a beeping non-key might be sent in composition.
					{//check whether it has to be output, we do not actually ...
						//...want in composition all ASCII letters or seperator codes
						resb.append(genKeyTranslator.translateComposition(ch, false));
						gksResults[7] = 1;
						if (ch == 32) {
							// State 12 has no case in the switch, so the next key starts a new
							// session through the default branch.
							gksResults[1] = 12;
						}
					}else {
						gksResults[7] = 0;
					}
				}
			}	
		}
		return resb;
	}
	/**
	 * @param ck the new code of the currently pressed key.
	 * @param keysString0 the string of keys.
	 * @param prevc0 the previous key code, that was used to match the keys in string1.
	 * @param keysString1 the string of keys.
	 * @param prevc1 the key code before that, matched against the keys in string2 (0 to skip).
	 * @param keysString2 the string of keys.
	 * @return the matching index in string0 or -1 if no match
	 */
	private int getKeyPos(int ck, String keysString0, int prevc0, String keysString1, 
			int prevc1, String keysString2) {
		// Guards the '*' placeholder so it cannot match an empty table slot.
		if (ck == '*')	return -1;
		for (int i = 0; i < keysString0.length(); i++) {
			if (keysString0.charAt(i) != ck) continue;
			// A zero prevc0 means a single-key lookup where only keysString0 is consulted.
			if (prevc0 == 0)	return i;//this is for UC1, keysstring1,2 are not needed.
			if (keysString1.charAt(i) == prevc0) {
				// A zero prevc1 stops after matching one previous key; otherwise the key before
				// that must match keysString2 too.
				if (prevc1 == 0)	return i;
				if (keysString2.charAt(i) == prevc1)	return i;
			}
		}
		return -1;
	}@Override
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

	@Override
	public boolean isValidSequence(StringBuilder composition, int ch,
			boolean ucFlag) {
		return true;
	}
}
