/*
 * Supplies the message texts and message metadata for RIDC connection handling as a
 * java.util.ListResourceBundle. A static two-column table maps string keys to values, and public
 * string constants give callers those keys by name. For each coded message, the base key holds the
 * text with numbered placeholders. Sibling keys, formed by appending .MSGID, .CAUSE, .ACTION or
 * .TYPE to the base key, hold its message id, cause, suggested action and severity. Callers get
 * the bundle through the ResourceBundle machinery, which calls getContents to build its key
 * lookup, and then fetch entries with the constants declared after the table. The informational
 * messages near the end of the table have only a base text, with no id or severity rows.
 */
package oracle.wcc.ridc.adfca.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle creates bundle classes reflectively from their fully qualified name, so
 * this class must stay public and keep a public no-argument constructor. Renaming or moving it
 * changes the base name that every getBundle caller must pass.
 */
public class RidcMsgBundle extends ListResourceBundle
{

    /**
     * Nullary constructor required by ResourceBundle.getBundle. It holds no state of its own,
     * since every lookup reads the shared static table through getContents.
     */
    public RidcMsgBundle()
    {
        super();
    }
    
    /**
     * Shared by every instance and returned by getContents. Each row is a key string followed by
     * its value. ListResourceBundle throws NullPointerException for a null key or value when it
     * loads the table, and if a key appears twice, the later row replaces the earlier one.
     * Placeholders {0}, {1} and so on are filled by callers in index order. Changing the count or
     * order of placeholders in a text therefore means updating every call site that formats that
     * key.
     */
    static Object[][] contents =
    {
      {"oracle.core.ojdl.logging.MessageIdSuffixResourceBundle", "true"},      
      // 001-019 
      // CONNECTION_NOT_FOUND
      {"CONNECTION_NOT_FOUND", "The connection named \"{0}\" cannot be found."},
      {"CONNECTION_NOT_FOUND.MSGID", "RIDCCA-001"},
      {"CONNECTION_NOT_FOUND.CAUSE", "The connection name may be incorrect."},
      {"CONNECTION_NOT_FOUND.ACTION", "Ensure that the name matches a connection defined for the application."},
      {"CONNECTION_NOT_FOUND.TYPE", "WARNING"},
      // NOT_RIDC_CONNECTION_ERROR
      {"NOT_RIDC_CONNECTION_ERROR", "Connection \"{0}\" is not a WebCenter Content Connection. It has class name \"{1}\""},
      {"NOT_RIDC_CONNECTION_ERROR.MSGID", "RIDCCA-002"},
      {"NOT_RIDC_CONNECTION_ERROR.CAUSE", "The connection name is associated with a connection of the wrong type."},
      {"NOT_RIDC_CONNECTION_ERROR.ACTION", "Ensure that the connection name is valid, and correctly defined in connections.xml."},
      {"NOT_RIDC_CONNECTION_ERROR.TYPE", "WARNING"},
      // RIDC_CONNECTION_VALIDATION_FAILURE
      {"RIDC_CONNECTION_VALIDATION_FAILURE", "Connection \"{0}\" is not available due to one or more validation errors. Consult error log for details."},
      {"RIDC_CONNECTION_VALIDATION_FAILURE.MSGID", "RIDCCA-003"},
      {"RIDC_CONNECTION_VALIDATION_FAILURE.CAUSE", "One or more validation errors were encountered processing connection definition."},
      {"RIDC_CONNECTION_VALIDATION_FAILURE.ACTION", "Consult error log to determine which connection configuration entries failed validation."},
      {"RIDC_CONNECTION_VALIDATION_FAILURE.TYPE", "WARNING"},
      
      // 009-019
      {"PING_FAILURE", "The Content Server \"{0}\" associated with RIDC Connection \"{1}\" appears to be unavailable. Consult logs and check content server status using browser : http://<host>:<port>/cs/idcplg?IdcService=PING_SERVER&IsAllowAnonymous=1&IsJava=1"},
      {"PING_FAILURE.MSGID", "RIDCCA-009"},
      {"PING_FAILURE.TYPE", "WARNING"},
      
      // RIDC_EXCEPTION
      {"RIDC_EXCEPTION", "RIDC Exception detected on connection \"{0}\" performing operation \"{1}\". Error msg: \"{2}\"."},
      {"RIDC_EXCEPTION.MSGID", "RIDCCA-010"},
      {"RIDC_EXCEPTION.CAUSE", "The client received an exception performing an operation."},
      {"RIDC_EXCEPTION.ACTION", "Review exception stack and error message for details."},
      {"RIDC_EXCEPTION.TYPE", "WARNING"},
      // SERVICE_EXCEPTION
      {"SERVICE_EXCEPTION", "Service Exception detected on connection \"{0}\" performing service \"{1}\". Status code: \"{2}\". Status msg: \"{3}\". dUser: \"{4}\". Operation: \"{5}\""},
      {"SERVICE_EXCEPTION.MSGID", "RIDCCA-011"},
      {"SERVICE_EXCEPTION.CAUSE", "The Content Server returned a non-zero status code for the specified service call."},
      {"SERVICE_EXCEPTION.ACTION", "Consult service reference documentation."},
      {"SERVICE_EXCEPTION.TYPE", "WARNING"},

      
      
      // 020-029
      // CONNECTION_URL_INVALID
      {"CONNECTION_URL_INVALID", "WARNING / ERROR / EXCEPTION / ALERT - RIDC Connection \"{0}\" has an invalid Connection URL specified \"{1}\". RIDC Connection definition is invalid."},
      {"CONNECTION_URL_INVALID.MSGID", "RIDCCA-020"},
      {"CONNECTION_URL_INVALID.TYPE", "WARNING"},
      
      // SOCKET_TIMEOUT_INVALID
      {"SOCKET_TIMEOUT_INVALID", "RIDC Connection \"{0}\" -> socket timeout value (specified in seconds) must be greater than 0 if provided. Current value: \"{1}\"."},
      {"SOCKET_TIMEOUT_INVALID.MSGID", "RIDCCA-021"},
      {"SOCKET_TIMEOUT_INVALID.TYPE", "WARNING"},
      
      // CUSTOM_POOL_METHOD
      {"CUSTOM_POOL_METHOD", "RIDC Connection \"{0}\" -> pool method specified is custom; Standard values include \"pool\" and \"simple\". Current value: \"{1}\"."},
      {"CUSTOM_POOL_METHOD.MSGID", "RIDCCA-025"},
      {"CUSTOM_POOL_METHOD.TYPE", "NOTIFICATION"},      
      
      // POOL_SIZE_INVALID
      {"POOL_SIZE_INVALID", "RIDC Connection \"{0}\" -> pool size must be greater than 0 if provided. Current value: \"{1}\"."},
      {"POOL_SIZE_INVALID.MSGID", "RIDCCA-026"},
      {"POOL_SIZE_INVALID.TYPE", "WARNING"},

      // CONNECTION_WAITTIME_INVALID
      {"CONNECTION_WAITTIME_INVALID", "RIDC Connection \"{0}\" -> connection wait time value (specified in seconds) must be greater than or equal to 0 if provided. Current value: \"{1}\"."},
      {"CONNECTION_WAITTIME_INVALID.MSGID", "RIDCCA-027"},
      {"CONNECTION_WAITTIME_INVALID.TYPE", "WARNING"},

      
      
      
      // 030-034
      // HTTP_LIBRARY_INVALID
      {"HTTP_LIBRARY_INVALID", "RIDC Connection \"{0}\" -> HTTP Library name not valid. Current value: \"{1}\". Valid values: \"{2}\""},
      {"HTTP_LIBRARY_INVALID.MSGID", "RIDCCA-030"},
      {"HTTP_LIBRARY_INVALID.TYPE", "WARNING"},

      
      // 035-039
      // JAXWS_INSTANCENAME_EMPTY
      {"JAXWS_INSTANCENAME_EMPTY", "RIDC Connection \"{0}\" -> JAX/WS server instance name is currently an empty string; If this is not intended, reset it back to: \"{1}\"."},
      {"JAXWS_INSTANCENAME_EMPTY.MSGID", "RIDCCA-035"},
      {"JAXWS_INSTANCENAME_EMPTY.TYPE", "NOTIFICATION"},
      // JAXWS_STACK_INVALID
      {"JAXWS_STACK_INVALID", "RIDC Connection \"{0}\" -> JAX/WS stack not valid. Current value: \"{1}\". Valid values: \"{2}\""},
      {"JAXWS_STACK_INVALID.MSGID", "RIDCCA-036"},
      {"JAXWS_STACK_INVALID.TYPE", "WARNING"},
      // JAXWS_STACKOPTIMIZATIONSSKIPPED_SET
      {"JAXWS_STACKOPTIMIZATIONSSKIPPED_SET", "RIDC Connection \"{0}\" -> JAX/WS stack optimizations skipped: \"{1}\"."},
      {"JAXWS_STACKOPTIMIZATIONSSKIPPED_SET.MSGID", "RIDCCA-037"},
      {"JAXWS_STACKOPTIMIZATIONSSKIPPED_SET.TYPE", "NOTIFICATION"},
      // RIDC_FILTER_REGISTRATION_FAILURE
      {"RIDC_FILTER_REGISTRATION_FAILURE", "Failed to register RIDC filter for Connection \"{0}\". Consult error log for details."},
      {"RIDC_FILTER_REGISTRATION_FAILURE.MSGID", "RIDCCA-038"},
      {"RIDC_FILTER_REGISTRATION_FAILURE.CAUSE", "Failed to register RIDC Identity-switch filter which is responsible for setting WSM_SUBJECT_PRECEDENCE to false."},
      {"RIDC_FILTER_REGISTRATION_FAILURE.ACTION", "Consult error log for details and contact your Oracle Support representative if unable to resolve."},
      {"RIDC_FILTER_REGISTRATION_FAILURE.TYPE", "WARNING"},

      
      
      // 050-059
      // CREDENTIALS_NOT_SET
      {"CREDENTIALS_NOT_SET", "RIDC Connection \"{0}\" -> No credentials are stored for the connection. They are either null or trim to empty strings."},
      {"CREDENTIALS_NOT_SET.MSGID", "RIDCCA-050"},
      {"CREDENTIALS_NOT_SET.TYPE", "WARNING"},
      // USERNAME_INVALID
      {"USERNAME_INVALID", "The username provided for RIDC Connection \"{0}\" does not appear to be valid: \"{1}\"."},
      {"USERNAME_INVALID.MSGID", "RIDCCA-051"},
      {"USERNAME_INVALID.TYPE", "WARNING"},
      // USER_NOT_AUTHENTICATED
      {"USER_NOT_AUTHENTICATED", "No user appears to be authenticated according to the ADFContext getSecurityContext()."},
      {"USER_NOT_AUTHENTICATED.MSGID", "RIDCCA-052"},
      {"USER_NOT_AUTHENTICATED.TYPE", "NOTIFICATION"},
      
      // IMPERSONATION_DISABLED
      {"IMPERSONATION_DISABLED", "RIDC Connection \"{0}\" -> Credential Impersonation has not been configured for this connection. The credentials synthesized from this connection of class \"{1}\" would generally imply impersonation is required. If this is not intended remove/correct any erroneous connection credential properties."},
      {"IMPERSONATION_DISABLED.MSGID", "RIDCCA-055"},
      {"IMPERSONATION_DISABLED.TYPE", "WARNING"},

      // IMPERSONATION_FAILED
      {"IMPERSONATION_FAILED", "RIDC Connection \"{0}\" -> Impersonation has failed trying to impersonate \"{1}\" leveraging impersonator \"{2}\". dUser \"{3}\" returned from PING_SERVER."},
      {"IMPERSONATION_FAILED.MSGID", "RIDCCA-056"},
      {"IMPERSONATION_FAILED.TYPE", "WARNING"},

      // IMPERSONATEE_INVALID
      {"IMPERSONATEE_INVALID", "The impersonatee username provided does not appear to be valid: \"{0}\"."},
      {"IMPERSONATEE_INVALID.MSGID", "RIDCCA-057"},
      {"IMPERSONATEE_INVALID.TYPE", "WARNING"},

      // CREDENTIALPROVIDER_CLASS_NOTFOUND
      {"CREDENTIALPROVIDER_CLASS_NOTFOUND", "RIDC Connection \"{0}\" -> Credential Provider class \"{1}\" not found in classpath."},
      {"CREDENTIALPROVIDER_CLASS_NOTFOUND.MSGID", "RIDCCA-060"},
      {"CREDENTIALPROVIDER_CLASS_NOTFOUND.TYPE", "WARNING"},

      // CREDENTIALPROVIDER_CLASS_INVALID
      {"CREDENTIALPROVIDER_CLASS_INVALID", "RIDC Connection \"{0}\" -> Could not create new instance of RidcCredentialProvider using the specified Credential Provider class \"{1}\"."},
      {"CREDENTIALPROVIDER_CLASS_INVALID.MSGID", "RIDCCA-061"},
      {"CREDENTIALPROVIDER_CLASS_INVALID.TYPE", "WARNING"},

      // SESSIONPOOL_NOT_SUPPORTED
      {"SESSIONPOOL_NOT_SUPPORTED", "SessionPool support has not been set for Connection \"{0}\"."},
      {"SESSIONPOOL_NOT_SUPPORTED.MSGID", "RIDCCA-062"},
      {"SESSIONPOOL_NOT_SUPPORTED.CAUSE", "Use of RIDC Session Pool API requires connection to be configured with oracle.wcc.ridc.sessionpool.support set to true and optional setting of a credential provider class."},
      {"SESSIONPOOL_NOT_SUPPORTED.ACTION", "If Session Pooling is supported/applicable for the connection, ensure the connection is configured with oracle.wcc.ridc.sessionpool.support property set to true."},
      {"SESSIONPOOL_NOT_SUPPORTED.TYPE", "WARNING"},



      // HttpStatus Codes 300 - 599, message ids use SC<nnn>
      {"HTTPSTATUS_NOTMODIFIED", "Not Modified"},
      {"HTTPSTATUS_NOTMODIFIED.MSGID", "RIDCCA-SC304"},
      {"HTTPSTATUS_NOTMODIFIED.CAUSE", "The client has performed a conditional GET request, access is allowed but the document has not changed."},
      {"HTTPSTATUS_NOTMODIFIED.ACTION", "No action required as resource has not been modified and hence it is not returned."},
      {"HTTPSTATUS_NOTMODIFIED.TYPE", "NOTIFICATION"},

      {"HTTPSTATUS_BAD_REQUEST", "Bad request"},
      {"HTTPSTATUS_BAD_REQUEST.MSGID", "RIDCCA-SC400"},
      {"HTTPSTATUS_BAD_REQUEST.CAUSE", "The client submitted a request that could not be understood by the server."},
      {"HTTPSTATUS_BAD_REQUEST.ACTION", "Correct the syntax and resubmit the request."},
      {"HTTPSTATUS_BAD_REQUEST.TYPE", "WARNING"},

      {"HTTPSTATUS_FORBIDDEN", "Forbidden request"},
      {"HTTPSTATUS_FORBIDDEN.MSGID", "RIDCCA-SC403"},
      {"HTTPSTATUS_FORBIDDEN.CAUSE", "The server forbids the execution of this request."},
      {"HTTPSTATUS_FORBIDDEN.ACTION", "Ensure client is submitting a valid request and has neccessary permission."},
      {"HTTPSTATUS_FORBIDDEN.TYPE", "ERROR"},

      {"HTTPSTATUS_NOTFOUND", "Resource not found"},
      {"HTTPSTATUS_NOTFOUND.MSGID", "RIDCCA-SC404"},
      {"HTTPSTATUS_NOTFOUND.CAUSE", "The requested resource could not be retrieved."},
      {"HTTPSTATUS_NOTFOUND.ACTION", "Ensure resource is present and client has neccessary permission."},
      {"HTTPSTATUS_NOTFOUND.TYPE", "ERROR"},

      {"HTTPSTATUS_NOT_ACCEPTABLE", "Not acceptable"},
      {"HTTPSTATUS_NOT_ACCEPTABLE.MSGID", "RIDCCA-SC406"},
      {"HTTPSTATUS_NOT_ACCEPTABLE.CAUSE", "The content associated with the requested resource is not acceptable according to the client request headers."},
      {"HTTPSTATUS_NOT_ACCEPTABLE.ACTION", "If applicable, resubmit the request with a broader acceptance criteria."},
      {"HTTPSTATUS_NOT_ACCEPTABLE.TYPE", "ERROR"},

      {"HTTPSTATUS_PRECONDITION_FAILED", "Precondition failed"},
      {"HTTPSTATUS_PRECONDITION_FAILED.MSGID", "RIDCCA-SC412"},
      {"HTTPSTATUS_PRECONDITION_FAILED.CAUSE", "A request precondition has failed."},
      {"HTTPSTATUS_PRECONDITION_FAILED.ACTION", "If applicable, resubmit the request with different preconditions."},
      {"HTTPSTATUS_PRECONDITION_FAILED.TYPE", "ERROR"},

      // 500         
      {"HTTPSTATUS_INTERNAL_SERVER_ERROR", "Internal server error: {0}"},
      {"HTTPSTATUS_INTERNAL_SERVER_ERROR.MSGID", "RIDCCA-SC500"},
      {"HTTPSTATUS_INTERNAL_SERVER_ERROR.CAUSE", "An unexpected internal error has occurred."},
      {"HTTPSTATUS_INTERNAL_SERVER_ERROR.ACTION", "Contact your Oracle Support representative."},
      {"HTTPSTATUS_INTERNAL_SERVER_ERROR.TYPE", "INCIDENT_ERROR"},

      
      
      // Informational messages without message id
      {"RIDC_VERSION","Oracle RIDC Version: {0}"},
      {"PING_SUCCESS","Content Server PING succeeded! RIDC Connection: \"{0}\" dUser: {1}"},
      {"CONNECTION_MAP_DISPOSED", "RIDC Connections Map was released from current ADFContext application scope."},
      // Connection settings messages
      {"SOCKET_TIMEOUT_SET", "RIDC Connection \"{0}\" -> socket timeout set (seconds): \"{1}\"."},
      {"POOL_METHOD_SET", "RIDC Connection \"{0}\" -> pool method set: \"{1}\"."},
      {"POOL_SIZE_SET", "RIDC Connection \"{0}\" -> pool size set: \"{1}\"."},
      {"CONNECTION_WAITTIME_SET", "RIDC Connection \"{0}\" -> connection wait time (seconds): \"{1}\"."},
      {"IDCS_ALGORITHM_SET", "RIDC Connection \"{0}\" -> Secure Intradoc algorithm: \"{1}\"."},
      {"IDCS_KEYSTORE_SET", "RIDC Connection \"{0}\" -> Secure Intradoc keystore file: \"{1}\"."},
      {"IDCS_KEYSTOREPASSWORD_SET", "RIDC Connection \"{0}\" -> Secure Intradoc keystore password specified."},
      {"IDCS_KEYSTOREALIAS_SET", "RIDC Connection \"{0}\" -> Secure Intradoc keystore alias: \"{1}\"."},
      {"IDCS_KEYSTOREALIASPASSWORD_SET", "RIDC Connection \"{0}\" -> Secure Intradoc keystore alias password specified."},
      {"IDCS_TRUSTMANAGER_SET", "RIDC Connection \"{0}\" -> Secure Intradoc trust manager file: \"{1}\"."},
      {"IDCS_TRUSTMANAGERPASSWORD_SET", "RIDC Connection \"{0}\" -> Secure Intradoc trust manager password specified."},
      {"HTTP_LIBRARY_SET", "RIDC Connection \"{0}\" -> HTTP Library name: \"{1}\"."},
      {"JAXWS_INSTANCENAME_SET", "RIDC Connection \"{0}\" -> JAX/WS server instance name: \"{1}\"."},
      {"JAXWS_STACK_SET", "RIDC Connection \"{0}\" -> JAX/WS stack: \"{1}\"."},
      {"JAXWS_POLICY_SET", "RIDC Connection \"{0}\" -> JAX/WS local policy attachment (LPA) mode; policy: \"{1}\"."},
      {"JAXWS_POLICY_GPA", "RIDC Connection \"{0}\" -> JAX/WS global policy attachment (GPA) mode; (policy set must be enabled for ws-client referencing the appropriate web service client security policy)."},
      {"JAXWS_JPSCONFIGFILE_SET", "RIDC Connection \"{0}\" -> JAX/WS JPS configuration file: \"{1}\"."},
      {"JAXWS_IDENTITYSWITCH_FILTER_REGISTERED", "RIDC Connection \"{0}\" -> Identity Switch Filter registered; WSM_SUBJECT_PRECEDENCE will be set to false."}      
    };


    /**
     * Return contents array
     */
    public Object[][] getContents() 
    {
        // ListResourceBundle calls this on an instance's first lookup to fill its key map. It
        // returns the shared static array itself, so every instance reads the same rows. A key
        // with no row, such as PING_FAILURE.CAUSE, is not found here, and getString ends in
        // MissingResourceException unless a parent bundle holds it.
        return contents;
    }
    


    /**
     * Key of the row that opens the table. Unlike every other entry, its value is the literal
     * "true" rather than message text. Its key is a package-qualified name, not an upper-case
     * message key.
     */
    public final static String ORACLE_CORE_OJDL_LOGGING_MESSAGEIDSUFFIXRESOURCEBUNDLE = "oracle.core.ojdl.logging.MessageIdSuffixResourceBundle";

    /**
     * Informational key whose text takes the version string as {0}. This key and the other
     * informational keys through JAXWS_JPSCONFIGFILE_SET have no .MSGID, .CAUSE, .ACTION or .TYPE
     * rows. Asking getString for "RIDC_VERSION.MSGID" therefore throws MissingResourceException.
     */
    public final static String RIDC_VERSION = "RIDC_VERSION";
    
    /**
     * Takes the connection name as {0} and the user reported by the ping as {1}. The text quotes
     * {0} but not {1}: with "cs1" and "admin" it reads Content Server PING succeeded! RIDC
     * Connection: "cs1" dUser: admin.
     */
    public final static String PING_SUCCESS = "PING_SUCCESS";    
    
    /**
     * The text has no placeholders, so it can be logged exactly as fetched.
     */
    public final static String CONNECTION_MAP_DISPOSED = "CONNECTION_MAP_DISPOSED";
    // Connection settings messages
    public final static String SOCKET_TIMEOUT_SET = "SOCKET_TIMEOUT_SET";    
    /**
     * These settings keys, from SOCKET_TIMEOUT_SET on, all take the connection name as {0}. All
     * but the three password keys and JAXWS_POLICY_GPA also take the configured value as {1}. For
     * example, POOL_METHOD_SET with "cs1" and "pool" gives RIDC Connection "cs1" -> pool method
     * set: "pool".
     */
    public final static String POOL_METHOD_SET = "POOL_METHOD_SET";
    public final static String POOL_SIZE_SET = "POOL_SIZE_SET";
    public final static String CONNECTION_WAITTIME_SET = "CONNECTION_WAITTIME_SET";
    public final static String IDCS_ALGORITHM_SET = "IDCS_ALGORITHM_SET";
    public final static String IDCS_KEYSTORE_SET = "IDCS_KEYSTORE_SET";
    /**
     * The password texts contain only {0}. They record that a password was supplied, with no slot
     * for the password value itself.
     */
    public final static String IDCS_KEYSTOREPASSWORD_SET = "IDCS_KEYSTOREPASSWORD_SET";
    public final static String IDCS_KEYSTOREALIAS_SET = "IDCS_KEYSTOREALIAS_SET";
    /**
     * Same single-placeholder shape as IDCS_KEYSTOREPASSWORD_SET: only the connection name is
     * shown.
     */
    public final static String IDCS_KEYSTOREALIASPASSWORD_SET = "IDCS_KEYSTOREALIASPASSWORD_SET";
    public final static String IDCS_TRUSTMANAGER_SET = "IDCS_TRUSTMANAGER_SET";
    /**
     * The third password key with only {0}. By contrast, IDCS_TRUSTMANAGER_SET above it shows the
     * file name as {1}.
     */
    public final static String IDCS_TRUSTMANAGERPASSWORD_SET = "IDCS_TRUSTMANAGERPASSWORD_SET";
    public final static String HTTP_LIBRARY_SET = "HTTP_LIBRARY_SET";
    public final static String JAXWS_INSTANCENAME_SET = "JAXWS_INSTANCENAME_SET";
    public final static String JAXWS_STACK_SET = "JAXWS_STACK_SET";
    /**
     * Takes the connection name and the local policy name as {1}. Its text describes the local
     * attachment mode.
     */
    public final static String JAXWS_POLICY_SET = "JAXWS_POLICY_SET";
    /**
     * Takes only {0}. Its text describes the global attachment mode, the alternative to the local
     * mode reported by JAXWS_POLICY_SET.
     */
    public final static String JAXWS_POLICY_GPA = "JAXWS_POLICY_GPA";
    public final static String JAXWS_JPSCONFIGFILE_SET = "JAXWS_JPSCONFIGFILE_SET";
    
    
    // 001-019
    // NOT_RIDC_CONNECTION_ERROR
    public final static String NOT_RIDC_CONNECTION_ERROR = "NOT_RIDC_CONNECTION_ERROR";          
    /**
     * Constant names map to keys by turning the final _SUFFIX into .SUFFIX.
     * NOT_RIDC_CONNECTION_ERROR_MSGID holds "NOT_RIDC_CONNECTION_ERROR.MSGID", whose table value
     * is "RIDCCA-002".
     */
    public final static String NOT_RIDC_CONNECTION_ERROR_MSGID = "NOT_RIDC_CONNECTION_ERROR.MSGID";          
    /**
     * The severity row for this message holds WARNING. Across the table, the TYPE values used are
     * NOTIFICATION, WARNING, ERROR and INCIDENT_ERROR.
     */
    public final static String NOT_RIDC_CONNECTION_ERROR_TYPE = "NOT_RIDC_CONNECTION_ERROR.TYPE";          
    /**
     * The base text takes the connection name as {0} and the class name of the connection found as
     * {1}. For example, "cs1" with "Foo" yields Connection "cs1" is not a WebCenter Content
     * Connection. It has class name "Foo".
     */
    public final static String NOT_RIDC_CONNECTION_ERROR_CAUSE = "NOT_RIDC_CONNECTION_ERROR.CAUSE";          
    public final static String NOT_RIDC_CONNECTION_ERROR_ACTION = "NOT_RIDC_CONNECTION_ERROR.ACTION";          
    // CONNECTION_NOT_FOUND
    public final static String CONNECTION_NOT_FOUND = "CONNECTION_NOT_FOUND";
    /**
     * Formatting the base text with the name "orders" gives The connection named "orders" cannot
     * be found. It is logged with id RIDCCA-001 and severity WARNING.
     */
    public final static String CONNECTION_NOT_FOUND_MSGID = "CONNECTION_NOT_FOUND.MSGID";
    public final static String CONNECTION_NOT_FOUND_TYPE = "CONNECTION_NOT_FOUND.TYPE";
    public final static String CONNECTION_NOT_FOUND_CAUSE = "CONNECTION_NOT_FOUND.CAUSE";
    public final static String CONNECTION_NOT_FOUND_ACTION = "CONNECTION_NOT_FOUND.ACTION";
    // RIDC_CONNECTION_VALIDATION_FAILURE
    public final static String RIDC_CONNECTION_VALIDATION_FAILURE = "RIDC_CONNECTION_VALIDATION_FAILURE";            
    /**
     * Id RIDCCA-003. The text takes only {0}, the connection name. This key has both CAUSE and
     * ACTION rows, unlike CONNECTION_URL_INVALID through JAXWS_STACKOPTIMIZATIONSSKIPPED_SET,
     * which have only MSGID and TYPE.
     */
    public final static String RIDC_CONNECTION_VALIDATION_FAILURE_MSGID = "RIDC_CONNECTION_VALIDATION_FAILURE.MSGID";            
    public final static String RIDC_CONNECTION_VALIDATION_FAILURE_TYPE = "RIDC_CONNECTION_VALIDATION_FAILURE.TYPE";            
    public final static String RIDC_CONNECTION_VALIDATION_FAILURE_CAUSE = "RIDC_CONNECTION_VALIDATION_FAILURE.CAUSE";            
    public final static String RIDC_CONNECTION_VALIDATION_FAILURE_ACTION = "RIDC_CONNECTION_VALIDATION_FAILURE.ACTION";            

    
    // 009-019
    // PING_FAILURE
    public final static String PING_FAILURE = "PING_FAILURE";
    /**
     * PING_FAILURE has only MSGID and TYPE rows, so no CAUSE or ACTION constants exist for it. Its
     * text takes the server as {0} and the connection name as {1}. That is the reverse of most
     * connection messages here, which put the connection name first.
     */
    public final static String PING_FAILURE_MSGID = "PING_FAILURE.MSGID";
    public final static String PING_FAILURE_TYPE = "PING_FAILURE.TYPE";
    
    // RIDC_EXCEPTION
    public final static String RIDC_EXCEPTION = "RIDC_EXCEPTION";
    /**
     * The base text takes three arguments: connection name, operation and error message. For
     * example, "cs1", "search" and "timed out" give RIDC Exception detected on connection "cs1"
     * performing operation "search". Error msg: "timed out".
     */
    public final static String RIDC_EXCEPTION_MSGID = "RIDC_EXCEPTION.MSGID";
    public final static String RIDC_EXCEPTION_TYPE = "RIDC_EXCEPTION.TYPE";
    public final static String RIDC_EXCEPTION_CAUSE = "RIDC_EXCEPTION.CAUSE";
    public final static String RIDC_EXCEPTION_ACTION = "RIDC_EXCEPTION.ACTION";
    // SERVICE_EXCEPTION
    public final static String SERVICE_EXCEPTION = "SERVICE_EXCEPTION";
    /**
     * The base text takes six arguments, {0} to {5}: connection, service, status code, status
     * message, dUser and operation. The operation is last here, while in RIDC_EXCEPTION it is
     * second.
     */
    public final static String SERVICE_EXCEPTION_MSGID = "SERVICE_EXCEPTION.MSGID";
    public final static String SERVICE_EXCEPTION_TYPE = "SERVICE_EXCEPTION.TYPE";
    public final static String SERVICE_EXCEPTION_CAUSE = "SERVICE_EXCEPTION.CAUSE";
    public final static String SERVICE_EXCEPTION_ACTION = "SERVICE_EXCEPTION.ACTION";    
    
    
    
    // 020-029    
    // CONNECTION_URL_INVALID
    public final static String CONNECTION_URL_INVALID = "CONNECTION_URL_INVALID";
    /**
     * Id RIDCCA-020. The text takes the connection name as {0} and the rejected URL as {1}.
     */
    public final static String CONNECTION_URL_INVALID_MSGID = "CONNECTION_URL_INVALID.MSGID";
    public final static String CONNECTION_URL_INVALID_TYPE = "CONNECTION_URL_INVALID.TYPE";
    
    // SOCKET_TIMEOUT_INVALID
    public final static String SOCKET_TIMEOUT_INVALID = "SOCKET_TIMEOUT_INVALID";
    /**
     * By its text, a supplied socket timeout must be greater than 0 seconds, so 0 falls in the
     * invalid case. {1} carries the rejected value.
     */
    public final static String SOCKET_TIMEOUT_INVALID_MSGID = "SOCKET_TIMEOUT_INVALID.MSGID";
    public final static String SOCKET_TIMEOUT_INVALID_TYPE = "SOCKET_TIMEOUT_INVALID.TYPE";
    
    // CUSTOM_POOL_METHOD
    public final static String CUSTOM_POOL_METHOD = "CUSTOM_POOL_METHOD";
    /**
     * The severity is NOTIFICATION, not WARNING. The text treats a pool method other than "pool"
     * or "simple" as custom rather than wrong.
     */
    public final static String CUSTOM_POOL_METHOD_MSGID = "CUSTOM_POOL_METHOD.MSGID";
    public final static String CUSTOM_POOL_METHOD_TYPE = "CUSTOM_POOL_METHOD.TYPE";    
    
    // POOL_SIZE_INVALID
    public final static String POOL_SIZE_INVALID = "POOL_SIZE_INVALID";
    /**
     * By its text, a supplied pool size must be greater than 0. Its id RIDCCA-026 follows
     * RIDCCA-025 of CUSTOM_POOL_METHOD.
     */
    public final static String POOL_SIZE_INVALID_MSGID = "POOL_SIZE_INVALID.MSGID";
    public final static String POOL_SIZE_INVALID_TYPE = "POOL_SIZE_INVALID.TYPE";
    
    // CONNECTION_WAITTIME_INVALID
    public final static String CONNECTION_WAITTIME_INVALID = "CONNECTION_WAITTIME_INVALID";
    /**
     * The text allows a wait time of 0 (greater than or equal to 0). That differs from the socket
     * timeout and pool size texts, where 0 counts as invalid.
     */
    public final static String CONNECTION_WAITTIME_INVALID_MSGID = "CONNECTION_WAITTIME_INVALID.MSGID";
    public final static String CONNECTION_WAITTIME_INVALID_TYPE = "CONNECTION_WAITTIME_INVALID.TYPE";
    
    
    // 030-034    
    // HTTP_LIBRARY_INVALID
    public final static String HTTP_LIBRARY_INVALID = "HTTP_LIBRARY_INVALID";
    /**
     * Takes three arguments: connection name, the rejected library name, and the valid names as
     * one string in {2}.
     */
    public final static String HTTP_LIBRARY_INVALID_MSGID = "HTTP_LIBRARY_INVALID.MSGID";
    public final static String HTTP_LIBRARY_INVALID_TYPE = "HTTP_LIBRARY_INVALID.TYPE";     

    
    // 035-039
    // JAXWS_INSTANCENAME_EMPTY
    public final static String JAXWS_INSTANCENAME_EMPTY = "JAXWS_INSTANCENAME_EMPTY";
    /**
     * Severity NOTIFICATION. The text reports an empty instance name, and {1} carries the value to
     * reset it to.
     */
    public final static String JAXWS_INSTANCENAME_EMPTY_MSGID = "JAXWS_INSTANCENAME_EMPTY.MSGID";
    public final static String JAXWS_INSTANCENAME_EMPTY_TYPE = "JAXWS_INSTANCENAME_EMPTY.TYPE";
    // JAXWS_STACK_INVALID
    public final static String JAXWS_STACK_INVALID = "JAXWS_STACK_INVALID";
    /**
     * Same three-argument shape as HTTP_LIBRARY_INVALID: connection, rejected stack, and valid
     * stacks in {2}.
     */
    public final static String JAXWS_STACK_INVALID_MSGID = "JAXWS_STACK_INVALID.MSGID";
    public final static String JAXWS_STACK_INVALID_TYPE = "JAXWS_STACK_INVALID.TYPE";
    // JAXWS_STACKOPTIMIZATIONSSKIPPED_SET
    public final static String JAXWS_STACKOPTIMIZATIONSSKIPPED_SET = "JAXWS_STACKOPTIMIZATIONSSKIPPED_SET";
    /**
     * Severity NOTIFICATION, with {1} carrying the skipped optimizations value.
     */
    public final static String JAXWS_STACKOPTIMIZATIONSSKIPPED_SET_MSGID = "JAXWS_STACKOPTIMIZATIONSSKIPPED_SET.MSGID";
    public final static String JAXWS_STACKOPTIMIZATIONSSKIPPED_SET_TYPE = "JAXWS_STACKOPTIMIZATIONSSKIPPED_SET.TYPE";
    // RIDC_FILTER_REGISTRATION_FAILURE
    public final static String RIDC_FILTER_REGISTRATION_FAILURE = "RIDC_FILTER_REGISTRATION_FAILURE";                
    /**
     * Id RIDCCA-038, with CAUSE and ACTION rows. The text takes only the connection name.
     */
    public final static String RIDC_FILTER_REGISTRATION_FAILURE_MSGID = "RIDC_FILTER_REGISTRATION_FAILURE.MSGID";                
    public final static String RIDC_FILTER_REGISTRATION_FAILURE_TYPE = "RIDC_FILTER_REGISTRATION_FAILURE.TYPE";                
    public final static String RIDC_FILTER_REGISTRATION_FAILURE_CAUSE = "RIDC_FILTER_REGISTRATION_FAILURE.CAUSE";                
    public final static String RIDC_FILTER_REGISTRATION_FAILURE_ACTION = "RIDC_FILTER_REGISTRATION_FAILURE.ACTION";                
    /**
     * Informational key declared with the filter failure keys. Its table row sits among the
     * settings messages at the end of the table, and it has no MSGID or TYPE row.
     */
    public final static String JAXWS_IDENTITYSWITCH_FILTER_REGISTERED = "JAXWS_IDENTITYSWITCH_FILTER_REGISTERED";
    
    
    // 050-059
    // CREDENTIALS_NOT_SET
    public final static String CREDENTIALS_NOT_SET = "CREDENTIALS_NOT_SET";
    /**
     * The text takes only the connection name. It covers credentials that are null or empty after
     * trimming, so a value of only spaces counts as not set.
     */
    public final static String CREDENTIALS_NOT_SET_MSGID = "CREDENTIALS_NOT_SET.MSGID";
    public final static String CREDENTIALS_NOT_SET_TYPE = "CREDENTIALS_NOT_SET.TYPE";    
    // USERNAME_INVALID
    public final static String USERNAME_INVALID = "USERNAME_INVALID";
    /**
     * Takes the connection name as {0} and the rejected username as {1}.
     */
    public final static String USERNAME_INVALID_MSGID = "USERNAME_INVALID.MSGID";
    public final static String USERNAME_INVALID_TYPE = "USERNAME_INVALID.TYPE";
    // USER_NOT_AUTHENTICATED
    public final static String USER_NOT_AUTHENTICATED = "USER_NOT_AUTHENTICATED";
    /**
     * The text has no placeholders. Id RIDCCA-052, severity NOTIFICATION.
     */
    public final static String USER_NOT_AUTHENTICATED_MSGID = "USER_NOT_AUTHENTICATED.MSGID";
    public final static String USER_NOT_AUTHENTICATED_TYPE = "USER_NOT_AUTHENTICATED.TYPE";
    

    // IMPERSONATION_DISABLED
    public final static String IMPERSONATION_DISABLED = "IMPERSONATION_DISABLED";
    /**
     * Id RIDCCA-055, so the ids jump from 052 to 055. Takes the connection name and the class name
     * the credentials came from.
     */
    public final static String IMPERSONATION_DISABLED_MSGID = "IMPERSONATION_DISABLED.MSGID";
    public final static String IMPERSONATION_DISABLED_TYPE = "IMPERSONATION_DISABLED.TYPE";
    // IMPERSONATION_FAILED
    public final static String IMPERSONATION_FAILED = "IMPERSONATION_FAILED";
    /**
     * Four arguments: connection, the user to impersonate, the impersonator, and the dUser
     * returned from PING_SERVER. For example, "cs1", "bob", "svc" and "svc" read ... failed trying
     * to impersonate "bob" leveraging impersonator "svc". dUser "svc" returned from PING_SERVER.
     */
    public final static String IMPERSONATION_FAILED_MSGID = "IMPERSONATION_FAILED.MSGID";
    public final static String IMPERSONATION_FAILED_TYPE = "IMPERSONATION_FAILED.TYPE";
    // IMPERSONATEE_INVALID
    public final static String IMPERSONATEE_INVALID = "IMPERSONATEE_INVALID";
    /**
     * Takes only the impersonatee name as {0}, with no connection name, unlike USERNAME_INVALID.
     */
    public final static String IMPERSONATEE_INVALID_MSGID = "IMPERSONATEE_INVALID.MSGID";
    public final static String IMPERSONATEE_INVALID_TYPE = "IMPERSONATEE_INVALID.TYPE";
    
    // CREDENTIALPROVIDER_CLASS_NOTFOUND
    public final static String CREDENTIALPROVIDER_CLASS_NOTFOUND = "CREDENTIALPROVIDER_CLASS_NOTFOUND";
    /**
     * Ids RIDCCA-060 and RIDCCA-061 lie outside the 050-059 heading above. The text takes the
     * connection name and the provider class name.
     */
    public final static String CREDENTIALPROVIDER_CLASS_NOTFOUND_MSGID = "CREDENTIALPROVIDER_CLASS_NOTFOUND.MSGID";
    public final static String CREDENTIALPROVIDER_CLASS_NOTFOUND_TYPE = "CREDENTIALPROVIDER_CLASS_NOTFOUND.TYPE";
    // CREDENTIALPROVIDER_CLASS_INVALID
    public final static String CREDENTIALPROVIDER_CLASS_INVALID = "CREDENTIALPROVIDER_CLASS_INVALID";
    /**
     * Same two arguments as CREDENTIALPROVIDER_CLASS_NOTFOUND: the connection name and the
     * provider class name that could not be turned into a RidcCredentialProvider instance.
     */
    public final static String CREDENTIALPROVIDER_CLASS_INVALID_MSGID = "CREDENTIALPROVIDER_CLASS_INVALID.MSGID";
    public final static String CREDENTIALPROVIDER_CLASS_INVALID_TYPE = "CREDENTIALPROVIDER_CLASS_INVALID.TYPE";
    // SESSIONPOOL_NOT_SUPPORTED    
    public final static String SESSIONPOOL_NOT_SUPPORTED = "SESSIONPOOL_NOT_SUPPORTED";
    /**
     * Id RIDCCA-062. The text takes the connection name. The CAUSE and ACTION texts name the
     * property oracle.wcc.ridc.sessionpool.support, so renaming that property means editing both
     * rows.
     */
    public final static String SESSIONPOOL_NOT_SUPPORTED_MSGID = "SESSIONPOOL_NOT_SUPPORTED.MSGID";
    public final static String SESSIONPOOL_NOT_SUPPORTED_CAUSE = "SESSIONPOOL_NOT_SUPPORTED.CAUSE";
    public final static String SESSIONPOOL_NOT_SUPPORTED_ACTION = "SESSIONPOOL_NOT_SUPPORTED.ACTION";
    public final static String SESSIONPOOL_NOT_SUPPORTED_TYPE = "SESSIONPOOL_NOT_SUPPORTED.TYPE";                      
        
    
    
    // HttpStatus Codes 300 - 599, message ids use SC<nnn>
    // NOTIFICATION...
    // 304
    public final static String HTTPSTATUS_NOTMODIFIED = "HTTPSTATUS_NOTMODIFIED";
    /**
     * HTTP status entries use ids of the form RIDCCA-SC followed by the status code, so 304 gives
     * RIDCCA-SC304. Severity rises with the code: NOTIFICATION for 304, WARNING for 400, ERROR for
     * 403 through 412, and INCIDENT_ERROR for 500.
     */
    public final static String HTTPSTATUS_NOTMODIFIED_MSGID = "HTTPSTATUS_NOTMODIFIED.MSGID";
    public final static String HTTPSTATUS_NOTMODIFIED_TYPE = "HTTPSTATUS_NOTMODIFIED.TYPE";            
    public final static String HTTPSTATUS_NOTMODIFIED_CAUSE = "HTTPSTATUS_NOTMODIFIED.CAUSE";            
    public final static String HTTPSTATUS_NOTMODIFIED_ACTION = "HTTPSTATUS_NOTMODIFIED.ACTION";            
    
    // WARNING
    // 400
    public final static String HTTPSTATUS_BAD_REQUEST = "HTTPSTATUS_BAD_REQUEST";
    /**
     * The base text "Bad request" has no placeholders. Only the 500 entry below takes an argument.
     */
    public final static String HTTPSTATUS_BAD_REQUEST_MSGID = "HTTPSTATUS_BAD_REQUEST.MSGID";
    public final static String HTTPSTATUS_BAD_REQUEST_TYPE = "HTTPSTATUS_BAD_REQUEST.TYPE";            
    public final static String HTTPSTATUS_BAD_REQUEST_CAUSE = "HTTPSTATUS_BAD_REQUEST.CAUSE";            
    public final static String HTTPSTATUS_BAD_REQUEST_ACTION = "HTTPSTATUS_BAD_REQUEST.ACTION";            
    
    // ERROR
    // 403
    public final static String HTTPSTATUS_FORBIDDEN = "HTTPSTATUS_FORBIDDEN";
    /**
     * Id RIDCCA-SC403 with severity ERROR. The text has no placeholders.
     */
    public final static String HTTPSTATUS_FORBIDDEN_MSGID = "HTTPSTATUS_FORBIDDEN.MSGID";
    public final static String HTTPSTATUS_FORBIDDEN_TYPE = "HTTPSTATUS_FORBIDDEN.TYPE";            
    public final static String HTTPSTATUS_FORBIDDEN_CAUSE = "HTTPSTATUS_FORBIDDEN.CAUSE";            
    public final static String HTTPSTATUS_FORBIDDEN_ACTION = "HTTPSTATUS_FORBIDDEN.ACTION";            
    
    // ERROR
    // 404
    public final static String HTTPSTATUS_NOTFOUND = "HTTPSTATUS_NOTFOUND";
    /**
     * Id RIDCCA-SC404 with severity ERROR. The text does not name the resource.
     */
    public final static String HTTPSTATUS_NOTFOUND_MSGID = "HTTPSTATUS_NOTFOUND.MSGID";
    public final static String HTTPSTATUS_NOTFOUND_TYPE = "HTTPSTATUS_NOTFOUND.TYPE";                
    public final static String HTTPSTATUS_NOTFOUND_CAUSE = "HTTPSTATUS_NOTFOUND.CAUSE";                
    public final static String HTTPSTATUS_NOTFOUND_ACTION = "HTTPSTATUS_NOTFOUND.ACTION";                
    
    // ERROR
    // 406 -- Not Acceptable
    public final static String HTTPSTATUS_NOT_ACCEPTABLE = "HTTPSTATUS_NOT_ACCEPTABLE";
    /**
     * Id RIDCCA-SC406 with severity ERROR, following the same four-row pattern as the other status
     * entries.
     */
    public final static String HTTPSTATUS_NOT_ACCEPTABLE_MSGID = "HTTPSTATUS_NOT_ACCEPTABLE.MSGID";
    public final static String HTTPSTATUS_NOT_ACCEPTABLE_TYPE = "HTTPSTATUS_NOT_ACCEPTABLE.TYPE";                
    public final static String HTTPSTATUS_NOT_ACCEPTABLE_CAUSE = "HTTPSTATUS_NOT_ACCEPTABLE.CAUSE";                
    public final static String HTTPSTATUS_NOT_ACCEPTABLE_ACTION = "HTTPSTATUS_NOT_ACCEPTABLE.ACTION";                
    
    // ERROR
    // 412
    public final static String HTTPSTATUS_PRECONDITION_FAILED = "HTTPSTATUS_PRECONDITION_FAILED";
    /**
     * Id RIDCCA-SC412 with severity ERROR. The text has no placeholders.
     */
    public final static String HTTPSTATUS_PRECONDITION_FAILED_MSGID = "HTTPSTATUS_PRECONDITION_FAILED.MSGID";
    public final static String HTTPSTATUS_PRECONDITION_FAILED_TYPE = "HTTPSTATUS_PRECONDITION_FAILED.TYPE";                    
    public final static String HTTPSTATUS_PRECONDITION_FAILED_CAUSE = "HTTPSTATUS_PRECONDITION_FAILED.CAUSE";                    
    public final static String HTTPSTATUS_PRECONDITION_FAILED_ACTION = "HTTPSTATUS_PRECONDITION_FAILED.ACTION";                    
    
    
    // INCIDENT_ERROR...
    // 500
    public final static String HTTPSTATUS_INTERNAL_SERVER_ERROR = "HTTPSTATUS_INTERNAL_SERVER_ERROR";
    /**
     * The only HTTP status text with a placeholder. {0} carries the detail after the colon, so
     * "disk full" gives Internal server error: disk full, with id RIDCCA-SC500 and severity
     * INCIDENT_ERROR.
     */
    public final static String HTTPSTATUS_INTERNAL_SERVER_ERROR_MSGID = "HTTPSTATUS_INTERNAL_SERVER_ERROR.MSGID";
    public final static String HTTPSTATUS_INTERNAL_SERVER_ERROR_TYPE = "HTTPSTATUS_INTERNAL_SERVER_ERROR.TYPE";            
    public final static String HTTPSTATUS_INTERNAL_SERVER_ERROR_CAUSE = "HTTPSTATUS_INTERNAL_SERVER_ERROR.CAUSE";            
    public final static String HTTPSTATUS_INTERNAL_SERVER_ERROR_ACTION = "HTTPSTATUS_INTERNAL_SERVER_ERROR.ACTION";            
  }
