package renlezo.llc.model;

import java.io.File;

/**
 * One file of the saved folder.
 */
public class PanoramaModelSaved extends PanoramaModelStatus {
    public PanoramaModelSaved(File file) {
        super(file);
    }
}
