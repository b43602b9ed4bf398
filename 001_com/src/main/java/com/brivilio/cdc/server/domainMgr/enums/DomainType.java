package com.brivilio.cdc.server.domainMgr.enums;

/**
 * Values are not contiguous: 3 is unused, so ordinal and value differ for ipv6range.
 */
public enum DomainType {

    label(0),
    ipv4range(1),
    subnet(2),
    ipv6range(4);

    private int value;
    DomainType (int value) {
        this.value = value;
    }

    public int toInt(){
        return value;
    }
    /**
     * Get enumerator from integer value
     * @param value integer
     * @return enum representing this integer
     * @throws ArrayIndexOutOfBoundsException if no constant has this value
     */
    public static DomainType convert(int value) throws ArrayIndexOutOfBoundsException
    {
        for(DomainType pureNotiyTypes : DomainType.class.getEnumConstants())
        {
            if (pureNotiyTypes.value == value)
            {
                return pureNotiyTypes;
            }
        }
        throw new ArrayIndexOutOfBoundsException();
    }
}
