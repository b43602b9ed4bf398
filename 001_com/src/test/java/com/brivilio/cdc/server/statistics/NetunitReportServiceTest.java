/*
 * Parses hand-built rows in the legacy and learning formats of the statistics service and checks
 * which rows are kept, which columns fill which fields, and which input makes the whole report
 * null.
 */
package com.brivilio.cdc.server.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The legacy and learning row formats of the statistics service, as the engine parses and refuses them.
 */
class NetunitReportServiceTest {

    private final NetunitReportService service = NetunitReportService.getInstance();

    /**
     * 25 columns: two times, LINE, unit id, name, then 20 numeric columns.
     */
    static final String LEGACY = "2026-01-01 10:00:00,2026-01-01 10:01:00,LINE,101,unit-a,110,5500,2900,5400,2800,0.60,0.45,0.61,0.46,42,43,61,62,30,5000,2800,6000,3000,0.5,0.4";

    @Test
    void legacyRowsAreReadByColumnAndAShortRowRefusesTheReport() {
        // A valid row, a quoted row whose id 4294967295 overflows to -1 as a 32-bit int, a row
        // with an empty id, a blank line and a row after it.
        List<NetunitStatisticsData> rows = service.parseNetunitStatisticsReport(LEGACY + "\n\"" + LEGACY.replace(",101,", ",4294967295,") + "\"\n"
                + LEGACY.replace(",101,", ",,") + "\n\n" + LEGACY.replace(",101,", ",103,"));
        // The empty id is dropped, and the row after the blank line is not read.
        assertEquals(2, rows.size());
        NetunitStatisticsData row = rows.get(0);
        assertEquals("2026-01-01 10:01:00", row.getRecordEndTime());
        assertEquals(Integer.valueOf(5400), row.getInboundWindowBW());
        assertEquals(Float.valueOf(0.46f), row.getOutboundWindowPacketDrop());
        assertEquals(Integer.valueOf(43), row.getInternalWindowRTT());
        assertEquals(Integer.valueOf(30), row.getInternalRTTBaseline());
        assertEquals(-1, rows.get(1).getNetunitId().intValue());

        // One short row makes the whole report null, while empty input gives an empty list.
        assertNull(service.parseNetunitStatisticsReport(LEGACY + "\n101,too,short\n"));
        assertNull(service.parseNetunitStatisticsReport(null));
        assertTrue(service.parseNetunitStatisticsReport("").isEmpty());
    }

    @Test
    void learningRowsNeedEnoughRecordsAndNonZeroWindows() {
        String valid = "101,2026-01-01 10:00:00,2026-01-01 10:01:00,unit-a,110,5500,2900,5500,2900,850,390,61,42,42.0,110.0,110.0,5500.0,850.0,4.0,100.0,100.0,250000.0,2500.0,9,10";
        // Row 102 changes the next-to-last column from 9 to 8 and row 103 puts NaN in a numeric
        // column; both are refused.
        List<NetunitStatisticsData> rows = service.parseNetunitStatisticsReportML(valid + "\n"
                + valid.replace("101,", "102,").replace(",9,10", ",8,10") + "\n"
                + valid.replace("101,", "103,").replace(",4.0,", ",NaN,") + "\n");
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(850), rows.get(0).getVolumeIn());
        assertEquals(Float.valueOf(5500f), rows.get(0).getTcpDataSegmentInWindowAvg());
    }
}
