/*
 * Builds a setDelayTimeHardware request carrying the delay as an unquoted integer with no range
 * check; its replies map to kSetTakePhotoDelayInterval.
 */
package com.bralelor.camera.library.command;

public class SetDelayTimeCommand extends CameraCommand {
    private int delayTime = 0;

    public SetDelayTimeCommand(int delayTime) {
        this.delayTime = delayTime;
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"time\":%d";
        return String.format(format, delayTime);
    }

    @Override
    public String getKey() {
        return "setDelayTimeHardware";
    }
}
