/*
 * Runs the rules from the Spring-injected container over the network units named in a batch of
 * statistics records. Each record's unit id is looked up through the mapper. Units that are
 * missing or marked deleted are skipped, and the others have their rule data inserted into one new
 * session. Rules then fire once over the whole batch, and the session is disposed.
 */
package com.brivilio.cdc.web.services.qoe;

import com.brivilio.cdc.configuration.enums.NetunitState;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;

import java.util.List;

import org.kie.api.KieServices;
import org.kie.api.runtime.KieContainer;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.KieSessionConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QOEService {

    @Autowired
    private KieContainer kContainer;

    public void netunitState(List<NetunitStatisticsData> netunitStatisticsDataList, NetworkUnitMapper networkUnitMapper) {

        KieSessionConfiguration ksconf = KieServices.Factory.get().newKieSessionConfiguration();
        KieSession kieSession = kContainer.newKieSession(ksconf);
        netunitStatisticsDataList.forEach(netunitStatisticsData -> {
            NetworkUnitData networkUnitData = networkUnitMapper.getNetworkUnitData(netunitStatisticsData.getNetunitId());

            if (networkUnitData == null)
                return;

            // Holding the unit's lock makes the deleted check and the read of its rule data a
            // single step for threads that lock the same object.
            synchronized (networkUnitData) {
                if (networkUnitData.getState() == NetunitState.DELETED)
                    return;

                kieSession.insert(networkUnitData.getDroolsData());
            }

        });

        kieSession.fireAllRules();

        kieSession.dispose();
    }
}
