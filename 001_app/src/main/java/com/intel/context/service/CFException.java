package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error codes returned by the framework, its internal sources and interfaces.
 * 
 */
public class CFException extends Exception implements Parcelable {

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CFException> CREATOR = new CFException$1();

    /** String with the error information. */
    public String message;

    /** Source of the error. */
    public CFException$Source source;

    /** Error code value. */
    public CFException$ErrorCode errCode;

    public void setSource(final int src) {
        // Indexes values() by the received integer. That works only while each constant's code
        // equals its position, 0 to 7. An out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        source = CFException$Source.values()[src];
    }

    public void setErrCode(final int c) {
        // Same rule as setSource: codes 0 to 17 must equal the positions of the constants.
        errCode = CFException$ErrorCode.values()[c];
    }

    /**
     * @return the source
     */
    public CFException$Source getSource() {
        return source;
    }

    /**
     * @param src
     *            the source to set
     */
    public void setSource(final CFException$Source src) {
        source = src;
    }

    /**
     * @return the errCode
     */
    public CFException$ErrorCode getErrCode() {
        return errCode;
    }

    /**
     * @param cod
     *            the errCode to set
     */
    public void setErrCode(final CFException$ErrorCode cod) {
        errCode = cod;
    }

    /**
     * @param v
     *            the message to set
     */
    public void setMessage(final String v) {
        message = v;
    }

    /**
     * Initiate with empty exception.
     */
    public CFException() {
        message = new String("Empty default exception");
        source = CFException$Source.CFERROR_SRC_UNKNOWN;
        errCode = CFException$ErrorCode.CFERROR_SUCCESS;
    }


    /**
     * The client used this exception (and its childs)to define different error.
     * 
     * @param msg
     *            The message Of this Exception
     * @param src
     *            The source of this exception
     * @param ec
     *            The error code
     */
    public CFException(final String msg, CFException$Source src, CFException$ErrorCode ec) {
        message = msg;
        source = src;
        errCode = ec;
    }

    /**
     * Creates using a parcel object.
     * @param in the parcelable
     */
    CFException(final Parcel in) {
        // Defaults are set before reading the parcel.
        source = CFException$Source.CFERROR_SRC_UNKNOWN;
        errCode = CFException$ErrorCode.CFERROR_SUCCESS;
        readFromParcel(in);
    }

    /**
     * Returns this class's own field. The message is never handed to the Exception superclass.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order is source code, error code, then message. readFromParcel must read in exactly
     * this order.
     */
    public void writeToParcel(final Parcel out, final int flags) {
        int src = source.getCode();
        int error = errCode.getCode();
        out.writeInt(src);
        out.writeInt(error);
        out.writeString(message);
    }

    public void readFromParcel(final Parcel in) {
        int src = in.readInt();
        int error = in.readInt();
        this.setErrCode(error);
        this.setSource(src);
        // This writes the field of the shared enum constant. While code equals position, it stores
        // the value already there.
        source.code = src;
        errCode.code = error;
        message = in.readString();
    }


}
