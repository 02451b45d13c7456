/*
 * Builds localized message objects for the client library. Each public static method pairs one
 * fixed key string with the single bundle name held in RESOURCE_BUNDLE and returns a new
 * LocaleMessage. Methods that take arguments pack them, in parameter order, into a fresh Object
 * array passed as the third constructor argument. Methods without parameters call the two-argument
 * constructor and pass no array. The class keeps no state apart from that constant, so the
 * factories can be called in any order, and each call builds a distinct object; every key is the
 * method name in upper case, so a call site's method name gives the bundle key directly.
 */
package oracle.stellent.ridc.i18n.locale;

/**
 * Messages specific to RIDC.
 */
public class RIDCMessages extends BaseMessages
{
  /**
   * Base name passed as the first constructor argument by every factory below, so all keys are
   * resolved against this one name; pointing it at another bundle requires that bundle to hold
   * every key used in this class.
   */
  private static final String RESOURCE_BUNDLE = "oracle.stellent.ridc.i18n.RIDCResources";

  /**
   * Wraps its one value in a one-element array, so the message always carries exactly one
   * argument; a null arg0 is stored as a null element rather than rejected, because nothing here
   * checks it.
   */
  public static LocaleMessage http_utils_invalid_client_lib( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "HTTP_UTILS_INVALID_CLIENT_LIB",
                            new Object [] { arg0 }
                            );
  }

  /**
   * First of four one-argument factories whose keys share the UTIL_ISO8601 prefix; each puts arg0
   * at index 0 of a new array, so code reading positional arguments finds the value in slot 0.
   */
  public static LocaleMessage util_iso8601_unable_to_read_char( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "UTIL_ISO8601_UNABLE_TO_READ_CHAR",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage util_iso8601_unexpected_end_of_string( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "UTIL_ISO8601_UNEXPECTED_END_OF_STRING",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage util_iso8601_char_not_an_integer( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "UTIL_ISO8601_CHAR_NOT_AN_INTEGER",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage util_iso8601_invalid_timezone_char( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "UTIL_ISO8601_INVALID_TIMEZONE_CHAR",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The parameter type is Object, so a primitive passed in is autoboxed; for example an int 42
   * arrives in the array as an Integer, and a String arrives unchanged.
   */
  public static LocaleMessage util_numbertools_cannot_parse_string( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "UTIL_NUMBERTOOLS_CANNOT_PARSE_STRING",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Has no parameters, so it uses the two-argument LocaleMessage constructor and passes no
   * argument array at all, unlike the one-argument factories above, which always pass one.
   */
  public static LocaleMessage util_xml_null_prefix()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "UTIL_XML_NULL_PREFIX");
  }

  /**
   * Only the key string links this method to its text, so the key must match an entry in the
   * bundle named by RESOURCE_BUNDLE; the argument goes to index 0 as elsewhere.
   */
  public static LocaleMessage config_unable_to_read_url( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONFIG_UNABLE_TO_READ_URL",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Start of the CONVENIENCE_ADF_MBEANS keys; the no-argument ones here return a message without
   * an array, while the one-argument ones wrap their value in a single-element array.
   */
  public static LocaleMessage convenience_adf_mbeans_url_updated()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_URL_UPDATED");
  }

  public static LocaleMessage convenience_adf_mbeans_user_creds_updated()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_USER_CREDS_UPDATED");
  }

  /**
   * The key differs from CONVENIENCE_ADF_MBEANS_DESCRIPTION_NAME further down; they are separate
   * bundle entries, and this one takes one argument while that one takes none.
   */
  public static LocaleMessage convenience_adf_mbeans_description( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_DESCRIPTION",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Ends in _DESCRIPTION, while the factory at the later update-runtime-url operation entry ends
   * in _OPERATION_DESCRIPTION; both take one argument, so calling one instead of the other changes
   * only which bundle entry is read.
   */
  public static LocaleMessage convenience_adf_mbeans_update_runtime_url_description( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_UPDATE_RUNTIME_URL_DESCRIPTION",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Three consecutive no-argument factories for property key and value descriptions; each call
   * constructs a new object, and nothing is cached between calls.
   */
  public static LocaleMessage convenience_adf_mbeans_set_property_key_description()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_SET_PROPERTY_KEY_DESCRIPTION");
  }

  public static LocaleMessage convenience_adf_mbeans_set_property_value_description()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_SET_PROPERTY_VALUE_DESCRIPTION");
  }

  public static LocaleMessage convenience_adf_mbeans_get_property_key_description()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_GET_PROPERTY_KEY_DESCRIPTION");
  }

  /**
   * One argument, placed at index 0; this key and the plain update-runtime-url description key
   * above are looked up independently.
   */
  public static LocaleMessage convenience_adf_mbeans_update_runtime_url_operation_description( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_UPDATE_RUNTIME_URL_OPERATION_DESCRIPTION",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The set and get operation descriptions take no arguments, so their text cannot be filled with
   * caller values through these methods.
   */
  public static LocaleMessage convenience_adf_mbeans_set_property_operation_description()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_SET_PROPERTY_OPERATION_DESCRIPTION");
  }

  public static LocaleMessage convenience_adf_mbeans_get_property_operation_description()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_GET_PROPERTY_OPERATION_DESCRIPTION");
  }

  /**
   * Display and description name pair for the plain mbeans entries; the SSXA-prefixed pair that
   * follows uses its own keys, so each pair reads separate bundle text.
   */
  public static LocaleMessage convenience_adf_mbeans_display_name()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_DISPLAY_NAME");
  }

  public static LocaleMessage convenience_adf_mbeans_description_name()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_DESCRIPTION_NAME");
  }

  /**
   * Same no-argument shape as the pair above; only the SSXA_ prefix on the key distinguishes the
   * entry read.
   */
  public static LocaleMessage ssxa_convenience_adf_mbeans_display_name()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SSXA_CONVENIENCE_ADF_MBEANS_DISPLAY_NAME");
  }

  public static LocaleMessage ssxa_convenience_adf_mbeans_description_name()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SSXA_CONVENIENCE_ADF_MBEANS_DESCRIPTION_NAME");
  }

  /**
   * Takes no argument while the register error below takes one; the parameter count is fixed per
   * key, so a caller cannot attach detail to this message through this method.
   */
  public static LocaleMessage convenience_adf_mbeans_manager_instance_error()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_MANAGER_INSTANCE_ERROR");
  }

  /**
   * The single value goes to index 0 of a new one-element array.
   */
  public static LocaleMessage convenience_adf_mbeans_manager_register_error( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_MANAGER_REGISTER_ERROR",
                            new Object [] { arg0 }
                            );
  }

  /**
   * No-argument message; the returned object carries only the bundle name and this key.
   */
  public static LocaleMessage convenience_adf_mbeans_manager_adf_connection_jndi_error()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_MBEANS_MANAGER_ADF_CONNECTION_JNDI_ERROR");
  }

  /**
   * Run of six CONVENIENCE_USERSECURITY factories, none of which take values, so each returned
   * message carries only the bundle name and its key.
   */
  public static LocaleMessage convenience_usersecurity_userattribinfo_not_found()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_USERSECURITY_USERATTRIBINFO_NOT_FOUND");
  }

  public static LocaleMessage convenience_usersecurity_null_dataobject_not_allowed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_USERSECURITY_NULL_DATAOBJECT_NOT_ALLOWED");
  }

  public static LocaleMessage convenience_usersecurity_null_databinder_not_allowed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_USERSECURITY_NULL_DATABINDER_NOT_ALLOWED");
  }

  public static LocaleMessage convenience_usersecurity_username_cannot_be_null_or_empty()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_USERSECURITY_USERNAME_CANNOT_BE_NULL_OR_EMPTY");
  }

  public static LocaleMessage convenience_usersecurity_null_idcclient_not_allowed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_USERSECURITY_NULL_IDCCLIENT_NOT_ALLOWED");
  }

  public static LocaleMessage convenience_usersecurity_null_cacheid_not_allowed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_USERSECURITY_NULL_CACHEID_NOT_ALLOWED");
  }

  /**
   * No-argument factory; the next two connection messages each take one value.
   */
  public static LocaleMessage convenience_adf_connection_adfcontext_not_found()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_ADFCONTEXT_NOT_FOUND");
  }

  /**
   * One-argument factory; the value goes to slot 0 of a new array, and null is stored as is.
   */
  public static LocaleMessage convenience_adf_connection_name_not_found( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_NAME_NOT_FOUND",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage convenience_adf_connection_credential_illegal_arguement_exception( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_CREDENTIAL_ILLEGAL_ARGUEMENT_EXCEPTION",
                            new Object [] { arg0 }
                            );
  }

  /**
   * First two-argument factory: arg0 lands at index 0 and arg1 at index 1, so a call with "x" and
   * "y" yields the array {"x", "y"}; swapping the values at a call site swaps those positions.
   */
  public static LocaleMessage convenience_adf_credentials_label_not_found( Object arg0,
                                                                           Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CREDENTIALS_LABEL_NOT_FOUND",
                            new Object [] { arg0, arg1 }
                            );
  }

  /**
   * Same two-slot layout as the label-not-found factory: arg0 at index 0, arg1 at index 1.
   */
  public static LocaleMessage convenience_adf_credentials_entries_not_found( Object arg0,
                                                                             Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CREDENTIALS_ENTRIES_NOT_FOUND",
                            new Object [] { arg0, arg1 }
                            );
  }

  /**
   * No-argument counterpart in the credentials group; no array is passed.
   */
  public static LocaleMessage convenience_adf_credentials_label_not_specified()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CREDENTIALS_LABEL_NOT_SPECIFIED");
  }

  /**
   * One of two four-argument factories in the class; values are stored in order at indices 0
   * through 3, so a call with a, b, c, d yields {a, b, c, d}.
   */
  public static LocaleMessage convenience_adf_connection_test_success( Object arg0,
                                                                       Object arg1,
                                                                       Object arg2,
                                                                       Object arg3 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_TEST_SUCCESS",
                            new Object [] { arg0, arg1, arg2, arg3 }
                            );
  }

  /**
   * Three arguments, one fewer than the success message above, so the failure and success keys
   * receive arrays of different lengths.
   */
  public static LocaleMessage convenience_adf_connection_test_failure( Object arg0,
                                                                       Object arg1,
                                                                       Object arg2 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_TEST_FAILURE",
                            new Object [] { arg0, arg1, arg2 }
                            );
  }

  /**
   * The skipped, no-test-available and cannot-load-class messages each take one value at index 0.
   */
  public static LocaleMessage convenience_adf_connection_test_skipped( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_TEST_SKIPPED",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage convenience_adf_connection_no_test_available( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_NO_TEST_AVAILABLE",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage convenience_adf_connection_cannot_load_class( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONVENIENCE_ADF_CONNECTION_CANNOT_LOAD_CLASS",
                            new Object [] { arg0 }
                            );
  }

  /**
   * FILTER_MANAGER group: the null-class and missing-instance messages take nothing, the no-slots
   * message takes three values and the mismatch message takes one.
   */
  public static LocaleMessage filter_manager_null_filter_class()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "FILTER_MANAGER_NULL_FILTER_CLASS");
  }

  /**
   * Three values fill indices 0, 1 and 2 in parameter order; for example a call with p, q, r
   * yields {p, q, r}.
   */
  public static LocaleMessage filter_manager_no_slots_left( Object arg0, Object arg1, Object arg2 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "FILTER_MANAGER_NO_SLOTS_LEFT",
                            new Object [] { arg0, arg1, arg2 }
                            );
  }

  public static LocaleMessage filter_manager_missing_instance()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "FILTER_MANAGER_MISSING_INSTANCE");
  }

  public static LocaleMessage filter_manager_instance_does_not_match( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "FILTER_MANAGER_INSTANCE_DOES_NOT_MATCH",
                            new Object [] { arg0 }
                            );
  }

  /**
   * MODEL_RESULTSET group; only the add-field, invalid-key and not-found messages carry an
   * argument, while the other four are fixed texts built without an array.
   */
  public static LocaleMessage model_resultset_cannot_add_field( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_CANNOT_ADD_FIELD",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage model_resultset_cannot_add_row_col_mismatch()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_CANNOT_ADD_ROW_COL_MISMATCH");
  }

  public static LocaleMessage model_resultset_cannot_add_row_no_fields()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_CANNOT_ADD_ROW_NO_FIELDS");
  }

  /**
   * One value at index 0; any Object, including null, is accepted unchecked.
   */
  public static LocaleMessage model_resultset_row_invalid_key( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_ROW_INVALID_KEY",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage model_resultset_rows_cannot_remove_data()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_ROWS_CANNOT_REMOVE_DATA");
  }

  public static LocaleMessage model_resultset_rows_not_modifiable()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_ROWS_NOT_MODIFIABLE");
  }

  public static LocaleMessage model_resultset_not_found( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "MODEL_RESULTSET_NOT_FOUND",
                            new Object [] { arg0 }
                            );
  }

  /**
   * SERIALIZE group; the parse-resultset error is the only two-argument message here, the
   * byte-count and not-serializable messages take one, and the rest take none.
   */
  public static LocaleMessage serialize_input_terminated_before_read_line()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SERIALIZE_INPUT_TERMINATED_BEFORE_READ_LINE");
  }

  /**
   * arg0 goes to index 0 and arg1 to index 1 of the array.
   */
  public static LocaleMessage serialize_parse_resultset_error( Object arg0,
                                                               Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SERIALIZE_PARSE_RESULTSET_ERROR",
                            new Object [] { arg0, arg1 }
                            );
  }

  public static LocaleMessage serialize_resultset_malformed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SERIALIZE_RESULTSET_MALFORMED");
  }

  public static LocaleMessage serialize_unable_to_count_bytes( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SERIALIZE_UNABLE_TO_COUNT_BYTES",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage serialize_response_error()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SERIALIZE_RESPONSE_ERROR");
  }

  public static LocaleMessage serialize_not_serializable( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "SERIALIZE_NOT_SERIALIZABLE",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Single DATA_RESULTSET message; its one argument goes to index 0 like every other one-argument
   * factory.
   */
  public static LocaleMessage data_resultset_invalid_ordinal( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "DATA_RESULTSET_INVALID_ORDINAL",
                            new Object [] { arg0 }
                            );
  }

  /**
   * First of a long run of PROTOCOL messages; this one has no parameters, so a caller cannot name
   * the offending parameter through it.
   */
  public static LocaleMessage protocol_null_parameter()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NULL_PARAMETER");
  }

  public static LocaleMessage protocol_requires_support( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_REQUIRES_SUPPORT",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_unable_to_locate_auth_handler( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_LOCATE_AUTH_HANDLER",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_ping_headers( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_PING_HEADERS",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The reauthorizing and form-login messages each take one value at index 0.
   */
  public static LocaleMessage protocol_session_invalid_reauthorizing( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_SESSION_INVALID_REAUTHORIZING",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_attempting_form_login( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_ATTEMPTING_FORM_LOGIN",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Five consecutive no-argument PROTOCOL factories follow from here; each passes only the bundle
   * name and key.
   */
  public static LocaleMessage protocol_unable_to_use_location()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_USE_LOCATION");
  }

  public static LocaleMessage protocol_no_login_form_found()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NO_LOGIN_FORM_FOUND");
  }

  public static LocaleMessage protocol_form_validation_failed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_FORM_VALIDATION_FAILED");
  }

  public static LocaleMessage protocol_oam_authentication_failed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_OAM_AUTHENTICATION_FAILED");
  }

  public static LocaleMessage protocol_idcs_oauth2_authentication_failed()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_IDCS_OAUTH2_AUTHENTICATION_FAILED");
  }

  /**
   * One-argument factory; the value sits at index 0.
   */
  public static LocaleMessage protocol_proxy_exception( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_PROXY_EXCEPTION",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Two values stored in order, arg0 then arg1.
   */
  public static LocaleMessage protocol_error_constructing_auth_handler( Object arg0,
                                                                        Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_ERROR_CONSTRUCTING_AUTH_HANDLER",
                            new Object [] { arg0, arg1 }
                            );
  }

  public static LocaleMessage protocol_execute_unable_to_set_isjava( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_EXECUTE_UNABLE_TO_SET_ISJAVA",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The obtain-connection and initialize-connection messages each take one value.
   */
  public static LocaleMessage protocol_unable_to_obtain_connection( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_OBTAIN_CONNECTION",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_unable_to_initialize_connection( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_INITIALIZE_CONNECTION",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Unlike the obtain and initialize connection messages before it, this one takes no argument and
   * passes no array.
   */
  public static LocaleMessage protocol_unable_to_acquire_connection()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_ACQUIRE_CONNECTION");
  }

  /**
   * The cleanup and return-to-pool messages each take one value at index 0.
   */
  public static LocaleMessage protocol_error_cleaning_up( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_ERROR_CLEANING_UP",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_error_returning_to_pool( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_ERROR_RETURNING_TO_POOL",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The trying, using and ping-server auth scheme messages each take one value placed at index 0.
   */
  public static LocaleMessage protocol_auth_scheme_trying( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_AUTH_SCHEME_TRYING",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_auth_scheme_using( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_AUTH_SCHEME_USING",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_auth_scheme_ping_server( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_AUTH_SCHEME_PING_SERVER",
                            new Object [] { arg0 }
                            );
  }

  /**
   * One-argument factory; the value is stored unchanged at index 0.
   */
  public static LocaleMessage protocol_http_status_line( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_HTTP_STATUS_LINE",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Two values in parameter order; the initialize message after it takes only one.
   */
  public static LocaleMessage protocol_unable_to_instantiate( Object arg0, Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_INSTANTIATE",
                            new Object [] { arg0, arg1 }
                            );
  }

  public static LocaleMessage protocol_unable_to_initialize( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_INITIALIZE",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The keystore and algorithm messages each take two values, stored as arg0 then arg1.
   */
  public static LocaleMessage protocol_not_a_valid_keystore( Object arg0, Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NOT_A_VALID_KEYSTORE",
                            new Object [] { arg0, arg1 }
                            );
  }

  public static LocaleMessage protocol_not_a_valid_algorithm( Object arg0, Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NOT_A_VALID_ALGORITHM",
                            new Object [] { arg0, arg1 }
                            );
  }

  /**
   * The new-SSL-socket and bad-socket-retry messages each take one value.
   */
  public static LocaleMessage protocol_creating_new_ssl_socket( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_CREATING_NEW_SSL_SOCKET",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_bad_socket_attempting_retry( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_BAD_SOCKET_ATTEMPTING_RETRY",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Two no-argument factories; each returns a message without an array.
   */
  public static LocaleMessage protocol_no_headers_from_input()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NO_HEADERS_FROM_INPUT");
  }

  public static LocaleMessage protocol_unable_to_determine_response_type()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_DETERMINE_RESPONSE_TYPE");
  }

  /**
   * Two keys for non-standard header lines, one plain and one ending in _SKIPPING; both take one
   * argument, and the method a caller picks decides the bundle entry, since nothing here chooses
   * between them.
   */
  public static LocaleMessage protocol_non_standard_line_in_header( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NON_STANDARD_LINE_IN_HEADER",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_non_standard_line_in_header_skipping( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NON_STANDARD_LINE_IN_HEADER_SKIPPING",
                            new Object [] { arg0 }
                            );
  }

  /**
   * One value at index 0, stored without checks.
   */
  public static LocaleMessage protocol_unable_to_find_end_header_mark( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_FIND_END_HEADER_MARK",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Two values: arg0 at index 0, arg1 at index 1.
   */
  public static LocaleMessage protocol_adding_message_header( Object arg0, Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_ADDING_MESSAGE_HEADER",
                            new Object [] { arg0, arg1 }
                            );
  }

  /**
   * The parse-content-length and reset-stream messages each take one value.
   */
  public static LocaleMessage protocol_unable_to_parse_content_length( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_PARSE_CONTENT_LENGTH",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage protocol_unable_to_reset_stream( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_RESET_STREAM",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The detected variant takes no argument while the error variant below takes one; they are
   * distinct keys despite the close names.
   */
  public static LocaleMessage protocol_no_content_length_detected()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NO_CONTENT_LENGTH_DETECTED");
  }

  public static LocaleMessage protocol_no_content_length_error( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_NO_CONTENT_LENGTH_ERROR",
                            new Object [] { arg0 }
                            );
  }

  /**
   * One-argument factory; the value goes to index 0 unchanged.
   */
  public static LocaleMessage protocol_malformed_connection_string( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_MALFORMED_CONNECTION_STRING",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Three values at indices 0 to 2, while the cookie-not-found message below takes four, so the
   * two keys receive arrays of different lengths.
   */
  public static LocaleMessage protocol_jaxws_authenticate_user_cookie_found( Object arg0,
                                                                             Object arg1,
                                                                             Object arg2 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_JAXWS_AUTHENTICATE_USER_COOKIE_FOUND",
                            new Object [] { arg0, arg1, arg2 }
                            );
  }

  /**
   * Four values in order at indices 0 through 3.
   */
  public static LocaleMessage protocol_jaxws_authenticate_user_cookie_not_found( Object arg0,
                                                                                 Object arg1,
                                                                                 Object arg2,
                                                                                 Object arg3 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_JAXWS_AUTHENTICATE_USER_COOKIE_NOT_FOUND",
                            new Object [] { arg0, arg1, arg2, arg3 }
                            );
  }

  /**
   * One value at index 0; the two JAXWS messages after it take none.
   */
  public static LocaleMessage protocol_jaxws_unable_to_authenticate_user( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_JAXWS_UNABLE_TO_AUTHENTICATE_USER",
                            new Object [] { arg0 }
                            );
  }

  /**
   * No-argument factories; each returns a message holding only the bundle name and key.
   */
  public static LocaleMessage protocol_jaxws_error_writing_to_piped_input_stream()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_JAXWS_ERROR_WRITING_TO_PIPED_INPUT_STREAM");
  }

  public static LocaleMessage protocol_jaxws_not_implemented()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_JAXWS_NOT_IMPLEMENTED");
  }

  /**
   * The threading-model messages, one under PROTOCOL and one under CONNECTION_POOL, each take one
   * value.
   */
  public static LocaleMessage protocol_unable_to_initialize_threading_model( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PROTOCOL_UNABLE_TO_INITIALIZE_THREADING_MODEL",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage connection_pool_threading_model_invalid( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONNECTION_POOL_THREADING_MODEL_INVALID",
                            new Object [] { arg0 }
                            );
  }

  /**
   * The provider and invalid-URL messages each take one value at index 0.
   */
  public static LocaleMessage client_no_provider_for_protocol( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CLIENT_NO_PROVIDER_FOR_PROTOCOL",
                            new Object [] { arg0 }
                            );
  }

  public static LocaleMessage client_invalid_url( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CLIENT_INVALID_URL",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Two no-argument factories whose keys carry no group prefix.
   */
  public static LocaleMessage context_construction_error()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "CONTEXT_CONSTRUCTION_ERROR");
  }

  public static LocaleMessage null_credentials()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "NULL_CREDENTIALS");
  }

  /**
   * One value at index 0; any Object is accepted.
   */
  public static LocaleMessage invalid_method( Object arg0 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "INVALID_METHOD",
                            new Object [] { arg0 }
                            );
  }

  /**
   * Two values, arg0 at index 0 and arg1 at index 1.
   */
  public static LocaleMessage required_version_more_specific( Object arg0, Object arg1 )
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "REQUIRED_VERSION_MORE_SPECIFIC",
                            new Object [] { arg0, arg1 }
                            );
  }

  /**
   * Last factory; with no arguments the returned message holds just the bundle name and this key.
   */
  public static LocaleMessage plugin_common_product_long_name()
  {
    return new LocaleMessage(RESOURCE_BUNDLE, "PLUGIN_COMMON_PRODUCT_LONG_NAME");
  }

}
