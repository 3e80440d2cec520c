/*
 * Holds the details of one camera file: the constructor sets every field once, and the class only
 * reads them back through getters, covering its handle, type, path, name, size, date text, and
 * media traits such as frame rate, dimensions, protection and duration.
 */
package com.evsalor.reliant.customer.type;

/**
 * One file stored on the camera, as listed by the camera and passed back to download it.
 */
public class ICatchFile {
    private int fileHandle;
    private int fileType;
    private String filePath;
    private String fileName;
    /**
     * A long, so sizes beyond the int limit of about 2 GB fit.
     */
    private long fileSize;
    /**
     * The date is held as a String and never parsed here.
     */
    private String fileDate;
    /**
     * A double allows fractional rates, e.g. 29.97.
     */
    private double frameRate;
    private int fileWidth;
    private int fileHeight;
    private int fileProtection;
    private int fileDuration;

    /**
     * Arguments are stored as given, with no checks; a null path or name stays null.
     */
    public ICatchFile(int fileHandle, int fileType, String filePath, String fileName, long fileSize,
                      String fileDate, double frameRate, int fileWidth, int fileHeight,
                      int fileProtection, int fileDuration) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileDate = fileDate;
        this.frameRate = frameRate;
        this.fileWidth = fileWidth;
        this.fileHeight = fileHeight;
        this.fileProtection = fileProtection;
        this.fileDuration = fileDuration;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Size in bytes.
     */
    public long getFileSize() {
        return fileSize;
    }

    public String getFileDate() {
        return fileDate;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    public int getFileProtection() {
        return fileProtection;
    }

    public int getFileDuration() {
        return fileDuration;
    }
}
