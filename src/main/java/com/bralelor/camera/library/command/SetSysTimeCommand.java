/*
 * Builds a setSysTime request carrying the caller's time text as a quoted string; its format is
 * not checked here.
 */
package com.bralelor.camera.library.command;

public class SetSysTimeCommand extends CameraCommand {
    private String sysTime;

    public SetSysTimeCommand(String sysTime) {
        this.sysTime = sysTime;
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"sysTime\":\"%s\"";
        // A null sysTime is sent as the text null.
        return String.format(format, sysTime);
    }

    @Override
    public String getKey() {
        return "setSysTime";
    }
}
