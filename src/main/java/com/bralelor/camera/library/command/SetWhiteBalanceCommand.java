/*
 * Builds a setWhiteBalance request with wbValue as an unquoted integer, without a range check;
 * parseEvent maps its replies to kSetWhiteBalance.
 */
package com.bralelor.camera.library.command;

public class SetWhiteBalanceCommand extends CameraCommand {
    private int whiteBalance;

    public SetWhiteBalanceCommand(int whiteBalance) {
        this.whiteBalance = whiteBalance;
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"wbValue\":%d";
        return String.format(format, whiteBalance);
    }

    @Override
    public String getKey() {
        return "setWhiteBalance";
    }
}
