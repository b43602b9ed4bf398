/*
 * Static helpers that read JVM memory, system CPU load and disk space figures from the standard
 * management beans, Runtime and the file system.
 */
package com.brivilio.cdc.server.dto;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public class SystemMonitor {

    /**
     * Disk figures are taken for the partition that holds the user's home directory.
     */
    private static final File file = new File(System.getProperty("user.home"));

    public static MemoryUsage getHeapMemoryUsage() {
        return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    }

    public static MemoryUsage getNonHeapMemoryUsage() {
        return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
    }

    public static long getJvmMemoryMaxValue() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getJvmMemoryTotalValue() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getJvmFreeMemoryValue() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getJvmMemoryUsageValue() {
        // Used bytes are the heap currently reserved minus its free part; for example, a total of
        // 512 MB with 200 MB free gives 312 MB.
        return Runtime.getRuntime().totalMemory() - getJvmFreeMemoryValue();
    }

    public static Double getJvmMemoryUsagePercentage() {
        // Measured against the max heap, not the current total: 312 MB used of a 1024 MB max gives
        // about 30.5.
        return ((double) getJvmMemoryUsageValue() / getJvmMemoryMaxValue()) * 100.0d;
    }

    public static Double getCpuUtilization() {
        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // The bean reports a load from 0.0 to 1.0, or a negative value when none is available, and
        // that value passes through scaled by 100.
        return operatingSystemMXBean.getSystemCpuLoad() * 100;
    }

    public static Double getDiskUsagePercentage() {
        // (a/b) * 100 => (1 - (usable_space / total_space)) * 100 => (total_space - usable_space) / total_space) * 100
        return ((double) (file.getTotalSpace() - file.getUsableSpace()) / file.getTotalSpace()) * 100.0d;
    }

    public static Long getDiskTotalSpace() {
        return file.getTotalSpace();
    }
}
