package oracle.stellent.ridc.i18n.locale;

import java.io.Serializable;

/**
 * A message not yet turned into text: the resource bundle, the key in it and the parameters to
 * format it with. Subclasses build the text for a locale.
 */
public class BaseLocaleMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String bundle;
	private final String key;
	private final Object[] parameters;

	public BaseLocaleMessage(String bundle, String key, Object[] parameters) {
		this.bundle = bundle;
		this.key = key;
		this.parameters = parameters;
	}

	/**
	 * No parameters; getParameters gives an empty array.
	 */
	public BaseLocaleMessage(String bundle, String key) {
		this(bundle, key, new Object[0]);
	}

	public String getBundle() {
		return bundle;
	}

	public String getKey() {
		return key;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
