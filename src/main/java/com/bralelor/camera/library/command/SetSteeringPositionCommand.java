/*
 * Builds a setSteeringPosition request with the position and action time as unquoted integers,
 * without range checks. Its reply name is the one ResetPositionCallbackAdapter watches for start
 * and end.
 */
package com.bralelor.camera.library.command;

public class SetSteeringPositionCommand extends CameraCommand {
    private int steeringPosition;
    private int actionTime;

    public SetSteeringPositionCommand(int steeringPosition, int actionTime) {
        this.steeringPosition = steeringPosition;
        this.actionTime = actionTime;
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"steeringPosition\":%d, \"actionTime\":%d";
        return String.format(format, steeringPosition, actionTime);
    }

    @Override
    public String getKey() {
        return "setSteeringPosition";
    }
}
