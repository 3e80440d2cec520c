/*
 * Builds a getOnePicture request with fileName and pictureName as quoted strings; its replies map
 * to kRequestPhotoResFile.
 */
package com.bralelor.camera.library.command;

public class GetOnePictureCommand extends CameraCommand {
    private String fileName;
    private String pictureName;

    public GetOnePictureCommand(String fileName, String pictureName) {
        this.fileName = fileName;
        this.pictureName = pictureName;
        // Called last so buildParams sees both names. The payload is fixed here, and the fields
        // have no setters, so nothing changes it later.
        sendRequest();
    }

    @Override
    protected String buildParams() {
        String format = ", \"fileName\":\"%s\", \"pictureName\":\"%s\"";
        return String.format(format, fileName, pictureName);
    }

    @Override
    public String getKey() {
        return "getOnePicture";
    }
}
