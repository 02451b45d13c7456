package oracle.stellent.ridc.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.protocol.Protocol;

/**
 * Utilities for working with HTTP request/responses
 */
public abstract class HttpUtils
{
    /**
     * Takes a query string and parses out the parameters, and returns them in a Map. Empty and Null values are treated the same.
     * 
     * @param query the query string to parse and return a Map
     * @return a Map of query parameters
     */
    public static Map<String, String> createParametersFromQuery(String query)
    {
        // A null query gives an empty map.
        Map<String, String> result = new HashMap<>();
        if (query != null)
        {
            // A repeated name keeps the value of its last occurrence.
            String[] params = query.split("&");
            for (String param : params)
            {
                String[] paramVal = param.split("=");
                try
                {
                    // A pair without '=' maps to null. Values are URL-decoded as UTF-8, and names
                    // are stored as given.
                    result.put(paramVal[0], paramVal.length > 1 ? URLDecoder.decode(paramVal[1], "UTF-8") : null);
                }
                catch (UnsupportedEncodingException e)
                {
                    // UTF-8 is always supported, so this is not expected to run.
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    /**
     * Takes a set of query parameters and creates a query from it. Null values are handled by the given strategy.
     * 
     * @param params the query parameters
     * @param nullHandlingStrategy how parameters with null values are written
     * @return A query string that for use in the url
     */
    public static String createQueryFromParameters(Map<String, String> params, Protocol.NullHandlingStrategy nullHandlingStrategy)
    {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's key iteration order.
        for (String key : params.keySet())
        {
            String value = params.get(key);
            if(value == null)
            {
                // Any other strategy leaves the value null, which is written as "name=" below,
                // like an empty value.
                if(nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_OMIT))
                {
                    continue;
                }
                else if(nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY))
                {
                    value = "";
                }
                else if(nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_TREAT_LOWERCASENULL))
                {
                    value = "null";
                }
            }

            sb.append("&");
            sb.append(key);
            sb.append("=");
            if (value != null)
            {
                try
                {
                    // URLEncoder writes a space as '+'; e.g. {a:"x y", b:null} with NULL_OMIT
                    // gives "a=x+y".
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        // drop the leading '&'; nothing was written when no parameter was added
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    /**
     * Takes a query string and parses out the parameters, and returns them as name-value pairs
     * 
     * @param query to parse
     * @return List of NameValuePair, which are key/value pairs
     */
    public static List<NameValuePair> convertToNVPairs(String query)
    {
        // Built on createParametersFromQuery, so duplicate names collapse to one pair and the
        // order is the map's.
        Map<String, String> keyValues = createParametersFromQuery(query);
        List<NameValuePair> result = new ArrayList<>();
        for(Map.Entry<String,String> entry: keyValues.entrySet())
            result.add(new NameValuePair(entry.getKey(), entry.getValue()));
        return result;
    }

    /**
     * Replaces a query string in a URI with another query string, effectively creating a new URI
     *
     * @param uri  URI to beat up
     * @param query query parameters to replace in the existing uri
     * @return a new URI with the new query string replaced in it
     */
    public static URI replaceQueryString(URI uri, String query)
    {
        String uriString = uri.toString();
        int questionMarkIndex = uriString.indexOf("?");
        String uriWithoutQuery = questionMarkIndex > 0 ? uriString.substring(0, uriString.indexOf("?")) : uriString;
        // The query is inserted as given; URI.create throws IllegalArgumentException if the result
        // is not a legal URI.
        return URI.create(uriWithoutQuery + "?" + query);
    }
}
