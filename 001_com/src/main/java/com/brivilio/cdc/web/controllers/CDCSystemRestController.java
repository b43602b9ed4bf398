/*
 * Exposes JVM and host resource readings from SystemMonitor as small GET endpoints for gauges and
 * charts. Each call samples fresh values and holds no state, and the chart endpoints pair a
 * reading with the current time in milliseconds so the client can plot a series.
 */
package com.brivilio.cdc.web.controllers;

import com.brivilio.cdc.server.dto.ChartDTO;
import com.brivilio.cdc.server.dto.MemoryDTO;
import com.brivilio.cdc.server.dto.SystemMonitor;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * This controller is responsible for all system objects requests
 *
 */
@RestController
@ApiIgnore
@RequestMapping("/system")
public class CDCSystemRestController {

    /**
     * Despite the method name, returns the JVM's maximum memory value, the same figure memoryUsage
     * reports as its last field.
     */
    @RequestMapping(value = "/memoryMaxValue", method = RequestMethod.GET)
    public @ResponseBody
    long memoryTotal() {
        return SystemMonitor.getJvmMemoryMaxValue();
    }

    @RequestMapping(value = "/memoryUsageValue", method = RequestMethod.GET)
    public @ResponseBody
    MemoryDTO memoryUsage() {
        // The timestamp is taken first, then total, free and max memory, each read by a separate
        // call, so the figures are close in time but not one atomic sample.
        return new MemoryDTO(
                System.currentTimeMillis(),
                SystemMonitor.getJvmMemoryTotalValue(),
                SystemMonitor.getJvmFreeMemoryValue(),
                SystemMonitor.getJvmMemoryMaxValue()
        );
    }

    @RequestMapping(value = "/memoryFreeValue", method = RequestMethod.GET)
    public @ResponseBody
    long memoryFree() {
        return SystemMonitor.getJvmFreeMemoryValue();
    }

    @RequestMapping(value = "/memoryChartData", method = RequestMethod.GET)
    public @ResponseBody
    ChartDTO memoryHeap() {
        // Heap and non-heap usage are sent together as a two-element array in that order, sharing
        // one timestamp.
        return new ChartDTO(
                System.currentTimeMillis(),
                new Object[]{SystemMonitor.getHeapMemoryUsage(),
                        SystemMonitor.getNonHeapMemoryUsage()});
    }

    @RequestMapping(value = "/memoryNonHeapMemory", method = RequestMethod.GET)
    public @ResponseBody
    ChartDTO nonHeapMemory() {
        return new ChartDTO(System.currentTimeMillis(),
                SystemMonitor.getNonHeapMemoryUsage());
    }

    @RequestMapping(value = "/memoryGaugeValue", method = RequestMethod.GET)
    public @ResponseBody
    int memoryGauge() {
        // The percentage is truncated to an int by intValue(), so 73.9 becomes 73.
        return SystemMonitor.getJvmMemoryUsagePercentage().intValue();
    }

    /**
     * With headers set, only requests whose Accept header matches application/json are mapped to
     * this method.
     */
    @RequestMapping(value = "/cpuGaugeValue", method = RequestMethod.GET, headers = "Accept=application/json")
    public @ResponseBody
    int cpuGauge() {
        return SystemMonitor.getCpuUtilization().intValue();
    }

    @RequestMapping(value = "/cpuChartData", method = RequestMethod.GET)
    public @ResponseBody
    ChartDTO cpuChartData() {
        // Reuses cpuGauge, so the charted value takes a fresh CPU sample and carries the same
        // truncation to an int.
        return new ChartDTO(System.currentTimeMillis(), cpuGauge());
    }

    @RequestMapping(value = "/diskGaugeValue", method = RequestMethod.GET, headers = "Accept=application/json")
    public @ResponseBody
    int diskGauge() {
        return SystemMonitor.getDiskUsagePercentage().intValue();
    }

    @RequestMapping(value = "/diskTotal", method = RequestMethod.GET, headers = "Accept=application/json")
    public @ResponseBody
    long diskTotal() {
        return SystemMonitor.getDiskTotalSpace();
    }

    @RequestMapping(value = "/uptime", method = RequestMethod.GET, headers = "Accept=application/json")
    public @ResponseBody
    long uptime() {
        // Uptime of this JVM in milliseconds, as reported by the runtime MXBean.
        RuntimeMXBean rb = ManagementFactory.getRuntimeMXBean();
        return rb.getUptime();
    }
}
