/*
 * Tests the HDA text format directly: escaping of values, parsing of hand-written documents, and
 * merging binders. One HdaBinderSerializer, set to UTF-8 with a DataFactoryImpl, is shared by the
 * tests. The parsed documents pin the parser's rules. A stray line before any section drops
 * everything up to the next @end, while a leading StatusCode line is kept as a local. A result set
 * gives a field count and the field names, then one line per field for each row.
 */
package oracle.stellent.ridc.model.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;

import org.junit.Test;

public class HdaSerializationTest {

    private final HdaBinderSerializer serializer = new HdaBinderSerializer("UTF-8", new DataFactoryImpl());

    @Test
    public void backslashNewlineAndAtAreEscapedAndRestored() throws Exception {
        String value = "C:\\dir\nline2\r@end";
        // Backslash, LF, CR and @ each become a backslash pair, with LF as \n and CR as \r. So
        // C:\dir, a newline, line2, a carriage return and @end become one line with no raw line
        // break or leading @.
        assertEquals("C:\\\\dir\\nline2\\r\\@end", HdaSerializerUtils.encode(value));
        assertEquals(value, HdaSerializerUtils.decode(HdaSerializerUtils.encode(value)));
        // unknown escapes keep their backslash
        assertEquals("a\\tb", HdaSerializerUtils.decode("a\\tb"));

        DataBinder binder = new DataFactoryImpl().createBinder();
        binder.putLocal("path", value);
        StringWriter hda = new StringWriter();
        serializer.serializeBinder(hda, binder);
        // the value cannot end the section early
        assertTrue(hda.toString(), hda.toString().contains("path=C:\\\\dir\\nline2\\r\\@end\n"));
        // Parsing the serialized text gives back the exact original value, so the local survives a
        // full round trip.
        assertEquals(value, serializer.parseBinder(new StringReader(hda.toString())).getLocal("path"));
    }

    @Test
    public void resultSetRowsAreReadByFieldCountAndStrayLinesSkipToEnd() throws Exception {
        // In Items, 2 is the field count, so name and title follow, and each row takes exactly two
        // lines. \@home decodes to @home, and the empty line after f2 is its empty title.
        String hda = "<?hda version=\"x\" jcharset=UTF8 encoding=utf-8?>\n"
                + "stray line\nlost=1\n@end\n"
                + "@Properties LocalData\nStatusCode=0\n@end\n"
                + "@ResultSet Items\n2\nname\ntitle\n"
                + "f1\n\\@home\n"
                + "f2\n\n"
                + "@end\n";
        DataBinder binder = serializer.parseBinder(new StringReader(hda));

        assertNull(binder.getLocal("lost"));
        assertEquals("0", binder.getLocal("StatusCode"));
        List<DataObject> rows = binder.getResultSet("Items").getRows();
        assertEquals(2, rows.size());
        assertEquals("@home", rows.get(0).get("title"));
        assertEquals("f2", rows.get(1).get("name"));
        assertEquals("", rows.get(1).get("title"));
    }

    @Test
    public void aStatusLineBeforeASectionKeepsThatSection() throws Exception {
        String hda = "<?hda version=\"x\" jcharset=UTF8 encoding=utf-8?>\n"
                + "StatusCode=0\n"
                + "@Properties LocalData\ndUser=jdoe\n@end\n";
        DataBinder binder = serializer.parseBinder(new StringReader(hda));

        assertEquals("0", binder.getLocal("StatusCode"));
        assertEquals("jdoe", binder.getLocal("dUser"));
    }

    @Test
    public void mergingFieldTypesIntoAFreshBinderKeepsThem() {
        DataBinder other = new DataFactoryImpl().createBinder();
        // blFieldTypes pairs a field name with its type. Merging into an empty binder must carry
        // that type over as the field's type.
        other.putLocal("blFieldTypes", "dInDate date");
        DataBinder binder = new DataFactoryImpl().createBinder();
        binder.merge(other);

        assertEquals("date", binder.getFieldType("dInDate"));
    }
}
