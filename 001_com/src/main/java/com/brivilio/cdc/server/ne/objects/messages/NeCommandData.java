package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.utils.LongBitmask;
import com.brivilio.cdc.utils.objectPool.PoolObjectInterface;

/**
 * base class for NE command data objects that track the FUP versions
 * for which the message is invalid.
 * 
 */
public abstract class NeCommandData<T> extends PoolObjectInterface<T>
{
    /**
     * Bitmask constants meant to be combined through addInvalidFupVersionBitmask.
     */
    public static long INVALID_FUP_VERSIONS_13_TO_22 = 4190208L;
    public static long INVALID_FUP_VERSIONS_13_TO_23 = 8384512L;
    public static long INVALID_FUP_VERSIONS_13_TO_19_AND_22 = 2617344L;

    /**
     * Each bit index is a DS version. Zero means the message is valid for every version.
     */
    private long invalidFupVersionBitmask;

    @Override
    public void clean()
    {
        this.invalidFupVersionBitmask = 0;
    }

    public long getInvalidFupVersionBitmask()
    {
        return this.invalidFupVersionBitmask;
    }

    public void addInvalidFupVersionBitmask(long dsVersionsBitmask)
    {
        // Bits are only ever added by OR. Only clean() resets them.
        this.invalidFupVersionBitmask = LongBitmask.orValue(this.invalidFupVersionBitmask, dsVersionsBitmask);
    }

    /**
     * utility method to check if message is invalid for the given DS version.
     * 
     * @param dsVersion
     * @return true if message is invalid for DS version, else false
     */
    public boolean isInvalidForFupVersion(int dsVersion)
    {
        // The version is cast to byte before the lookup. For example, 300 becomes 44, so values
        // above 127 wrap around.
        return LongBitmask.isBitSet(this.invalidFupVersionBitmask, (byte)dsVersion);
    }

    private String toStr()
    {
        // Empty when no version is marked invalid, which keeps subclass strings free of an empty
        // tag.
        return this.invalidFupVersionBitmask == 0 ? "" : 
            "<invalidForFupVersion: " + LongBitmask.toString(this.invalidFupVersionBitmask) + ">";
    }

    @Override
    public String toString()
    {
        return toStr();
    }

    public String toDebugString()
    {
        return toStr();
    }
}
