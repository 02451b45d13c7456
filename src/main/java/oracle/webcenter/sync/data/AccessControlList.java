/*
 * Parses a comma-separated access-control string into principal and privilege entries for one
 * principal Type, and writes them back out through toString. A token is kept only if it starts
 * with the Type's prefix character, ends with ')', and has a non-empty principal and privilege
 * text around the '('. Any other token is skipped without error. Privileges form a ladder, and
 * each entry keeps only the highest privilege whose code letter appears in its token.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public final class AccessControlList implements Serializable, Iterable<AccessControlList.Entry> {
    public final Type type;

    public enum Type {
        USER('&'), ROLE(':'), ALIAS('@');

        public final char principalPrefix;

        Type(final char principalPrefix) {
            this.principalPrefix = principalPrefix;
        }
    }

    public enum Privilege {
        /**
         * Each value holds the bits of all lower levels: 1, 3, 7 and 15 are binary 1, 11, 111 and
         * 1111.
         */
        READ('R', 1), WRITE('W', 3), DELETE('D', 7), ADMIN('A', 15);

        private static final String CODES = "RWDA";

        public final char code;
        public final int value;

        Privilege(final char code, final int value) {
            this.code = code;
            this.value = value;
        }

        /**
         * Gives this level's code with every lower code before it, taken by ordinal as a prefix of
         * CODES: WRITE gives "RW" and ADMIN gives "RWDA".
         */
        public String getCodes() {
            return CODES.substring(0, ordinal() + 1);
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();

    public AccessControlList(final Type type, final String acl) {
        this.type = type;

        // StringUtils.split returns null for null input and drops empty tokens, so ",," adds no
        // entries.
        final String[] tokens = StringUtils.split(acl, ',');

        if (tokens == null) {
            return;
        }

        for (final String token : tokens) {
            String principal;
            String privileges;
            final String s = StringUtils.stripToNull(token);
            // A length of 5 is the least that fits a prefix, a one-character principal, '(', one
            // code and ')', as in "&b(R)".
            if (s != null && s.length() >= 5 && s.charAt(0) == type.principalPrefix && s.charAt(s.length() - 1) == ')') {
                final int open = s.indexOf('(');
                // An open below 2 means no principal, which includes indexOf returning -1. An open
                // above length-3 leaves no code before ')'.
                if (open < 2 || open > s.length() - 3) {
                    continue;
                }
                principal = s.substring(1, open).trim();
                privileges = s.substring(open + 1, s.length() - 1).trim();
                if (principal.isEmpty() || privileges.isEmpty()) {
                    continue;
                }
            } else {
                continue;
            }

            privileges = privileges.toUpperCase(Locale.US);

            Privilege p = null;

            // Values are checked in rising order and later matches overwrite earlier ones, so
            // "&bob(RA)" keeps ADMIN. Unknown letters are ignored, and a token with no known code
            // adds no entry.
            for (final Privilege privilege : Privilege.values()) {
                if (privileges.indexOf((int) privilege.code) != -1) {
                    p = privilege;
                }
            }

            if (p != null) {
                entries.add(new Entry(principal, p));
            }
        }
    }

    @Override
    public Iterator<AccessControlList.Entry> iterator() {
        return entries.iterator();
    }

    @Override
    public String toString() {
        return StringUtils.join(entries, ',');
    }

    /**
     * Inner, not static, so toString can read the enclosing list's type prefix.
     */
    public final class Entry implements Serializable {
        public final String principal;
        public final Privilege privilege;

        private Entry(final String principal, final Privilege privilege) {
            this.principal = principal;
            this.privilege = privilege;
        }

        @Override
        public String toString() {
            // For a ROLE list with principal "staff" and WRITE this gives ":staff(RW)".
            return type.principalPrefix + principal + "(" + privilege.getCodes() + ")";
        }
    }
}
