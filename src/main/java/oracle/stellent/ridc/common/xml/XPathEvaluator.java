package oracle.stellent.ridc.common.xml;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Handy tool for executing XPath expression on a XML document. Sample usage: XPathEvaluator eval = new XPathEvaluator(doc.getDocumentElement()); Node result =
 * eval.evaluateToNode("/node[@attr1=123]");
 */
public class XPathEvaluator
{
    protected NamespaceContext m_namespaceContext = null;
    protected XPath            m_xpath            = null;
    protected String           m_defaultPrefix    = null;
    protected Element          m_documentRoot     = null;
    protected Node             m_contextNode      = null;

    /**
     * Construct evaluator based on an Xml input stream, using the default prefix "wcm".
     * @param in - XML document stream.
     * @throws XPathEvaluatorException
     */
    public XPathEvaluator(InputStream in) throws XPathEvaluatorException
    {
        this(in, null, false, "wcm"); //$NON-NLS-1$
    }

    /**
     * Construct evaluator based on an Xml input stream.
     * @param in - XML document stream.
     * @param namespaceCtx - namespace context.
     * @param validating - does the parser validates the document.
     * @param defaultPrefix - default prefix to use for default namespaces
     * @throws XPathEvaluatorException
     */
    public XPathEvaluator(InputStream in, NamespaceContext namespaceCtx, boolean validating, String defaultPrefix) throws XPathEvaluatorException
    {
        this(new InputSource(in), namespaceCtx, validating, defaultPrefix);
    }

    /**
     * Construct evaluator based on an Xml reader, using the default prefix "wcm".
     * @param in - XML document reader.
     * @throws XPathEvaluatorException
     */
    public XPathEvaluator(Reader in) throws XPathEvaluatorException
    {
        this(in, null, false, "wcm"); //$NON-NLS-1$
    }

    /**
     * Construct evaluator based on an Xml reader.
     * @param in - XML document reader.
     * @param namespaceCtx - namespace context.
     * @param validating - does the parser validates the document.
     * @param defaultPrefix - default prefix to use for default namespaces
     * @throws XPathEvaluatorException
     */
    public XPathEvaluator(Reader in, NamespaceContext namespaceCtx, boolean validating, String defaultPrefix) throws XPathEvaluatorException
    {
        this(new InputSource(in), namespaceCtx, validating, defaultPrefix);
    }

    /**
     * Construct evaluator based on an Xml input source.
     * @param xml - source to parse.
     * @param namespaceCtx - namespace context.
     * @param validating - does the parser validates the document.
     * @param defaultPrefix - default prefix to use for default namespaces
     * @throws XPathEvaluatorException
     */
    public XPathEvaluator(InputSource xml, NamespaceContext namespaceCtx, boolean validating, String defaultPrefix) throws XPathEvaluatorException
    {
        try
        {
            // Namespace awareness is forced on because initNamespaceContext relies on getPrefix
            // and getLocalName, which return null on nodes built without it.
            Document doc = XMLHelper.parseXML(xml, validating, true);
            m_documentRoot = doc.getDocumentElement();
            m_contextNode = doc.getDocumentElement();
            // m_defaultPrefix must be set before initNamespaceContext runs, because that method
            // reads it.
            m_defaultPrefix = defaultPrefix;
            initNamespaceContext(namespaceCtx);
        }
        catch (Exception e)
        {
            // Parse, I/O and configuration errors all surface as the unchecked
            // XPathEvaluatorException.
            throw new XPathEvaluatorException(e);
        }
    }

    /**
     * Construct evaluator on an existing xml document. The namespaces must be declared on the document element.
     * @param root - root of the XML document.
     */
    public XPathEvaluator(Element root)
    {
        m_documentRoot = root;
        m_contextNode = root;
        // The default prefix is null here, so a default namespace on the document element gets no
        // prefix and its elements cannot be matched by name.
        initNamespaceContext(null);
    }

    /**
     * Construct evaluator for an existing xml document.
     * @param root - root element of the XML document.
     * @param namespaceCtx - namespace context.
     */
    public XPathEvaluator(Element root, NamespaceContext namespaceCtx)
    {
        m_documentRoot = root;
        m_contextNode = root;
        initNamespaceContext(namespaceCtx);
    }

    protected void initNamespaceContext(NamespaceContext namespaceCtx)
    {
        if (namespaceCtx == null)
        {
            // build the context from the namespace declarations of the document element
            Map<String, String> m = new HashMap<String, String>();
            // Declarations are read from the owner document's document element, not from
            // m_documentRoot. Namespaces declared only on a nested root element are not picked up.
            Document doc = m_documentRoot.getOwnerDocument();
            NamedNodeMap attributes = doc.getDocumentElement().getAttributes();

            for (int i = 0; i < attributes.getLength(); i++)
            {
                Attr attr = (Attr) attributes.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getPrefix()))
                {
                    // Namespace-aware parsing gives xmlns:a="urn:x" the prefix "xmlns" and the
                    // local name "a", so a is mapped to urn:x.
                    m.put(attr.getLocalName(), attr.getValue());
                }
                else if (XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getName()))
                {
                    // A default declaration xmlns="urn:y" is bound to m_defaultPrefix because an
                    // XPath 1.0 name without a prefix matches only elements in no namespace. With
                    // "wcm" an expression must read //wcm:item. When m_defaultPrefix is null, as
                    // in the Element constructors, the default namespace is left unbound.
                    if (m_defaultPrefix != null)
                    {
                        m.put(m_defaultPrefix, attr.getValue());
                    }
                }
            }
            namespaceCtx = new MapNamespaceContext(m);
        }
        m_namespaceContext = namespaceCtx;
    }

    /**
     * Return the NamespaceContext used by this evaluator.
     * @return namespaceCtx - used by evaluator.
     */
    public NamespaceContext getNamespaceContext()
    {
        return m_namespaceContext;
    }

    public void setIdAttribute(String attrName, boolean isId)
    {
        // look for id in the entire doc.
        NodeList nl = evaluateToNodeList("//*"); //$NON-NLS-1$
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node candidate = nl.item(i);
            if (candidate instanceof Element)
            {
                Element e = (Element) candidate;
                if (e.hasAttribute(attrName))
                {
                    // getElementById only finds attributes declared or marked as ID, so this call
                    // is needed when the document has no DTD or schema. Passing false removes the
                    // mark.
                    e.setIdAttribute(attrName, isId);
                }
            }
        }
    }

    /**
     * Return the first Element with the attribute of type ID.
     * @param id - attribute value.
     * @return Element with ID attribute with specified value.
     */
    public Node getElementById(String id)
    {
        Document doc = getRootNode().getOwnerDocument();
        // Returns null when no element carries a matching ID attribute.
        return doc.getElementById(id);
    }

    /**
     * Set the context node for path evaluation.
     * @param node - context node.
     */
    public void setContextNode(Node node)
    {
        m_contextNode = node;
    }

    /**
     * Set the context node for the evaluator. Context node is set by executing an xpath command.
     * @param xpath xpath to the context node. Xpath is evaluate in the current context (by default the root document).
     */
    public void setContextNode(String xpath)
    {
        XPathExpression contextExpression = compileXPathExpression(xpath);
        try
        {
            // The expression is resolved against the current context, so relative paths move step
            // by step down the tree. A null result leaves the context unchanged without error.
            Node contextNode = (Node) contextExpression.evaluate(getContextNode(), XPathConstants.NODE);
            if (contextNode != null)
            {
                m_contextNode = contextNode;
            }
        }
        catch (XPathExpressionException e)
        {
            throw new XPathEvaluatorException(e);
        }
    }

    /*
     * Get the context node of the current evaluation.
     *
     * @return Node
     */
    public Node getContextNode()
    {
        return m_contextNode;
    }

    /**
     * Return the root node of the document analyzed by this evaluator.
     * @return documentRoot.
     */
    public Element getRootNode()
    {
        return m_documentRoot;
    }

    /**
     * Reset the context node to point to root node of the evaluator.
     */
    public void resetContext()
    {
        m_contextNode = getRootNode();
    }

    /**
     * Evaluate the xpath expression and return type is a String object.
     * @param xPathExpr - xpath expression.
     * @return String object
     */
    public String evaluateToString(String xPathExpr)
    {
        return (String) evaluateXPath(xPathExpr, XPathConstants.STRING);
    }

    /**
     * Evaluate the xpath expression and return type is a Node object.
     * @param xPathExpr - xpath expression.
     * @return Node object.
     */
    public Node evaluateToNode(String xPathExpr)
    {
        return (Node) evaluateXPath(xPathExpr, XPathConstants.NODE);
    }

    /**
     * Evaluate the xpath expression and return type is a NodeList.
     * @param xPathExpr - xpath expression.
     * @return NodeList.
     */
    public NodeList evaluateToNodeList(String xPathExpr)
    {
        return (NodeList) evaluateXPath(xPathExpr, XPathConstants.NODESET);
    }

    /**
     * Internal method for XPath evaluation.
     * @param xPathExpr - xpath expression.
     * @param evaluationReturnType - evaluation return type (possible value String, Node, NodeList.)
     * @return Object - object representing the evaluation result.
     * @exception XPathEvaluatorException
     */
    protected Object evaluateXPath(String xPathExpr, QName evaluationReturnType)
    {
        XPathExpression xPathObj = compileXPathExpression(xPathExpr);
        try
        {
            // Every call compiles the expression again. NODE yields the first match in document
            // order or null, and STRING yields "" for an empty node-set.
            return xPathObj.evaluate(getContextNode(), evaluationReturnType);
        }
        catch (XPathExpressionException e)
        {
            throw new XPathEvaluatorException(e);
        }
    }

    /**
     * Compile the xpath expression for evaluation.
     * @param xPathExpr - xpath expression.
     */
    protected XPathExpression compileXPathExpression(String xPathExpr) throws XPathEvaluatorException
    {
        try
        {
            return getXPath().compile(xPathExpr);
        }
        catch (XPathExpressionException e)
        {
            throw new XPathEvaluatorException(e);
        }
    }

    /**
     * Helper function that gets the evaluator.
     * @return XPath.
     */
    protected XPath getXPath()
    {
        // The XPath is built once and captures the namespace context at that moment, so replacing
        // m_namespaceContext afterwards has no effect on it. XPath objects are not thread-safe, so
        // one evaluator should not be shared across threads.
        if (m_xpath == null)
        {
            m_xpath = XPathFactory.newInstance().newXPath();
            if (m_namespaceContext != null)
            {
                m_xpath.setNamespaceContext(m_namespaceContext);
            }
        }
        return m_xpath;
    }
}
