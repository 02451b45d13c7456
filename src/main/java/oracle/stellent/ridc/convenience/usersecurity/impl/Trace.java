package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.zip.CRC32;

import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.convenience.usersecurity.ITrace;
import oracle.stellent.ridc.convenience.usersecurity.IUserSecurityCache;
import oracle.stellent.ridc.model.DataObject;

/**
 * Collects trace lines, indented according to the nesting of trace sections.
 *
 * Note on usage:  This implementation is not thread-safe, so it is suggested
 * a new Trace instance be used for each Thread.
 */
public class Trace implements ITrace {
	/**
	 * m_trace holds the finished lines in order. m_stack holds the open sections, and its size is
	 * the current indent depth.
	 */
	protected List<String> m_trace = null;
	protected Stack<StackObject> m_stack = null;
	/**
	 * Indentation is cut from this string, one space per open section, so nesting deeper than its
	 * length makes substring throw.
	 */
	protected final String m_spaces = "                                                                               ";

	/**
	 * constructor.
	 */
	public Trace() {
		m_trace = new ArrayList<String>();
		m_stack = new Stack<StackObject>();
	}

	@Override
	public void addTrace(
			ITrace.Kind kind,
			String traceMessage) {

		// A null message adds nothing. Otherwise the line is indented by the number of open
		// sections, so it lines up under the section that contains it.
		if (traceMessage != null) {
			int level = m_stack.size();
			m_trace.add(String.format(
					"%s |%s -%s",
					kind.getValue(),
					m_spaces.substring(0, level),
					traceMessage));
		}
	}

	/**
	 * See {@link ITrace#addTraceStartSection(Kind, String)}.
	 */
	public void addTraceStartSection(Kind kind, String section) {
		// The section is kept on the stack so the matching end line can repeat its kind and text.
		m_stack.push(new StackObject(kind, section));
		// Pad spaces after push to relate this addTraceStartSection with
		// any calls to addTrace following the start section.
		String traceMessage = String.format("%s>%s", m_spaces.substring(0, m_stack.size()), section);
		m_trace.add(String.format("%s |%s", kind.getValue(), traceMessage));
	}

	/**
	 * See {@link ITrace#addTraceEndSection(int)}.
	 */
	public void addTraceEndSection(int accessLevel) {
		// This text is written when an end arrives with no open section. The line then has no
		// indent.
		String traceMessage = "Trace Stack Corrupted";
		String accessString = Trace.getAccessString(accessLevel);

		// Pad spaces before pop to relate this addTraceEndSection with
		// any calls to addTrace following the start section.
		int level = m_stack.size();
		// The depth is read before the pop so start and end lines line up. A start at depth 0
		// pushes to 1 and writes one space, and its end reads 1 and also writes one space.
		if (level > 0) {
			StackObject stackObject = m_stack.pop();
			traceMessage = stackObject.getMessage();
		}

		m_trace.add(String.format("%s |%s<%s", accessString, m_spaces.substring(0, level), traceMessage));
	}

	/**
	 * See {@link ITrace#addTraceEndSection(boolean, IUserSecurityCache.AdminType)}.
	 */
	public void addTraceEndSection(boolean adminTypeGranted, IUserSecurityCache.AdminType adminType) {
		String traceMessage = "Trace Stack Corrupted";
		String adminString = Trace.getAdminString(adminTypeGranted, adminType);

		// Pad spaces before pop to relate this addTraceEndSection with
		// any calls to addTrace following the start section.
		int level = m_stack.size();
		// The depth rule is the same as for the access-level end. The prefix shows the admin
		// result instead of the section's kind.
		if (level > 0) {
			StackObject stackObject = m_stack.pop();
			traceMessage = stackObject.getMessage();
		}

		m_trace.add(String.format("%s |%s<%s", adminString, m_spaces.substring(0, level), traceMessage));
	}

	/**
	 * See {@link ITrace#addTraceEndSection()}.
	 */
	public void addTraceEndSection() {
		addTraceEndSection(null);
	}

	/**
	 * addTraceEndSection functionality.  Only a null traceMessage pops the
	 * current section from the stack.
	 *
	 * @param traceMessage
	 */
	public void addTraceEndSection(String traceMessage) {
		String message = "Trace Stack Corrupted";
		// Set default Kind to NONE.
		Kind kind = Kind.none;
		// Pad spaces before pop to relate this addTraceEndSection with
		// any calls to addTrace following the start section.
		int level = 0;

		if (traceMessage == null) {
			// Pop.
			level = m_stack.size();
			if (level > 0) {
				StackObject stackObject = m_stack.pop();
				// The popped kind is reused so the end line carries the same prefix as its start
				// line.
				kind = stackObject.getKind();
				message = stackObject.getMessage();
			}
		}

		message = String.format("%s<%s", m_spaces.substring(0, level), message);

		m_trace.add(String.format("%s |%s", kind.getValue(), message));
	}

	/**
	 * See {@link ITrace#clear()}.
	 */
	public void clear() {
		m_trace.clear();
		m_stack.clear();
	}

	/**
	 * See {@link ITrace#formatTrace()}.
	 */
	public String formatTrace() {
		// Every line is padded to the longest one, and the borders are four characters wider to
		// cover the "* " and " *" edges. Example: if the longest line has 10 characters, a
		// 4-character line gets 6 spaces and each border has 14 stars.
		String results = "";
		if (m_trace != null) {
			int tracelen = 0;
			for (String message : m_trace) {
				tracelen = Math.max(tracelen, (message == null) ? 0 : message.length());
			}

			char[] stars = new char[tracelen];
			Arrays.fill(stars, '*');
			String starsStr = new String(stars);
			char[] spaces = new char[tracelen];
			Arrays.fill(spaces, ' ');
			String spacesStr = new String(spaces);
			results = String.format("\n**%s**\n", starsStr);

			for (String message : m_trace) {
				tracelen = Math.max(tracelen, (message == null) ? 0 : message.length());
				results += String.format("* %s%s *\n", message, spacesStr.substring((message == null) ? 0 : message.length()));
			}
			results += String.format("**%s**\n\n", starsStr);

			// An assumption in this Implementation:  Trace should be
			// cleared after it has been retrieved.
			clear();
		}

		return results;
	}

	/**
	 * Make a document identifier for the trace: the collection path, or else the
	 * title and document name, or else a checksum over all document values.
	 *
	 * @param doc
	 * @return
	 */
	public static String getDocTraceId(DataObject doc) {
		// The result is null only for a null document. A missing or blank collection path falls
		// back to "title [name]", where absent values print as null.
		String docTrace = null;

		if (doc != null) {
			docTrace = doc.get("dCollectionPath");

			if (docTrace == null || StringTools.isEmpty(docTrace.trim())) {
				docTrace = String.format("%s [%s]", doc.get("dDocTitle"), doc.get("dDocName"));
			}

			if (docTrace == null) {
				docTrace = "";
				for (Map.Entry<String,String> bound : doc.entrySet()) {
					docTrace += String.format("%s=%s ", bound.getKey(), bound.getValue());
				}
				// The checksum covers the key=value pairs in the map's iteration order, encoded
				// with the platform default charset.
				CRC32 checkSum = new CRC32();
				checkSum.update(docTrace.getBytes());
				docTrace = String.format("MOCKSUM %s", checkSum.getValue());
			}
		}

		return docTrace;
	}

	/**
	 * Used for trace continuity.
	 * @param adminGranted
	 * @param adminType
	 * @return
	 */
	public static String getAdminString(boolean adminGranted, IUserSecurityCache.AdminType adminType) {
		String trace = "...";

		// adminType must not be null, since switching on null throws NullPointerException. Each
		// granted type sets its own letter position. A denied type stays "...", and any other type
		// gives "?".
		switch (adminType) {
		case GROUP:
			if (adminGranted)
				trace = "G..";
			break;
		case ACCOUNT:
			if (adminGranted)
				trace = ".A.";
			break;
		case ACL:
			if (adminGranted)
				trace = "..L";
			break;

		default:
			trace ="?";
		}

		return trace;
	}

	/**
	 * Parse the access level and call {@link #getAccessString(int)}.
	 * @param accessLevel
	 * @return
	 */
	public static String getAccessString(String accessLevel) {
		String trace = "";

		try {
			// A null level gives an empty string and a non-numeric one gives an error text, so
			// tracing never throws here.
			if (accessLevel!=null) {
				trace = Trace.getAccessString(Integer.parseInt(accessLevel));
			}
		} catch (NumberFormatException nfe) {
			trace = String.format("Error parsing '%s'", accessLevel);
		}

		return trace;
	}

	/**
	 * Used for trace continuity.
	 * @param accessLevel
	 * @return
	 */
	public static String getAccessString(int accessLevel) {
		String trace = "R--";

		// Only the cumulative levels 0, 1, 3, 7 and 15 have a symbol, built from R, W, D and A for
		// the bits 1, 2, 4 and 8. Other bit mixes, such as 5, show "?".
		switch(accessLevel) {
		case 1:
			trace = "R--";
			break;

		case 3:
			trace = "RW-";
			break;

		case 7:
			trace = "RWD";
			break;

		case 15:
			trace = "RWDA";
			break;

		case 0:
			trace = "---";
			break;

		default:
			// Totally Defensive
			trace = "?";
			break;
		}

		return trace;
	}

	/**
	 * A trace section on the stack of this {@link ITrace}.
	 */
	class StackObject {
		/**
		 * Kind and text of an open section, kept so that its end line can repeat them.
		 */
		private Kind m_kind;
		private String m_message;

		/**
		 *
		 * @param kind
		 * @param msg
		 */
		StackObject(Kind kind, String msg) {
			m_kind = kind;
			m_message = msg;
		}

		Kind getKind() {
			return m_kind;
		}
		String getMessage() {
			return m_message;
		}
	}

}
