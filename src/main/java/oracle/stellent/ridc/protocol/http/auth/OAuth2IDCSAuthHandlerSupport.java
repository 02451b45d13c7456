package oracle.stellent.ridc.protocol.http.auth;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.JsonHelper;
import oracle.stellent.ridc.common.util.Tuples;

public class OAuth2IDCSAuthHandlerSupport
{
    /**
     * Generates a simple JSON data string.  Will contain an "op" value and a JSON "credentials"
     * object that itself contains two values, "username" and "password" with the values of
     * the credentials passed in.
     * @param credentials The BasicCredentials used for authentication to be inserted into the JSON.
     * @return The String with the JSON content.
     */
    public static String generateJsonAuthBodyString(Credentials.BasicCredentials credentials)
    {
        JsonObjectBuilder credentialsObject = Json.createObjectBuilder();
        credentialsObject.add("username", credentials.getUserName());
        credentialsObject.add("password", String.valueOf(credentials.getPassword()));

        JsonObjectBuilder authObject = Json.createObjectBuilder();
        authObject.add("op", "cred_submit");
        authObject.add("credentials", credentialsObject);
        // Produces a body of the form
        // {"op":"cred_submit","credentials":{"username":"u","password":"p"}}.
        return authObject.build().toString();
    }

    /**
     * Processes the JSON from response after successful posting of credentials.
     * The JSON is expected to contain a URL indicating the POST to be made to the callback
     * endpoint with a number of parameters output in a JSON object to be sent to that URL.
     * The parameters from that JSON object are output as Pair<String,String> entries into the
     * postParameters List, for addition to the POST operation.  The URL to which the post
     * should be directed is returned.
     * @param callbackResponseBody The contents from the HTTP Response body.
     * @param outPostParameters The parameters to add to the callback POST.
     * @return The URL at which the next POST should be performed, or null if the response does not describe one.
     */
    public static URL processCallbackJsonResponse(String callbackResponseBody,
                                                  List<Tuples.Pair<String, String>> outPostParameters) throws MalformedURLException
    {
       try (JsonReader callbackJsonReader = Json.createReader(new StringReader(callbackResponseBody)))
       {
           if (callbackJsonReader != null)
           {
               OAuth2IDCSAuthHandler.IDCSLoginSuccessObject loginSuccessObj = JsonHelper.unmarshal(callbackJsonReader.readObject(), OAuth2IDCSAuthHandler.IDCSLoginSuccessObject.class);
               // All four conditions must hold. Any other reply, such as a failure, another next
               // op, or a missing URL or parameters, returns null and leaves outPostParameters
               // untouched.
               if (loginSuccessObj != null
                       && loginSuccessObj.isSuccess()
                       && "postRedirect".equals(loginSuccessObj.getNextOp())
                       && loginSuccessObj.getRedirectUrl() != null
                       && loginSuccessObj.getPostParams() != null)
               {
                   // Parameters are appended before the URL is built, so a malformed redirect URL
                   // throws MalformedURLException after outPostParameters has already been filled.
                   processCallbackParams(loginSuccessObj, outPostParameters);
                   return new URL(loginSuccessObj.getRedirectUrl());
               }
           }
       }
       return null;
    }

    private static void processCallbackParams(OAuth2IDCSAuthHandler.IDCSLoginSuccessObject loginSuccessObj, List<Tuples.Pair<String, String>> parameters)
    {
        // The postParams value is itself a JSON document carried as a string, so it is parsed a
        // second time here.
        try (JsonReader postParametersJsonReader = Json.createReader(new StringReader(loginSuccessObj.getPostParams())))
        {
            if (postParametersJsonReader != null)
            {
                JsonObject params = postParametersJsonReader.readObject();
                Set<Map.Entry<String, JsonValue>> paramSet = params.entrySet();
                for (Map.Entry<String, JsonValue> jsonEntry : paramSet)
                {
                    if (jsonEntry.getKey() != null)
                    {
                        String paramValue = null;
                        // A JSON null is sent as an empty string, so the key still appears in the
                        // POST.
                        if (jsonEntry.getValue() == null || jsonEntry.getValue().getValueType() == JsonValue.ValueType.NULL)
                        {
                            paramValue = "";
                        }
                        else if (jsonEntry.getValue() instanceof JsonString)
                        {
                            paramValue = ((JsonString) jsonEntry.getValue()).getString();
                        }
                        else
                        {
                            // Numbers, booleans, arrays and nested objects are rejected rather
                            // than converted. Entries added before this one stay in the list.
                            throw new UnsupportedOperationException(String.format("Non-String JSON Value %s unexpected", jsonEntry.getValue()));
                        }

                        if (paramValue != null)
                        {
                            // Entries are appended in the iteration order of the parsed object,
                            // and existing list contents are kept.
                            parameters.add(new Tuples.Pair<>(jsonEntry.getKey(), paramValue));
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses successful response from POST to Oauth2 Service URL containing JSON specifying
     * success and containing the information from the OAuth2 Service, such as access token,
     * scope, etc.
     * @param oauth2ServiceSuccessResponseBody The JSON response body from the OAuth2 Service.
     * @return The token object read from the "LocalData" object, or null if there is none.
     */
    public static OAuth2IDCSAuthHandler.GetOAuthTokenObject processJsonOAuthServiceResponseBody(String oauth2ServiceSuccessResponseBody)
    {
        OAuth2IDCSAuthHandler.GetOAuthTokenObject tokenObject = null;
        try (JsonReader processJsonReader = Json.createReader(new StringReader(oauth2ServiceSuccessResponseBody)))
        {
            if (processJsonReader != null)
            {
                JsonObject successJsonRoot = processJsonReader.readObject();
                // Only the "LocalData" member is unmarshalled. A body without it gives null, and a
                // LocalData that is not an object makes getJsonObject throw ClassCastException.
                JsonObject responseObject = (successJsonRoot == null) ? null : successJsonRoot.getJsonObject("LocalData");
                if (responseObject != null)
                {
                    tokenObject = JsonHelper.unmarshal(responseObject, OAuth2IDCSAuthHandler.GetOAuthTokenObject.class);
                }
            }
        }

        return tokenObject;
    }
}
