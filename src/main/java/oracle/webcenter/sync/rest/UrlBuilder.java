/*
 * Fills a URL template with named values and returns the finished string. forUrlTemplate sets the
 * template and the two simple value maps, param calls record values to be URL-encoded or inserted
 * as given, and build scans the template once, replacing each {name} or <$name$> placeholder and
 * expanding {?a,b} or {&a,b} into query pairs. A malformed placeholder or a path placeholder with
 * no value makes build return null instead of a partial URL.
 */
package oracle.webcenter.sync.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class UrlBuilder
{

    private String url;

    /**
     * Values URL-encoded at build time; checked before unencodedValues, so a name set both ways is
     * encoded.
     */
    private Map<String, String> values = null;
    
    private Map<String, String> unencodedValues = null;

    /**
     * Named maps expanded into several query pairs by a starred name such as {?opts*}; both
     * composite maps stay null until first used.
     */
    private Map<String, Map<String, String>> compositeValues = null;

    private Map<String, Map<String, String>> unencodedCompositeValues = null;

    private UrlBuilder()
    {
    }

    /**
     * The only way to get an instance; it creates the simple maps that process reads without null
     * checks.
     */
    public static UrlBuilder forUrlTemplate(String template)
    {
        UrlBuilder builder = new UrlBuilder();
        builder.url = template;
        builder.values = new HashMap<String, String>();
        builder.unencodedValues = new HashMap<String, String>();
        return builder;
    }

    public UrlBuilder param(String name, String value)
    {
        return param(name, value, true);
    }

    public UrlBuilder param(String name, String value, boolean encode)
    {
        // A null value is not stored, so a query placeholder simply omits it and a path
        // placeholder makes build return null.
        if (value == null)
        {
            return this;
        }
        if (encode)
        {
            this.values.put(name, value);
        }
        else
        {
            this.unencodedValues.put(name, value);
        }
        return this;
    }

    public UrlBuilder param(String name, Map<String, String> params)
    {
        return param(name, params, true);
    }

    public UrlBuilder param(String name, Map<String, String> params, boolean encode)
    {
        if (encode)
        {
            if (compositeValues == null)
            {
                compositeValues = new HashMap<String, Map<String, String>>();
            }
            this.compositeValues.put(name, params);
        } else {
            if (unencodedCompositeValues == null)
            {
                unencodedCompositeValues = new HashMap<String, Map<String, String>>();
            }
            this.unencodedCompositeValues.put(name, params);
        }
        return this;
    }
    
    public interface UrlResolver
    {
        String absoluteServerUrl(String url);
    }

    /**
     * The resolver receives whatever build returns, including null for a bad template.
     */
    public String build(UrlResolver urlResolver)
    {
        return urlResolver.absoluteServerUrl(build());
    }

    public String build()
    {
        return process();
    }

    private String process()
    {
        final StringBuilder sb = new StringBuilder();
        // completedPos marks how far the template has been copied into sb; literal text is copied
        // only when the next placeholder is reached, and the remainder after the loop.
        int completedPos = 0;
        int currentPos = 0;
        while (currentPos < url.length())
        {
            int paramPos, startParam, endParam;

            // find the next parameter: {name} or <$name$>
            if (url.charAt(currentPos) == '{')
            {
                paramPos = currentPos;
                startParam = paramPos + 1;
                endParam = url.indexOf('}', startParam);
                currentPos = endParam + 1;
            }
            else if (url.charAt(currentPos) == '<')
            {
                paramPos = currentPos;
                // A '<' that is last in the template or not followed by '$' stays literal and is
                // copied later with the surrounding text.
                if ((paramPos + 1) >= url.length() ||
                    url.charAt(paramPos + 1) != '$')
                {
                    // not a parameter
                    currentPos++;
                    continue;
                }
                startParam = paramPos + 2;
                endParam = url.indexOf("$>", startParam);
                currentPos = endParam + 2;
            }
            else
            {
                currentPos++;
                continue;
            }

            // indexOf returns -1 for an unclosed placeholder, and an empty name like {} gives
            // endParam equal to startParam; both fail here, which also keeps charAt(0) below in
            // range.
            if (endParam <= startParam)
                return null;    // Invalid param

            // construct the url
            sb.append(url.substring(completedPos, paramPos));

            String paramName = url.substring(startParam, endParam);

            final char firstChar = paramName.charAt(0);

            // A leading ? or & marks a query placeholder, e.g. {?q,limit} with q set to "x" and no
            // limit gives "?q=x"; that character opens the first pair written.
            if (firstChar == '?' || firstChar == '&')
            {
                // processing query parameters
                processQueryParams(sb, firstChar, paramName.substring(1));
            }
            else if (values.get(paramName) != null)
            {
                // URLEncoder uses form encoding, so "a b" becomes "a+b".
                sb.append(urlEncode(values.get(paramName)));
            }
            else if (unencodedValues.get(paramName) != null)
            {
                sb.append(unencodedValues.get(paramName));
            }
            else
            {
                // Mandatory parameter missing
                return null;
            }
            completedPos = currentPos;
        }

        if (completedPos < url.length())
            sb.append(url.substring(completedPos));

        return sb.toString();
    }

    /**
     * Null becomes an empty string; otherwise the value is form-encoded as UTF-8 by URLEncoder.
     */
    private static String urlEncode(String value)
    {
        if (value == null)
        {
            return "";
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8");

        }
        catch (UnsupportedEncodingException uee)
        {
            // should never happen
            return null;
        }
    }

    private void processQueryParams(final StringBuilder sb,
                                    char firstChar,
                                    final String paramName)
    {
        // Each comma-separated name adds zero or more pairs; firstChar is threaded through so only
        // the first pair written uses the opening character and later ones use &, and if none are
        // written nothing at all is appended.
        for (String k : StringUtils.split(paramName, ','))
        {
            if (k.endsWith("*"))
            {
                String key = k.substring(0, (k.length() - 1));
                if (compositeValues != null &&
                    compositeValues.containsKey(key))
                {
                    Map<String, String> map = compositeValues.get(key);
                    // HashMap iteration order is unspecified, so expanded pairs may come out in
                    // any order.
                    for (String mapKey : map.keySet())
                    {
                        firstChar = addQueryParam(sb,
                                                  firstChar,
                                                  mapKey,
                                                  map.get(mapKey),
                                                  true);
                    }
                } else if (unencodedCompositeValues != null &&
                        unencodedCompositeValues.containsKey(key))
                {
                    Map<String, String> map =
                        unencodedCompositeValues.get(key);
                    for (String mapKey : map.keySet())
                    {
                        firstChar = addQueryParam(sb,
                                                  firstChar,
                                                  mapKey,
                                                  map.get(mapKey),
                                                  false);
                    }
                }
            }
            else
            {
                // Names without a value are skipped rather than failing the build, unlike path
                // placeholders.
                if (values.containsKey(k))
                {
                    firstChar = addQueryParam(sb,
                                              firstChar,
                                              k,
                                              values.get(k),
                                              true);
                }
                else if (unencodedValues.containsKey(k))
                {
                    firstChar = addQueryParam(sb,
                                              firstChar,
                                              k,
                                              unencodedValues.get(k),
                                              false);
                }
            }
        }
    }

    private static char addQueryParam(final StringBuilder sb,
                                      char firstChar,
                                      String key,
                                      String value,
                                      boolean encode)
    {
        // A null entry in a composite map is skipped and firstChar is returned unchanged, so the
        // next pair still gets the right separator.
        if (value == null)
            return firstChar;
        sb.append(firstChar).append(key).append('=')
            .append(encode ? urlEncode(value) : value);
        return '&';
    }
}
