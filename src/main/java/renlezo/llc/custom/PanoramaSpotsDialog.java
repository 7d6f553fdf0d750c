package renlezo.llc.custom;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows its message while a copy or delete runs.
 */
public class PanoramaSpotsDialog extends AlertDialog {
    public PanoramaSpotsDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
