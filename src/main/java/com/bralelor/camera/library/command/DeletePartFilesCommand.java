/*
 * Builds a deletePartFile request that lists the file names to delete together with their count.
 */
package com.bralelor.camera.library.command;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeletePartFilesCommand extends CameraCommand {
    private ArrayList<String> fileNames;
    /**
     * Captured at construction and left at 0 for a null list; buildParams uses this value rather
     * than the list's current size.
     */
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
        // A null or empty list sends no names, which keeps the JSON valid.
        if (fileCount <= 0) {
            return "";
        }
        // JSONArray quotes each name, so the list a, b yields , "fileNum":2, "fileName":["a","b"].
        JSONArray fileArray = new JSONArray(fileNames);
        String format = ", \"fileNum\":%d, \"fileName\":%s";
        return String.format(format, fileCount, fileArray.toString());
    }

    @Override
    public String getKey() {
        return "deletePartFile";
    }
}
