/*
 * Immutable memory sample at a time stamp, holding total, free and max memory exactly as given,
 * with none of them checked or derived.
 */
package com.brivilio.cdc.server.dto;

public class MemoryDTO {
  private final Long timeStamp;
  private final Long totalMemory;
  private final Long freeMemory;
  private final Long maxMemory;


  public MemoryDTO(Long timeStamp, Long totalMemory, Long freeMemory, Long maxMemory) {
    this.timeStamp = timeStamp;
    this.totalMemory = totalMemory;
    this.freeMemory = freeMemory;
    this.maxMemory = maxMemory;
  }

  /**
   * Returns the time stamp under the name getX, the same getter name ChartDTO uses for its first
   * value.
   */
  public Long getX() {
    return timeStamp;
  }

  public Long getTotal() {
    return totalMemory;
  }

  public Long getFree() {
    return freeMemory;
  }

  public Long getMax() {
    return maxMemory;
  }
}
