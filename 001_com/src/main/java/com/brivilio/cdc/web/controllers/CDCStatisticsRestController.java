/*
 * Serves read-only statistics for the dashboard: counts and table rows built from the network
 * units held by NetworkUnitMapper, the number of configured NE targets, and a star-shaped topology
 * chart. Each endpoint reads the shared singletons afresh on every request and keeps no state of
 * its own, so each answer reflects whatever NetworkUnitMapper, CdcConfiguration,
 * NetunitReportService and NeManagerAgent hold at that moment. The topology puts the local CDC
 * node at the centre and links to it each ClearSee entry that has an IP and each NE manager.
 */
package com.brivilio.cdc.web.controllers;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.dto.NetUnitsDTO;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.ne.NeManager;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.server.ne.enums.NeConnectionState;
import com.brivilio.cdc.server.statistics.NetunitReportService;
import com.brivilio.cdc.server.statistics.objects.ClearSeeData;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.web.models.networkTopology.TopologyChart;
import com.brivilio.cdc.web.models.networkTopology.enums.ProductEnum;
import com.brivilio.cdc.web.models.networkTopology.objects.TopologyLink;
import com.brivilio.cdc.web.models.networkTopology.objects.TopologyNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * This controller is responsible for all statistics objects requests
 *
 */
@RestController
@ApiIgnore
@RequestMapping("/statistics")
public class CDCStatisticsRestController {

    /**
     * Counts units by inbound congestion state; a unit in any other state adds to the total only,
     * so 5 units of which 2 are CONGESTED and 1 is CLEARED give (5, 2, 1).
     */
    @RequestMapping(value = "/netUnits", method = RequestMethod.GET)
    public @ResponseBody
    NetUnitsDTO netUnits() {
        Collection<NetworkUnitData> networkUnitDataList = NetworkUnitMapper.getInstance().getAllNetworkUnits();

        int totalCongested = 0;
        int totalCleared = 0;
        for (NetworkUnitData networkUnitData : networkUnitDataList) {
            if (networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CONGESTED) {
                totalCongested++;
            } else if (networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CLEARED) {
                totalCleared++;
            }
        }

        return new NetUnitsDTO(networkUnitDataList.size(), totalCongested, totalCleared);
    }

    /**
     * Builds one row per network unit: its id as a string, its name, then the unit's properties
     * row appended in order. All rows are wrapped under the key "data", so the reply is a single
     * object holding a list of rows.
     */
    @RequestMapping(value = "/netUnitsMap", method = RequestMethod.GET)
    public @ResponseBody
    HashMap<String, ArrayList<ArrayList<Object>>> netUnitsMap() {
        ArrayList<ArrayList<Object>> netUnits = new ArrayList<>();

        Collection<NetworkUnitData> networkUnitDataList = NetworkUnitMapper.getInstance().getAllNetworkUnits();

        for (NetworkUnitData networkUnitData : networkUnitDataList) {
            ArrayList<Object> netUnit = new ArrayList<>();
            netUnit.add(String.valueOf(networkUnitData.getCongestionControlNetunitConfig().getNetUnitId()));
            netUnit.add(networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
            netUnit.addAll(networkUnitData.getPropertiesRow());
            netUnits.add(netUnit);
        }
        HashMap<String, ArrayList<ArrayList<Object>>> data = new HashMap<>();
        data.put("data", netUnits);
        return data;
    }

    /**
     * Reports how many NE targets the configuration lists, and 0 while either the configuration or
     * its list is still null.
     */
    @RequestMapping(value = "/managedAOSDevices", method = RequestMethod.GET)
    public @ResponseBody
    int devices() {
        if (CdcConfiguration.getCdcConfigData() != null && CdcConfiguration.getCdcConfigData().getNeTargetInfoList() != null) {
            return CdcConfiguration.getCdcConfigData().getNeTargetInfoList().size();
        }
        return 0;
    }

    /**
     * Node ids are "p" plus one counter shared by all node kinds, and link ids count from 0, in
     * the order CDC, ClearSee, AOS. With one ClearSee entry that has an IP and two NE managers,
     * the nodes are p0 (CDC), p1 (ClearSee), p2 and p3 (AOS), and links 0 to 2 all start at p0.
     */
    @RequestMapping(value = "/topologyChart", method = RequestMethod.GET)
    public @ResponseBody
    TopologyChart topologyChart() throws IOException {
        int nodesIDs = 0;
        int linksIDs = 0;
        ArrayList<TopologyNode> nodes = new ArrayList<>();
        ArrayList<TopologyLink> links = new ArrayList<>();

        //CDC device
        TopologyNode cdcNode = new TopologyNode("p" + String.valueOf(nodesIDs++), ProductEnum.CDC, Util.getLocalIP());
        nodes.add(cdcNode);

        //ClearSee devices and links
        if (NetunitReportService.getInstance().getClearSeeDataMap() != null && !NetunitReportService.getInstance().getClearSeeDataMap().isEmpty()) {
            for (Map.Entry<String, ClearSeeData> clearSeeState : NetunitReportService.getInstance().getClearSeeDataMap().entrySet()) {
                // Entries with no target info or an empty IP are skipped without using up a node
                // or link id.
                if (clearSeeState.getValue().getTargetIpInfo() != null && !clearSeeState.getValue().getTargetIpInfo().getIp().isEmpty()) {
                    TopologyNode csNode = new TopologyNode("p" + String.valueOf(nodesIDs++), ProductEnum.ClearSee, clearSeeState.getValue().getTargetIpInfo().getIp());
                    nodes.add(csNode);
                    // The link status is "good" when the ClearSee is active, otherwise "bad".
                    links.add(new TopologyLink(linksIDs++, cdcNode, csNode, clearSeeState.getValue().isCsActive() ? "good" : "bad"));
                }
            }
        }

        //AOS devices and links
        Set<NeManager> neManagerList = NeManagerAgent.instance().getAllNeManagers();
        if (neManagerList != null && !neManagerList.isEmpty()) {
            for (NeManager neManager : neManagerList) {
                TopologyNode aosNode = new TopologyNode("p" + String.valueOf(nodesIDs++), ProductEnum.AOS, neManager.getNeIpReadable());
                nodes.add(aosNode);
                // Only the Connected state gives "good"; every other connection state is shown as
                // "bad".
                links.add(new TopologyLink(linksIDs++, cdcNode, aosNode, neManager.getConnected() == NeConnectionState.Connected ? "good" : "bad"));
            }
        }

        return new TopologyChart(nodes, links);
    }
}
