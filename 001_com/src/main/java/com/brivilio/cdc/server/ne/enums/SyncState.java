/*
 * Pairs each sync state with an int code 0 to 4 and a readable description; convert maps a code
 * back to its state, and exist tests a code without throwing.
 */
package com.brivilio.cdc.server.ne.enums;

public enum SyncState {

    SYNC_START(0, "sync started"),
    SYNCING(1,"syncing"),
    SYNC_END(2, "sync finalized"),
    NOT_SYNC(3, "not in sync"),
    SYNCED(4, "synced");



    private int value;
    private String description;

    SyncState(int value, String description){
        this.value = value;
        this.description = description;
    }

    public int toInt()
    {
        return value;
    }

    /**
     * Returning the description means logging or string concatenation shows text such as "not in
     * sync", while name() and valueOf still work with the constant names.
     */
    public String toString()
    {
        return  description;
    }


    public static SyncState convert(int value) throws ArrayIndexOutOfBoundsException  {
        SyncState[] webServerConnStates = SyncState.class.getEnumConstants();
        for (SyncState connState: webServerConnStates){
            if(connState.value == value)
                return connState;
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * Same scan as convert, but a miss gives false, so callers can check a code like 5 before
     * converting it.
     */
    public static boolean exist(int value) throws ArrayIndexOutOfBoundsException  {
        SyncState[] webServerConnStates = SyncState.class.getEnumConstants();
        for (SyncState connState: webServerConnStates){
            if(connState.value == value)
                return true;
        }
        return false;
    }
}
