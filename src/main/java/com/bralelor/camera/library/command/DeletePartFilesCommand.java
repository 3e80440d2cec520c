package com.bralelor.camera.library.command;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeletePartFilesCommand extends CameraCommand {
    private ArrayList<String> fileNames;
    private int fileCount;

    public DeletePartFilesCommand(ArrayList<String> fileNames) {
        this.fileNames = fileNames;
        if (this.fileNames != null) {
            this.fileCount = this.fileNames.size();
        }
        sendRequest();
    }

    @Override
    protected String buildParams() {
        // For a null or empty list this returns null, which the template writes as the text
        // "null".
        if (fileCount <= 0) {
            return null;
        }
        JSONArray fileArray = new JSONArray(fileNames);
        String format = ", \"fileNum\":%d, \"fileName\":%s";
        return String.format(format, fileCount, fileArray.toString());
    }

    @Override
    public String getKey() {
        return "deletePartFile";
    }
}
