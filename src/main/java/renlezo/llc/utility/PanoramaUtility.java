/*
 * Static helpers for the saved folder on external storage: checking whether a name is already
 * saved, copying a file in under its own name, and deleting by path. Also builds send intents
 * whose MIME type follows the .mp4 suffix or fileType 2, shows short toasts, and resolves theme
 * background attributes to resource ids.
 */
package renlezo.llc.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import renlezo.llc.model.PanoramaModelStatus;

public class PanoramaUtility {

    /** The app's own folder on external storage that saved statuses are copied into. */
    public static File getSavedDir() {
        return new File(Environment.getExternalStorageDirectory(), "StatusDownloader");
    }

    public static boolean isFileExistInSavedDire(String fileName) {
        // Matches by name only, so a different file that has the same name counts as saved.
        return new File(getSavedDir(), fileName).exists();
    }

    public static boolean copyFileInSavedDir(String filePath) {
        File source = new File(filePath);
        File dir = getSavedDir();
        // The result is ignored; if the folder cannot be made, opening the output throws and the
        // method returns false.
        dir.mkdirs();
        // The input stream opens first, so a missing source fails before the destination exists
        // and no empty copy is left behind; an earlier copy with the same name is overwritten.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, source.getName()))) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and only read bytes are written, so the last
            // partial buffer is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFileInSavedDir(String filePath) {
        // Deletes whatever path it is given; returns false if the file is absent or cannot be
        // removed.
        return new File(filePath).delete();
    }

    public static void shareVideoAndImage(Context context, String filePath) {
        Intent intent = shareIntent(filePath, filePath.toLowerCase().endsWith(".mp4"));
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void shareFileOnWhatsApp(Context context, PanoramaModelStatus model) {
        Intent intent = shareIntent(model.filePath, model.fileType == 2);
        // Setting the package skips the chooser and sends straight to that one app.
        intent.setPackage("com.whatsapp");
        context.startActivity(intent);
    }

    private static Intent shareIntent(String filePath, boolean video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(video ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        return intent;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getClickableBG(Context context) {
        return themeResource(context, android.R.attr.selectableItemBackground);
    }

    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        // The borderless attribute exists from API 21; older devices get the bordered background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return themeResource(context, android.R.attr.selectableItemBackgroundBorderless);
        }
        return getClickableBG(context);
    }

    private static int themeResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Stays 0 when the attribute does not resolve to a resource.
        return value.resourceId;
    }
}
