package com.intel.context.service;

import android.os.RemoteException;

import com.intel.context.service.internal.AccessRequestJson;
import com.intel.context.service.internal.AccessRequestParser;
import com.intel.context.service.internal.PolicyWriter;
import com.intel.context.service.internal.RequestEntry;
import com.intel.context.service.internal.XmlPolicyReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides methods to control access privileges.
 */
public class AccessControl {

    /**
     * Every request is sent through this binder. A RemoteException from it becomes
     * genericException.
     */
    private IAccessControlBinder binder;

    /**
     * One instance is built here and thrown for every remote failure. Its stack trace therefore
     * points at this constructor, not at the failing call.
     */
    private CFException genericException;

    /**
     * @param accessControlBinder
     *            : the binder provided by service
     */
    public AccessControl(final IAccessControlBinder accessControlBinder) {
        binder = accessControlBinder;
        genericException = new CFException("There was a problem communicating with CAC",
                CFException$Source.CFERROR_SRC_INTERFACE, CFException$ErrorCode.CFERROR_INTERNAL);
    }

    /**
     * This methods will add the policy to the server.
     * 
     * @param namespace
     *            Indicates the applicable namespace either "User" for policies
     *            defined by users or "System" for policies defined by the
     *            system.
     * @param core
     *            Contains XACML (Extensible Access Control Markup Language)
     *            policy data in string format.
     * @return It will return a true/false value, in case of success or
     *         failure, respectively.
     * @exception CFException
     *                Server error
     * @exception IllegalArgumentException
     *                Illegal parameters
     * 
     */
    public boolean addPolicy(final String namespace, final String core) throws CFException {
        // Null arguments fail with an unchecked IllegalArgumentException before any remote call.
        // They never produce a CFException.
        if (namespace == null || core == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Error container to collect the error info from the server
            CFExceptionContainer container = new CFExceptionContainer();
            // Send the request to the server
            boolean result = binder.addPolicy(namespace, core, container);
            // Handle the error if it exists
            if (!container.isEmpty()) {
                // When the server reported an error, its exception is thrown and the boolean
                // result is dropped.
                throw container.getE();
            }
            return result;
        } catch (RemoteException e) {
            // A transport failure becomes the shared internal-error exception, with source
            // interface.
            throw genericException;
        }
    }

    /**
     * This methods will remove the policy on the server.
     * 
     * @param namespace
     *            Indicates the applicable namespace either "User" for policies
     *            defined by users or "System" for policies defined by the
     *            system.
     * @param policyID
     *            The policyID to delete
     * @return It will return a true/false value, in case of success or
     *         failure, respectively.
     * @exception CFException
     *                Server error
     * @exception IllegalArgumentException
     *                Illegal parameters
     */
    public boolean removePolicy(final String namespace, final String policyID) {
        // This method declares no CFException. The catch of Throwable below lets a server
        // CFException escape unchecked, so callers must catch Exception to handle it.
        try {
            if (namespace == null || policyID == null) {
                throw new IllegalArgumentException();
            }
            try {
                CFExceptionContainer container;

                // Error container to collect the error info from the server
                container = new CFExceptionContainer();
                boolean result = binder.removePolicy(namespace, policyID, container);
                // Handle the error if it exists
                if (!container.isEmpty()) {
                    throw container.getE();
                }
                return result;
            } catch (RemoteException e) {
                throw genericException;
            }
        } catch (Throwable t) {
            // rethrow never returns. The throw keyword here only tells the compiler that the
            // method ends.
            throw rethrow(t);
        }
    }

    /**
     * This method will get the Policy from the server.
     * 
     * @param namespace
     *            Indicates the applicable namespace either "User" for policies
     *            defined by users or "System" for policies defined by the
     *            system.
     * @param policyID
     *            The policyID to get or "All" for all policies.
     * @return It will return the policy provided by the server.
     * @exception CFException
     *                Indicates any error, with the internal Context service,
     *                that can not be resolved in the Accessor.
     * @exception IllegalArgumentException
     *                Illegal parameters
     */
    public PolicyMap getPolicies(final String namespace, final String policyID) {
        // Same undeclared-rethrow pattern as removePolicy. A server CFException reaches the caller
        // unchecked.
        try {
            if (namespace == null || policyID == null) {
                throw new IllegalArgumentException();
            }
            try {
                // Error container to collect the error info from the server
                CFExceptionContainer container = new CFExceptionContainer();
                // Send the request to the server
                PolicyMap result = binder.getPolicies(namespace, policyID, container);

                // Handle the error if it exists
                if (!container.isEmpty()) {
                    throw container.getE();
                }
                return result;
            } catch (RemoteException e) {
                throw genericException;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * This methods will authenticate the Application.
     * 
     * @param credentialType
     *            Types of credentials it supports. For this release, it support
     *            "XACML_REQUEST_ATTRIBUTES_APP_ASSERTED" by using this the
     *            application can provide any attributes it has collected from
     *            the user.
     * @param flag
     *            List of attributes
     * @return It will return a true/false value, in case of success or failure,
     *         respectively.
     * @exception CFException
     *                Any error which can not be resolved by the Accessor
     * @exception IllegalArgumentExcepion
     *                Illegal parameters
     */
    public boolean assertCredentials(final AccessControl$CredentialType credentialType, final byte[] flag)
            throws CFException {
        if (credentialType == null || flag == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Error container to collect the error info from the server
            CFExceptionContainer container = new CFExceptionContainer();
            // Send the request to the server
            boolean result =
                    binder.assertCredentials(credentialType.getCode(), flag, container);

            // Handle the error if it exists
            if (!container.isEmpty()) {
                throw container.getE();
            }
            return result;
        } catch (RemoteException e) {
            throw genericException;
        }
    }

    /**
     * This methods will authenticate the Application.
     * 
     * @param credentialType
     *            Types of credentials it supports. For this release, it support
     *            "XACML_REQUEST_ATTRIBUTES_APP_ASSERTED" by using this the
     *            application can provide any attributes it has collected from
     *            the user.
     * @param flag
     *            List of attributes
     * @return It will return a true/false value, in case of success or failure,
     *         respectively.
     * @exception CFException
     *                Any error which can not be resolved by the Accessor
     * @exception IllegalArgumentExcepion
     *                Illegal parameters
     * 
     */
    public boolean assertCredentials(final AccessControl$CredentialType credentialType, final String flag)
            throws CFException {
        if (credentialType == null || flag == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The text is encoded as UTF-8 and sent through the byte-array overload. Every Java
            // platform must support UTF-8, so the catch below is not expected to run.
            return assertCredentials(credentialType, flag.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw genericException;
        }

    }

    /**
     * Set-style comparison that ignores order and duplicate counts. For example, ["a","a","b"] and
     * ["b","a"] count as the same.
     */
    private boolean isAllSame(final List<String> list1, final List<String> list2) {
        return list1.containsAll(list2) && list2.containsAll(list1);
    }

    /**
     * This methods will send the policy, in json format, to the server.
     * 
     * @param core
     *            Contains XACML (Extensible Access Control Markup Language)
     *            policy data in JSON(Javascript Object Notation) string format.
     *            Its might be like this:
     *            <p>
     *            <em>{"policy_id":"google_maps","requester_application":"com.android.apps.maps",
     *             "certificate":"123456789",
     *            "user":"user123","type":"attribute",
     *            "attributes":["ContextInfo.Location.latitude"],
     *            "actions":["read"],"default":"allow"}
     *            </em>
     * @return It will return a true/false value, in case of success or failure,
     *         respectively.
     * @exception CFException
     *                Any error which can not be resolved by the Accessor
     * 
     */
    public boolean addAccessRequest(final String core) throws CFException {
        // Flow: parse the JSON, check the fields, require all entries to agree, build XACML with
        // PolicyWriter, then store it in the "User" namespace.
        AccessRequestParser accessRequestReader;
        try {
            // Malformed JSON is reported as CFERROR_INVALID_PARAM, not as an internal error.
            accessRequestReader = new AccessRequestParser(core);
        } catch (JSONException e) {
            throw new CFException("Invalid Parameters",
                    CFException$Source.CFERROR_SRC_INTERFACE,
                    CFException$ErrorCode.CFERROR_INVALID_PARAM);
        }
        String policyId = accessRequestReader.getName();
        String requesterApplication = accessRequestReader.getRequester();
        String certificate = accessRequestReader.getCertificate();
        String user = accessRequestReader.getUser();
        Map<String, RequestEntry> requestEntryMap = accessRequestReader.getEntries();
        // Check params
        if (("").equals(policyId) || ("").equals(requesterApplication)
                || requestEntryMap == null) {
            // Only an empty string is rejected for the policy id or the requester. A null value
            // passes this check.
            throw new CFException("Invalid Parameters",
                    CFException$Source.CFERROR_SRC_INTERFACE,
                    CFException$ErrorCode.CFERROR_INVALID_PARAM);
        }
        // Check uniq actions all same
        ArrayList<String> actions = new ArrayList<String>();
        // An empty entry map is rejected here. That guarantees head is set once the loop below
        // finishes.
        if (requestEntryMap.size() <= 0) {
            throw new CFException("Invalid Parameters",
                    CFException$Source.CFERROR_SRC_INTERFACE,
                    CFException$ErrorCode.CFERROR_INVALID_PARAM);
        }
        // Every entry must match the first one in both attribute set and permitted flag. Any
        // mismatch rejects the whole request. The first entry is compared with itself.
        RequestEntry head = null;
        for (Map.Entry<String, RequestEntry> attributesEntry : requestEntryMap.entrySet()) {
            if (head == null) {
                head = attributesEntry.getValue();
            }
            if ((!isAllSame(head.getAttributes(), attributesEntry.getValue()
                    .getAttributes()))
                    || head.isPermitted() != attributesEntry.getValue().isPermitted()) {
                throw new CFException("Invalid Parameters",
                        CFException$Source.CFERROR_SRC_INTERFACE,
                        CFException$ErrorCode.CFERROR_INVALID_PARAM);
            }
        }
        // head is non-null here because the map had at least one entry.
        boolean isPermitted = head.isPermitted();

        // getAttributes must return an ArrayList, or this cast throws ClassCastException.
        actions = (ArrayList<String>) head.getAttributes();

        PolicyWriter policyWriter = new PolicyWriter(policyId, user, requestEntryMap,
                requesterApplication, certificate, actions, isPermitted);
        String input = policyWriter.toString();
        // Stored under "User", the only namespace deleteAccessRequest and getAccessRequest use.
        return this.addPolicy("User", input);
    }

    /**
     * This methods will delete access request by policyId.
     * 
     * @param policyId
     * @return return true if policy exists
     */
    public boolean deleteAccessRequest(final String policyId) {
        // Removes only from the "User" namespace. A "System" policy with the same id is not
        // touched.
        return this.removePolicy("User", policyId);
    }

    /**
     * This methods will get all access request.
     * 
     * @return It will return a list of all access requests.
     */
    public List<String> getAccessRequest() {
        List<String> list = new ArrayList<String>();
        PolicyMap policyMap;
        // "All" asks the server for every policy in the namespace.
        policyMap = this.getPolicies("User", "All");
        // The loop assumes the result has a "User" key. A missing key gives a null list here.
        List<String> policyList = policyMap.get("User");
        for (int i = 0; i < policyList.size(); i++) {
            // Each XML policy becomes one JSON string, in the order the server returned them.
            String json = convertToJson(policyList.get(i));
            list.add(json);
        }
        return list;
    }

    /**
     * Any XML parse or JSON build failure becomes a CFException with source framework and code
     * internal. It is thrown unchecked through rethrow.
     */
    private String convertToJson(final String policy) {
        try {
            XmlPolicyReader policyReader = new XmlPolicyReader();
            try {
                policyReader.parse(policy);
            } catch (XmlPullParserException e) {
                throw new CFException(e.getMessage(), CFException$Source.CFERROR_SRC_FRAMEWORK,
                        CFException$ErrorCode.CFERROR_INTERNAL);
            } catch (IOException e) {
                throw new CFException(e.getMessage(), CFException$Source.CFERROR_SRC_FRAMEWORK,
                        CFException$ErrorCode.CFERROR_INTERNAL);
            }
            String policy_id = policyReader.getName();
            Map<String, String> info = policyReader.getValues();
            String requester_application = info.get("requesterApplication");
            String certificate = info.get("CERTIFICATE");
            String user = info.get("USER");
            List<String> attributes = policyReader.getKeys();
            Map<String, Boolean> attributeMap = new HashMap<String, Boolean>();
            for (String attribute : attributes) {
                // isAllowed applies to the whole policy, so every attribute gets the same flag.
                attributeMap.put(attribute, policyReader.isAllowed());
            }
            // Only "read" and "create" are reported, always in that order. A policy with neither
            // gives an empty list.
            List<String> actions = new ArrayList<String>();
            if (policyReader.canRead()) {
                actions.add("read");
            }
            if (policyReader.canCreate()) {
                actions.add("create");
            }

            AccessRequestJson accessRequestJson;
            try {
                accessRequestJson = new AccessRequestJson(policy_id, "",
                        requester_application, certificate, user, attributeMap, actions);
            } catch (JSONException e) {
                throw new CFException(e.getMessage(), CFException$Source.CFERROR_SRC_FRAMEWORK,
                        CFException$ErrorCode.CFERROR_INTERNAL);
            }
            return accessRequestJson.toString();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws the given throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is erased at runtime, so the cast does no check. The original throwable, checked or
        // not, leaves with its own type. Nothing is ever returned.
        throw (T) thrown;
    }

}
