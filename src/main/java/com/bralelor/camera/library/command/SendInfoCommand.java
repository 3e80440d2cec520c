/*
 * Builds a sendInfoCmd request whose wbValue is always the quoted string start, unlike the numeric
 * wbValue of SetWhiteBalanceCommand; its replies map to kNotifySystemInformation.
 */
package com.bralelor.camera.library.command;

public class SendInfoCommand extends CameraCommand {
    private String whiteBalanceValue = "start";

    public SendInfoCommand() {
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"wbValue\":\"%s\"";
        return String.format(format, whiteBalanceValue);
    }

    @Override
    public String getKey() {
        return "sendInfoCmd";
    }
}
