/*
 * Encodes and decodes the negotiation reply, which lists the FUP versions a peer supports together
 * with an attribute bitmask for each. The list-taking constructor prepares a reply to send, and
 * writeToStream writes the ack header followed by the negotiation body. readFromStream rebuilds
 * the map from the body, keyed by the version byte. The map, its cached count versionListSize and
 * negotiationVersion are shared state: size() and the written count both come from
 * versionListSize, and the sync-request accessors read and overwrite negotiationVersion itself.
 */
package com.brivilio.cdc.server.ne.objects.messages.neNegotiation;

import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashMap;

/**
 * Negotiation reply: after the ack reply header come the negotiation version (1 byte),
 * the number of supported FUP versions (int) and one int per version
 * (attribute bitmask shifted left by 8 bits, FUP version in the low byte).
 */
public class NeNegotiationReplyCommand extends AckReply {
    /**
     * Runtime class of this instance, used as the logging source so warnings name the actual
     * subclass.
     */
    private Class<? extends NeNegotiationReplyCommand> thisClass = getClass();

    private static final int MESSAGE_HEADER_NEGOTIATION_REP_SIZE = 5; //version size + number of FUP versions in list
    public static final byte FUP_NEGOTIATION_REP_VERSION_2 = (byte) 2;

    private static final int VERSION_NUMBER_FLD_SIZE = 8;

    private int negotiationVersion = 0;
    /**
     * Kept separately from the map, and setSupportedVersionList does not refresh it, so after
     * replacing the map call setVersionListSize to keep the written count and size() in step.
     */
    private int versionListSize = 0; // number of entries in the map
    private HashMap<Byte, NeVersionInfo> supportedVersionList = new HashMap<Byte, NeVersionInfo>();

    public NeNegotiationReplyCommand() {
        super(19);
    }

    public NeNegotiationReplyCommand(AckReply ack) {
        super(ack);
    }

    public NeNegotiationReplyCommand(HashMap<Byte, NeVersionInfo> supportedVersionList) {
        super(19);
        this.negotiationVersion = FUP_NEGOTIATION_REP_VERSION_2;
        this.supportedVersionList= supportedVersionList;
        this.versionListSize = this.supportedVersionList.size();
    }

    @Override
    public void readFromStream(DataInputStream stream, int dsVersion) throws IOException {
            try {
                negotiationVersion = stream.readByte();
                int supportedVersionNum = stream.readInt(); // we got this number (int) from the stream. that's the number of versions  in the list
                supportedVersionList.clear(); // sanity measure - clear the old data

                // A zero or negative count reads no entries and leaves the map empty.
                if (supportedVersionNum > 0) {
                    for (int idx = 0; idx < supportedVersionNum; idx++) {
                        NeVersionInfo neVersionInfo = new NeVersionInfo();
                        int versionInfo = stream.readInt();
                        neVersionInfo.setFupDsVersion((byte) versionInfo);
                        // Each int splits into a version in its low byte and a mask in the
                        // remaining 24 bits; for example 770 (0x302) gives version 2 and mask 3.
                        neVersionInfo.getFupAttributeBitmask().setValue(versionInfo >>> 8);
                        // A repeated version byte overwrites the earlier entry, so versionListSize
                        // below can be smaller than the count read from the stream.
                        supportedVersionList.put(neVersionInfo.getFupDsVersion(), neVersionInfo);
                    }
                }
                versionListSize = supportedVersionList.size();

            } catch (EOFException ex) {
                LogUtils.warn(getClass(),  "fail to read NegotiationReply msg. Socket Timeout (EOF)");
                throw ex;
            } catch (SocketTimeoutException ex) {
                LogUtils.warn(thisClass,  "fail to read NegotiationReply msg: Socket Timeout");
                throw ex;
            } catch (SocketException ex) {
                LogUtils.warn(thisClass,  "fail to read NegotiationReply msg: " + ex.getMessage());
                throw ex;
            } catch (IOException ex) {
               LogUtils.warn(thisClass,  "fail to read NegotiationReply msg", ex);
               throw ex;
            }
    }


    @Override
    public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIp) throws IOException {

        // The length is set from size() before the inherited header is written by
        // super.writeToStream.
        setLength(size(dsVersion));
        super.writeToStream(stream, dsVersion, deviceIp);
        stream.writeByte(negotiationVersion);
        stream.writeInt(versionListSize);
        // HashMap keeps no fixed order, so entries may go out in any order; readFromStream keys
        // them by version, so the order does not matter on decode.
        Collection<NeVersionInfo> neVersionInfoList = supportedVersionList.values(); // get the list of Version info objects per each FUP version
        for (NeVersionInfo neVersionInfo: neVersionInfoList) {
            // This is the inverse of the read split: mask 3 and version 2 give (3 << 8) | 2 = 770.
            int versionInfoBitMask = (int) ( (neVersionInfo.getFupAttributeBitmask().getValue() << 8) |  neVersionInfo.getFupDsVersion());
            stream.writeInt(versionInfoBitMask);
        }
    }

    @Override
    public int size(int dsVersion) {
        int size = MESSAGE_HEADER_NEGOTIATION_REP_SIZE;  //header [negotiation version + list size]
        // The per-version ints are added to the header, each 4 bytes; for example three versions
        // add 12.
        size += versionListSize * 4;
        return size;
    }

    private String dataToString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<NegotiationVersion: ").append(negotiationVersion).append(">").
                     append("<VersionListSize: ").append(versionListSize).append(">").
                      append("<SupportedVersions: ");

        // An absent or empty map prints as none rather than as an empty map.
        if (supportedVersionList == null || supportedVersionList.size() == 0) {
            stringBuffer.append("none");
        } else {
            stringBuffer.append(supportedVersionList);
        }
        stringBuffer.append(">");
        return stringBuffer.toString();
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(super.toString());
        stringBuffer.append(dataToString());
        return stringBuffer.toString();
    }

    @Override
    public String toDebugString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(super.toDebugString());
        stringBuffer.append(dataToString());
        return stringBuffer.toString();
    }

    public HashMap<Byte, NeVersionInfo> getSupportedVersionList() {
        return supportedVersionList;
    }

    public void setSupportedVersionList(HashMap<Byte, NeVersionInfo> supportedVersionList) {
        this.supportedVersionList = supportedVersionList;
    }

    public int getVersionListSize() {
        return versionListSize;
    }

    public void setVersionListSize(int versionListSize) {
        this.versionListSize = versionListSize;
    }

    /**
     * Reuses negotiationVersion as the sync flag, so a reply decoded with version 2 reports false
     * here.
     */
    public boolean isSyncRequested() {
        return negotiationVersion == 1;
    }

    public int getSyncRequested() {
        return negotiationVersion;
    }

    /**
     * Overwrites negotiationVersion with 1 or 0, replacing the version 2 set by the list
     * constructor.
     */
    public void setSyncRequested(boolean syncRequested) {
        this.negotiationVersion = syncRequested ? 1 : 0;
    }

    public void setSyncRequested(int syncRequested) {
        this.negotiationVersion = syncRequested;
    }
}
