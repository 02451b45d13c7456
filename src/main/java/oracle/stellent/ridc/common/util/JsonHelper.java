package oracle.stellent.ridc.common.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.json.JsonValue.ValueType;

/**
 * Helper to map JSON to Objects.
 */
public class JsonHelper 
{
    /**
     * Unmarshal the JSON response to a specific type.
     * 
     * @param json the json response 
     * @param clazz the class into which tranforms the JSON string
     * @return the JSON response as the target class
     */
    public static<T> T unmarshal(String json, Class<T> clazz)
    {
        // The string must hold exactly one JSON value; read() parses all of it into a JsonValue
        // tree before any mapping starts.
        JsonReader reader = Json.createReader(new StringReader(json));
        return unmarshal(reader.read(), clazz);
    }
    
    
    /**
     * Unmarshal the JSON response to a specific type.
     * 
     * @param jsonValue the json response as a {@link JsonValue}
     * @param clazz the class into which tranforms the JSON string
     *
     * @return the JSON response as the target class
     */
    @SuppressWarnings("unchecked")
    public static<T> T unmarshal(JsonValue jsonValue, Class<T> clazz)
    {
          // parse builds its result for clazz itself, so this cast matches; a JSON null gives null
          // for any clazz.
          return (T) parse(jsonValue, clazz);
    }
    
    
    /**
     * Parse a {@link JsonValue} into a specified class or Type.
     * 
     * @param jsonValue
     * @param targetType
     * @return a new Object of given type
     */
    private static Object parse(JsonValue jsonValue, Type targetType)
    {
        Object result = null;
        
        // JSON null maps to null for every target; a primitive setter then fails at invoke, and
        // the bean path reports that as UnsupportedOperationException.
        if (ValueType.NULL == jsonValue.getValueType())
        {
            result = null;
        }
        else if (ValueType.TRUE == jsonValue.getValueType() || ValueType.FALSE == jsonValue.getValueType())
        {
            // Booleans are recognised by value type because JSON true and false have no interface
            // of their own.
            result = parseBoolean(jsonValue, targetType);
        }
        else if (jsonValue instanceof JsonNumber)
        {
            result = parseNumber((JsonNumber)jsonValue, targetType);
        }
        else if (jsonValue instanceof JsonString)
        {
            result = parseString((JsonString)jsonValue, targetType);
        }
        else if (jsonValue instanceof JsonObject)
        {
            result = parseObject((JsonObject)jsonValue, targetType);
        }
        else if (jsonValue instanceof JsonArray)
        {
            result = parseArray((JsonArray)jsonValue, targetType);
        }
        else
        {
            throw new UnsupportedOperationException(String.format("JSON Value not supported : %s", jsonValue));
        }
        
        return result;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object parseObject(JsonObject jsonObject, Type targetType)
    {
        Object result = null;
        
        // The raw class picks the mapping; type arguments are read only for the Map and List
        // cases.
        Type targetTypeRawType = (targetType instanceof ParameterizedType) ?
                ((ParameterizedType)targetType).getRawType() : targetType;

        // A Map target must be a parameterized type, such as a setter parameter Map<String, Foo>,
        // and its value argument (index 1) must be a plain class.
        if (Map.class.isAssignableFrom((Class<?>) targetTypeRawType)) 
        {
            Class<?> targetValueType = (Class<?>) ((ParameterizedType)targetType).getActualTypeArguments()[1];
            // LinkedHashMap keeps the JSON key order; keys stay Strings whatever key type is
            // declared.
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet())
            {
                map.put(entry.getKey(), parse(entry.getValue(), targetValueType));
            }
            result = map;
        }
        else if (String.class == targetTypeRawType)
        {
            // A String target receives the object's JSON text rather than a mapped value.
            result = jsonObject.toString();
        }
        else
        {
            try
            {
                // The bean path needs a no-argument constructor; any failure here, or in a setter,
                // is rethrown as UnsupportedOperationException with its cause.
                result = ((Class<?>)targetTypeRawType).newInstance();
                
                for (PropertyDescriptor descriptor : Introspector.getBeanInfo((Class<?>)targetTypeRawType).getPropertyDescriptors())
                {
                    Method method = descriptor.getWriteMethod();
                    // Read-only properties, including the "class" property Introspector always
                    // reports, have no setter and are skipped.
                    if (null == method)
                    {
                        continue;
                    }
                    // look for annotated parameter for this method, to reuse the jsonKey parameter
                    String jsonKey = null;
                    if (method.isAnnotationPresent(JsonProperty.class))
                    {
                        JsonProperty jsonTypeProperty = method.getAnnotation(JsonProperty.class);
                        jsonKey = jsonTypeProperty.key();
                    }
                    // Annotation members cannot be null, so the property name is used only when
                    // the setter has no JsonProperty.
                    if (null == jsonKey)
                    {
                        jsonKey = descriptor.getName();
                    }
                    // Properties absent from the JSON keep the value set by the constructor; JSON
                    // keys with no matching setter are ignored.
                    if (jsonObject.containsKey(jsonKey) )
                    {
                        // The generic parameter type is passed on, so List<Foo> and Map<String,
                        // Foo> setters keep their element types.
                        Object paramInstance = parse( jsonObject.get(jsonKey), descriptor.getWriteMethod().getGenericParameterTypes()[0]);
                        descriptor.getWriteMethod().invoke(result, paramInstance);
                    }
                }
            }
            catch (Exception exception)
            {
                // The helper always throws, so a half-filled bean is never returned.
                throwUnhandledException(jsonObject, targetType, (Class<?>)targetTypeRawType, exception);
            }
        }
        
        return result;
    }
    
    
    /**
     * Upper case the first letter.
     * @param s
     * @return the string with its first letter in upper case
     */
    public static String upperFirstLetter(String s)
    {
        if (null == s || 0 == s.length())
        {
           return s; 
        }
        // For example, "name" becomes "Name"; null and "" come back unchanged.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    

    /**
     * Lower case the first letter.
     * 
     * @param s
     * @return the string with its first letter in lower case
     */
    public static String lowerFirstLetter(String s)
    {
        if (null == s || 0 == s.length())
        {
           return s; 
        }
        return s.substring(0, 1).toLowerCase() + s.substring(1);
    }
    

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Object parseArray(JsonArray jsonArray, Type targetType)
    {
        Object result = null;
        
        Type targetTypeRawType = (targetType instanceof ParameterizedType) ?
                ((ParameterizedType)targetType).getRawType() : targetType;
                
        // A List target must be parameterized, and its element argument (index 0) must be a plain
        // class.
        if (List.class.isAssignableFrom((Class<?>) targetTypeRawType))
        {
            Class<?> listTypeParameter = (Class<?>) ((ParameterizedType)targetType).getActualTypeArguments()[0];
            List list = new ArrayList();

            for (JsonValue jsonValue : jsonArray)
            {
                list.add(parse(jsonValue, listTypeParameter));
            }
            result = list;
        }
        else if (((Class<?>) targetTypeRawType).isArray())
        {
            // For example, String[].class gives String.class; Array.set unwraps boxed values, so
            // int[] and long[] targets also work.
            Class<?> componentType = ((Class<?>) targetTypeRawType).getComponentType();
            
            result = Array.newInstance(componentType, jsonArray.size());
            for (int i=0; i<jsonArray.size(); i++)
            {
                Object arrayComponent = parse(jsonArray.get(i), componentType);
                Array.set(result, i, arrayComponent);
            }
        }
        else
        {
            // Any other target for a JSON array throws, with no cause attached.
            throwUnhandledException(jsonArray, targetType, (Class<?>)targetTypeRawType, null); 
        }
        return result;
    }
    

    private static Object parseBoolean(JsonValue jsonValue, Type targetType)
    {
        Object result = null;
        if (boolean.class == targetType || Boolean.class == targetType)
        {
            // toString() of a JSON boolean is "true" or "false", so valueOf yields the matching
            // value.
            result = Boolean.valueOf(jsonValue.toString());
        }
        else
        {
            throwUnhandledException(jsonValue, targetType);
        }
        return result;
    }

    
    private static Object parseString(JsonString jsonValue, Type targetType)
    {
        Object result = null;
        // Only String accepts a JSON string; "5" into an int target throws.
        if (String.class == targetType)
        {
            result = jsonValue.getString();
        }
        else
        {
            throwUnhandledException(jsonValue, targetType);
        }
        return result;
    }
    
    private static Object parseNumber(JsonNumber jsonValue, Type targetType)
    {
        Object result = null;
        if (int.class == targetType || Integer.class == targetType)
        {
            // intValue drops any fraction, so 3.7 gives 3; numeric targets other than int and long
            // throw.
            result = Integer.valueOf(jsonValue.intValue());
        }
        else if (long.class == targetType || Long.class == targetType)
        {
            result = Long.valueOf(jsonValue.longValue());
        }
        else
        {
            throwUnhandledException(jsonValue, targetType);
        }
        return result;
    }
    
    
    /**
     * Throw a {@link UnsupportedOperationException} for the given JSON value and specified Java type.
     * @param jsonValue the JSON value
     * @param targetType the target Java type
     */
    private static void throwUnhandledException(JsonValue jsonValue, Type targetType)
    {
        throw new UnsupportedOperationException(String.format("JSON Value %s cannot be assigned to specified type %s",
                jsonValue, targetType));
    }
    
    
    /**
     * Throw a {@link UnsupportedOperationException} for the given JSON value and specified Java type.
     * @param jsonValue the JSON value
     * @param targetType the target Java type
     * @param targetClass the raw java class from the specified Java type
     * @param exception the (optional) exception that caused the root cause
     */
    private static void throwUnhandledException(JsonValue jsonValue, Type targetType, Class<?> targetClass, Exception exception)
    {
        // Always throws; the cause may be null.
        throw new UnsupportedOperationException(String.format("JSON Value %s cannot be assigned to specified type %s / class %s",
                jsonValue, targetType, targetClass), exception);
    }

}
