/*
 * Hands a manga summary to SaveService to download its chapters, and for users without the stored
 * "subscribe" flag puts a rewarded ad before the download once they have saved more than twice.
 * confirmSave runs GetDetailsTask, which fetches detailed info for each MangaInfo off the main
 * thread while showing progress. The task then asks the user to confirm and calls save for each
 * summary it found. save keeps a persisted counter in pref_ad and either calls startDownload
 * directly or waits for the first ad callback. startDownload sends small summaries in the intent
 * and large ones through preferences.
 */
package org.ralnerel.mangareader.helpers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.Objects;

import org.ralnerel.mangareader.ActivityBridgeDownload;
import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.feature.download.service.SaveService;
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;
import org.ralnerel.mangareader.items.MangaChapter;
import org.ralnerel.mangareader.items.MangaSummary;
import org.ralnerel.mangareader.providers.LocalMangaProvider;
import org.ralnerel.mangareader.providers.MangaProvider;
import org.ralnerel.mangareader.providers.staff.MangaProviderManager;
import org.ralnerel.mangareader.sources.SourceDialog;
import org.ralnerel.mangareader.sources.model.FromWich;

public final class MangaSaveHelper {
   /**
    * Read once in the constructor, so a later change to the "subscribe" flag does not affect an
    * existing helper.
    */
   public final Boolean isPrime;
public final AppCompatActivity mContext;
    /**
     * adHelper and progressDialog are set only when isPrime is false and stay null otherwise.
     */
    @Nullable public AdHelper adHelper;
    @Nullable
    public ProgressDialog progressDialog;
public final SharedPreferences sharedPreferences;
    /**
     * Counts saves by non-subscribers since the last shown ad, and is shared with every other
     * helper through the "key_download_retry_count" preference.
     */
    public int retryCount;
  public final  LifecycleCoroutineScope coroutineScope;

    public MangaSaveHelper(AppCompatActivity context) {
        mContext = context;

        isPrime = context.getSharedPreferences("MyPref", 0).getBoolean("subscribe", false);
        sharedPreferences = context.getSharedPreferences("pref_ad", 0);
        retryCount = sharedPreferences.getInt("key_download_retry_count", 0);
        coroutineScope = LifecycleOwnerKt.getLifecycleScope(context);

// POST_NOTIFICATIONS is a runtime permission only from API 33; the result for request code 101
// goes to the activity's onRequestPermissionsResult.
if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
    if (  ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(context, new String[] {android.Manifest.permission.POST_NOTIFICATIONS}, 101);

    }
}
        if(!isPrime){
            adHelper = AdHelper.getInstance();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.wait_loading));
            // Not cancelable, so the user waits until an ad callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);


        }
    }

    /**
     * Returns at once; the task runs on the thread-pool executor, so several calls can fetch in
     * parallel.
     */
    public final void confirmSave(final MangaInfo[] mangas) {
        new GetDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mangas);
    }

    /**
     * Keeps chapters first through last inclusive: with c0..c9, first c2 and last c5 give indexOf
     * 2 and lastIndexOf 5, and subList(2, 6) yields c2..c5. Both chapters must be in the list with
     * first not after last, or subList throws.
     */
    public final void save(@NonNull MangaSummary manga, @NonNull MangaChapter first, @NonNull MangaChapter last) {
        var temp = new MangaSummary(manga);
        temp.chapters.clear();
        var min = manga.chapters.indexOf(first);
        var max = manga.chapters.lastIndexOf(last);
        temp.chapters.addAll(manga.chapters.subList(min, max + 1));
        save(temp);
    }

    public final void save(final @NonNull MangaSummary summary) {

    if(!isPrime){
            // One flag for each request, so only its first ad callback starts its download.
            final boolean[] isAlreadyDownloading = {false};

            // Increment the total retry count
            retryCount++;
            // Written at once, so the count survives across helpers and restarts.
            sharedPreferences.edit().putInt("key_download_retry_count", retryCount).apply();
            // After more than two downloads, an ad is requested before downloading

            if(retryCount >2) {
                    // Tracing from zero: the first save makes 1 and the second makes 2, and both
                    // download directly. The third makes 3 and waits for the ad.
                    progressDialog.show();
                    // Either callback may start the download; the shared flag lets only the first
                    // one act.
                    adHelper.loadRewardedAd(new AdHelper.AdCallback() {
                        @Override
                        public void onAdFailed() {
                            if(!isAlreadyDownloading[0]) {
                                // The dialog is dismissed only while the activity is still alive.
                                if(!mContext.isDestroyed() ) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                    }

                                }
                                isAlreadyDownloading[0] = true;
                                // A failed ad leaves the counter unchanged, so the next save
                                // requests an ad again.
                                startDownload(summary);
                            }

                        }


                        @Override
                        public void onShow() {
                            if(!isAlreadyDownloading[0]) {
                                if(!mContext.isDestroyed()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                }
                                isAlreadyDownloading[0] = true;
                                // Only a shown ad resets the counter, both in preferences and in
                                // memory, so the next two saves skip the ad.
                                sharedPreferences.edit().putInt("key_download_retry_count", 0).apply();
                                retryCount = 0;
                                startDownload(summary);
                            }


                        }

                    },coroutineScope,mContext);
            }
            else{
                startDownload(summary);
            }


        }else{
            startDownload(summary);

        }


    }

    public final void startDownload(final MangaSummary summary) {
        // At exactly 100 chapters the summary still goes in the intent; at 101 it goes through
        // preferences.
        if (summary.chapters.size() > 100) {
            // Large summaries are passed through preferences instead of intent extras
            ActivityBridgeDownload download = new ActivityBridgeDownload(mContext);
            Bundle bundle = summary.toBundle();
            SharedPreferences.Editor editor = download.sharedPreferences.edit();
            // The bundle is flattened to bytes with a Parcel and then Base64-encoded, so it can be
            // stored as a preference string under "manga_save".
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(bundle);
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            // commit writes synchronously, so the value is stored before the service is started.
            editor.putString("manga_save", Base64.encodeToString(bytes, Base64.DEFAULT)).commit();
            mContext.startService(new Intent(mContext, SaveService.class)
                    .putExtra("action", SaveService.ACTION_SAVE));

        } else {
            mContext.startService(new Intent(mContext, SaveService.class)
                    .putExtra("action", SaveService.ACTION_SAVE)
                    .putExtras(summary.toBundle()));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class GetDetailsTask extends AsyncTask<MangaInfo, Integer, MangaSummary[]> implements DialogInterface.OnClickListener {

        @NonNull
        public final ProgressDialog mProgressDialog;

        public GetDetailsTask() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.loading));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Stays indeterminate until the first progress update supplies a maximum.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected MangaSummary[] doInBackground(MangaInfo... params) {
            // One slot per input keeps positions aligned. A slot stays null for null or local
            // entries, for entries with no matching provider and for failed fetches.
            MangaSummary[] result = new MangaSummary[params.length];
            publishProgress(0, params.length);
            // isCancelled is checked before each item, and cancel(false) lets the current provider
            // call finish first.
            for (int i = 0; i < params.length && !isCancelled(); i++) {
                if (params[i] == null || Objects.equals(params[i].provider, LocalMangaProvider.class.getName())) {
                        result[i] = null;
                    } else {
                        try {
                            MangaProvider provider = MangaProviderManager.getInstance(mContext).providers.get(params[i].provider, params[i].path);
                            if (provider instanceof LocalMangaProvider) {
                                result[i] = null;
                            } else if (provider != null) {
                                result[i] = provider.getDetailedInfo(params[i]);
                            } else {
                                // With no provider resolved, a source-selection dialog is forced
                                // and the item is left out.
                                SourceDialog.Companion.forceSourceDialog(params[i], FromWich.PREVIEW,mContext.getSupportFragmentManager());
                                result[i] = null;
                            }
                        } catch (Exception e) {
                            // A failure nulls only this item, and the loop goes on with the rest.
                            e.printStackTrace();
                            result[i] = null;
                        }
                    }
                // Reports the count done so far. For example, 3 items give 0, 1, 2, 3, so the bar
                // ends at 3 of 3.
                publishProgress(i + 1, params.length);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values holds the number of items done, then the total.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(values[1]);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After a cancel onPostExecute is not called, so no confirmation dialog appears and
            // nothing is saved.
            mProgressDialog.dismiss();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage(mContext.getString(R.string.stopping));
                cancel(false);
            }
        }

        @Override
        protected void onPostExecute(final MangaSummary... summarys) {
            super.onPostExecute(summarys);
            // Three inputs with one null result and chapters 10 and 5 give found 2 and chapters 15
            // for the message.
            int found = 0;
            int chapters = 0;
            for (MangaSummary manga : summarys) {
                if (manga != null) {
                    found++;
                    chapters += manga.chapters.size();
                }
            }
            mProgressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.req_ok, found, chapters))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes, (dialog1, which1) -> {
                        for (MangaSummary summary : summarys) {
                            if (summary != null) {
                                // Each summary goes through save on its own, so for
                                // non-subscribers each one raises the counter and may request its
                                // own ad.
                                save(summary);
                            }
                        }
                    })
                    .create();
            dialog.show();
        }
    }
}
