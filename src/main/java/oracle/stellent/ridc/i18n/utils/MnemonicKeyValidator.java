package oracle.stellent.ridc.i18n.utils;

/**
 * Decides whether a character may serve as a label's mnemonic key.
 */
public interface MnemonicKeyValidator {
	boolean isValidMnemonicKey(int mnemonic);
}
