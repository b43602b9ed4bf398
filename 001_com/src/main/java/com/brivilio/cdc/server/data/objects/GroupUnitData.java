/*
 * Holds a thread-safe map from a string key to per-group bandwidth figures; the setter stores the
 * caller's map itself rather than a copy.
 */
package com.brivilio.cdc.server.data.objects;

import java.util.concurrent.ConcurrentHashMap;

public class GroupUnitData
{
    private ConcurrentHashMap<String, GroupUnitDataBw> groupData = new ConcurrentHashMap<String, GroupUnitDataBw>();

    public ConcurrentHashMap<String, GroupUnitDataBw> getGroupData()
    {
        return groupData;
    }

    public void setGroupData(
            ConcurrentHashMap<String, GroupUnitDataBw> groupUnitBw)
    {
        this.groupData = groupUnitBw;
    }

}
