/*
 * Turns a stored bundle, key and parameter list into display text anew on each call. It passes
 * that text through MnemonicUtil to return the label with its '&' removed, the label with its
 * mnemonic fully stripped, the mnemonic character, or the mnemonic's index.
 */
package oracle.stellent.ridc.i18n.locale;

import java.util.Locale;

import oracle.stellent.ridc.i18n.utils.MnemonicUtil;

public class LocaleMessage extends BaseLocaleMessage {

	public LocaleMessage(String bundle, String key, Object[] parameters) {
		super(bundle, key, parameters);
	}

	public LocaleMessage(String bundle, String key) {
		super(bundle, key);
	}

	@Override
	public String toString() {
		return getText();
	}
	
	public String getText() {
		return MnemonicUtil.extractLabelTextWithMnemonic(
				RIDCMessages.getString(getBundle(), getKey(), getParameters()));
	}
	
	public String getText(final Locale locale) {
		return MnemonicUtil.extractLabelTextWithMnemonic(
				RIDCMessages.getString(locale, getBundle(), getKey(), getParameters()));
	}

	public String getWithoutMnemonic() {
		return MnemonicUtil.extractLabelTextWithoutMnemonic(RIDCMessages.getString(getBundle(), getKey(), getParameters()));
	}

	/**
	 * Gives 0 when the text has no '&' or ends with it; otherwise gives the uppercased character
	 * that follows the first '&'.
	 */
	public char getMnemonicCharacter() {
		return (char) MnemonicUtil.getMnemonicCharacter(RIDCMessages.getString(getBundle(), getKey(), getParameters()));
	}

	public int getMnemonicCharacterIndex() {
		return MnemonicUtil.getMnemonicIndex(RIDCMessages.getString(getBundle(), getKey(), getParameters()));
	}
}
