package oracle.stellent.ridc.common.xml;

/**
 * Freestyle string builder for XML output.
 */
public class XMLStringBuilder
{
    /**
     * Open a CDATA section.
     * @param out
     */
    public static void openCDataSection(StringBuffer out)
    {
        out.append("<![CDATA["); //$NON-NLS-1$
    }

    /**
     * Close a CDATA section.
     * @param out
     */
    public static void closeCDataSection(StringBuffer out)
    {
        out.append("]]>"); //$NON-NLS-1$
        // This line break falls inside the enclosing element, so addTextNode with isCDATA yields
        // element text ending in "\r\n".
        out.append("\r\n"); //$NON-NLS-1$
    }

    /**
     * Add a node with the CDATA value to the output. Syntax: <![CDATA[value]]>
     * @param value - value to add.
     * @param out - outputStream.
     */
    public static void addCDataSection(String value, StringBuffer out)
    {
        openCDataSection(out);
        // The value must not contain "]]>", which would end the section early.
        out.append(value);
        closeCDataSection(out);
    }

    /**
     * Add a text node at current level in XML Node hierarchy. Syntax: <tagName>value</tagName> Logic to open/close tags: open tag (tagName) add
     * text add content (CDATA or regular) close tag (tagName)
     * @param tagName - XML tag.
     * @param value - value for the node.
     * @param isCDATA - indicate if value should be added as CDATA node.
     * @param out - outputStream.
     */
    public static void addTextNode(String tagName, String value, boolean isCDATA, StringBuffer out)
    {
        openTag(tagName, out, false);
        if (isCDATA)
        {
            addCDataSection(value, out);
        }
        else
        {
            // The value is appended as is, so callers must escape it first, for example with
            // XMLHelper.encodeXml. A null value is written as the text null.
            out.append(value);
        }
        closeTag(tagName, out);
    }

    /**
     * Add an attribute to current tag. <tag attribute="value">
     * @param attr - attribute name.
     * @param value - attribute value.
     * @param out - outputStream.
     * @param closeTag - close tag flag.
     */
    public static void addAttribute(String attr, String value, StringBuffer out, boolean closeTag)
    {
        // Only the value is encoded; the attribute name is written exactly as given.
        String encodedValue = (value != null) ? XMLHelper.encodeXml(value) : value;
        out.append(" "); //$NON-NLS-1$
        out.append(attr);
        out.append("=\""); //$NON-NLS-1$
        out.append(encodedValue);
        out.append("\""); //$NON-NLS-1$
        if (closeTag)
        {
            out.append(">"); //$NON-NLS-1$
        }
    }

    /**
     * Add a empty XML tag node. Syntax: <tag/>
     * @param tagName - tag name.
     * @param out - outputStream.
     */
    public static void openCloseTag(String tagName, StringBuffer out)
    {
        out.append("<"); //$NON-NLS-1$
        out.append(tagName);
        out.append("/>"); //$NON-NLS-1$
        out.append("\r\n"); //$NON-NLS-1$
    }

    /**
     * Open an XML tag node. Syntax: <tag > attributes should be added separately.
     * @param tagName - tag name.
     * @param out - outputStream.
     * @param leaveOpened - if set, the closing '>' is not written.
     */
    public static void openTag(String tagName, StringBuffer out, boolean leaveOpened)
    {
        // With leaveOpened true the caller must finish the start tag. For example, openTag("a",
        // out, true) followed by addAttribute("x", "1&2", out, true) gives <a x="1&amp;2">.
        out.append("<"); //$NON-NLS-1$
        out.append(tagName);
        if (!leaveOpened)
        {
            out.append(">"); //$NON-NLS-1$
        }
    }

    /**
     * Close an XML tag node. Syntax: </tag>
     * @param tagName - tag name.
     * @param out - outputStream.
     */
    public static void closeTag(String tagName, StringBuffer out)
    {
        out.append("</"); //$NON-NLS-1$
        out.append(tagName);
        out.append(">"); //$NON-NLS-1$
        out.append("\r\n"); //$NON-NLS-1$
    }

}
