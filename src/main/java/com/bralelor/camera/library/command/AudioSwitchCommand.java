/*
 * Builds an audioSwitch request that carries the volume as an unquoted integer.
 */
package com.bralelor.camera.library.command;

public class AudioSwitchCommand extends CameraCommand {
    private int volume;

    public AudioSwitchCommand(int volume) {
        // Clamps the volume to 0..6 before the payload is built, so 9 sends 6 and -2 sends 0.
        this.volume = Math.max(0, Math.min(volume, 6));
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"audioVolume\":%d";
        return String.format(format, volume);
    }

    @Override
    public String getKey() {
        return "audioSwitch";
    }
}
