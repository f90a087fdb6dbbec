/*
 * Runs the home screen. It lists recently edited subtitle files and subtitle files found in
 * favorite folders, and opens the editor for a tapped entry, a file picked in the open dialog, a
 * newly created file or a merge result. A single PremiumManager and a single SubtitleLoader are
 * built in initViews and shared by every list and button. Whenever the loader finishes or closes,
 * and whenever a started activity returns, refreshContent rebuilds both lists from saved history
 * and the favorite folders. On Android M and later, setup stops and hands over to
 * PermissionsActivity while storage write permission is missing. The premium button follows the
 * mode stream, and the translate button appears only after a network check reports the service
 * available.
 */
package video.tools.easysubtitles;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.b.a.dialog.GenericDialog;
import com.b.a.filechooser.FavoriteFolders;
import com.app.ui.BaseActivity;
import com.app.ui.EditNameDialogs;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import video.tools.easysubtitles.dialog.MergeDialog;
import video.tools.easysubtitles.dialog.OpenDialog;
import video.tools.easysubtitles.dialog.PremiumDialog;
import video.tools.easysubtitles.dialog.SaveDialog;
import video.tools.easysubtitles.editor.HistoryAdapter;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.editor.SubtitleObject;
import video.tools.easysubtitles.helper.FilePatterns;
import video.tools.easysubtitles.helper.NetworkHelper;
import video.tools.easysubtitles.helper.PremiumManager;
import video.tools.easysubtitles.helper.SubtitleLoader;

public class EasySubtitleActivity
        extends BaseActivity {
    /**
     * Passed to the ads helper, to the premium dialog as reward handler and to every editFile
     * call.
     */
    private PremiumManager premiumManager;
    private HistoryAdapter historyAdapter;
    private HistoryAdapter favoritesAdapter;
    /**
     * Opens files in the editor. Its listener rebuilds the lists after editing finishes or is
     * closed, so the screen reflects whatever the edit changed.
     */
    private SubtitleLoader subtitleHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_easysubtitles;
    }

    @Override
    protected int getToolbarId() {
        return R.id.actionBar;
    }

    @Override
    protected void initViews() {
        //Pro Manager
        premiumManager = new PremiumManager();
        premiumManager.attachActivity(getSupportHost());

        attachAdsHelper(premiumManager);

        subtitleHandler = new SubtitleLoader(getSupportHost(), new SubtitleLoader.LoaderListener() {
            @Override
            public void onFinished() {
                refreshContent();
            }

            @Override
            public void onClosed() {
                refreshContent();
            }
        });

        ListView hListView = (ListView) findViewById(R.id.ListSubHistory);
        this.historyAdapter = new HistoryAdapter(this);
        hListView.setAdapter(this.historyAdapter);

        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int positon, long id) {
                // The adapter items are file paths, so the tapped item is cast to String and
                // opened with the shared premium manager.
                subtitleHandler.editFile((String) historyAdapter.getItem(positon), premiumManager);
            }
        });

        ListView fListView = (ListView) findViewById(R.id.ListSubFav);
        this.favoritesAdapter = new HistoryAdapter(this);
        fListView.setAdapter(this.favoritesAdapter);

        fListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int positon, long id) {
                // Favorites hold the absolute paths gathered by collectSubtitleFiles, so a tap
                // opens that file directly.
                subtitleHandler.editFile((String) favoritesAdapter.getItem(positon), premiumManager);
            }
        });

        // On M and later, missing write permission starts PermissionsActivity and finishes this
        // screen. The return skips every step below, including the button listeners, the first
        // refresh and the network check. Below M nothing is checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.v("ES_EASY_SUBTITLES_A", "Filesystem permission is granted");
                } else {
                    Intent intent = new Intent(this, PermissionsActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }

            }
        }

        findViewById(R.id.bChooseFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                new OpenDialog(getSupportHost(), new OpenDialog.OpenListener() {
                    @Override
                    public void onFileSelected(String path) {
                        subtitleHandler.editFile(path, premiumManager);
                    }

                    @Override
                    public void onCancel() {
                            // Cancelling the open dialog still rebuilds the lists.
                            refreshContent();
                    }
                }).show();
            }
        });

        findViewById(R.id.bCreateFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A null result opens no editor; only a returned object's path is passed on.
                new SaveDialog(0, null, getSupportHost(), new SaveDialog.SaveListener() {
                    @Override
                    public void onSaved(SubtitleObject subtitleObject) {
                        if (subtitleObject != null) {
                            subtitleHandler.editFile(subtitleObject.getPath(), premiumManager);
                        }
                    }
                }).show();
            }
        });

        findViewById(R.id.bMergeFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When requirePremium returns false, the merge dialog is not shown.
                if (!premiumManager.requirePremium()) {
                    return;
                }

                new MergeDialog(getSupportHost(), null, new MergeDialog.MergeListener() {
                    @Override
                    public void onMerged(SubtitleObject subtitleObject) {
                        if (subtitleObject != null) {
                            subtitleHandler.editFile(subtitleObject.getPath(), premiumManager);
                        }
                    }
                }).show();
            }
        });

        // The button starts out hidden, and only the availability check below can make it visible.
        findViewById(R.id.bTranslateFile).setVisibility(View.GONE);
        findViewById(R.id.bTranslateFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentStartMain = new Intent(getBaseContext(), TranslationServiceActivity.class);
                // Request code 0 is shared with settings. onActivityResult refreshes for either
                // one.
                startActivityForResult(intentStartMain, 0);
            }
        });

        findViewById(R.id.bPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The premium dialog gets the shared manager as its reward handler.
                EditNameDialogs.showEditNameDialog(getSupportHost(), new PremiumDialog().setRewardHandler(premiumManager));
            }
        });

        findViewById(R.id.bSubListFavRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshContent();
            }
        });

        findViewById(R.id.bSubListHistoryClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });

        findViewById(R.id.bSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentStartMain = new Intent(getSupportHost(), SettingsActivity.class);
                startActivityForResult(intentStartMain, 0);
            }
        });

        // The first fill of the lists does not depend on the mode stream or the network check, so
        // content shows even if neither ever emits.
        refreshContent();

        // Every emitted mode sets the premium button again, so mode changes after startup are
        // reflected as well.
        premiumManager.getModeObservable().subscribe(new DisposableObserver<Integer>() {

            @Override
            public void onComplete() {
                Log.d("ES_EASY_SUBTITLES_A", "onComplete()");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ES_EASY_SUBTITLES_A", "onError()", e);
            }

            @Override
            public void onNext(Integer status) {

                // The premium button is shown for every status except MODE_ADVANCED.
                if (status == PremiumManager.MODE_ADVANCED) {
                    findViewById(R.id.bPremium).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bPremium).setVisibility(View.VISIBLE);
                }
            }
        });

        NetworkHelper nh = new NetworkHelper(getApplicationContext());

        // The request body carries only client_version, the installed versionCode. If the package
        // lookup or the put throws, the exception is swallowed and an empty object is posted.
        JSONObject requestData = new JSONObject();

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);


            requestData.put("client_version", pInfo.versionCode);
        } catch (JSONException e) {

        } catch (PackageManager.NameNotFoundException e) {

        }

        nh.postJson(NetworkHelper.serviceUrl("https://translations.example/translations/service"), requestData).subscribe(new DisposableObserver<JSONObject>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request of any kind hides the translate button.
                Log.e("ES_EASY_SUBTITLES_A", "onError()", e);
                Log.d("ES_EASY_SUBTITLES_A", "Translation Service Not Available");
                findViewById(R.id.bTranslateFile).setVisibility(View.GONE);
            }

            @Override
            public void onNext(JSONObject response) {

                Log.d("ES_EASY_SUBTITLES_A", response.toString());

                try {
                    // Only the exact status string "available" shows the button, and any other
                    // status hides it. A response without a status key throws JSONException, which
                    // only logs and leaves the button as it stands, which is hidden after startup.
                    if (response.get("status").toString().equals("available")) {
                        Log.d("ES_EASY_SUBTITLES_A", "Translation Service Available");
                        findViewById(R.id.bTranslateFile).setVisibility(View.VISIBLE);
                    } else {
                        Log.d("ES_EASY_SUBTITLES_A", "Translation Service Not Available");

                        findViewById(R.id.bTranslateFile).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.d("ES_EASY_SUBTITLES_A", e.toString());


                    Log.d("ES_EASY_SUBTITLES_A", "Translation Service Not Available");
                }
            }
        });


    }

    /**
     * Rebuilds both lists and sets three sections. Each list section shows only when it has
     * entries, and the no-content help shows only when both are empty. An empty history leaves the
     * adapter's previous items in place but hides the section.
     */
    private void refreshContent() {

        ArrayList<String> files = SubtitleHistory.getHistory(this);

        if (files.size() > 0) {
            this.historyAdapter.setItems(files);
            this.historyAdapter.notifyDataSetChanged();

            findViewById(R.id.SubListHistory).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SubListHistory).setVisibility(View.GONE);
        }

        ArrayList<String> favorites = FavoriteFolders.getFavorites(this);

        ArrayList<String> allFiles = new ArrayList<String>();

        // Each favorite folder is scanned with recurse 1, so files directly inside it and inside
        // its immediate subfolders are collected. For example, favorite /a yields matches in /a
        // and /a/b but not in /a/b/c. A folder listed twice, or nested inside another favorite,
        // contributes its files more than once.
        for (int i = 0; i < favorites.size(); i++) {
            collectSubtitleFiles(allFiles, favorites.get(i), 1);
        }

        if (allFiles.size() > 0) {
            this.favoritesAdapter.setItems(allFiles);
            this.favoritesAdapter.notifyDataSetChanged();

            findViewById(R.id.SubListFav).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SubListFav).setVisibility(View.GONE);
        }

        if (allFiles.size() > 0 || files.size() > 0) {
            findViewById(R.id.NoContent).setVisibility(View.GONE);
        } else {
            findViewById(R.id.NoContent).setVisibility(View.VISIBLE);
            // The help text is an HTML string resource rendered in the WebView.
            String text = getResources().getString(R.string.MsgNoContentHelp);

            ((WebView) findViewById(R.id.wvNoContentHelp)).loadData(text, "text/html", null);
        }
    }


    /**
     * Appends to allFiles the absolute paths of files under path whose names match the subtitle pattern.
     * recurse is the number of further subfolder levels to enter; at 0 no subfolder is entered. A
     * missing path or a plain file adds nothing.
     */
    private void collectSubtitleFiles(ArrayList<String> allFiles, String path, int recurse) {

        // Any exception in this folder is logged and ends only this folder's scan. Paths added
        // before it stay in allFiles, and a parent's scan carries on because each nested call
        // catches its own errors.
        try {


            File directory = new File(path);

            if (!directory.exists() || !directory.isDirectory()) {
                return;
            }

            File[] files = directory.listFiles();

            for (File file : files) {
                // At recurse 0 a subfolder is not entered; it falls to the else branch and is
                // tested by name like a file.
                if (file.isDirectory() && recurse > 0) {
                    collectSubtitleFiles(allFiles, file.getAbsolutePath(), recurse - 1);
                } else {
                    if (FilePatterns.matchesPattern(file.getName(), FilePatterns.getSubtitlePattern())) {
                        allFiles.add(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ES_EASY_SUBTITLES_A", "Exception", e);
        }
    }

    /**
     * Asks for confirmation first. Only Yes clears the saved history and refreshes; Cancel changes
     * nothing.
     */
    private void confirmClearHistory() {

        GenericDialog dialog = new GenericDialog(this, new GenericDialog.DialogActions() {
            @Override
            public void onConfirm() {

                SubtitleHistory.clearHistory(getSupportHost());
                refreshContent();
            }

            @Override
            public void onCancel() {
            }
        }).setLabels(R.string.ClearHistory, R.string.MsgClearHistoryConfirm, R.string.Yes, R.string.Cancel);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("ES_EASY_SUBTITLES_A", "Return to home");
        // This runs for every returning activity, whatever its request or result code, so the
        // lists are rebuilt after settings or translation.
        refreshContent();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This only logs a grant. The permission flow itself lives in PermissionsActivity, which
        // initViews starts when access is missing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("ES_EASY_SUBTITLES_A", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }
};
