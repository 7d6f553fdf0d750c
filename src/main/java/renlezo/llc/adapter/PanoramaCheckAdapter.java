/*
 * Binds a list of image and video status items to rows and puts a native ad block in every fifth
 * row. A status value of 6 puts rows in share mode; any other value puts them in copy-to-saved
 * mode. A tap on the download/share button stores the tapped item in fields and shows a loaded
 * interstitial, whose dismissal callback then runs the same copy or share. Otherwise the action
 * runs at once. Copy and delete run in AsyncTasks that show a non-cancelable dialog, remove the
 * item from the shared list on success and notify the listener once the list is empty.
 */
package renlezo.llc.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import renlezo.llc.Zenture_Const;
import renlezo.llc.custom.PanoramaSpotsDialog;
import renlezo.llc.model.PanoramaModelStatus;
import renlezo.llc.statusdownloader.PanoramaStatusDetails;
import renlezo.llc.statusdownloader.R;
import renlezo.llc.utility.PanoramaCircularImageView;
import renlezo.llc.utility.PanoramaUtility;

public class PanoramaCheckAdapter extends RecyclerView.Adapter<PanoramaCheckAdapter.ViewHolder> {
    /**
     * Only the two share paths read this; delete and copy ignore it. Changing it through
     * setDeleteMode rebinds every row.
     */
    private boolean deleteMode = false;
    private Context context;
    /**
     * Held by reference rather than copied, so the copy and delete tasks remove items from the
     * caller's list. The whole list is also handed to the details screen.
     */
    private ArrayList<PanoramaModelStatus> list;
    /**
     * Compared only against 6, which selects share behaviour in both the binding and the click
     * paths.
     */
    private int status;
    /**
     * Shared by every copyTask run. The delayed dismiss reads this field when it runs, not the
     * dialog its own task created.
     */
    private AlertDialog dialog;
    private Listener listener;
    private InterstitialAd interstitialAd;
    /**
     * These three fields carry the last tapped item across the asynchronous interstitial display
     * to onInterstitialDismissed.
     */
    private String modelStatus_filePath;
    private ImageView imgDownloadShare_ad;
    private PanoramaModelStatus modelStatus_ad;
    /**
     * May be null; ad rows then stay hidden.
     */
    private NativeAd mAds;

    public PanoramaCheckAdapter(Context context, ArrayList<PanoramaModelStatus> list, int status, NativeAd mAds) {
        this.context = context;
        this.list = list;
        this.status = status;
        this.mAds = mAds;
        // The first load is requested here so that an ad can already be ready for the first tap.
        interstitialAd = new InterstitialAd(context, Zenture_Const.FB_INTRESTITIAL_AD_PUB_ID_Down_share);
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Repeats the click handler's choice, using the item saved in the fields by the
                // tap that showed this ad.
                if (PanoramaCheckAdapter.this.status != 6) {
                    copyTask(modelStatus_ad, imgDownloadShare_ad);
                } else if (!isDeleteMode()) {
                    PanoramaUtility.shareVideoAndImage(PanoramaCheckAdapter.this.context, modelStatus_filePath);
                }
                // Requests a fresh ad, because a shown interstitial is not shown again, so later
                // taps can show another.
                interstitialAd.loadAd();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.panorama_status_list_item_saved, parent, false));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PanoramaModelStatus modelStatus = list.get(position);
        // A fileType of 2 gets the video badge; every other value gets the photo badge.
        if (modelStatus.fileType == 2) {
            holder.txtVideoImage.setImageResource(R.drawable.video);
        } else {
            holder.txtVideoImage.setImageResource(R.drawable.photo);
        }

        // Rows 0, 5, 10 and so on get the ad; a list of 12 items shows it at positions 0, 5 and
        // 10. All of those rows show the same NativeAd object.
        if (position % 5 == 0) {
            if (mAds == null) {
                // Hide the nativeAdContainer.
                holder.mAdUnit.setVisibility(View.GONE);
                // These texts are set even though the unit is hidden, so they are never visible.
                holder.mAdTitle.setText("No Ad");
                holder.mAdBody.setText("Ad is not loaded.");
            } else {
                holder.mAdUnit.setVisibility(View.VISIBLE);
                holder.mAdTitle.setText(mAds.getAdTitle());
                holder.mAdBody.setText(mAds.getAdBody());
                holder.mAdSocialContext.setText(mAds.getAdSocialContext());
                holder.mAdCallToAction.setText(mAds.getAdCallToAction());
                // Download and display the ad icon.
                holder.mAdMedia.setNativeAd(mAds);
                NativeAd.Image adIcon = mAds.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, holder.mAdIcon);
                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, mAds, true);
                // Recycled holders already hold an AdChoices view from an earlier bind. Without
                // this clear, the icons would pile up.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);
                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.mAdTitle);
                clickableViews.add(holder.mAdCallToAction);
                // Only the title and the call-to-action button react to clicks inside the ad unit.
                mAds.registerViewForInteraction(holder.mAdUnit, clickableViews);
            }
        } else {
            // The unit must be hidden here, because a recycled holder may come from an ad row.
            holder.mAdUnit.setVisibility(View.GONE);
        }
        // Loads the local file through Glide from a file Uri built from the item's path.
        Glide.with(context).load(Uri.fromFile(new File(modelStatus.filePath))).into(holder.imgStatus);
        if (status == 6) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);
        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            // Both branches set the same drawable, so isDownloaded does not change the icon.
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            }
        }
        holder.imgDownloadShare.setBackgroundResource(PanoramaUtility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is saved before show() because the ad is displayed asynchronously, and
                // the dismissal callback needs to know which item to act on.
                modelStatus_filePath = modelStatus.filePath;
                imgDownloadShare_ad = holder.imgDownloadShare;
                modelStatus_ad = modelStatus;
                // With no loaded ad, the action runs directly and follows the same
                // status/deleteMode rules as the dismissal callback.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else if (status != 6) {
                    copyTask(modelStatus, holder.imgDownloadShare);
                } else if (!isDeleteMode()) {
                    PanoramaUtility.shareVideoAndImage(PanoramaCheckAdapter.this.context, modelStatus.filePath);
                }
            }
        });
        holder.imgDeleteSavedStatus.setBackgroundResource(PanoramaUtility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs whether or not delete mode is on.
                deleteTask(modelStatus);
            }
        });
        holder.imgShareSavedWhatsApp.setBackgroundResource(PanoramaUtility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode())
                    PanoramaUtility.shareFileOnWhatsApp(context, modelStatus);
            }
        });
        holder.main.setBackgroundResource(PanoramaUtility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PanoramaStatusDetails.class);
                // The ArrayList goes through the Serializable extra overload, so every element
                // must also be serializable. The position is the one captured at this bind.
                intent.putExtra("model_status", list);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                context.startActivity(intent);
            }
        });
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Rebinds every row so that the share buttons pick up the new mode.
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return this.deleteMode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @SuppressLint("StaticFieldLeak")
    private void copyTask(final PanoramaModelStatus model, final ImageView imgDownloadShare) {
        Log.d("myFilName", model.toString());
        // If a file with this name already exists in the saved directory, nothing happens: no
        // dialog, no toast and no removal.
        if (!PanoramaUtility.isFileExistInSavedDire(model.fileName)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Created on the main thread before the background copy starts, and stored in
                    // the shared field.
                    dialog = new PanoramaSpotsDialog(context, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return PanoramaUtility.copyFileInSavedDir(model.filePath);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // The Handler is created in onPostExecute on the main thread, so the dismiss
                    // runs there about 1000 ms later, after the toast.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000L);
                    if (result) {
                        PanoramaUtility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        model.isDownloaded = true;
                        // Removes the first element equal to model, so a saved item leaves this
                        // list.
                        list.remove(model);
                        notifyDataSetChanged();
                    } else {
                        PanoramaUtility.showToast(context, "Failed to save");
                    }
                    // Checked after success and after failure alike; a failed copy on an already
                    // empty list still fires the listener.
                    if (list.isEmpty()) if (listener != null) listener.onListClearListener();
                }

                class DismissDialogRunnable implements Runnable {
                    @Override
                    public void run() {
                        // The isShowing check stops a second dismiss of a dialog that is already
                        // gone.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteTask(final PanoramaModelStatus model) {
        new AsyncTask<Void, Void, Boolean>() {
            // This local field shadows the adapter's dialog, so a delete never touches a copy
            // task's dialog.
            private AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the same "Downloading" label as the copy task.
                dialog = new PanoramaSpotsDialog(context, "Downloading");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs off the main thread. The Boolean result decides between removal and the
                // failure toast.
                return PanoramaUtility.deleteFileInSavedDir(model.filePath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Dismissed at once here, unlike the copy path's one-second delay.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {
                    PanoramaUtility.showToast(context, "Status deleted");
                    // The row leaves the list only after the file deletion reports success.
                    list.remove(model);
                    notifyDataSetChanged();
                } else {
                    PanoramaUtility.showToast(context, "Failed to delete");
                }
                // The listener is optional; without one, an empty list is not reported.
                if (list.isEmpty()) if (listener != null) listener.onListClearListener();
            }
        }.execute();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called from both background tasks, on the main thread, when a removal or a failed attempt
     * leaves the list empty.
     */
    public interface Listener {
        void onListClearListener();
    }

    /**
     * Caches the view lookups for one row. The ad views exist in every row and stay hidden except
     * in ad rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout main;
        ImageView imgDeleteSavedStatus, imgDownloadShare, imgShareSavedWhatsApp, txtVideoImage;
        PanoramaCircularImageView imgStatus;
        private LinearLayout mAdUnit;
        private MediaView mAdMedia;
        private TextView mAdTitle;
        private TextView mAdBody;
        private TextView mAdSocialContext;
        private Button mAdCallToAction;
        private ImageView mAdIcon;
        private LinearLayout adChoicesContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            main = itemView.findViewById(R.id.main);
            imgDeleteSavedStatus = itemView.findViewById(R.id.imgDeleteSavedStatus);
            imgDownloadShare = itemView.findViewById(R.id.imgDownloadShare);
            imgShareSavedWhatsApp = itemView.findViewById(R.id.imgShareSavedWhatsApp);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtVideoImage = itemView.findViewById(R.id.txtVideoImage);
            // Add Native Ad data and view references
            mAdUnit = itemView.findViewById(R.id.native_ad_unit);
            mAdMedia = itemView.findViewById(R.id.native_ad_media);
            mAdTitle = itemView.findViewById(R.id.native_ad_title);
            mAdBody = itemView.findViewById(R.id.native_ad_body);
            mAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
            mAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            mAdIcon = itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        }
    }

}
