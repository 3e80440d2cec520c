package com.lannotix.panorama.Listener;

import com.lannotix.panorama.data.Mode.OperationMode;

/**
 * Told when a file list switches between browsing and editing, and when its selection changes.
 */
public interface OnStatusChangedListener {
    void onChangeOperationMode(OperationMode operationMode);

    void onSelectedItemsCountChanged(int count);
}
