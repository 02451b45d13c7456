package oracle.webcenter.sync.data;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public final class ClientVersion implements Comparable<ClientVersion> {
    private static final int MAJOR = 0;
    private static final int MINOR = 1;
    private static final int REVISION = 2;
    private static final int BUILD = 3;
    private static final int PATCH = 4;
    private final int[] parts;

    /**
     * The array is stored as passed, not copied.
     */
    public ClientVersion(final int... parts) {
        this.parts = parts;
    }

    public ClientVersion(final String version) {
        this(getParts(version));
    }

    /*
     * Is this version greater than the given version or other is null ?
     * Returns true when other is null.
     */
    public boolean isGreaterThan(final ClientVersion other) {
        return other == null ? true : compareTo(other) > 0;
    }

    @Override
    public int compareTo(final ClientVersion other) {
        int rc = 0;
        // Runs over the longer part list and pads the shorter one with zeros through getPart. For
        // 1.2 against 1.2.1, the check at index 2 gives 0-1, which is negative.
        final int max = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < max && rc == 0; ++i) {
            rc = getPart(i) - other.getPart(i);
        }
        return rc;
    }

    @Override
    public int hashCode() {
        int n = parts.length;
        // Trailing zeros are dropped so that [1,2,0] and [1,2] hash alike, which matches equals.
        while (n > 0 && parts[n - 1] == 0) {
            --n;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, n));
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && o instanceof ClientVersion ? compareTo((ClientVersion) o) == 0 : false;
    }

    public int getPart(final int index) throws ArrayIndexOutOfBoundsException {
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        // A position past the stored parts reads as 0. Only a negative index throws.
        return index < parts.length ? parts[index] : 0;
    }

    public int getMajor() {
        return getPart(MAJOR);
    }

    public int getMinor() {
        return getPart(MINOR);
    }

    public int getRevision() {
        return getPart(REVISION);
    }

    public int getBuild() {
        return getPart(BUILD);
    }

    public int getPatch() {
        return getPart(PATCH);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Always prints at least five parts: [1,2] prints "1.2.0.0.0".
        for (int i = 0; i < Math.max(parts.length, 5); ++i) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(getPart(i));
        }
        return sb.toString();
    }

    private static int[] getParts(final String version) {
        int[] rc = null;
        final String s = StringUtils.stripToNull(version);
        if (s == null) {
            // A null or blank string becomes the single part 0.
            rc = new int[]{0};
        } else {
            // Underscores count as dots, and split drops empty pieces, so "1_2..3" gives [1,2,3].
            final String[] parts = StringUtils.split(s.replace('_', '.'), '.');
            rc = new int[parts.length];
            for (int i = 0; i < parts.length; ++i) {
                try {
                    rc[i] = Integer.parseInt(parts[i]);
                } catch (final NumberFormatException e) {
                    // A non-numeric part becomes Integer.MAX_VALUE, so "1.x" sorts above any
                    // "1.N".
                    rc[i] = Integer.MAX_VALUE;
                }
            }
        }
        return rc;
    }
}
