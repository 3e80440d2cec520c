/*
 * Builds a getCalibrationTable request naming the file to fetch; parseEvent maps its replies to
 * kRequestCalibrationTable.
 */
package com.bralelor.camera.library.command;

public class CalibrationTableCommand extends CameraCommand {
    private String fileName;

    public CalibrationTableCommand(String fileName) {
        this.fileName = fileName;
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"fileName\":\"%s\"";
        // A null fileName is written as the text null inside the quotes.
        return String.format(format, fileName);
    }

    @Override
    public String getKey() {
        return "getCalibrationTable";
    }
}
