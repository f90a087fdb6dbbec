/*
 * Runs a step-driven flow that translates a subtitle file through a remote service. It loads the
 * language list and a rewarded video ad, lets the user pick languages and a file, and after the
 * ad's reward it starts a translation job, uploads the file, polls its status and saves the result
 * beside the source. Every transition is an integer pushed into one Subject, whose subscriber
 * stores the step, starts the matching network or ad call, then redraws the screen on the UI
 * thread. Asynchronous callbacks (network replies, ad listener methods, the file dialog, a poll
 * timer) each push the next step, and failures push 11. The subject, step, progress and ad go into
 * the state store so a recreated screen can reuse the running subject instead of restarting at
 * step 0.
 */
package video.tools.easysubtitles;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.ui.BaseActivity;
import com.app.ui.StateStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import video.tools.easysubtitles.dialog.OpenDialog;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.helper.NetworkHelper;
import video.tools.easysubtitles.helper.SdCardErrorHandler;

/**
 * Acts as the rewarded ad listener itself, so the ad callbacks at the end feed steps 2, 5 and 11
 * into the same subject as the network callbacks.
 */
public class TranslationServiceActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Root of every service call; each request appends a path such as /languages, /start or
     * /<id>/status.
     */
    private String baseUrl = NetworkHelper.serviceUrl("https://service.example/translations");

    /**
     * Parallel lists filled from the same JSON entries, so index i of the names shown in the
     * spinners maps to the code at index i here.
     */
    private ArrayList<String> languageCodes;
    private ArrayList<String> languageNames;
    /**
     * Service language codes picked in the spinners; they stay null until a spinner reports a
     * selection and are sent unchanged when the job starts.
     */
    private String originLanguage;
    private String targetLanguage;
    private String rewardAdUnitId;
    /**
     * Carries the step numbers: 0 languages, 1 ad loading, 2 ad ready, 3 file chosen, 4 showing
     * ad, 5 start job, 6 upload, 7 first status check, 8 later checks, 9 download, 10 done, 11
     * error, 12 cancelled (view text only).
     */
    private Subject<Integer> stepSubject;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by the file dialog; used for the upload and to derive the output path.
     */
    private String selectedFilePath;
    /**
     * Job id returned by /start; steps 6 to 9 build their URLs from it, so they depend on step 5
     * having succeeded.
     */
    private String translationId;
    /**
     * step is the last step the subscriber handled; progress is the percentage last reported by
     * the status endpoint, shown on steps 4 to 9.
     */
    private int step;
    private int progress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translationservice;
    }

    /**
     * Stores the values initViews reads back; initViews treats the presence of SAVE_STEP as the
     * sign that an earlier instance existed.
     */
    @Override
    protected void saveState(StateStore stateStore) {
        stateStore.put("SAVE_STEP_SUBJECT", this.stepSubject);
        stateStore.put("SAVE_REWARD_AD", this.rewardedVideoAd);
        stateStore.put("SAVE_STEP", this.step);
        stateStore.put("SAVE_PROGRESS", this.progress);
    }

    /**
     * Wires the buttons, then either reuses a saved step subject or creates and subscribes a new
     * one starting at step 0, and finally reapplies any saved progress and step to the view.
     */
    @Override
    protected void initViews() {
        // get reward units ids
        rewardAdUnitId = getString(R.string.AdsUnitTranslationReward);

        // initialize Admod
        MobileAds.initialize(this);

        // listen events of the activity
        findViewById(R.id.bSelectFile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectFile();
            }
        });

        // Restarting from step 0 resets progress and reloads languages and a new ad; the chosen
        // file path is kept.
        findViewById(R.id.bNewTranslation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stepSubject.onNext(0);
            }
        });

        // Start is enabled only while step 3 is drawn (see updateView), so step 4 follows a file
        // choice.
        findViewById(R.id.bStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stepSubject.onNext(4);
            }
        });

        // reuse the step subject of a previous instance
        if (getState().get("SAVE_STEP") != null) {
            // If the stored value is not a Subject the cast fails and the subject stays null, so
            // the block below builds a new flow as if nothing had been saved.
            try {
                this.stepSubject = (Subject<Integer>) getState().get("SAVE_STEP_SUBJECT").getValue();
            } catch (ClassCastException e) {
                this.stepSubject = null;
            }
        }

        // A reused subject keeps the observer it already has, so no second subscription is made
        // and the flow is not restarted; only a new subject is subscribed and given step 0.
        if (stepSubject == null) {
            this.stepSubject = BehaviorSubject.create();
            this.stepSubject.subscribe(new DisposableObserver<Integer>() {

                public final void onNext(Integer step) {

                    Log.d("ES_TRANSLATIONS_A", "Step: " + step);

                    TranslationServiceActivity.this.step = step;

                    // Steps 2, 3, 10, 11 and 12 start no work here and only change what updateView
                    // shows; steps 7 and 8 both poll, 7 right after the upload and 8 on each
                    // timer-driven recheck.
                    switch (step) {
                        case 0:
                            progress = 0;
                            loadLanguages();
                            break;
                        case 1:
                            loadRewardedAd();
                            break;
                        // Nothing moves past step 4 until the ad's onRewarded callback pushes 5;
                        // if the ad is not loaded, no ad is shown.
                        case 4:
                            if (rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                            }
                            break;
                        case 5:
                            startTranslation();
                            break;
                        case 6:
                            uploadSubtitles();
                            break;
                        case 7:
                            checkStatus();
                            break;
                        case 8:
                            checkStatus();
                            break;
                        case 9:
                            downloadTranslation();
                            break;
                    }

                    // reflect changes on screen in ui thread
                    getSupportHost().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onNext may run on a network callback or on the poll timer's thread,
                            // so the redraw is posted to the UI thread instead of touching views
                            // here.
                            updateView(TranslationServiceActivity.this.step);
                        }
                    });
                }

                // Either terminal event on the subject closes the screen, whereas pushing 11 keeps
                // it open with the error text.
                public void onError(Throwable e) {
                    finish();
                }

                public void onComplete() {
                    finish();
                }

            });

            // start process
            this.stepSubject.onNext(0);
        }

        // restore saved state
        if (getState().get("SAVE_PROGRESS") != null) {
            // Progress is restored before the step so the redraw below shows the saved percentage.
            this.progress = (Integer) getState().get("SAVE_PROGRESS").getValue();
        }
        if (getState().get("SAVE_STEP") != null) {
            this.step = (Integer) getState().get("SAVE_STEP").getValue();

            updateView(this.step);

            // On steps 1 and 2 the spinners of the recreated view have no adapter yet, so the list
            // is fetched again; this also pushes step 1, which loads a new ad.
            if (this.step == 1 || this.step == 2) {
                this.loadLanguages();
            }
        }
    }

    /**
     * Used by the final steps 10 to 12; steps 0 to 3 hide the button again.
     */
    private void showNewTranslationButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bNewTranslation).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches <base>/languages, expecting {"languages":[{"language":code,"name":label},...]},
     * fills the two lists, gives both spinners one adapter over the names and then pushes step 1;
     * a malformed reply or request error pushes 11.
     */
    private void loadLanguages() {

        NetworkHelper networkHelper = new NetworkHelper(getApplicationContext());
        networkHelper.fetchJson(baseUrl + "/languages").subscribe(new DisposableObserver<JSONObject>() {

            public final void onNext(JSONObject json) {
                Log.d("ES_TRANSLATIONS_A", "Languages List Retrieved");
                try {
                    JSONArray languages = json.getJSONArray("languages");
                    languageCodes = new ArrayList<String>();
                    languageNames = new ArrayList<String>();
                    // Example:
                    // [{"language":"en","name":"English"},{"language":"fr","name":"French"}] gives
                    // codes [en, fr] and names [English, French]; picking row 1 in either spinner
                    // sets that side's code to fr.
                    for (int i = 0; i < languages.length(); i++) {
                        languageCodes.add(((JSONObject) languages.get(i)).getString("language"));
                        languageNames.add(((JSONObject) languages.get(i)).getString("name"));
                    }
                } catch (JSONException e) {
                    // A missing key or non-object entry lands here; the lists may be partly
                    // filled, but no adapter is set.
                    e.printStackTrace();

                    stepSubject.onNext(11);

                    return;
                }

                final Spinner languageOrigin = (Spinner) findViewById(R.id.language_origin);
                final Spinner languageTarget = (Spinner) findViewById(R.id.language_target);

                ArrayAdapter adapter = new ArrayAdapter(getSupportHost(), android.R.layout.simple_spinner_item, languageNames);
                languageOrigin.setAdapter(adapter);
                languageTarget.setAdapter(adapter);

                languageOrigin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        originLanguage = languageCodes.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                languageTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        targetLanguage = languageCodes.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                stepSubject.onNext(1);
            }

            public final void onError(Throwable throwable) {
                Log.e("ES_TRANSLATIONS_A", "onError()", throwable);

                stepSubject.onNext(11);
            }

            public final void onComplete() {
            }
        });
    }

    /**
     * Each call creates a new listener-bound ad and starts loading it; the outcome arrives in
     * onRewardedVideoAdLoaded (step 2) or onRewardedVideoAdFailedToLoad (step 11).
     */
    private void loadRewardedAd() {

        // create ad instance
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        // load ad
        rewardedVideoAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());
    }

    private void selectFile() {
        OpenDialog dialog = new OpenDialog(getSupportHost(), new OpenDialog.OpenListener() {
            @Override
            public void onFileSelected(String path) {

                // The path is stored before pushing 3 so the step 3 redraw shows it and enables
                // Start; cancelling the dialog leaves the step unchanged.
                selectedFilePath = path;

                // update screen
                stepSubject.onNext(3);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Posts the chosen codes to <base>/start as language_origin and language_target; the reply's
     * "id" becomes translationId and the upload (step 6) follows, while a reply without id or a
     * request error pushes 11.
     */
    private void startTranslation() {

        NetworkHelper networkHelper = new NetworkHelper(getApplicationContext());

        JSONObject postData = new JSONObject();
        try {
            postData.put("language_origin", this.originLanguage);
            postData.put("language_target", this.targetLanguage);
        } catch (JSONException e) {
        }
        networkHelper.postJson(baseUrl + "/start", postData).subscribe(new DisposableObserver<JSONObject>() {

            public final void onNext(JSONObject json) {

                Log.d("ES_TRANSLATIONS_A", json.toString());

                try {
                    TranslationServiceActivity.this.translationId = json.getString("id");
                    stepSubject.onNext(6);
                } catch (JSONException e) {
                    e.printStackTrace();

                    stepSubject.onNext(11);
                }
            }


            public final void onError(Throwable error) {
                Log.e("ES_TRANSLATIONS_A", "onError()", error);

                stepSubject.onNext(11);
            }

            public final void onComplete() {
            }

        });
    }

    private void uploadSubtitles() {

        NetworkHelper networkHelper = new NetworkHelper(this.getApplicationContext());

        // Sends the selected file to <base>/<id>/upload; any successful reply, whatever its
        // content, moves on to the first status check, step 7.
        networkHelper.uploadSubtitle(baseUrl + "/" + translationId + "/upload", selectedFilePath).subscribe(new DisposableObserver<JSONObject>() {

            public final void onNext(JSONObject response) {

                Log.d("ES_TRANSLATIONS_A", response.toString());

                stepSubject.onNext(7);
            }

            public final void onError(Throwable error) {
                Log.e("ES_TRANSLATIONS_A", "onError()", error);

                stepSubject.onNext(11);
            }

            public final void onComplete() {
            }

        });
    }

    /**
     * Reads <base>/<id>/status, which must carry a boolean "translated" and, when false, an int
     * "progress"; true moves to the download (step 9), false stores the progress and schedules a
     * recheck.
     */
    private void checkStatus() {

        NetworkHelper networkHelper = new NetworkHelper(this.getApplicationContext());
        networkHelper.fetchJson(baseUrl + "/" + translationId + "/status").subscribe(new DisposableObserver<JSONObject>() {

            public final void onNext(JSONObject status) {

                Log.d("ES_TRANSLATIONS_A", status.toString());

                try {
                    final boolean translated = status.getBoolean("translated");
                    if (translated) {
                        // download the file
                        stepSubject.onNext(9);
                    } else {
                        // Example: {"translated":false,"progress":40} sets progress to 40; the
                        // current step's redraw was already posted, so "Translating (40%)" appears
                        // with the step 8 redraw about 5 seconds later.
                        progress = status.getInt("progress");

                        // While the service reports translated as false, another poll is scheduled
                        // 5000 ms later. Polling stops on translated true (step 9), an error
                        // (step 11) or when the screen is closed. Each timer serves one poll.
                        final Timer timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Cancelling inside the task lets the Timer's background
                                        // thread end after this single run.
                                        timer.cancel();
                                        // Skips the recheck while the screen is finishing, so no
                                        // further status request is started for it.
                                        if (!isFinishing())
                                            stepSubject.onNext(8);
                                    }
                                },
                                5000
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    stepSubject.onNext(11);
                }

            }

            public final void onError(Throwable error) {
                Log.e("ES_TRANSLATIONS_A", "onError()", error);

                stepSubject.onNext(11);
            }

            public final void onComplete() {
            }
        });
    }

    /**
     * Fetches the translated text with a Volley GET on <base>/<id>/download-text and writes it as
     * an .srt beside the source file; success pushes 10 and any Volley error pushes 11.
     */
    private void downloadTranslation() {

        final String url = baseUrl + "/" + translationId + "/download-text";
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    // The target name drops the source's last extension and appends _<target
                    // code>.srt: /sdcard/movie.en.srt with target fr becomes
                    // /sdcard/movie.en_fr.srt, and /sdcard/subs, having no dot, becomes
                    // /sdcard/subs_fr.srt.
                    @Override
                    public void onResponse(String response) {
                        // saves adapted subtitles in a target file
                        String targetFilePath = selectedFilePath.replaceFirst("[.][^.]+$", "") + "_" + targetLanguage + ".srt";
                        SdCardErrorHandler handler = new SdCardErrorHandler(getSupportHost(), targetFilePath);

                        // Deleting a file of the same name first makes a repeated translation into
                        // the same language replace the earlier output.
                        if (handler.fileExists()) {
                            handler.deleteFile();
                        }

                        // creates target file

                        handler.write(response);

                        // The saved file is recorded in the subtitle history before the done step
                        // is pushed.
                        SubtitleHistory.addHistory(getSupportHost(), targetFilePath);

                        stepSubject.onNext(10);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stepSubject.onNext(11);
                    }
                }
        );

        // A new request queue is created for each download.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Redraws for one step: disables Start unless the step is 3, shows the language configuration
     * on steps 2 and 3 and hides it on the other listed steps, and sets the status text; an empty
     * text, as on steps 2 and 3, hides the status line.
     */
    private void updateView(int step) {

        String text = "";
        findViewById(R.id.bStart).setEnabled(false);

        switch (step) {
            case 0:
                text = "Loading";
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                findViewById(R.id.bNewTranslation).setVisibility(View.GONE);
                break;
            case 1:
                text = "Loading";
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                findViewById(R.id.bNewTranslation).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.TranslationConfig).setVisibility(View.VISIBLE);
                findViewById(R.id.bNewTranslation).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.TranslationConfig).setVisibility(View.VISIBLE);
                findViewById(R.id.bNewTranslation).setVisibility(View.GONE);

                findViewById(R.id.bStart).setEnabled(true);
                break;
            // Steps 4 to 9 leave the new-translation button as it was and show the last stored
            // progress, which changes only during status polling.
            case 4:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translating (" + String.valueOf(progress) + "%)";
                break;
            case 5:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translating (" + String.valueOf(progress) + "%)";
                break;
            case 6:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translating (" + String.valueOf(progress) + "%)";
                break;
            case 7:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translating (" + String.valueOf(progress) + "%)";
                break;
            case 8:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translating (" + String.valueOf(progress) + "%)";
                break;
            case 9:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translating (" + String.valueOf(progress) + "%)";
                break;
            case 10:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translation done. You can return to main screen a start a new translation.";
                showNewTranslationButton();
                break;
            case 11:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "Translation error";
                showNewTranslationButton();
                break;
            case 12:
                findViewById(R.id.TranslationConfig).setVisibility(View.GONE);
                text = "You Have Cancelled the Translation";
                showNewTranslationButton();
                break;
        }

        // Shown on every step once a file has been chosen, including after a reset to step 0,
        // since only the file dialog assigns the path.
        if (selectedFilePath != null && !selectedFilePath.equals("")) {
            findViewById(R.id.tTranslationFileSelected).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tTranslationFileSelected)).setText("File: " + selectedFilePath);
        } else {
            findViewById(R.id.tTranslationFileSelected).setVisibility(View.GONE);
        }

        if (text != null && !text.equals("")) {
            findViewById(R.id.tTranslationInstructions).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tTranslationInstructions)).setText(text);
        } else {
            findViewById(R.id.tTranslationInstructions).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    /**
     * An ad load failure ends the flow with the error text; the new-translation button then
     * restarts from step 0.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("ES_TRANSLATIONS_A", "FAILED TO LOAD: " + String.valueOf(errorCode));

        this.stepSubject.onNext(11);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * A loaded ad is what reveals the language configuration (step 2), so the languages are shown
     * for picking only once the ad is ready.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

        this.stepSubject.onNext(2);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * The reward, not the ad closing, starts the job: closing the ad without a reward leaves the
     * flow on step 4.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        this.stepSubject.onNext(5);
    }

    @Override
    public void onRewardedVideoStarted() {
    }

}
