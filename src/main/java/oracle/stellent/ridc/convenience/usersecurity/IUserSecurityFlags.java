package oracle.stellent.ridc.convenience.usersecurity;

import java.util.Map;
import java.util.Set;

/**
 * The security flags of one user, read from the user security result set.
 */
public interface IUserSecurityFlags {

	/**
	 * Flag name to its value as sent by the server.
	 */
	public Map<String, String> getAllFlags();

	public Map<String, Boolean> getAllFlagsAsBoolean();

	public Set<String> getAllTrueFlags();

	public boolean isFlagTrue(String flag);
}
