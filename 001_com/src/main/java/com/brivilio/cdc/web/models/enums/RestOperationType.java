/*
 * Operation kinds with fixed integer codes 0 to 2 that convert in both directions.
 */
package com.brivilio.cdc.web.models.enums;

/**
 * A Indication of the allowed operation token
 * */
public enum RestOperationType {
    PUT(0), DELETE(1), CLEAR_AND_PUT(2);

    private int value;

    RestOperationType(int value) {
        this.value = value;
    }
    public int toInt(){ return this.value; }

    /**
     * Searches the constants one by one for a matching code; an unknown code such as 3 or -1
     * throws ArrayIndexOutOfBoundsException instead of returning null.
     */
    public static RestOperationType convert(int value) throws ArrayIndexOutOfBoundsException {

        for(RestOperationType operationTypes : RestOperationType.class.getEnumConstants()){
            if (operationTypes.value == value)
                return operationTypes;
        }

        throw new ArrayIndexOutOfBoundsException();
    }
}
