package renlezo.llc.model;

import java.io.File;
import java.io.Serializable;

import renlezo.llc.utility.PanoramaUtility;

/**
 * One status file. A fileType of 2 is a video, any other value a photo.
 */
public class PanoramaModelStatus implements Serializable {
    public String filePath;
    public String fileName;
    public int fileType;
    public boolean isDownloaded;

    public PanoramaModelStatus(File file) {
        filePath = file.getPath();
        fileName = file.getName();
        fileType = fileName.toLowerCase().endsWith(".mp4") ? 2 : 1;
        isDownloaded = PanoramaUtility.isFileExistInSavedDire(fileName);
    }
}
