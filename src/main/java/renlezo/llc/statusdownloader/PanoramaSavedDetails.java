package renlezo.llc.statusdownloader;

/**
 * Shows one saved file full size.
 */
public class PanoramaSavedDetails extends PanoramaStatusDetails {
    @Override
    protected String getListExtra() {
        return "model_saved";
    }
}
