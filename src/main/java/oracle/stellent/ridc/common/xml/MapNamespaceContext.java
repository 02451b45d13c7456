package oracle.stellent.ridc.common.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context built from a prefix to namespace URI map, such as the declarations found on a
 * document's root element. The xml and xmlns prefixes are always bound, as XPath requires.
 */
public class MapNamespaceContext implements NamespaceContext
{
  private final Map<String, String> m_prefixToUri;

  public MapNamespaceContext(Map<String, String> prefixToUri)
  {
    m_prefixToUri = new HashMap<String, String>(prefixToUri);
    m_prefixToUri.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
    m_prefixToUri.put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);
  }

  /**
   * An unbound prefix gives the empty string (NULL_NS_URI), as the interface asks.
   */
  @Override
  public String getNamespaceURI(String prefix)
  {
    if (prefix == null)
    {
      throw new IllegalArgumentException("prefix");
    }
    String uri = m_prefixToUri.get(prefix);
    return (uri != null) ? uri : XMLConstants.NULL_NS_URI;
  }

  @Override
  public String getPrefix(String namespaceURI)
  {
    Iterator<String> prefixes = getPrefixes(namespaceURI);
    return prefixes.hasNext() ? prefixes.next() : null;
  }

  @Override
  public Iterator<String> getPrefixes(String namespaceURI)
  {
    if (namespaceURI == null)
    {
      throw new IllegalArgumentException("namespaceURI");
    }
    List<String> prefixes = new ArrayList<String>();
    for (Map.Entry<String, String> entry : m_prefixToUri.entrySet())
    {
      if (namespaceURI.equals(entry.getValue()))
      {
        prefixes.add(entry.getKey());
      }
    }
    return Collections.unmodifiableList(prefixes).iterator();
  }
}
