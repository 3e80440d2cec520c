/*
 * Builds the parameterless getFileNameList request, sent with only messageName and requestId; its
 * replies map to kRequestPhotoResNameList.
 */
package com.bralelor.camera.library.command;

public class FileNameListCommand extends CameraCommand {
    public FileNameListCommand() {
        sendRequest();
    }

    @Override
    public String getKey() {
        return "getFileNameList";
    }

    @Override
    protected String buildParams() {
        return "";
    }
}
