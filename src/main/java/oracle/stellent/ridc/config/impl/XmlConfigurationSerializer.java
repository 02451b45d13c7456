/*
 * Loads and saves a set of RIDC client connections as XML. readConfiguration parses the stream
 * with an XPath evaluator that uses the "idc" prefix. For each idc:config element it points the
 * evaluator at that element, lets readConfig build a client from the url attribute and the nested
 * idc:property elements, and registers the client under the element's name attribute.
 * serializeConfiguration goes the other way: writeConfig emits one config element per named client
 * inside a clients root in NAMESPACE_URI.
 */
package oracle.stellent.ridc.config.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.common.xml.XMLHelper;
import oracle.stellent.ridc.common.xml.XPathEvaluator;
import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.config.ConfigurationSerializer;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlConfigurationSerializer
    implements ConfigurationSerializer<IdcClientConfig>
{
    public static final String NAMESPACE_URI = "http://www.stellent.com/xml/idcclient";

    public XmlConfigurationSerializer()
    {
    }

    public IdcClientManager readConfiguration(InputStream inputStream)
        throws ConfigurationException
    {
        IdcClientManager manager = new IdcClientManager();
        // The queries "idc:config" and "idc:property" rely on the "idc" prefix given here.
        XPathEvaluator xPathEvaluator = new XPathEvaluator(inputStream, null, false, "idc");
        NodeList nodeList = xPathEvaluator.evaluateToNodeList("idc:config");

        for(int i = 0; i < nodeList.getLength(); ++i)
        {
            Element elem = (Element)nodeList.item(i);
            // This must happen before readConfig, which reads url from the context node and
            // evaluates idc:property relative to it; otherwise every client would get the first
            // element's properties.
            xPathEvaluator.setContextNode(elem);
            IdcClient client = readConfig(manager, xPathEvaluator);
            // A config element with no name attribute is registered under the empty string,
            // because DOM getAttribute returns "" for absent attributes.
            manager.addClient(elem.getAttribute("name"), client);
        }

        return manager;
    }

    public void serializeConfiguration(OutputStream outputStream, IdcClientManager clientManager)
        throws ConfigurationException
    {
        try
        {
            // The writer encodes as UTF-8 so the bytes match the encoding named in the XML prolog
            // written next.
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            writer.write(String.format("<%1$s xmlns=\"%2$s\"\r\n" +
                                       "        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n",
                                       "clients",
                                       NAMESPACE_URI));

            for(String clientId : clientManager.getClientNames())
            {
                IdcClient client = clientManager.getClient(clientId);
                writeConfig(client.getConfig(), clientId, writer);
            }

            writer.write(String.format("</%s>", "clients"));
            // OutputStreamWriter buffers encoded text, so it is closed here, after the root end
            // tag, so the whole document reaches the stream.
            StreamUtil.closeWriter(writer);
        }
        catch(IOException e)
        {
            throw new ConfigurationException(e);
        }

    }

    protected void writeConfig(IdcClientConfig clientConfig, String id, Writer writer)
        throws IOException
    {
        // Values pass through encodeXml so quotes or angle brackets in names or URLs cannot break
        // the attribute syntax.
        writer.write(String.format("  <config name=\"%s\" url=\"%s\">\r\n",
                                   XMLHelper.encodeXml(id),
                                   XMLHelper.encodeXml(clientConfig.getConnectionString())));

        for(String property : clientConfig.getPropertyNames())
        {
            // Write out all but the url property, which is part of the config tag
            if(!"url".equals(property))
            {
                writer.write(String.format("    <property name=\"%s\" value=\"%s\" />\r\n",
                                           XMLHelper.encodeXml(property),
                                           XMLHelper.encodeXml(clientConfig.getProperty(property))));
            }
        }

        writer.write("  </config>\r\n");
    }

    protected IdcClient readConfig(IdcClientManager clientManager, XPathEvaluator evaluator)
        throws ConfigurationException
    {
        // A missing url attribute arrives as an empty string and goes straight to createClient.
        String url = ((Element)evaluator.getContextNode()).getAttribute("url");
        IdcClient result;

        try
        {
            // A URL the manager cannot turn into a client becomes a ConfigurationException whose
            // message names that URL, with the original exception as cause.
            result = clientManager.createClient(url);
        }
        catch(IdcClientException e)
        {
            throw new ConfigurationException(RIDCMessages.config_unable_to_read_url(url), e);
        }

        IdcClientConfig config = result.getConfig();
        NodeList propertyList = evaluator.evaluateToNodeList("idc:property");

        for(int i = 0; i < propertyList.getLength(); ++i)
        {
            Element elem = (Element)propertyList.item(i);
            String name = elem.getAttribute("name");
            String value = elem.getAttribute("value");

            config.setProperty(name, value);
        }

        return result;
    }
}
