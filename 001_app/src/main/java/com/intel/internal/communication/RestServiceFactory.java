package com.intel.internal.communication;

/**
 * Rest Service factory.
 * <p>
 * Default implementation of {@link IRestServiceFactory} interface.
 */
public class RestServiceFactory implements IRestServiceFactory {

    @Override
    public final IRestService create(String url) {
        // Each call returns a new service instance bound to the given url.
        return new RestService(url);
    }

    @Override
    public final IRestService create(String url, String method) {
        return new RestService(url, method);
    }
}
