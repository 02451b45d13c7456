/*
 * Looks up localized text in resource bundles, by default the RIDCMessages bundle, and can fill it
 * with parameters through MessageFormat. The no-argument bundle getter loads the default bundle on
 * first use and keeps it in a static field, which the key-only lookups then reuse. Lookups without
 * a locale turn a missing bundle or key into a marker string instead of throwing. The
 * locale-taking formatter lets MissingResourceException propagate.
 */
package oracle.stellent.ridc.i18n.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BaseMessages {
	public static final String RESOURCE_BUNDLE = "oracle.stellent.ridc.i18n.locale.RIDCMessages";
	
	/**
	 * Filled on the first getResourceBundle() call and never reset, so the default locale at that
	 * moment decides which bundle every later key-only lookup reads.
	 */
	private static ResourceBundle defaultBundle;

	public static ResourceBundle getResourceBundle() {
		if (defaultBundle == null) {
			defaultBundle = getResourceBundle(RESOURCE_BUNDLE);
		}

		return defaultBundle;
	}

	public static ResourceBundle getResourceBundle(String bundle) {
		return ResourceBundle.getBundle(bundle);
	}
	
	public static ResourceBundle getResourceBundle(String bundle, Locale locale) {
		return ResourceBundle.getBundle(bundle, locale);
	}
	
	public static ResourceBundle getResourceBundle(Locale locale) {
		return ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
	}

	public static String getString(String key) {
		String msg = "";
		try {
			msg = getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields text such as "!save.label! : Not Found.", so the formatting
			// overloads built on this method still get a pattern to format.
			msg = "!" + key + "! : Not Found.";
		}
		return msg;
	}

	public static String getString(final String bundle, final String key) {
		String msg = "";
		try {
			msg = getResourceBundle(bundle).getString(key);
		} catch (MissingResourceException e) {
			msg = "!" + key + "! : Not Found.";
		}
		return msg;
	}

	public static String getString(final String key, final Object... params) {
		String msg = getString(key);
		final StringBuffer sb = new StringBuffer();
		final MessageFormat mf = new MessageFormat(msg);
		mf.format(params, sb, null);
		return sb.toString();
	}
	
	public static String getString(final String bundle, final String key, final Object... params) {
		String msg = getString(bundle, key);
		final StringBuffer sb = new StringBuffer();
		final MessageFormat mf = new MessageFormat(msg);
		mf.format(params, sb, null);
		return sb.toString();
	}
	
	public static String getString(final Locale locale, final String bundle, final String key, final Object... params) {
		final StringBuffer sb = new StringBuffer();
		String msg = "";
		msg = getResourceBundle(bundle, locale).getString(key);
		final MessageFormat mf = new MessageFormat(msg, locale);
		mf.format(params, sb, null);
		return sb.toString();
	}
}
