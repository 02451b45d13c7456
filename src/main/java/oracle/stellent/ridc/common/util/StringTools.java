package oracle.stellent.ridc.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods to assist with manipulating strings
 *
 */
public class StringTools 
{
	/**
	 * toBoolean recognises BOOLEAN_ON and BOOLEAN_OFF in addition to true and false.
	 */
	public static final String BOOLEAN_ON = "on";
	public static final String BOOLEAN_OFF = "off";
	public static final String BOOLEAN_NO = "no";
	public static final String BOOLEAN_YES = "yes";
	public static final String BOOLEAN_FALSE = "false";
	public static final String BOOLEAN_TRUE = "true";

    static final String STR_FORMAT_CHARS = "\n\t";
    public static final String STR_SPACE = " ";
    public static final String STR_EQUALS = "=";
    public static final String STR_QUESTION = "?";
    public static final String STR_COMMA = ",";
    public static final String STR_AND = "&";
    public static final String STR_SEMICOLON = ";";
    
    public static final char CHR_DOT = '.';
    public static final char CHR_FORWARD_SLASH = '/';
    public static final char CHR_BACK_SLASH = '\\';
    public static final char CHR_TAB = '\t';
    
	/**
	 * Parses the numbers from a string of numbers and delimiters and puts them into a list
	 * @param numbers the delimited list of numbers
	 * @param delims the delimeters in the list
	 * @return a list containing string representations of each number
	 */
	public static List<String> getListFromDelimitedString(String numbers, String delims)
	{
	    List<String> result = new LinkedList<String>();
	    // delims is a set of single characters; repeated delimiters give no empty tokens, so
	    // "1,,2" yields "1" and "2".
	    java.util.StringTokenizer st = new java.util.StringTokenizer(numbers,delims);
	    while(st.hasMoreTokens())
	    {
	        result.add(st.nextToken());
	    }
	    return result;
	}
	
	/**
	 * Parses the numbers from a string of numbers and delimiters and puts them into an array
	 * @param numbers the delimited list of numbers
	 * @param delims the delimeters in the list
	 * @return array containing the int value of each number
	 */
	public static int[] getIntArrayFromDelimitedString(String numbers, String delims)
	{
	    java.util.StringTokenizer st = new java.util.StringTokenizer(numbers, delims);
	    // Tokens are not trimmed, so "1, 2" with delimiter "," throws NumberFormatException on "
	    // 2".
	    int[] values = new int[st.countTokens()];
	    int i = 0;
	    while (st.hasMoreTokens())
	    {
	        values[i++] = Integer.parseInt(st.nextToken());
	    }
	    return values;
	}
	
	/**
	 * Parses the values from a string of comma delimited values and puts them into a string array
	 * @param csvString the delimited string containing delimited values
	 * @return array containing string representations of each value in the csvString
	 */
	public static String[] getArrayFromCsvString(String csvString)
	{
		// Blank input gives an empty array; the tokens are not trimmed.
		if (isEmpty(csvString))
		{
			return new String[0];
		}
		List<String> result = new java.util.ArrayList<String>();
		java.util.StringTokenizer st = new java.util.StringTokenizer(csvString,",");
		while(st.hasMoreTokens())
		{
			result.add(st.nextToken());
		}
		return result.toArray(new String[0]);
	}
	
	/**
	 * Parses the values from a string of comma delimited values and puts them into a List
	 * @param csvString the delimited string containing delimited values
	 * @return List containing string representations of each value in the csvString
	 */
	public static List<String> getListFromCsv(String csvString)
	{
		// Null gives null here, while getArrayFromCsvString returns an empty array for null.
		if (csvString == null)
		{
			return null;
		}
		List<String> result = new java.util.LinkedList<String>();
		java.util.StringTokenizer st = new java.util.StringTokenizer(csvString,",");
		while(st.hasMoreTokens())
		{
			result.add(st.nextToken());
		}
		return result;
	}
	
	/**
	 * Parses the values from a string of comma delimited values and puts them into a list of longs
	 * @param csvString the delimited string containing delimited values
	 * @return List containing the long value of each value in the csvString
	 */
	public static List<Long> getLongsListFromCsv(String csvString)
	{
		List<Long> result = new java.util.LinkedList<Long>();
		// A null csvString makes StringTokenizer throw NullPointerException; non-numeric tokens
		// throw NumberFormatException.
		java.util.StringTokenizer st = new java.util.StringTokenizer(csvString,",");
		while(st.hasMoreTokens())
		{
			result.add(Long.valueOf(st.nextToken()));
		}
		return result;
	}
		
    /**
     * Build a comma separated value from the objects in a collection by concatenating toString() of every one.
     * @param collection
     * @return
     */
    public static String getCsvFromCollection(Collection collection)
    {
        if (collection == null) return null;
        StringBuffer strBuf = new StringBuffer();
        for(java.util.Iterator iter = collection.iterator(); iter.hasNext(); )
        {
            Object o = iter.next();
            // A null element throws NullPointerException; commas inside values are not escaped.
            strBuf.append(o.toString());
            if (iter.hasNext())
            {
                strBuf.append(",");
            }
        }
        return strBuf.toString();
    }
	
	/**
	 * Retrieve the first distinct segment of a label, as defined by two delimiters string.
	 * This will only parse up until, but not including, the first occurrence of the 2nd
	 * delimiter string parameter.
	 * @param label the label
	 * @param delim the delimiter
	 * @return the first segment of the label, or null if the delimiters do not occur in the label.
	 * @see StringTools#getLastSegment(String, String) 
	 */
	public static String getFirstSegment(String label, String delim)
	{
	    if (label == null) return null;
	    int endIndex = label.indexOf(delim);
	    // A delimiter at index 0 gives null, the same as no delimiter: "a/b" gives "a", but "/a/b"
	    // gives null.
	    if (endIndex > 0)
	    {
	        return  label.substring(0, endIndex);
	    }
	    return null;
	}
	
	/**
	 *	Retrieves the last distinct segment of a label, as defined by two delimiters string.  
	 *	This will only parse after and including, the first occurrence of the last
	 *	delimiter string parameter.
	 * @param label the label
	 * @param delim the delimiter
	 * @return
	 * @see StringTools#getFirstSegment(String, String) 
	 */
	public static String getLastSegment(String label, String delim)
	{
		return getLastSegment(label, delim, true);
	}
	
	/**
	 *	Retrieves the last distinct segment of a label, as defined by two delimiters string.  
	 *	This will only parse after and including, the first occurrence of the last
	 *	delimiter string parameter.
	 * @param label the label
	 * @param delim the delimiter
	 * @param returnDelim if true, the last delimiter in the label will be included in the returned string
	 * @return
	 * @see StringTools#getFirstSegment(String, String) 
	 */
	public static String getLastSegment(String label, String delim, boolean returnDelim)
	{
		if (label == null) return null;
		// A delimiter found only at index 0 also gives null, as in "/a".
		int beginIndex = label.lastIndexOf(delim);
		if (returnDelim)
		{
			if (beginIndex > 0)
			{
				// For example, "a/b/c" with "/" gives "/c".
				return label.substring(beginIndex);
			}
		}
		else
		{
			if (beginIndex > 0)
			{
				// Skips past the whole delimiter, so "a/b/c" with "/" gives "c".
				return label.substring(beginIndex + delim.length());
			}
		}
		return null;
	}
	
	/**
	 * Parses the string based off of delimiters and returns the section of the string in specified segmentPosition
	 * 
	 * @param original the original string
	 * @param delims the delimiters
	 * @param segmentPosition the segment number
	 * 
	 * @return the string in indicated position
	 */
	public static String getSegment(String original, String delims, int segmentPosition)
	{
		if (original == null || delims == null)
		{
			return null;
		}
		StringTokenizer st = new StringTokenizer(original, delims);
		int numTokens = st.countTokens();
		int i = 0;
		// Positions are zero-based: "a,b,c" at position 1 gives "b"; a position equal to or above
		// the token count gives null.
		if(numTokens <= segmentPosition)
		{
			return null;
		}
		String res = null;
		do
		{
			// The check above ensures at least one token is available here.
			res = st.nextToken();
			if(!st.hasMoreTokens())
			{
				break;
			}
			i++;
		}
		while(i <= segmentPosition);
		return res;
	}
	
	/**
	 * Removes the very first segment of a label. This segment is defined by an arbitrary length
	 * string.
	 *
	 * @param label the label
	 * @param delim the delimiter
	 * @return
	 * @see StringTools#getFirstSegment(String, String)
	 */
	public static String stripFirstSegment(String label, String delim)
	{
	    if (label == null) return null;
	    int endIndex = label.indexOf(delim);
	    if (endIndex >= 0)
	    {
	        // "a/b/c" with "/" gives "b/c"; unlike getFirstSegment, a label without the delimiter
	        // comes back whole.
	        return  label.substring(endIndex + delim.length());
	    }
	    return label;
	}
	
	/**
	 * Removes the very last segment of a label. This segment is defined by an arbitrary length
	 * string.
	 *
	 * @param label the label
	 * @param delim the delimiter
	 * @return
	 * @see StringTools#getLastSegment(String, String)
	 */
	public static String stripLastSegment(String label, String delim)
	{
		if (label == null) return null;
		int beginIndex = label.lastIndexOf(delim);
		if (beginIndex >= 0)
		{
		    // "a/b/c" with "/" gives "a/b"; a label without the delimiter comes back whole.
		    return label.substring(0, beginIndex);
		}
		return label;
	}
    
	/**
	 * Tests if a string is null or empty (ignoring white space)
	 * @param s the string to parse
	 * @return true if the String is either null or is empty 
	 */
	public static boolean isEmpty(String s)
	{
	    // Whitespace-only strings count as empty.
	    return ((s == null) || (s.trim().length() == 0));
	}
	public static boolean isEmpty(CharSequence str)
	{
	    return ((str == null) || (str.toString().trim().length() == 0));
	}
	public static boolean isEmpty(char[] str)
	{
		if (str == null)
		{
			return true;
		}
		// Array.get boxes each char into a non-null Character, so this overload is true only for
		// null or a zero-length array.
		int sz = Array.getLength(str);
	    if (sz == 0) 
	    {
	        return true;
	    }
		for (int i = 0; i < sz; i++) 
		{
			if (Array.get(str, i) != null) 
			{
				return false;
			}
		}
		return true;
	    

	}
	
	/**
	 *	Replaces all occurrences of string "from" with string "to"
	 * @param s the string in which to replace String from with String to
	 * @param from the String to replace
	 * @param to the replacement String
	 * @return String with all occurrences of String from replaced with String to
	 */
    public static String change( String s, String from, String to )
    {
        if( s == null ) return null;
        StringBuffer sNew = new StringBuffer( s.length() );
        for( int x = 0; x < s.length(); )
        {
            // from must be non-empty, or x never advances; matches do not overlap and are replaced
            // left to right, so "aaa" with "aa" to "b" gives "ba".
            int y = s.indexOf( from, x );
            if( y > -1 ) // there is a match
            {
                sNew.append( s.substring( x, y ) );
                sNew.append( to );
                x = y + from.length();
            } // end if
            else // no match
            {
                sNew.append( s.substring( x ) );
                x = s.length();
            } // end else
        } // end for
        return sNew.toString();
    } // end change
    
	/**
	 * Replace all occurrences of the characters in find with the character replace in the string s.
	 * @param s the string in which to replace characters
	 * @param find the String of characters to replace
	 * @param replace the replacement character
	 * @return String with all occurrences of characters in find replaced with character replace
	 */
    public static String replaceChars(String s, String find, char replace)
    {
		int len = s.length();
		StringBuffer sb = new StringBuffer(len);
		for (int i=0; i<len; i++)
		{
			char c = s.charAt(i);
			// find is a set of characters, so "a-b_c" with "-_" and ' ' gives "a b c".
			if (find.indexOf(c)>=0)
			{
				sb.append(replace);
			}
			else
			{
				sb.append(c);
			}
		}
    	return sb.toString();
    }
    
    /**
     * Converts String value to a boolean; 
     * Supported single word keywords "on", "off", "true" and "false"
     * returns true if value is "on" or if Boolean.valueOf(s) returns true  
     * @param s the String to convert to a boolean
     * @return the boolean value of String s
     */
    public static boolean toBoolean(String s)
    {
        if (s == null) return false;
        if (s.equalsIgnoreCase(BOOLEAN_ON) ) return true;
        if (s.equalsIgnoreCase(BOOLEAN_OFF) ) return false;
        // Input is not trimmed, and anything other than "on" or a case-insensitive "true", such as
        // "yes", gives false.
        return Boolean.valueOf(s).booleanValue();
    }
    public static boolean isTrue(String s)
    {
    	if (s == null)
    	{
    		return false;
    	}
    	// Unlike toBoolean, this trims the input and also accepts "1", "t", "y" and "yes", in any
    	// case.
    	String test = s.trim();
    	return (test.equals("1") || 
				test.equalsIgnoreCase("t") || 
				test.equalsIgnoreCase("y") || 
				test.equalsIgnoreCase("true") ||
    			test.equalsIgnoreCase("yes") ||
                test.equalsIgnoreCase("on"));
    }
    
    public static String wrap(String s, String prefix, String postfix)
    {
        if (s == null) return s;
        return prefix + s + postfix;
    }
    
    /**
     * Ensures that a String starts with a prefix and ends with a suffix
     * @param s the String to wrap 
     * @param prefix the String to add to the beginning of the String, if it does not already contain it
     * @param suffix the String to add to the end of the String, if it does not already contain it
     */
    public static String wrapIfRequired(String s, String prefix, String suffix)
    {
    	if (s == null) return s;
    	
    	// A blank prefix or suffix is never added; "path" with "/" and "/" gives "/path/", and
    	// "/path/" stays as it is.
    	if(!isEmpty(prefix) && !s.startsWith(prefix))
     	{
    		s = prefix + s;
    	}
    	
    	if(!isEmpty(suffix) && !s.endsWith(suffix))
    	{
    		s += suffix;
    	}
    	
    	return s;
    }
    
    
    public static String unwrap(String s, String prefix, String postfix)
    {
        if (s == null) return null;
        // Returns null unless both prefix and postfix are present; "[a]" with "[" and "]" gives
        // "a".
        if (!s.startsWith(prefix) || !s.endsWith(postfix)) return null;
        int i = s.lastIndexOf(postfix);
        return s.substring(prefix.length(), i);
    }
    
    /**
	 * Converts a list of Strings to a comma-separated string
	 * @param list a List of String objects
	 * @return a String with a representation of each object in the input list, separated by commas
	 */
    public static String toCsv(List<String> list)
    {
        StringBuffer sb = new StringBuffer();
    	for (Iterator<String> iter = list.iterator(); iter.hasNext();)
    	{
    		sb.append(iter.next());
	    	if (iter.hasNext())
	    	{
	    		sb.append(",");
	    	}
    	}
    	return sb.toString();
    }
    
	public static String toCsv(Object[] values)
	{
        StringBuffer sb = new StringBuffer();
		for (int i=0; i<values.length; i++)
		{
			// A null element is written as "null".
			sb.append(values[i]);
			if (i<values.length-1)
			{
				sb.append(",");
			}
		}
	    return sb.toString();
	}
    
    /**
	 * Converts a string of delimited values to a list of strings
	 * @param csvIn a delimited string
	 * @param delim the delimiters
	 * @return a list with a value for each of the values in the
	 * delimited string
	 */
	public static List<String> getDelimitedList(String csvIn, String delim)
	{		
		ArrayList<String> result = new ArrayList<String>();
		if (isEmpty(csvIn))
		{
			return result;
		}
		// A blank delimiter returns the whole input, untrimmed, as a single element.
		if (isEmpty(delim))
		{
			result.add(csvIn);
			return result;
		}
		StringTokenizer tokens = new StringTokenizer(csvIn, delim);
		while (tokens.hasMoreTokens())
		{
			String term = tokens.nextToken();
			result.add(term);
		}
		return result;
	}
	
	/**
	 *	Substitutes instance of "{n}" by the parameters in the input string, 
	 *	where n is the instance number (e.g "test {1} was original, but now test {0} is".  
	 * @param key the String to substitute parameters into
	 * @param params the values to be substituted into the key String
	 * @return the key String formatted with the substitution parameters
	 */
	public static String replaceParams(String key, String[] params)
	{
		// The highest index is replaced first, so a value inserted for {1} that contains "{0}" is
		// replaced again afterwards.
		for (int i=params.length-1; i>=0; i--)
		{
			String idxReplaceKey = "{" + i + "}"; 	// example: {2}
			key = change(key, idxReplaceKey, params[i]);	
		}
		return key;
	}

	/**
	 * Concatenates two strings, eg, "abc" and "def" will produce "abcdef"
	 * This method is safe for multi-threading. 
	 * @param s1 the first string
	 * @param s2 the second string
	 * @return s1 + s2
	 */
	public static String concat(String s1, String s2)
	{
		StringBuffer sb = new StringBuffer(s1.length() + s2.length());
		sb.append(s1).append(s2);
		return sb.toString();
	}  
	
	/**
	 * An interface to be used as a callback object for evaluating regular expressions, to be passed to {@link #evaluateRegexWithCallback(String, String, RegexAppendCallback)}.
	 * It defines a single method with the same signature as {@link Matcher#appendReplacement}.
	 */
	public interface RegexAppendCallback {
		
		/**
		 * Append the result to the string buffer.
		 * 
		 * @param m
		 * @param s
		 */
		public void appendReplacement(Matcher m, StringBuffer s);
		
	}
	
	/**
	 * Evaluates a regular expression, taking a callback that gets called for each match found.
	 * The callback can then decide which portions of the text should be replaced or not.
	 * 
	 * @param source the text to evaluate
	 * @param regex the regular expression to apply
	 * @param callback the {@link RegexAppendCallback} to call when a match has been found
	 * @return the new string, after all matches have been evaluated and optionally replaced
	 */
	public static String evaluateRegexWithCallback(String source, String regex, RegexAppendCallback callback) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(source);
		StringBuffer result = new StringBuffer();		
		
		while (matcher.find()) {
			// Text the callback does not append, including skipped matches, is copied by the next
			// append or by appendTail, so a null callback returns the source unchanged.
			if (callback != null) {
				callback.appendReplacement(matcher, result);				
			}			
		}
		
		matcher.appendTail(result);
		return result.toString();
	}
    
    /**
	 * If the given string is null or empty, then return the defaultValue provided
	 * @param original
	 * @param defaultValue
	 * @return
	 */
	public static String getValueOrDefault(String original, String defaultValue) {
		// Whitespace-only input also yields defaultValue.
		if (isEmpty(original)) {
			return defaultValue;
		} else {
			return original;
		}
	}
}
