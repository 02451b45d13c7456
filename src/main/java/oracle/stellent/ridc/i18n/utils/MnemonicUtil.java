/*
 * Parses and builds label strings that carry a keyboard mnemonic, written either as '&' before the
 * mnemonic character or as a one-character suffix in parentheses such as "(X)". The getters find
 * the mnemonic and its position, and the extract methods strip the markers for display. The Swing
 * helpers apply a LocaleMessage's text and mnemonic to a button or a label. A static, replaceable
 * MnemonicKeyValidator decides which characters addMnemonicToLabel may append.
 */
package oracle.stellent.ridc.i18n.utils;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import oracle.stellent.ridc.i18n.locale.LocaleMessage;

public class MnemonicUtil {
	public static final char OPENING_PARENTHESIS = '(';
	public static final char CLOSING_PARENTHESIS = ')';
	public static final char MNEMONIC_INDICATOR = '&';
	private static MnemonicKeyValidator mnemonicKeyValidator = new SimpleMnemonicKeyValidator();
	
	/**
	 * Only the first '&' counts: "Save &as" gives 'A', while a label with no '&' or ending in '&'
	 * gives 0.
	 */
	public static int getMnemonicCharacter(final String label) throws NullPointerException {
		final int mnemonicIndicatorIndex = label.indexOf(MNEMONIC_INDICATOR);
		char mnemonic = 0;
		if (mnemonicIndicatorIndex>-1) {
			final int mnemonicCharacterIndex = mnemonicIndicatorIndex+1;
			if (mnemonicCharacterIndex<label.length()) {
				mnemonic = label.substring(mnemonicCharacterIndex, mnemonicCharacterIndex+1).toUpperCase().charAt(0);
			}
		}
		return mnemonic;
	}

	/**
	 * The index of the first '&' is where the mnemonic character sits once that '&' is deleted:
	 * "Save &as" gives 5, and "Save as" has 'a' at 5. A label with no '&' also gives 0, the same
	 * as a leading '&'.
	 */
	public static int getMnemonicIndex(final String label) throws NullPointerException {
		final int mnemonicIndicatorIndex = label.indexOf(MNEMONIC_INDICATOR);
		return (mnemonicIndicatorIndex==-1) ? 0 : mnemonicIndicatorIndex;
	}

	public static String extractLabelTextWithMnemonic(final String label) throws NullPointerException {
		String labelText;
		if (label.length()==0) {
			labelText = "";
		} else {
			final int mnemonicIndicatorIndex = label.indexOf(MNEMONIC_INDICATOR);
			if (mnemonicIndicatorIndex>=0) {
				final StringBuffer labelStringBuffer = new StringBuffer(label);
				// Only the first '&' is removed, so "A&&B" becomes "A&B".
				labelText = labelStringBuffer.deleteCharAt(mnemonicIndicatorIndex).toString();
			} else {
				labelText = label;
			}
		}
		return labelText;
	}
	
	public static String addMnemonicToLabel(final String label, final char mnemonic) throws NullPointerException {
		/* if the label doesn't already contains a the mnemonic character (at any place), insert the mnemonic in parenthesis at the end of the label */
		if ((isValidMnemonicKey(mnemonic))&&(label.toUpperCase().indexOf(Character.toUpperCase(mnemonic))<0)) return new StringBuffer(label).append(OPENING_PARENTHESIS).append(mnemonic).append(CLOSING_PARENTHESIS).toString();
		return label;
	}

	public static String extractLabelTextWithoutMnemonic(final String label) throws NullPointerException {
		String labelText;
		if (label.length()==0) {
			labelText = "";
		} else {
			final int mnemonicIndicatorIndex = label.indexOf(MNEMONIC_INDICATOR);
			if (mnemonicIndicatorIndex<0) {
				final int openingParenthesisIndex = label.lastIndexOf(OPENING_PARENTHESIS);
				final int closingParenthesisIndex = label.lastIndexOf(CLOSING_PARENTHESIS);
				// With no '&', the last '(' and the last ')' must enclose exactly one character,
				// so "Open(X)" becomes "Open" while "Open(XY)" is kept as is.
				if (openingParenthesisIndex>=0 && openingParenthesisIndex+2==closingParenthesisIndex) { // no mnemonic indicator with a valid mnemonic
					final StringBuffer labelStringBuffer = new StringBuffer(label);
					labelText = labelStringBuffer.delete(openingParenthesisIndex, closingParenthesisIndex+1).toString();
				} else {
					labelText = label;
				}
			} else {
				final int openingParenthesisIndex = label.lastIndexOf(OPENING_PARENTHESIS, mnemonicIndicatorIndex);
				final int closingParenthesisIndex = label.indexOf(CLOSING_PARENTHESIS, mnemonicIndicatorIndex);				
				final StringBuffer labelStringBuffer = new StringBuffer(label);
				// A "(&X)" group is removed whole, so "Open(&X)" becomes "Open"; any other '&', as
				// in "&Open", is deleted on its own.
				if (openingParenthesisIndex>=0 && openingParenthesisIndex==mnemonicIndicatorIndex-1 &&
						closingParenthesisIndex==mnemonicIndicatorIndex+2) { // mnemonic indicator with a valid mnemonic
					labelStringBuffer.delete(openingParenthesisIndex, closingParenthesisIndex+1);
				} else { // isolated mnemonic indicator or no valid mnemonic
					labelStringBuffer.deleteCharAt(mnemonicIndicatorIndex);
				}
				labelText = labelStringBuffer.toString();
			}

		}
		return labelText;
	}

	public static void setTextAndMnemonic(final AbstractButton button, final LocaleMessage message) {
		button.setText(message.getText());
		button.setMnemonic(message.getMnemonicCharacter());
	}

	public static void setLabelAndTextFor(JLabel label, Component component, final LocaleMessage message) {
		label.setText(message.getText());
		label.setDisplayedMnemonic(message.getMnemonicCharacter());
		label.setLabelFor(component);
	}

	public static boolean isValidMnemonicKey(int mnemonic) {
		final MnemonicKeyValidator validator = getMnemonicKeyValidator();
		// A null validator, set through setMnemonicKeyValidator, lets every key pass.
		if (validator!=null) {
			return validator.isValidMnemonicKey(mnemonic);
		} else return true;
	}
	
	/**
	 * @param mnemonicKeyFilter
	 * The mnemonicKeyFilter to set.
	 */
	public static void setMnemonicKeyValidator(final MnemonicKeyValidator mnemonicKeyFilter) {
		MnemonicUtil.mnemonicKeyValidator = mnemonicKeyFilter;
	}

	/**
	 * @return Returns the mnemonicKeyFilter.
	 */
	public static MnemonicKeyValidator getMnemonicKeyValidator() {
		return mnemonicKeyValidator;
	}
}
