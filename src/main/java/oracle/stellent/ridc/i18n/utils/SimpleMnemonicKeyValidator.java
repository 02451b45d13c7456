/*
 * Rejects mnemonic candidates whose Unicode block is unassigned or is one of the listed East Asian
 * script blocks: kana, Hangul, Bopomofo, Yi, Kanbun, CJK ideographs and radicals, CJK symbols and
 * compatibility forms, and halfwidth and fullwidth forms. Characters from other blocks, such as
 * Latin letters, are accepted.
 */
package oracle.stellent.ridc.i18n.utils;

import java.lang.Character.UnicodeBlock;

public class SimpleMnemonicKeyValidator implements MnemonicKeyValidator {
	@Override
	public boolean isValidMnemonicKey(int mnemonic) {
		// The int is narrowed to a char first, so only its low 16 bits choose the block; 'A' falls
		// in BASIC_LATIN and passes, while a Katakana letter fails.
		final UnicodeBlock unicodeBlock = UnicodeBlock.of((char)mnemonic);
		return ((unicodeBlock!=null)&&(!unicodeBlock.equals(UnicodeBlock.HIRAGANA))&&(!unicodeBlock.equals(UnicodeBlock.BOPOMOFO))&&
				(!unicodeBlock.equals(UnicodeBlock.BOPOMOFO_EXTENDED))&&(!unicodeBlock.equals(UnicodeBlock.CJK_COMPATIBILITY))&&
				(!unicodeBlock.equals(UnicodeBlock.CJK_COMPATIBILITY_FORMS))&&(!unicodeBlock.equals(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS))&&
				(!unicodeBlock.equals(UnicodeBlock.CJK_RADICALS_SUPPLEMENT))&&(!unicodeBlock.equals(UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION))&&
				(!unicodeBlock.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS))&&(!unicodeBlock.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A))&&
				(!unicodeBlock.equals(UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS))&&(!unicodeBlock.equals(UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS))&&
				(!unicodeBlock.equals(UnicodeBlock.HANGUL_COMPATIBILITY_JAMO))&&(!unicodeBlock.equals(UnicodeBlock.HANGUL_JAMO))&&
				(!unicodeBlock.equals(UnicodeBlock.HANGUL_SYLLABLES))&&(!unicodeBlock.equals(UnicodeBlock.HIRAGANA))&&
				(!unicodeBlock.equals(UnicodeBlock.KANBUN))&&(!unicodeBlock.equals(UnicodeBlock.KANGXI_RADICALS))&&
				(!unicodeBlock.equals(UnicodeBlock.KATAKANA))&&(!unicodeBlock.equals(UnicodeBlock.YI_RADICALS))&&
				(!unicodeBlock.equals(UnicodeBlock.YI_SYLLABLES)));
	}
}
