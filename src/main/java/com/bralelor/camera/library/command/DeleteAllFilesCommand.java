/*
 * Builds the parameterless deleteAllFile request, whose payload holds only messageName and
 * requestId; its replies map to kDeleteAllPhotoRes.
 */
package com.bralelor.camera.library.command;

public class DeleteAllFilesCommand extends CameraCommand {
    public DeleteAllFilesCommand() {
        sendRequest();
    }

    @Override
    public String getKey() {
        return "deleteAllFile";
    }

    @Override
    protected String buildParams() {
        return "";
    }
}
