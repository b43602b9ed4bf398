/*
 * Base for pooled command data that tracks, in one long bitmask, which FUP versions the data is
 * invalid for; bits only accumulate until clean zeroes them.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.utils.LongBitmask;
import com.brivilio.cdc.server.utils.objectPool.PoolObjectInterface;

public abstract class NeCommandData<T> extends PoolObjectInterface<T> {
    public static long INVALID_FUP_VERSIONS_13_TO_22 = 4190208L;
    public static long INVALID_FUP_VERSIONS_13_TO_23 = 8384512L;
    public static long INVALID_FUP_VERSIONS_13_TO_19_AND_22 = 2617344L;

    private long invalidFupVersionBitmask;

    @Override
    public void clean() {
        invalidFupVersionBitmask = 0;
    }

    public long getInvalidFupVersionBitmask() {
        return invalidFupVersionBitmask;
    }

    public void addInvalidFupVersionBitmask(long newInvalidFupVersionBitMask) {
        // OR-ing keeps earlier bits, so adding never removes a mark.
        invalidFupVersionBitmask = LongBitmask.orValue(invalidFupVersionBitmask, newInvalidFupVersionBitMask);
    }

    public boolean isInvalidForFupVersion(int fupVersion) {
        // The version is cast to byte, so values outside -128..127 wrap; for example, 300 becomes
        // 44.
        return LongBitmask.isBitSet(invalidFupVersionBitmask, (byte) fupVersion);

    }

    private String toStr() {
        // The output is empty when no version is marked, so subclasses can prepend it
        // unconditionally.
        return invalidFupVersionBitmask == 0 ? "" : "<invalidForFupVersion: " + LongBitmask.toString(invalidFupVersionBitmask) + ">";
    }

    public String toString() {
        return toStr();
    }

    public String toDebugString() {
        return toStr();
    }
}
