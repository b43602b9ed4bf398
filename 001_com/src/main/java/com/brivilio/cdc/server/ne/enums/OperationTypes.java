/*
 * Maps operation codes 0 to 3 (add, delete, update, report and update) to constants; convert
 * throws ArrayIndexOutOfBoundsException for codes outside that set, such as 4 or -1.
 */
package com.brivilio.cdc.server.ne.enums;

public enum OperationTypes {
    Add					(0),
    Delete				(1),
    Update				(2),
    ReportAndUpdate		(3);
 
    private int value;
 
    OperationTypes(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	

    public static OperationTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
      OperationTypes[] operationTypes = OperationTypes.class.getEnumConstants();
      for (OperationTypes op: operationTypes){
        if(op.value == value)
          return op;
      }
      throw new ArrayIndexOutOfBoundsException();
    }
}
