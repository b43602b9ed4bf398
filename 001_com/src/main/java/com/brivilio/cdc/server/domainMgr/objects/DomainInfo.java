/*
 * Holds one domain's identity, its IPv4/IPv6 bounds and the command receivers attached to it. The
 * constructor builds an IPv6 mask from the start address and stores both bounds as the result of
 * masking them with it, so the getters return the masked values. Receivers live in a map keyed by
 * their fup id, and the list getters hand out fresh copies of it. toString reads the two bounds as
 * subnet and netmask only for the subnet type and as a range otherwise.
 */
package com.brivilio.cdc.server.domainMgr.objects;

import com.brivilio.cdc.server.communication.messages.IPv6InfoMask;
import com.brivilio.cdc.server.communication.messages.IpInfo;
import com.brivilio.cdc.server.domainMgr.enums.DomainType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for domain data and manage its CMD receivers.
 */
public class DomainInfo {
    private String domainName;
    private int domId;
    private DomainType domainType;

    /*
     * If domain type is define by subnet , the IPV4/IPV6 subnet is
     * located at ipInfoFrom and the subnet mask is located at ipInfoTo.
     * Otherwise, the IPV4/IPV6 range represents by ipInfoFrom <---> ipInfoTo
     */
    private IpInfo ipInfoFrom = new IpInfo();
    private IpInfo ipInfoTo = new IpInfo();
    private IPv6InfoMask ipv6InfoMask = new IPv6InfoMask();
    /*
         * Domain label for adding domain accounting info
         */
    private String label;

    int count = 0;

    /**
     * Keyed by each receiver's fup id; created empty in the constructor and never reassigned.
     */
    private volatile HashMap<Integer, CmdReceiver> cmdRecvMap;

    public DomainInfo(String domainName, int domId, DomainType domainType,
                      IpInfo ipInfoFrom,
                      IpInfo ipInfoTo,
                      String label) {

        this.domainName = domainName;
        this.ipInfoFrom = new IpInfo(ipInfoFrom);
        this.ipInfoTo = new IpInfo(ipInfoTo);
        // The mask must be filled from the start address before the two Mask calls below use it;
        // the copies made just above are replaced by those masked results.
        this.ipv6InfoMask.setIpv6Info(ipInfoFrom.getIpv6());
        this.domId = domId;
        this.domainType = domainType;
        this.ipInfoFrom = ipInfoFrom.Mask(ipv6InfoMask);
        this.ipInfoTo = ipInfoTo.Mask(ipv6InfoMask);
        // A null label becomes an empty string, so getLabel returns null only if setLabel is later
        // given null.
        this.label = label == null ? "" : label;

        cmdRecvMap = new HashMap<>();
    }

    public void addReceiver(CmdReceiver cmdReceiver) {
        // Putting a receiver whose fup id is already present replaces the earlier one.
        cmdRecvMap.put(cmdReceiver.getFupId(), cmdReceiver);
    }

    public CmdReceiver getReceiver(Integer cmdRecvId) {
        return cmdRecvMap.get(cmdRecvId);
    }

    public List<CmdReceiver> getRecvList() {
        // Returns a copy, so adding to or removing from the list leaves the map unchanged.
        return new LinkedList<CmdReceiver>(cmdRecvMap.values());
    }

    public List<Integer> getFupIdList() {
        return new LinkedList<Integer>(cmdRecvMap.keySet());
    }

    public CmdReceiver getFirstRecv() {
        // Returns whichever entry the HashMap yields first, which follows hash order rather than
        // insertion order; null when no receiver was added.
        for (Iterator<Map.Entry<Integer, CmdReceiver>> it = cmdRecvMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, CmdReceiver> entry = it.next();
            return entry.getValue();
        }
        return null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


    public int getDomId() {
        return domId;
    }

    public boolean containsReceiver(Integer fupId) {
        return cmdRecvMap.containsKey(fupId);
    }

    public IpInfo getIpInfoFrom() {
        return ipInfoFrom;
    }

    public IpInfo getIpInfoTo() {
        return ipInfoTo;
    }

    public IPv6InfoMask getIpv6InfoMask() {
        return ipv6InfoMask;
    }

    public DomainType getDomainType() {
        return domainType;
    }

    public void setDomainType(DomainType domainType) {
        this.domainType = domainType;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    @Override
    public String toString() {


        StringBuilder stringBuilder = new StringBuilder()
                .append("<domainName:").append(domainName).append(">")
                .append("<domainId:").append(domId).append(">");

        if (this.domainType == DomainType.subnet) {
            stringBuilder.append("<subnet:").append(ipInfoFrom).append(">")
                    .append("<netmask:").append(ipInfoTo).append(">");
        } else {
            stringBuilder.append("<ipInfoFrom:").append(ipInfoFrom).append(">")
                    .append("<ipInfoTo:").append(ipInfoTo).append(">");
        }
        return stringBuilder.toString();
    }
}
