package oracle.stellent.ridc.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Util function for XML handling.
 */
public class XMLHelper
{
    protected static final String AMP_REF            = "&amp;";      //$NON-NLS-1$
    protected static final String APOS_REF           = "&apos;";     //$NON-NLS-1$
    protected static final String CHAR_REF_START     = "&#";         //$NON-NLS-1$
    protected static final String GT_REF             = "&gt;";       //$NON-NLS-1$
    protected static final String LT_REF             = "&lt;";       //$NON-NLS-1$
    protected static final String QUOT_REF           = "&quot;";     //$NON-NLS-1$

    /**
     * Get the attributes of the element as a Map of name and value pairs
     * @param element
     * @return attribute map
     */
    public static Map<String, String> getAttributes(Element element)
    {
        Map<String, String> m = new HashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attr = (Attr) attributes.item(i);
            // An element cannot carry the same qualified name twice, so no entry is overwritten.
            // Namespace declarations such as xmlns:a are included like any other attribute.
            m.put(attr.getName(), attr.getValue());
        }
        return m;
    }

    /**
     * Get the value of an attribute as int. Return the 'deflt' value in case he attribute can not be read or if it can not be parsed.
     */
    public static int getAttributeAsInt(Element element, String attrName, int deflt)
    {
        int value = deflt;
        try
        {
            String attrValue = element.getAttribute(attrName);
            // A missing attribute gives an empty string from getAttribute, which parseInt rejects,
            // so deflt is returned. Surrounding whitespace, a value above Integer.MAX_VALUE and a
            // null element's NullPointerException also fall back to deflt.
            value = Integer.parseInt(attrValue);
        }
        catch (Exception e)
        {

        }
        return value;
    }

    /**
     * Get the value of an attribute as long. Return the 'deflt' value in case he attribute can not be read or if it can not be parsed.
     */
    public static long getAttributeAsLong(Element element, String attrName, long deflt)
    {
        long value = deflt;
        try
        {
            String attrValue = element.getAttribute(attrName);
            // Same fallback rules as getAttributeAsInt within the long range: "", " 5" and
            // "9223372036854775808" all return deflt.
            value = Long.parseLong(attrValue);
        }
        catch (Exception e)
        {

        }
        return value;
    }

    /**
     * Get the raw XML string representation of a Node.
     * @param n
     * @return xml string.
     * @throws TransformerException
     */
    public static String toString(Node n) throws TransformerException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serialize(n, out);
        // The bytes are decoded as UTF-8, the Transformer's default output encoding.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Encode a string to be compatible with XML column. Basically replaces all occurrences of &, ', >, <, ".
     * @param str
     * @return encoded string.
     */
    public static String encodeXml(String str)
    {
        if (str == null)
        {
            return null;
        }

        // Capacity starts at the input length and grows when references lengthen the output.
        StringBuffer sb = new StringBuffer(str.length());
        for (int idx = 0; idx < str.length(); idx++)
        {
            char c = str.charAt(idx);
            // Each input character is examined once, so the '&' inside an emitted reference is
            // never encoded again. For example, "a<b&'c" becomes "a&lt;b&amp;&apos;c". All other
            // characters, control characters included, pass through unchanged.
            if (c == '&')
            {
                sb.append(AMP_REF);
            }
            else if (c == '\'')
            {
                sb.append(APOS_REF);
            }
            else if (c == '>')
            {
                sb.append(GT_REF);
            }
            else if (c == '<')
            {
                sb.append(LT_REF);
            }
            else if (c == '"')
            {
                sb.append(QUOT_REF);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Parse the Xml stream and return the representing Document.
     * @param xmlStream XML stream.
     * @param validating indicate if parser is validating.
     * @param isNamespaceAware is namespace aware.
     * @return Xml Document{@link Document}.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document parseXML(InputStream xmlStream, boolean validating, boolean isNamespaceAware) throws IOException, ParserConfigurationException, SAXException
    {
        return parseXML(new InputSource(xmlStream), validating, isNamespaceAware);
    }

    /**
     * Parse the Xml stream and return the representing Document.
     * @param xmlStream XML reader.
     * @param validating indicate if parser is validating.
     * @param isNamespaceAware is namespace aware.
     * @return Xml Document{@link Document}.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document parseXML(Reader xmlStream, boolean validating, boolean isNamespaceAware) throws IOException, ParserConfigurationException, SAXException
    {
        return parseXML(new InputSource(xmlStream), validating, isNamespaceAware);
    }

    /**
     * Parse the Xml stream and return the representing Document.
     * @param is XML source.
     * @param validating indicate if parser is validating.
     * @param isNamespaceAware is namespace aware.
     * @return Xml Document{@link Document}.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static Document parseXML(InputSource is, boolean validating, boolean isNamespaceAware) throws IOException, ParserConfigurationException, SAXException
    {
        // A new factory is built on every call because DocumentBuilderFactory is not guaranteed to
        // be thread-safe. The setFeature calls below throw ParserConfigurationException when the
        // parser lacks a feature, so parsing stops instead of running with the feature unset.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(validating);
        dbf.setNamespaceAware(isNamespaceAware);
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        // XInclude processing stays off, so include elements remain ordinary elements in the
        // returned Document.
        dbf.setXIncludeAware(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        return builder.parse(is);
    }

    /**
     * Serialize the Node to output steam.
     * @param node
     * @param out
     * @throws TransformerException
     */
    public static void serialize(Node node, OutputStream out) throws TransformerException
    {
        Transformer serializer = createPrettyPrintTransformer();
        serializer.transform(new DOMSource(node), new StreamResult(out));
    }

    /**
     * Serialize the Node to Writer.
     * @param node
     * @param writer
     * @throws TransformerException
     */
    public static void serialize(Node node, Writer writer) throws TransformerException
    {
        Transformer serializer = createPrettyPrintTransformer();
        serializer.transform(new DOMSource(node), new StreamResult(writer));
    }

    /**
     * Create a pretty print Transformer.
     * @return Transformer
     * @throws TransformerException
     */
    public static Transformer createPrettyPrintTransformer() throws TransformerException
    {
        // pretty printed output
        TransformerFactory tf = TransformerFactory.newInstance();
        // TransformerFactory.setAttribute throws IllegalArgumentException when the implementation
        // does not recognise an attribute, so this line needs a factory that accepts
        // "indent-number". The value is an Integer, not a String.
        tf.setAttribute("indent-number", 2); //$NON-NLS-1$
        // A fresh Transformer is created on each call because Transformer instances are not
        // thread-safe, so serialize never shares one.
        Transformer serializer = tf.newTransformer();
        serializer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
        serializer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        return serializer;
    }

}
