/*
 * Builds one content-server service request as a fluent chain of typed setters over a single
 * DataBinder, then sends it through the IdcClientProvider. The constructor seeds the binder with
 * the service name, the optional GET method, the user locale and the device id. Each param
 * overload encodes its value as a string or file in the binder and returns this for chaining. A
 * read timeout is kept in a lazily created IdcRequestConfig, which execute passes along, while
 * executeSimple sends the binder alone.
 */
package oracle.webcenter.sync.impl;

import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class IdcRequestBuilder {

  private final IdcClientProvider idcClientProvider;

  private final DataBinder request;

  /**
   * Stays null until requestResponseTimeout is called, so execute otherwise passes a null config.
   */
  private IdcRequestConfig requestConfig = null;

  IdcRequestBuilder(IdcClientProvider idcClientProvider, String service, boolean useMethodGET) {
    this.idcClientProvider = idcClientProvider;
    this.request = idcClientProvider.getIdcClient().createBinder();

    param("IdcService", service);
    if (useMethodGET) {
      useHttpGET();
    }

    final Locale userLocale = idcClientProvider.getUserLocale();
    if (userLocale != null) {
      // This is the Locale.toString form, e.g. Locale.US gives "en_US".
      param("UserLanguage", userLocale.toString());
    }
    
    final String deviceId = idcClientProvider.getDeviceId();
    if (deviceId != null) {
      param("dDeviceGUID", deviceId);
    }
  }

  public String getService() {
    // Reads back IdcService as set by the constructor, or by a later param call for that name.
    return request.getLocal("IdcService");
  }

  public IdcRequestBuilder param(String name, String value) {
    // putLocal replaces any earlier value under the same name, so the last call for a name wins.
    request.putLocal(name, value);
    return this;
  }

  public IdcRequestBuilder param(String name, Collection<String> values) {
    // Values are joined with commas and no escaping, e.g. ["a","b"] becomes "a,b".
    final String params = StringUtils.join(values, ',');
    request.putLocal(name, params);
    return this;
  }

  public IdcRequestBuilder param(String name, int value) {
    request.putLocal(name, Integer.toString(value));
    return this;
  }

  public IdcRequestBuilder param(String name, long value) {
    request.putLocal(name, Long.toString(value));
    return this;
  }

  public IdcRequestBuilder param(String name, boolean booleanValue) {
    // Booleans are sent as "1" or "0", which IdcDataObjectWrapper.getBoolean reads back as true or
    // false.
    request.putLocal(name, booleanValue ? "1" : "0");
    return this;
  }

  public IdcRequestBuilder param(String name, Calendar date) {
    // date must not be null; its Date value is encoded by DataObjectEncodingUtils.encodeDate.
    request.putLocal(name, DataObjectEncodingUtils.encodeDate(date.getTime()));
    return this;
  }

  public IdcRequestBuilder param(String name, OrderByParam.Order value) {
    request.putLocal(name, toWccString(value));
    return this;
  }

  public IdcRequestBuilder param(String name, QueryTextBuilder qtb) {
    request.putLocal(name, qtb.toString());
    return this;
  }
  
  public IdcRequestBuilder param(ConflictResolutionMethod method) {
    // A null method is sent as FailDuplicates.
    if (method == null) {
      method = ConflictResolutionMethod.FailDuplicates;
    }
    switch (method) {
    case FailDuplicates:
      return param("ConflictResolutionMethod", "FailDuplicates");
    case ResolveDuplicates:
      return param("ConflictResolutionMethod", "ResolveDuplicates");
    case ReviseDuplicates:
      return param("ConflictResolutionMethod", "ReviseDuplicates");
    case Inherit:
      return param("ConflictResolutionMethod", "Inherit");
    // Any constant not listed above throws instead of being sent.
    default:
      throw new IllegalArgumentException();
    }
  }

  public IdcRequestBuilder copyParams(DataObject dataObject, String... names) {
    for (final String name : names) {
      // Each named value is copied from dataObject and overwrites any value already set under that
      // name.
      request.putLocal(name, dataObject.get(name));
    }
    return this;
  }
  
  private static String toWccString(OrderByParam.Order value){
    // Only desc maps to "Desc"; every other order, asc included, becomes "Asc", and a null value
    // throws NullPointerException from the switch.
    switch (value) {
      case desc:
        return "Desc";
      default:
        return "Asc";
    }
  }  

  public IdcRequestBuilder param(String name, FileContent file) {
    // The file's stream, name, size and content type go into a TransferFile, which is attached as
    // a file, not as a local value.
    TransferFile fileRDC = new TransferFile(file.getInputStream(), file.getFileName(), file.getSize(),
        file.getContentType());
    request.addFile(name, fileRDC);
    return this;
  }

  public IdcRequestBuilder param(String name, TransferFile file) {
    request.addFile(name, file);
    return this;
  }

  public IdcRequestBuilder param(String name, ShareRole role) throws IllegalArgumentException {
    // Null throws IllegalArgumentException from Validate before the switch is reached.
    Validate.notNull(role, "Role cannot be null");
    switch (role) {
    case Owner:
      throw new IllegalArgumentException("Owner role not allowed in request parameters");
    default:
      // Other roles are sent as their constant name in lower case; Locale.US keeps the lowering
      // independent of the default locale.
      return param(name, role.name().toLowerCase(Locale.US));
    }
  }

  public IdcRequestBuilder header(String name, String value) {
    // Headers travel as local values with an "IdcHeader:" prefix, e.g. header("X","1") sets
    // "IdcHeader:X".
    request.putLocal("IdcHeader:" + name, value);
    return this;
  }

  public IdcRequestBuilder requestResponseTimeout(int timeoutMillis) {
    if (requestConfig == null) {
      requestConfig = new IdcRequestConfig();
    }
    // Repeated calls reuse one config, so the last timeout wins; it takes effect only through
    // execute.
    requestConfig.setReadTimeout(timeoutMillis);
    return this;
  }

  private IdcRequestBuilder useHttpGET() {
    request.putLocal("ridc:http-method", "GET");
    return this;
  }

  public ServiceResponse execute() throws IdcClientException {
    return idcClientProvider.sendRequest(request, requestConfig);
  }

	public DataBinder executeSimple() throws IdcClientException {
		// Only the binder is sent, so a timeout set with requestResponseTimeout is not passed on
		// here.
		return idcClientProvider.sendRequestSimple(request);
	}

  @Override
  public String toString() {
    return request.toString();
  }
}
