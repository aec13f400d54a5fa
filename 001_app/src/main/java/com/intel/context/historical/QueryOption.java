/*
 * Collects the optional parameters of a historical query, such as id, owner, type and provider
 * selection, time bounds, a filter, field selection, limit, offset and ordering, as plain getter
 * and setter pairs. Nothing is validated or converted here; Page.position rewrites the offset and
 * passes the object to Historical.getItem.
 */
package com.intel.context.historical;

import com.intel.context.historical.filter.FilterQuery;
import com.intel.context.item.ContextType;

public final class QueryOption {

    /**
     * Lists are kept by reference, as are all values set here, so later changes to the caller's
     * list show through in the query.
     */
    private java.util.List<String> ids;
    private java.lang.String owners;
    private java.util.List<ContextType> contextTypes;
    private java.lang.String providers;
    /**
     * All time bounds are held as strings; no format is checked or parsed in this class.
     */
    private java.lang.String clientCreatedTimeBefore;
    private java.lang.String clientCreatedTimeAfter;
    private java.lang.String serverCreatedTimeBefore;
    private java.lang.String serverCreatedTimeAfter;
    private java.lang.String serverModifiedTimeBefore;
    private java.lang.String serverModifiedTimeAfter;
    /**
     * Every field starts as null until its setter is called, whether or not it is initialised
     * explicitly.
     */
    private FilterQuery filter = null;
    private java.lang.String fields = null;
    /**
     * Boxed Integer lets limit and offset stay null, which is distinct from a value of zero.
     */
    private java.lang.Integer limit = null;
    private java.lang.Integer offset = null;
    private java.lang.String orderby = null;

    public java.util.List<String> getIds() {
        return ids;
    }

    public void setIds(java.util.List<String> ids) {
        this.ids = ids;
    }

    public java.lang.String getOwners() {
        return owners;
    }

    public void setOwners(java.lang.String owners) {
        this.owners = owners;
    }

    public java.util.List<ContextType> getContextTypes() {
        return contextTypes;
    }

    /**
     * The types list is kept as passed; passing null leaves it unset.
     */
    public void setContextTypes(java.util.List<ContextType> contextTypes) {
        this.contextTypes = contextTypes;
    }

    public java.lang.String getProviders() {
        return providers;
    }

    public void setProviders(java.lang.String providers) {
        this.providers = providers;
    }

    public java.lang.String getClientCreatedTimeBefore() {
        return clientCreatedTimeBefore;
    }

    public void setClientCreatedTimeBefore(java.lang.String clientCreatedTimeBefore) {
        this.clientCreatedTimeBefore = clientCreatedTimeBefore;
    }

    public java.lang.String getClientCreatedTimeAfter() {
        return clientCreatedTimeAfter;
    }

    public void setClientCreatedTimeAfter(java.lang.String clientCreatedTimeAfter) {
        this.clientCreatedTimeAfter = clientCreatedTimeAfter;
    }

    public java.lang.String getServerCreatedTimeBefore() {
        return serverCreatedTimeBefore;
    }

    public void setServerCreatedTimeBefore(java.lang.String serverCreatedTimeBefore) {
        this.serverCreatedTimeBefore = serverCreatedTimeBefore;
    }

    public java.lang.String getServerCreatedTimeAfter() {
        return serverCreatedTimeAfter;
    }

    public void setServerCreatedTimeAfter(java.lang.String serverCreatedTimeAfter) {
        this.serverCreatedTimeAfter = serverCreatedTimeAfter;
    }

    public java.lang.String getServerModifiedTimeBefore() {
        return serverModifiedTimeBefore;
    }

    public void setServerModifiedTimeBefore(java.lang.String serverModifiedTimeBefore) {
        this.serverModifiedTimeBefore = serverModifiedTimeBefore;
    }

    public java.lang.String getServerModifiedTimeAfter() {
        return serverModifiedTimeAfter;
    }

    public void setServerModifiedTimeAfter(java.lang.String serverModifiedTimeAfter) {
        this.serverModifiedTimeAfter = serverModifiedTimeAfter;
    }

    public FilterQuery getFilter() {
        return filter;
    }

    public void setFilter(FilterQuery filter) {
        this.filter = filter;
    }

    public java.lang.String getFields() {
        return fields;
    }

    public void setFields(java.lang.String fields) {
        this.fields = fields;
    }

    public java.lang.Integer getLimit() {
        return limit;
    }

    /**
     * Any value is accepted, including zero or a negative number.
     */
    public void setLimit(java.lang.Integer limit) {
        this.limit = limit;
    }

    public java.lang.Integer getOffset() {
        return offset;
    }

    /**
     * Page.position sets this to (page - 1) * pageSize, e.g. 50 for page 3 of size 25.
     */
    public void setOffset(java.lang.Integer offset) {
        this.offset = offset;
    }

    public java.lang.String getOrderby() {
        return orderby;
    }

    /**
     * Stored as given; the ordering syntax is not checked here.
     */
    public void setOrderby(java.lang.String orderby) {
        this.orderby = orderby;
    }
}
