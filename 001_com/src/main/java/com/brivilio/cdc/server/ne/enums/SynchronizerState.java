/*
 * Lists six synchronizer states; they have no codes, only ordinals and names.
 */
package com.brivilio.cdc.server.ne.enums;

public enum  SynchronizerState {
    SYNC_INIT,
    SYNCING,
    SYNC_FINALIZING,
    SYNC_FAILED,
    SYNCED,
    SYNC_CANCELED
}
