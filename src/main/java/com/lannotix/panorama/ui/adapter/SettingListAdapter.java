package com.lannotix.panorama.ui.adapter;

/**
 * Adapter of a preview screen's settings menu; the preview view contracts only pass it on.
 */
public class SettingListAdapter {
}
