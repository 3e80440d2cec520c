/*
 * Builds a wifiChoose request with the channel as an unquoted integer.
 */
package com.bralelor.camera.library.command;

public class WifiChooseCommand extends CameraCommand {
    private int wifiChannel;

    public WifiChooseCommand(int wifiChannel) {
        // Clamps the channel to 0..11 before the payload is built, so 13 sends 11 and -1 sends 0.
        this.wifiChannel = Math.max(0, Math.min(wifiChannel, 11));
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"wifiChannel\":%d";
        return String.format(format, wifiChannel);
    }

    @Override
    public String getKey() {
        return "wifiChoose";
    }
}
