package oracle.stellent.ridc.common.xml;

/**
 * Runtime exception related to XPath evaluator.
 */
public class XPathEvaluatorException extends RuntimeException
{

    @Deprecated
    public XPathEvaluatorException()
    {
        super();
    }

    /**
     * Exception constructor.
     * @param msg message detail of the exception.
     */
    public XPathEvaluatorException(String msg)
    {
        super(msg);
    }

    public XPathEvaluatorException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * Exception constructor.
     * @param cause original error
     */
    public XPathEvaluatorException(Throwable cause)
    {
        // The message becomes cause.toString(), and the cause stays available through getCause().
        super(cause);
    }
}
