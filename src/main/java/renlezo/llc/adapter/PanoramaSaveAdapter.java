/*
 * Shows a list of saved image and video entries in a RecyclerView, each row with a thumbnail, a
 * type icon, action buttons and, on rows whose position is a multiple of five, a native ad block.
 * The status value given at construction picks the behaviour: when it is 6 the main button shares
 * the file and a WhatsApp button is shown, otherwise the button copies the file into the saved
 * directory. A tap on that button first shows a loaded interstitial ad and stores the row's model,
 * view and path in fields, so the ad's dismiss callback can run the same copy or share afterwards.
 * Copy and delete run as AsyncTasks that drop the entry from the list on success and notify the
 * Listener once the list is empty. Delete mode is a shared flag that shows each row's delete
 * button and blocks sharing.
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
import renlezo.llc.model.PanoramaModelSaved;
import renlezo.llc.statusdownloader.PanoramaSavedDetails;
import renlezo.llc.statusdownloader.R;
import renlezo.llc.utility.PanoramaCircularImageView;
import renlezo.llc.utility.PanoramaUtility;

public class PanoramaSaveAdapter extends RecyclerView.Adapter<PanoramaSaveAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so entries removed here also leave the caller's list object.
     */
    private ArrayList<PanoramaModelSaved> list;
    private Context context;
    /**
     * Changed only through setDeleteMode; while true, row delete buttons are visible and share
     * actions are skipped.
     */
    private boolean deleteMode = false;
    /**
     * Screen mode from the caller; only the value 6 is tested, choosing share behaviour over copy
     * behaviour.
     */
    private int status;
    private Listener listener;
    /**
     * Progress dialog of the latest copy task, kept as a field so the delayed
     * DismissDialogRunnable can reach it after onPostExecute has returned.
     */
    private AlertDialog dialog;

    //    Ads Work
    private NativeAd mAds;
    /**
     * Created once per adapter and reused for every tap on a row's main button.
     */
    private InterstitialAd interstitialAd;
    private ImageView imgDownloadShare_ad;
    /**
     * The last tapped row's model, button and path, written just before the interstitial is shown
     * so onInterstitialDismissed can finish the action for that row.
     */
    private PanoramaModelSaved modelStatus_ad;
    private String modelStatus_filePath;

    /**
     * mAds may be null; rows then keep their ad block hidden.
     */
    public PanoramaSaveAdapter(Context context, ArrayList<PanoramaModelSaved> models, int status, NativeAd mAds) {
        this.context = context;
        this.list = models;
        this.status = status;
        this.mAds = mAds;

        interstitialAd = new InterstitialAd(this.context, Zenture_Const.FB_INTRESTITIAL_AD_PUB_ID_Down_share);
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
                // Repeats the fallback branch of the click handler, using the stored fields
                // because the row's local variables are not reachable here.
                if (status != 6)
                    copyTask(modelStatus_ad, imgDownloadShare_ad);
                else {
                    if (!isDeleteMode())
                        PanoramaUtility.shareVideoAndImage(PanoramaSaveAdapter.this.context, modelStatus_filePath);
                }

                // Requests the next ad; until it loads, isAdLoaded is false and taps run their
                // action directly.
                interstitialAd.loadAd();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates the same layout, which holds both the item views and an ad block;
        // there is no separate view type for ads.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.panorama_status_list_item_saved, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final PanoramaModelSaved modelStatus = list.get(position);

        // fileType 2 marks a video; any other value gets the photo icon.
        if (modelStatus.fileType == 2) {
            holder.txtVideoImage.setImageResource(R.drawable.video);
        } else {
            holder.txtVideoImage.setImageResource(R.drawable.photo);

        }

        // Positions 0, 5, 10 and so on carry the ad block; for position 7, 7 % 5 = 2, so its block
        // is hidden. Holders are recycled, so each branch must set visibility explicitly or a
        // reused holder keeps its old ad.
        if (position % 5 == 0) {
            // With no ad the block is hidden; the placeholder texts are set but never visible.
            if (mAds == null) {
                holder.mAdUnit.setVisibility(View.GONE);
                holder.mAdTitle.setText("No Ad");
                holder.mAdBody.setText("Ad is not loaded.");
            } else {
                holder.mAdUnit.setVisibility(View.VISIBLE);
                holder.mAdTitle.setText(mAds.getAdTitle());
                holder.mAdBody.setText(mAds.getAdBody());
                holder.mAdSocialContext.setText(mAds.getAdSocialContext());
                holder.mAdCallToAction.setText(mAds.getAdCallToAction());
                holder.mAdMedia.setNativeAd(mAds);

                // Download and display the ad icon.
                NativeAd.Image adIcon = mAds.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, holder.mAdIcon);

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, mAds, true);
                // Clearing first stops a recycled holder from stacking a second AdChoices view.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.mAdTitle);
                clickableViews.add(holder.mAdCallToAction);
                // Only the title and call-to-action button react to clicks; the whole unit is
                // registered as the ad's container view.
                mAds.registerViewForInteraction(holder.mAdUnit, clickableViews);
            }
        } else {
            holder.mAdUnit.setVisibility(View.GONE);
        }

        Glide.with(context).load(Uri.fromFile(new File(modelStatus.filePath))).into(holder.imgStatus);

        // In mode 6 the button always shows the share icon; otherwise the icon follows
        // isDownloaded: download icon when true, delete icon when false.
        if (status == 6) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);
        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.delete_select);
            }
        }

        if (isDeleteMode()) {
            holder.imgDeleteSavedStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgDeleteSavedStatus.setVisibility(View.GONE);
        }

        holder.imgDownloadShare.setBackgroundResource(PanoramaUtility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These fields are overwritten on every tap, so if several rows are tapped before
                // the ad closes, only the last row's action runs on dismissal.
                modelStatus_filePath = modelStatus.filePath;
                imgDownloadShare_ad = holder.imgDownloadShare;
                modelStatus_ad = modelStatus;

                // A loaded ad defers the action to onInterstitialDismissed; otherwise the action
                // runs at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // Copying is not blocked by delete mode; only sharing checks the flag.
                    if (status != 6)
                        copyTask(modelStatus, holder.imgDownloadShare);
                    else {
                        if (!isDeleteMode())
                            PanoramaUtility.shareVideoAndImage(context, modelStatus.filePath);
                    }
                }

            }
        });

        holder.imgDeleteSavedStatus.setBackgroundResource(PanoramaUtility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button is visible only in delete mode, so this path is reached only
                // while the flag is set.
                deleteTask(modelStatus);
            }
        });

        holder.imgShareSavedWhatsApp.setBackgroundResource(PanoramaUtility.getClickableBGBorderLessIfGreaterThen21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDeleteMode())
                    PanoramaUtility.shareFileOnWhatsApp(context, modelStatus);
            }
        });

        holder.main.setBackgroundResource(PanoramaUtility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the whole list plus the index captured when this row was
                // bound, along with the screen mode.
                Intent intent = new Intent(context, PanoramaSavedDetails.class);
                intent.putExtra("model_saved", list);
                intent.putExtra("position", position);
                intent.putExtra("status", status);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Rebinds every row so each delete button's visibility follows the new flag.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Does nothing, with no toast or dialog, when a file with this name already exists in the
     * saved directory.
     */
    @SuppressLint("StaticFieldLeak")
    private void copyTask(final PanoramaModelSaved modelStatus, final ImageView imgDownloadShare) {

        Log.d("myFilName", modelStatus.toString());

        if (!PanoramaUtility.isFileExistInSavedDire(modelStatus.fileName)) {

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // Non-cancelable, so the user cannot dismiss it while the copy runs.
                    dialog = new PanoramaSpotsDialog(context, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();

                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return PanoramaUtility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // The dialog closes one second after the copy finishes, through a Handler
                    // created on the thread running onPostExecute.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000);

                    if (result) {
                        PanoramaUtility.showToast(context, "Status saved");

                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        // The entry is marked as downloaded and then removed from this list, so
                        // the row leaves the screen; notifyDataSetChanged rebinds all remaining
                        // rows.
                        modelStatus.isDownloaded = true;

                        list.remove(modelStatus);
                        notifyDataSetChanged();

                    } else {
                        PanoramaUtility.showToast(context, "Failed to save");
                    }

                    // Checked after success and after failure alike, but the list can only shrink
                    // on success.
                    if (list.isEmpty() && listener != null) {
                        listener.onListClearListener();
                    }

                }

                // Reads the shared dialog field when it runs, and checks isShowing so an already
                // closed dialog is not dismissed again.
                class DismissDialogRunnable implements Runnable {

                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Deletes the file on a background thread; unlike copyTask, its progress dialog is local to
     * the task and is closed at once in onPostExecute.
     */
    private void deleteTask(final PanoramaModelSaved modelStatus) {
        new AsyncTask<Void, Void, Boolean>() {

            private AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = new PanoramaSpotsDialog(context, "Downloading");
                dialog.setCancelable(false);
                dialog.show();

            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return PanoramaUtility.deleteFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (result) {
                    PanoramaUtility.showToast(context, "Status deleted");
                    // remove(Object) drops the first element equal to this model, then all rows
                    // are rebound.
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    PanoramaUtility.showToast(context, "Failed to delete");
                }

                if (list.isEmpty() && listener != null) {
                    listener.onListClearListener();
                }
            }
        }.execute();
    }

    /**
     * Optional; with no listener the empty-list callback is skipped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every row view once when the holder is created, so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout main;
        ImageView imgDeleteSavedStatus, imgDownloadShare, imgShareSavedWhatsApp;
        PanoramaCircularImageView imgStatus;
        ImageView txtVideoImage;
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

    /**
     * Called after a copy or delete leaves the list empty.
     */
    public interface Listener {
        void onListClearListener();
    }
}
