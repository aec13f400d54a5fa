package com.intel.internal.communication;

import com.intel.context.exception.RestException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Public interface for Rest Service.
 */
public interface IRestService {

    /**
     * HTTP methods and HTTP response codes.
     */
    int
    DELETE = 4,
    GET = 1,
    HTTP_CONFLICT = 409,
    HTTP_CREATED = 201,
    HTTP_INVALID_REQUEST = 400,
    HTTP_NOT_FOUND = 404,
    HTTP_NO_CONTENT = 204,
    HTTP_OK = 200,
    HTTP_UNAUTHORIZED = 401,
    POST = 2,
    PUT = 3;


    /**
     * Add header.
     */
    void addHeader(String label, String value);

    /**
     * Add parameter to request.
     */
    void addParam(String label, String value);

    <T> T executeResponse(int method, Class<T> classOfT) throws RestException;

    /**
     * Execute request and returns response.
     */
    ServiceResponse executeResponse(int method) throws UnsupportedEncodingException, JSONException;

    /**
     * Setting object to request.
     */
    void setObject(Object object);

}
