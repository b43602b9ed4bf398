/*
 * Holds a data source's version number as one byte, together with a bitmask of attributes wrapped
 * in an IntBitmask. Instances are compared field by field through equals_, not through
 * Object.equals, so hash-based collections still treat two equal-valued instances as different
 * keys.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.utils.IntBitmask;

public class NeVersionInfo
{
    private byte fupDsVersion;
    private IntBitmask fupAttributeBitmask = new IntBitmask();

    public NeVersionInfo()
    {
    }

    /**
     * Copies the int into this instance's own IntBitmask rather than keeping a caller's object.
     */
    public NeVersionInfo(byte fupDsVersions, int fupAttributeBitmask)
    {
        this.fupDsVersion = fupDsVersions;
        this.fupAttributeBitmask.setValue(fupAttributeBitmask);
    }

    public byte getFupDsVersion()
    {
        return this.fupDsVersion;
    }

    public void setFupDsVersion(byte fupDsVersion)
    {
        this.fupDsVersion = fupDsVersion;
    }

    public IntBitmask getFupAttributeBitmask()
    {
        return this.fupAttributeBitmask;
    }

    public void setFupAttributeBitmask(IntBitmask fupAttributeBitmask)
    {
        this.fupAttributeBitmask = fupAttributeBitmask;
    }

    public boolean equals_(NeVersionInfo neVersionInfo)
    {
         return this.fupDsVersion == neVersionInfo.getFupDsVersion() &&
            this.fupAttributeBitmask.equals_(neVersionInfo.getFupAttributeBitmask());
    }

    @Override
    public String toString()
    {
        return 
            "<DsVersions: " + this.fupDsVersion + ">" +
            "<AttributeBitSet: " + this.fupAttributeBitmask + ">";
    }
}
