/*
 * Keeps a duplicate-free list of channel ids and converts it to and from a 1024-byte flag array,
 * in which a byte of 1 at index i marks id i as present.
 */
package com.brivilio.cdc.server.data;

import java.util.ArrayList;

/**
 * The Class ABCList.
 */
public class ABCList
{

    private ArrayList<Short> channelIdList = new ArrayList<Short>();
    public static final int ABSTRACT_CHANNEL_SIZE = 1024;

    public ABCList()
    {
    }

    
    /**
     * Sets the channel id.
     * 
     * @param channelId the new channel id
     */
    public void setChannelId(short channelId)
    {
        // An id already in the list is skipped, so each id appears once.
        if (!channelIdList.contains(channelId))
        {
            channelIdList.add(channelId);
        }
    }

    /**
     * Builds the channel ids.
     * 
     * @return the byte[]
     */
    public byte[] buildChannelIds()
    {
        byte[] channelIds = new byte[ABSTRACT_CHANNEL_SIZE];
        for (Short channelId : channelIdList)
        {
            // An id outside 0 to 1023 throws ArrayIndexOutOfBoundsException; for ids 3 and 7, only
            // bytes 3 and 7 become 1.
            channelIds[channelId] = 1;
        }

        return channelIds;
    }

    /**
     * Load channel ids.
     * 
     * @param channelIds the channel ids
     */
    public void loadChannelIds(byte[] channelIds)
    {
        buildChannelIdLists(channelIds);
    }

    private ArrayList<Short> buildChannelIdLists(byte[] channelIds)
    {
        // Replaces the current list rather than merging into it; only bytes exactly equal to 1
        // count, and an array shorter than 1024 bytes throws.
        channelIdList.clear();
        for (short i = 0; i < ABSTRACT_CHANNEL_SIZE; i++)
        {
            if (channelIds[i] == 1)
            {
                channelIdList.add(i);
            }
        }
        return channelIdList;
    }

    public ArrayList<Short> getList()
    {
        return this.channelIdList;
    }

    @Override
    public String toString()
    {
        return channelIdList.toString();
    }

}
