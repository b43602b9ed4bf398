/*
 * Holds the network unit id for a delete command; the id is stored through the parent class's
 * setCommonHostData. clean puts the id back to 0 for reuse. Both pool hooks do nothing because the
 * object holds no pooled members. Both string forms print the parent's toString followed by the
 * id, converted by Util.intToLong.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.messages;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;
import com.brivilio.cdc.utils.Util;

/**
 * generic NeNetworkUnitDelete class 
 */
public abstract class NeNetworkUnitDeleteV30<T> extends NeCommandHostData<T>
{
    
    
    public NeNetworkUnitDeleteV30() {
      
    }


    
    /**
     * clean the object for reuse. 
     */
    @Override
    public void clean() {
        super.clean();
        setNetworkUnitId(0);
    }
    
    /**
     * set data.
     * @param networkUnitId 
     */
    public void setData(int networkUnitId) {
        // The id goes through the shared host-data setter rather than setNetworkUnitId.
        super.setCommonHostData(networkUnitId);
    }
    
    @Override
    public void returnPrivateObjToPool() {

    }
    @Override
    public void setPrivatesReferenceCount(int newRefrenceCounter) {
        //do nothing.
    }
    @Override
    public String toString ()
    {
        StringBuilder stringBuilder = new StringBuilder ();
        stringBuilder
                .append (super.toString ())
                .append ("<networkUnitId: ").append(Util.intToLong(getNetworkUnitId())).append(">");
        return stringBuilder.toString ();
    }
    
    @Override
    public String toDebugString() {
    	StringBuilder stringBuilder = new StringBuilder ();
        stringBuilder
                .append (super.toString ())
                .append ("<networkUnitId: ").append(Util.intToLong(getNetworkUnitId())).append(">");
        return stringBuilder.toString ();
    }

    

}
