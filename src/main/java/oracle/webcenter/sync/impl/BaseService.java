/*
 * Common base for the service implementations. It captures the client's IDC client provider,
 * exception factory and exception mapper once at construction. It offers factories for GET and
 * POST request builders, a helper for invalid-request exceptions and one that adds public-link
 * parameters from the current request context.
 */
package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;

import org.apache.commons.lang.StringUtils;

public abstract class BaseService
{
    protected final SyncClientImpl syncClient;
    protected final IdcClientProvider idcClientProvider;
    protected final SyncExceptionFactory exceptionFactory;
    protected final IdcExceptionMapper exceptionMapper;

    protected BaseService(SyncClientImpl syncClient)
    {
        this.syncClient = syncClient;
        this.idcClientProvider = syncClient.idcClientProvider;
        this.exceptionFactory = syncClient.exceptionFactory;
        this.exceptionMapper = syncClient.exceptionMapper;
    }

    protected final IdcClientProvider getIdcClientProvider()
    {
        return idcClientProvider;
    }

    /**
     * idcGET and idcPOST differ only in the boolean given to IdcRequestBuilder: true for GET,
     * false for POST.
     */
    protected final IdcRequestBuilder idcGET(String serviceName) {
        return new IdcRequestBuilder(idcClientProvider, serviceName, true);
    }

    protected final IdcRequestBuilder idcPOST(String serviceName) {
        return new IdcRequestBuilder(idcClientProvider, serviceName, false);
    }

    protected final InvalidRequestException invalidRequest(String pattern, Object... args)
    {
        return exceptionFactory.createException(InvalidRequestException.class, pattern, args);
    }
    
    protected final void addPublicLinkParam(IdcRequestBuilder builder){
    	RequestContext context = RequestContext.getCurrent();
    	
    	// Public-link parameters are added only for cloud clients that have a current request
    	// context with a non-blank link id. In every other case the builder is left unchanged.
    	if(!syncClient.isCloud || context == null || StringUtils.isBlank(context.publicLinkId) ){
    		return;
    	}
    	
    	builder.param("dLinkID", context.publicLinkId);
    	
    	//The accessCode is optional in case the public link is not protected by a password 
    	if(StringUtils.isNotBlank(context.publicLinkAccessCode)){
    		builder.param("dPassword", context.publicLinkAccessCode );
    	}

        // doAllowRedirects is sent only when it is true and is never sent as false.
        if (context.allowRedirects) {
            builder.param("doAllowRedirects", true);
        }
    }
}
