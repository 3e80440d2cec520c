/*
 * Browse or edit state of a file list; in edit mode, taps toggle selection.
 */
package com.lannotix.panorama.data.Mode;

public enum OperationMode {
    MODE_BROWSE,
    MODE_EDIT
}
