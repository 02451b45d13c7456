/*
 * Reads and writes a DataBinder in the line-based HDA text form. In that form, sections open with
 * '@Properties', '@ResultSet' or '@OptionList' plus a name, close with '@end', and hold values
 * escaped through HdaSerializerUtils. parseBinder scans lines, picks a section type from the '@'
 * keyword and hands the reader to the matching parse method. That method consumes lines up to and
 * including the section's terminator, so the scan resumes after it. serializeBinder writes local
 * data, then every result set, then every option list, all through one BufferedWriter that it
 * flushes at the end. The DataFactory creates the binder and result sets, and its synchronizeLocal
 * runs after parsing and before writing.
 */
package oracle.stellent.ridc.model.serialize;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.common.util.NumberTools;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.DataResultSet.Field;
import oracle.stellent.ridc.model.impl.DataObjectImpl;
import oracle.stellent.ridc.protocol.Protocol;

/**
 * This class writes/reads a binder to an HDA format.
 */
public class HdaBinderSerializer implements Serializable
{
    /**
     * Section keywords matched after '@' in parseBinder; the array index is the section type the
     * switch there dispatches on, so 0 is properties, 1 option list, 2 result set and 3 the
     * terminator, and reordering the array changes the dispatch.
     */
    public static final String[] DATA_TYPES = {"Properties", "OptionList", "ResultSet", "end" };

    /**
     * UTF-8 bytes of U+FFFD, given to the encoder in serializeBinder as the substitute for
     * characters that cannot be encoded.
     */
    public static final byte[] REPLACEMENT_CHARACTER = "\uFFFD".getBytes(StandardCharsets.UTF_8);

    /**
     * Charset name used for streams in both directions; setEncoding ignores null, but the
     * constructor stores whatever it is given.
     */
    private String m_encoding;
    private DataFactory m_dataFactory;
    /**
     * When true, packageProperties leaves out local data keys starting with 'IdcHeader:'.
     */
    private boolean m_skipIdcHeaderProps;

    public HdaBinderSerializer(String encoding, DataFactory dataFactory)
    {
        // By default every local data key is written, 'IdcHeader:' keys included.
        this(encoding,dataFactory,false);
    }

    public HdaBinderSerializer(String encoding, DataFactory dataFactory,
                               boolean skipIdcHeaderProps)
    {
        m_encoding = encoding;
        m_dataFactory = dataFactory;
        m_skipIdcHeaderProps = skipIdcHeaderProps;
    }

    public DataFactory getDataFactory()
    {
        return m_dataFactory;
    }

    /**
     * Parse a DataBinder using HDA protocol.
     */
    public DataBinder parseBinder(InputStream stream) throws IOException
    {
        // The stream is decoded with the configured encoding and is not closed here.
        return parseBinder(new InputStreamReader(stream, getEncoding()));
    }

    /**
     * Parse a DataBinder using HDA protocol.
     */
    public DataBinder parseBinder(Reader reader) throws IOException
    {
        BufferedReader bufReader;
        // Wrapping only when needed keeps any lines a caller's BufferedReader has already
        // buffered.
        if (reader instanceof BufferedReader)
        {
            bufReader = (BufferedReader)reader;
        }
        else
        {
            bufReader = new BufferedReader(reader);
        }
        DataBinder binder = getDataFactory().createBinder();

        String[] dataTypes = DATA_TYPES;
        // Holds the name from the latest section header; a header with nothing after the keyword
        // keeps the previous name.
        String resultSetName = "";

        while(true)
        {
            // -1 means an '@' line matched no keyword, 4 means a line to skip, and 0 to 3 index
            // DATA_TYPES.
            int type = -1;
            // End of input is allowed here and ends the scan, since input may end between
            // sections.
            String stmt = readLine(bufReader,true);
            if (stmt == null)
                break;

            // Empty and one-character lines carry nothing to parse.
            if (stmt.length() <= 1) continue;

            for (int i = 0; i < dataTypes.length; i++)
            {
                // A line not starting with '@' ends the keyword loop on its first pass with type
                // 4, so it is skipped. Before that, unless the line starts with '<?hda' or
                // 'Content-', a StatusCode or StatusMessage entry found anywhere in it is copied
                // into local data; for example, 'x StatusCode=-1' stores key 'StatusCode' with
                // value '-1'.
                if (stmt.charAt(0) != '@')
                {
                    if (stmt.indexOf("<?hda") != 0 &&
                        stmt.indexOf("Content-") != 0)
                    {
                        int offset = stmt.indexOf("StatusCode");
                        if (offset < 0)
                        {
                            offset = stmt.indexOf("StatusMessage");
                        }
                        if(offset >= 0)
                        {
                            parseNameValue(binder.getLocalData(),stmt.substring(offset),"=");
                            type = 4;
                            break;
                        }
                        if(stmt.indexOf(": ") < 0)
                        {
                            type = 4;
                            break;
                        }
                    }

                    type = 4;
                    break;
                }

                else if(stmt.startsWith("@" + dataTypes[i]) )
                {
                    // On a keyword match, the trimmed text after the first space becomes the
                    // section name; for example, '@ResultSet SearchResults' gives type 2 and name
                    // 'SearchResults', and a bare '@end' matches index 3.
                    int offset = stmt.indexOf(" ");
                    if(offset >= 0)
                    {
                        resultSetName = stmt.substring(offset).trim();
                        type = i;
                        break;
                    }
                    type = i;
                    break;
                }
            }

            // Each parse method consumes its section through the '@end' line; an '@' line with an
            // unknown keyword has its section skipped through '@end' by readToEnd.
            switch (type)
            {
                case 0:
                    parseProperties(binder,resultSetName,bufReader);
                    break;
                case 1:
                    parseOptionList(binder,resultSetName,bufReader);
                    break;
                case 2:
                    parseResultSet(binder,resultSetName,bufReader);
                    break;
                case 3:
                case 4:
                    break;
                default:
                    readToEnd(bufReader);
            }
        }

        // Runs only after every section is read, so the factory sees the complete local data.
        getDataFactory().synchronizeLocal(binder, DataFactory.Direction.IN);

        return binder;
    }
    
    public void serializeBinder(OutputStream output, DataBinder binder) throws IOException
    {
        serializeBinder(output, binder, Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY);
    }

    public void serializeBinder(OutputStream output, DataBinder binder, Protocol.NullHandlingStrategy nullHandlingStrategy) throws IOException
    {
        Writer writerToUse;
        // String.equals makes this an exact, case-sensitive match on 'UTF-8'; any other spelling
        // of the name takes the named-charset branch.
        boolean useUTF8 = getEncoding().equals(StandardCharsets.UTF_8.toString());

        CharsetEncoder encoder = null;
        if (useUTF8) {
            // With REPLACE, malformed input such as an unpaired surrogate, or an unmappable
            // character, is written as the U+FFFD bytes instead of raising an exception.
            encoder = StandardCharsets.UTF_8.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter
                    (CodingErrorAction.REPLACE).replaceWith(REPLACEMENT_CHARACTER);
        }

        // The writer is not closed, so the caller's stream stays open; the flush in the Writer
        // overload pushes the bytes through to it.
        writerToUse = useUTF8 ? new OutputStreamWriter(output,encoder) : new OutputStreamWriter(output, getEncoding());
        serializeBinder(writerToUse, binder, nullHandlingStrategy);
    }

    public void serializeBinder(Writer output, DataBinder binder) throws IOException
    {
        serializeBinder(output, binder, Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY);
    }

    public void serializeBinder(Writer output, DataBinder binder, Protocol.NullHandlingStrategy nullHandlingStrategy) throws IOException
    {
        BufferedWriter bufWriter;
        if (output instanceof BufferedWriter)
        {
            bufWriter = (BufferedWriter)output;
        }
        else
        {
            bufWriter = new BufferedWriter(output);
        }
        // Runs before local data is written, so whatever synchronizeLocal puts into local data is
        // included.
        getDataFactory().synchronizeLocal(binder, DataFactory.Direction.OUT);
        // Local data is written first, under the section name 'LocalData'.
        packageProperties(bufWriter, binder.getLocalData(), "LocalData", nullHandlingStrategy);

        for (String resultSetName : binder.getResultSetNames())
        {
            packageResultSet(bufWriter, binder.getResultSet(resultSetName), resultSetName);
        }

        for (String optionListName : binder.getOptionListNames())
        {
            packageOptionList(bufWriter, binder.getOptionList(optionListName), optionListName);
        }

        // A failed flush is reported to the caller.
        bufWriter.flush();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //                               PARSING
    //
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    //  parseProperties - read a properties section into the binder's local data
    //  (an "Environment" section is read into a separate, discarded object).
    //
    //  Returns
    //    -true for success
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected boolean parseProperties(DataBinder binder, String name, BufferedReader reader) throws IOException
    {
        DataObject properties = null;
        // An 'Environment' section is still consumed but stored in a throwaway object, so its
        // entries never reach the binder.
        if (name.equals("Environment"))
        {
            properties = new DataObjectImpl();
        }
        else
        {
            properties = binder.getLocalData();
        }

        // Lines are decoded before they are split, and the section ends only at a line that is
        // exactly '@end'.
        return readProperties(reader, properties, "@end", true);
    }

    /**
     * Read properties into a DataObject instance.
     *
     * Additional properties from reader will be added into the properties parameter
     * allowing you to add more than one group of properties into a given DataObject.
     *
     * @param reader the reader to read from
     * @param properties the data object to add properties to
     * @param endMarker the line that ends the properties section
     * @param decode whether each line is decoded before it is split
     *
     * @return true for success
     *
     */
    protected boolean readProperties(BufferedReader reader, DataObject properties, String endMarker, boolean decode) throws IOException
    {
        while(true)
        {
            // End of input is not allowed inside a section, so a missing terminator raises
            // IOException.
            String stmt = readLine(reader, false);

            if (stmt.equals(endMarker))
            {
                break;
            }

            int index = -1;

            // Decoding before the split restores an escaped '@', backslash or line break inside a
            // key or value.
            if (decode)
                stmt = HdaSerializerUtils.decode(stmt);
            // A line without '=' stops the read and returns false, leaving the rest of the
            // section, its '@end' included, in the reader.
            if ((index = stmt.indexOf('=')) < 0)
                return false;
            // The split is at the first '=', so 'a=b=c' stores key 'a' with value 'b=c'.
            properties.put(stmt.substring(0,index),stmt.substring(index + 1));
        }

        return true;
    }

    /**
     * Splits at the first separator, with the value starting one character past it; for example,
     * 'StatusCode=-1' gives key 'StatusCode' and value '-1', 'StatusCode=' gives an empty value,
     * and a line with no separator becomes a key with an empty value. Always returns true.
     */
    protected boolean parseNameValue(DataObject props, String stmt, String separatorStr)
    {
        boolean retValue = true;
        int offset = stmt.indexOf(separatorStr);
        String key = null, value = "";
        if (offset >= 0)
        {
            key = stmt.substring(0,offset);
            if((offset + 1) == stmt.length())
                value = "";
            else
                value = stmt.substring(offset + 1);
        }
        else
            key = stmt;

        props.put(key, value);

        return retValue;
    }

    protected void readToEnd(BufferedReader reader) throws IOException
    {
        String stmt;

        while(true)
        {
            stmt = readLine(reader, false);
            if(stmt.equals("@end"))
                break;
        }
    }
    ////////////////////////////////////////////////////////////////
    //
    //  parseOptionList - given a name, read an option list and add
    //                    it to the binder under that name.
    //
    ////////////////////////////////////////////////////////////////

    protected void parseOptionList(DataBinder binder, String name, BufferedReader reader) throws IOException
    {
        String stmt = null;
        List<String> optionList = new ArrayList<String>();

        // Each line before the one starting with '@end' becomes one entry, trimmed but not
        // decoded.
        while ( (stmt = readLine(reader, false)) != null)
        {
            if(stmt.startsWith("@end"))
            {
                break;
            }
            optionList.add(stmt.trim());
        }
        binder.addOptionList(name,optionList);
    }

    /**
     * Returns null at end of input only when endOfFileAllowed is true; otherwise end of input
     * raises IOException with a localized message.
     */
    protected String readLine(BufferedReader reader, boolean endOfFileAllowed) throws IOException
    {
        String stmt = "";
        stmt = reader.readLine();
        if(stmt == null && endOfFileAllowed == false)
            throw new IOException(RIDCMessages.serialize_input_terminated_before_read_line().toString());
        return stmt;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  parseResultSet - read from the given BufferedReader, parse a result set
    //                   from the stream into a DataResultSet instance and
    //                   add it to the binder under the given name.
    //
    ///////////////////////////////////////////////////////////////////////
    protected void parseResultSet(DataBinder binder, String name, BufferedReader reader) throws IOException
    {
        DataResultSet results = getDataFactory().createResultSet();

        // The header's field list also fixes how many lines make up each row.
        List<Field> fieldInfoVector = readResultSetHeader(reader);

        results.setFields(fieldInfoVector);

        String stmt = null;
        int row = 0;
        boolean moreRows = true;
        // Rows are read until a line starting with '@' appears where a row would begin; inside a
        // row, every line is taken as a value.
        while((stmt = reader.readLine()) != null && moreRows)
        {
            if(stmt.length()>0 && stmt.charAt(0) == '@')
            {
                moreRows = false;
                break;
            }

            // Counting from 1, this names the row in the truncation error, together with the
            // column index i.
            row++;                      //  tracks # of rows read (or error)

            List<String> colValues = new ArrayList<String>();
            // The first line of a row is its first column and the loop reads the rest, so three
            // fields take three lines per row.
            colValues.add(HdaSerializerUtils.decode(stmt));

            for (int i=1; i<fieldInfoVector.size(); i++)
            {
                // End of input inside a row raises IOException naming the row and column.
                if((stmt = reader.readLine()) == null)
                    throw new IOException(RIDCMessages.serialize_parse_resultset_error(Integer.valueOf(row),Integer.valueOf(i)).toString());
                else
                    colValues.add(HdaSerializerUtils.decode(stmt));
            }

            results.addRow(colValues);
        }

        //  Terminator must be "@end"
        //  If the "@end" token wasn't the last row processed, the
        //    result set is malformed.
        if (moreRows == true || !stmt.startsWith("@end"))
        {
            // End of input before any '@' line leaves moreRows true, so the check throws before
            // stmt, which is then null, is examined.
            throw new IOException("The result set is malformed.");
        }

        // The result set is added only after its terminator is checked, so a malformed one never
        // reaches the binder.
        binder.addResultSet(name,results);
    }

    protected List<Field> readResultSetHeader(BufferedReader reader) throws IOException
    {
        // The first header line is the field count in decimal; a missing or non-numeric line
        // raises NumberFormatException.
        int numFields = Integer.parseInt(reader.readLine());
        List<Field> fields = new ArrayList<Field>();
        String name = null;

        for(int i = 0; i < numFields; i++)
        {
            //  Each field line is either "<name>" or
            //  "<name> <type>[ <maxLength>]", where a decimal field gives
            //  its length as "<precision>,<scale>".

            String fieldDescr = HdaSerializerUtils.decode(reader.readLine());

            int tabOffset = -1;
            DataResultSet.Field info = null;

            // A space at position 1 or later separates the name from the type. A line with no
            // space, or one starting with a space, skips this block, and the whole decoded line
            // becomes the field name.
            if ((tabOffset = fieldDescr.indexOf(" ")) > 0)
            {
                name = fieldDescr.substring(0,tabOffset);
                info = new DataResultSet.Field(name);
                fieldDescr = fieldDescr.substring(tabOffset).trim();  //  remove name and trim whitespace

                if (fieldDescr.length() > 0)
                {
                    int type = getFieldType(fieldDescr);

                    // Type indexes are ordinals plus one, so 0 leaves the field's default type and
                    // index n maps to ordinal n-1.
                    if (type > 0)
                    {
                        info.setType(DataResultSet.Field.Type.getTypeFromOrdinal(type-1));
                    }

                    // Only types from BOOLEAN through BINARY in enum order, and DECIMAL, may carry
                    // a length after the type index.
                    if ((type >= getTypeIndex(DataResultSet.Field.Type.BOOLEAN) &&
                        type <= getTypeIndex((DataResultSet.Field.Type.BINARY))) ||
                        (type == getTypeIndex((DataResultSet.Field.Type.DECIMAL))))
                    {
                        // Strips as many characters as the type's decimal form has; for example, a
                        // type of 12 removes two characters.
                        fieldDescr = fieldDescr.substring(String.valueOf(type).length()).trim(); //  remove type and trim whitespace

                        if (fieldDescr.length() > 0)
                        {
                            if (type == getTypeIndex((DataResultSet.Field.Type.DECIMAL)))
                            {
                                String precisionStr = null;
                                String scaleStr = null;
                                int commaIndex= -1;
                                // A decimal length is 'precision,scale', so '10,2' gives max
                                // length 10 and scale 2; with no comma, the whole text is the
                                // precision.
                                if ((commaIndex = fieldDescr.indexOf(',')) > 0)
                                {
                                    precisionStr = fieldDescr.substring(0,commaIndex).trim();
                                    if (fieldDescr.length() > (commaIndex + 1))
                                        scaleStr = fieldDescr.substring(commaIndex + 1).trim();
                                }
                                else
                                {
                                    precisionStr = fieldDescr;
                                }
                                info.setMaxLen(NumberTools.parseInteger(precisionStr,1));
                                info.setScale(NumberTools.parseInteger(scaleStr,1));
                            }
                            else
                            {
                                info.setMaxLen(NumberTools.parseInteger(fieldDescr,0));
                            }
                        }
                        // Any positive length marks the field fixed-length, which packageResultSet
                        // later uses to decide whether to write the length back.
                        if (info.getMaxLen() > 0)
                        {
                            info.setFixedLen(true);
                        }
                    }
                }
            }

            if (info == null)
            {
                info = new DataResultSet.Field(fieldDescr);
            }

            fields.add(info);
        }

        return fields;
    }

    /**
     * One-based HDA type index of an enum constant; readResultSetHeader maps back with
     * getTypeFromOrdinal(type-1).
     */
    protected int getTypeIndex(DataResultSet.Field.Type type)
    {
        return type.ordinal() + 1;
    }

    //////////////////////////////////////////////////////////////////////
    //
    //  getFieldType     - given a field description (without the name), read the
    //                     type index at its start.
    //
    //  Returns
    //    -the one- or two-digit type index
    //
    ////////////////////////////////////////////////////////////////////////////////////
    protected int getFieldType(String fieldDescr)
    {
        // new API type index
        String fieldType = String.valueOf(fieldDescr.charAt(0));
        // A second digit is taken when present, so '12 30' yields 12 while '3' or '3 x' yields 3;
        // a first character that is not a digit raises NumberFormatException.
        if(fieldDescr.length() > 1)
        {
            char idChar = fieldDescr.charAt(1);
            if(idChar >= '0' && idChar <= '9')
            {
                fieldType = fieldType + String.valueOf(idChar);
            }
        }
        return Integer.parseInt(fieldType);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //                               WRITING
    //
    //////////////////////////////////////////////////////////////////////////

    protected void packageProperties(Writer stream, DataObject properties, String name, Protocol.NullHandlingStrategy nullHandlingStrategy) throws IOException
    {
        String stmt = null;
        // Empty properties write nothing, not even an empty section.
        if (properties.size() == 0)
        {
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("@Properties ");
        sb.append(HdaSerializerUtils.encode(name));
        sb.append("\n");
        try
        {
            for (String key : properties.keySet())
            {
                // A key is written unless skipping is on and it is a non-empty key starting with
                // 'IdcHeader:'.
                if ((m_skipIdcHeaderProps == false)||
                    StringTools.isEmpty(key) ||
                    key.startsWith("IdcHeader:") == false)
                {
                    String val = properties.get(key);

                    // NULL_OMIT drops the key, NULL_TREAT_EMPTY writes 'key=' and
                    // NULL_TREAT_LOWERCASENULL writes 'key=null'; any other strategy leaves val
                    // null, which string concatenation also writes as 'null'.
                    if (val == null)
                    {
                        if(nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_OMIT))
                        {
                            continue;
                        }
                        else if(nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY))
                        {
                            val = "";
                        }
                        else if(nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_TREAT_LOWERCASENULL))
                        {
                            val = "null";
                        }
                    }

                    // Key and value are encoded as one line, matching readProperties, which
                    // decodes before splitting at the first '='.
                    sb.append(HdaSerializerUtils.encode(key + "=" + val));
                    sb.append("\n");
                }
            }
        }
        catch (Exception ex)
        {
            // A failure while building stops adding entries, but the section is still closed with
            // '@end' and written.
            ex.printStackTrace();
        }
        sb.append("@end\n");
        stmt = sb.toString();
        // The whole section is built in memory and written in one call.
        stream.write(stmt);
    }

    protected void packageResultSet(Writer stream, DataResultSet results, String name) throws IOException
    {
        StringBuffer sb = new StringBuffer("@ResultSet " + HdaSerializerUtils.encode(name) + "\n");
        try
        {
            // The header follows the layout readResultSetHeader reads: the field count, then one
            // line per field.
            int cnt = results.getFields().size();
            sb.append(Integer.toString(cnt));
            sb.append('\n');

            List<Field> fields = results.getFields();

            for(Field field : fields)
            {
                sb.append(HdaSerializerUtils.encode(field.getName()));  //  field name
                // A string field that is not fixed-length is written by name alone. Other fields
                // get ' <index>', and a fixed-length field also gets ' <maxLen>' plus ',<scale>'
                // for DECIMAL, so a fixed DECIMAL with length 10 and scale 2 ends in '10,2'.
                if (field.isFixedLen() || (field.getType() != DataResultSet.Field.Type.STRING))
                {
                    String type = " " + String.valueOf(field.getType().ordinal() + 1);
                    sb.append(field.isFixedLen() ? type + " " : type + "\n");
                    if (field.isFixedLen())
                    {
                        sb.append(Integer.toString(field.getMaxLen()));
                        if (field.getType() == DataResultSet.Field.Type.DECIMAL)
                        {
                            sb.append("," + field.getScale());
                        }
                        sb.append('\n');
                    }
                }
                else
                {
                    sb.append('\n');
                }
            }

            // Each row becomes one encoded line per field in header order, the layout
            // parseResultSet reads back.
            for (DataObject row : results.getRows())
            {
                for (Field field : results.getFields())
                {
                    sb.append(HdaSerializerUtils.encode(row.get(field.getName())));
                    sb.append('\n');
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        sb.append("@end\n");
        stream.write(sb.toString());
    }

    protected void packageOptionList(Writer stream, List<String> optionListVector, String name) throws IOException
    {
        String stmt = "@OptionList " + HdaSerializerUtils.encode(name) + "\n";
        try
        {
            for (String key : optionListVector)
            {
                // Each entry is encoded onto its own line.
                stmt += HdaSerializerUtils.encode(key) + "\n";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        stmt += "@end\n";
        stream.write(stmt);
    }

    protected byte[] getBytes(String str) throws UnsupportedEncodingException
    {
        // A null encoding falls back to the platform default charset.
        if(m_encoding == null)
            return str.getBytes();

        return str.getBytes(m_encoding);
    }

    public String getEncoding()
    {
        return m_encoding;
    }

    public void setEncoding(String encoding)
    {
        // Null is ignored, so the current encoding stays in place.
        if (encoding != null)
        {
            m_encoding = encoding;
        }
    }
}
