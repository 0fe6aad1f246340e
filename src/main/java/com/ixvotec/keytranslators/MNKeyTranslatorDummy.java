/*
 * Returns null from both translate methods, rejects every sequence, reports true from isDummy and
 * false from modifiesPreviousChars, and keeps no state.
 */
package com.ixvotec.keytranslators;

public class MNKeyTranslatorDummy implements MNKeyTranslator {
	// a translator that does nothing
	@Override
	public String getName() {
		return "Dummy";
	}

	@Override
	public CharSequence translateComposition(int key, boolean isLastChar) {
		return null;
	}

	@Override
	public CharSequence translateComposition(CharSequence sb, int key, boolean isLastChar) {
		return null;
	}

	@Override
	public boolean isValidSequence(StringBuilder sb, int key, boolean isLastChar) {
		return false;
	}
	
	@Override
	public boolean isDummy() { return true;	}

	@Override
	public void clearLocalComposition() {
	}

	@Override
	public boolean modifiesPreviousChars() 	{ return false;	}

	@Override
	public void setPrevKeyCode(int key) {}

	@Override
	public int getPrevKeyCode() {return 0;}

}
