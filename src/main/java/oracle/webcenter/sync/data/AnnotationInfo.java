/*
 * Immutable shape and position of an annotation, written to and read from a "key:value"
 * comma-separated text form. Its type, offsets and size make up equals and hashCode. For PUSHPIN,
 * toString leaves out width and height, and the string constructor then reads them back as 0.
 */
package oracle.webcenter.sync.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public final class AnnotationInfo extends SyncDTO {
    private final AnnotationType type;
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public AnnotationInfo(final AnnotationType type, final double x, final double y) {
        // Width and height default to 0, which matches how a PUSHPIN is written and read back.
        this(type, x, y, 0, 0);
    }

    public AnnotationInfo(final AnnotationType type, final double x, final double y, final double width, final double height) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public AnnotationInfo(final String string) {
        final Map<String, String> properties = new HashMap<String, String>();

        for (final String token : StringUtils.split(string, ",")) {
            // Splits at the first colon only, so a value may itself hold colons. Tokens with no
            // colon are ignored, and for a repeated key the later token wins.
            final String[] s = StringUtils.split(token, ":", 2);
            if (s.length == 2) {
                properties.put(s[0], s[1]);
            }
        }

        // The type key is required. If it is missing, the null value throws NullPointerException.
        // An unknown name makes valueOf throw IllegalArgumentException. Case is ignored because
        // the value is upper-cased first.
        type = AnnotationType.valueOf(properties.get("type").toUpperCase(Locale.US));
        x = NumberUtils.toDouble(properties.get("xoffset"));
        y = NumberUtils.toDouble(properties.get("yoffset"));
        width = NumberUtils.toDouble(properties.get("width"));
        height = NumberUtils.toDouble(properties.get("height"));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("type:").append(type.toString().toLowerCase(Locale.US));
        sb.append(",xoffset:").append(x);
        sb.append(",yoffset:").append(y);

        if (type != AnnotationType.PUSHPIN) {
            sb.append(",width:").append(width);
            sb.append(",height:").append(height);
        }
        return sb.toString();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public AnnotationType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AnnotationInfo that = (AnnotationInfo) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits values used in hashCode.
        if (Double.compare(that.x, x) != 0) {
            return false;
        }
        if (Double.compare(that.y, y) != 0) {
            return false;
        }
        if (Double.compare(that.width, width) != 0) {
            return false;
        }
        if (Double.compare(that.height, height) != 0) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Folds the type and each double's high and low 32 bits into the hash with the multiplier
        // 31, in the same field order that equals checks.
        final int result = type.hashCode();
        long temp;
        temp = Double.doubleToLongBits(x);
        int r = result * 31 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        r = r * 31 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(width);
        r = r * 31 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        return r * 31 + (int) (temp ^ (temp >>> 32));
    }
}
