/*
 * Looks up the complex type named after the configured request operation in the schema at the
 * configured request schema URL. It then stores back into the config the names of that type's
 * string-typed and base64Binary-typed sequence elements.
 */
package oracle.stellent.ridc.protocol.jaxws.xml;

import java.io.IOException;
import java.net.URL;

import oracle.stellent.ridc.common.xml.XPathEvaluator;
import oracle.stellent.ridc.common.xml.XPathEvaluatorException;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;

import org.w3c.dom.Node;

public class WSDLAndSchemaParser {

    public WSDLAndSchemaParser() {
        super();
    }

    public static void readAndSetRequestSchema(JaxWSClientConfig jaxWSClientConfig) throws XPathEvaluatorException, IOException {
        String nameStringExp = "xs:complexType[@name='" + jaxWSClientConfig.getRequestOperationName() +"']";
        URL url = new URL(jaxWSClientConfig.getRequestSchemaUrl());
        XPathEvaluator evaluator = new XPathEvaluator(url.openStream(), null, false, "xs");
        Node requestSchemaRoot = evaluator.evaluateToNode(nameStringExp);
        // The relative paths below resolve inside the matched complex type, so its own sequence
        // elements are read rather than another type's.
        evaluator.setContextNode(requestSchemaRoot);
        String instanceName = evaluator.evaluateToString("xs:sequence/xs:element[@type='xs:string']/@name");
        String binderName = evaluator.evaluateToString("xs:sequence/xs:element[@type='xs:base64Binary']/@name");
        jaxWSClientConfig.setRequestInstanceNameArg(instanceName);
        jaxWSClientConfig.setRequestBinderArg(binderName);
    }

}
