/*
 * Describes device hardware: RAM size, CPU, board, external-memory flag and a Display are set by
 * the constructor, while hardware name and total storage size are optional and start null. The
 * CPU, board and display setters reject null with IllegalArgumentException; the optional values'
 * getters throw NoSuchElementException until set. Gson maps each field to the JSON key in its
 * annotation.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

public class Hardware {

    @SerializedName("totalRamSize")
    private Double mTotalRamSize;

    @SerializedName("cpu")
    private String mCpu;

    @SerializedName("board")
    private String mBoard;

    @SerializedName("hasExternalMemory")
    private Boolean mHasExternalMemory;

    @SerializedName("display")
    private Display mDisplay;

    @SerializedName("totalStorageSize")
    private Double mTotalStorageSize;

    @SerializedName("hardwareName")
    private String mHardwareName;

    /**
     * Sets the CPU first, so a null cpu fails before any other field is touched; board and display
     * are checked later in the order shown.
     */
    public Hardware(double totalRamSize, String cpu, String board, boolean hasExternalMemory, Display display) {
        setCpu(cpu);
        setTotalRamSize(totalRamSize);
        setBoard(board);
        setHasExternalMemory(hasExternalMemory);
        setDisplay(display);

    }

    public final void setTotalRamSize(double totalRamSize) {
        this.mTotalRamSize = totalRamSize;
    }

    /**
     * Unboxes the Double field, which the constructor always fills from a primitive argument.
     */
    public final double getTotalRamSize() {
        return this.mTotalRamSize;
    }

    /**
     * Accepts null, which makes getHardwareName throw again.
     */
    public final void setHardwareName(String hardwareName) {
        this.mHardwareName = hardwareName;
    }

    public final String getHardwareName() {
        if (mHardwareName == null) {
            throw new NoSuchElementException("hardwareName Unavailable");
        }
        return mHardwareName;
    }

    public final double getTotalStorageSize() {
        if (this.mTotalStorageSize == null) {
            throw new NoSuchElementException("totalStorageSize Unavailable");
        }
        return this.mTotalStorageSize;
    }

    /**
     * Takes a primitive, so once called the storage size can't go back to unavailable; after
     * setTotalStorageSize(64.0) the getter returns 64.0.
     */
    public final void setTotalStorageSize(double totalStorageSize) {
        this.mTotalStorageSize = totalStorageSize;
    }

    public final void setCpu(String cpu) {
        if (cpu == null) {
            throw new IllegalArgumentException("Hardware 'cpu' parameter can not be null");
        }
        this.mCpu = cpu;
    }

    public final String getCpu() {
        return this.mCpu;
    }

    public final void setBoard(String board) {
        if (board == null) {
            throw new IllegalArgumentException("Hardware 'board' parameter can not be null");
        }
        this.mBoard = board;
    }

    public final String getBoard() {
        return this.mBoard;
    }

    public final void setHasExternalMemory(boolean hasExternalMemory) {
        this.mHasExternalMemory = hasExternalMemory;
    }

    /**
     * Unboxes a Boolean that the constructor always sets.
     */
    public final boolean getHasExternalMemory() {
        return this.mHasExternalMemory;
    }

    public final void setDisplay(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Hardware 'display' parameter can not be null");
        }
        this.mDisplay = display;
    }

    public final Display getDisplay() {
        return this.mDisplay;
    }

}
