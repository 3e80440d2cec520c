/*
 * Builds the parameterless getDeviceStatus request; parseEvent has no entry for this name, so its
 * events map to kUnknown.
 */
package com.bralelor.camera.library.command;

public class DeviceStatusCommand extends CameraCommand {
    public DeviceStatusCommand() {
        sendRequest();
    }

    @Override
    public String getKey() {
        return "getDeviceStatus";
    }

    @Override
    protected String buildParams() {
        return "";
    }
}
