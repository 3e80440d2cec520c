/*
 * Builds the parameterless getFirmwareInfo request; parseEvent has no entry for this name, so its
 * events map to kUnknown.
 */
package com.bralelor.camera.library.command;

public class FirmwareInfoCommand extends CameraCommand {

    public FirmwareInfoCommand() {
        sendRequest();
    }

    @Override
    public String getKey() {
        return "getFirmwareInfo";
    }

    @Override
    protected String buildParams() {
        return "";
    }
}
