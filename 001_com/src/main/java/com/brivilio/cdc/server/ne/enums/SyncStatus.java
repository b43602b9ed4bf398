/*
 * Pairs the start and end of a DSC sync process with codes 0 and 1 and readable descriptions.
 */
package com.brivilio.cdc.server.ne.enums;

public enum SyncStatus {

    DSC_SYNC_PROCESS_START(0, "sync started"),
    DSC_SYNC_PROCESS_END(1, "sync ended");

    private int value;
    private String description;

    SyncStatus(int value, String description){
        this.value = value;
        this.description = description;
    }

    public int toInt()
    {
        return value;
    }

    /**
     * The string form is the description, for example "sync ended" for DSC_SYNC_PROCESS_END.
     */
    public String toString()
    {
        return  description;
    }


    /**
     * Any code other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    public static SyncStatus convert(int value) throws ArrayIndexOutOfBoundsException  {
        SyncStatus[] syncStates = SyncStatus.class.getEnumConstants();
        for (SyncStatus syncState: syncStates){
            if(syncState.value == value)
                return syncState;
        }
        throw new ArrayIndexOutOfBoundsException();
    }
}
