/*
 * Supplies a fixed set of providers instead of a service lookup: asking for the client provider
 * type yields a single HTTP client provider, and asking for the HTTP client provider type yields a
 * single HttpURLConnection-based one. Any other type yields an empty set.
 */
package oracle.stellent.ridc;

import java.util.Collections;

import oracle.stellent.ridc.common.http.RIDCHttpClientProvider;
import oracle.stellent.ridc.protocol.http.IdcHttpClientProvider;
import oracle.stellent.ridc.protocol.http.httpurlconnection.impl.HttpURLConnectionClientProvider;

public class SimpleIdcClientManager extends IdcClientManager
{
  private static final Iterable<IdcClientProvider> CLIENT_PROVIDERS = Collections.singleton(new IdcHttpClientProvider());

  private static final Iterable<RIDCHttpClientProvider> HTTP_CLIENT_PROVIDERS = Collections.singleton(new HttpURLConnectionClientProvider());

  @Override
  public <T> Iterable<T> loadServices(Class<T> service)
  {
    if (IdcClientProvider.class.equals(service))
      return (Iterable<T>)CLIENT_PROVIDERS;
    if (RIDCHttpClientProvider.class.equals(service))
    {
      return (Iterable<T>)HTTP_CLIENT_PROVIDERS;
    }
    return Collections.emptySet();
  }

  private void testPatching()
  {
  }

  /**
   * Left empty, so this manager registers no filter at this step.
   */
  @Override
  protected void registerDmsFilter()
  {
  }
}
