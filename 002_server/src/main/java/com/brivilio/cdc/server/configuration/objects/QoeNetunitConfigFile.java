/*
 * Bundles a list of NetunitConfigData with a string; both are stored by reference in
 * package-private fields that have no accessors.
 */
package com.brivilio.cdc.server.configuration.objects;

import java.util.List;

public class QoeNetunitConfigFile {

    String qoeNetunitConfigFileZipped;
    List<NetunitConfigData> unitList;

    public QoeNetunitConfigFile(List<NetunitConfigData> unitList, String qoeNetunitConfigFileZipped) {
        this.unitList = unitList;
        this.qoeNetunitConfigFileZipped = qoeNetunitConfigFileZipped;
    }

}
