package renlezo.llc.statusdownloader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import renlezo.llc.model.PanoramaModelStatus;

/**
 * Shows one status full size: a photo in an ImageView, a video in a VideoView that plays.
 */
public class PanoramaStatusDetails extends Activity {

    /** The Intent extra that holds the adapter's list. */
    protected String getListExtra() {
        return "model_status";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<?> list = (List<?>) getIntent().getSerializableExtra(getListExtra());
        PanoramaModelStatus model = (PanoramaModelStatus) list.get(getIntent().getIntExtra("position", 0));
        Uri uri = Uri.fromFile(new File(model.filePath));
        if (model.fileType == 2) {
            VideoView video = new VideoView(this);
            setContentView(video);
            video.setVideoURI(uri);
            video.start();
        } else {
            ImageView image = new ImageView(this);
            setContentView(image);
            Glide.with(this).load(uri).into(image);
        }
    }
}
