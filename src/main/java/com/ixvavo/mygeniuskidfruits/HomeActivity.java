/*
 * Runs the app's home screen: it builds a Retrofit client from a base URL stored in preferences,
 * shows an invitation-code dialog on first launch, and on every launch asks the server how many
 * people used the user's referral code, adding 1000 per person to a stored discount. Three
 * tappable areas start other activities, and each passes the current language tag ("fa" or "en")
 * as an extra. Bundled data is extracted to external storage once storage permission is granted,
 * and the farm area stays disabled until that extraction reports completion. Two preference stores
 * are used: a private one for the discount, referral code, sound switches and extraction flag, and
 * the default one for the purchase flag. A settings button opens only after a random addition
 * question is answered.
 */
package com.ixvavo.mygeniuskidfruits;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ixvavo.mygeniuskidfruits.models.HasInvitaionCodeModel;
import com.ixvavo.mygeniuskidfruits.models.UserInvitationCode;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home activity that owns the looping background music, two speech players for the language sample
 * sounds, and the network calls that grant invitation and referral discounts.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Discount read once in onCreate; both network callbacks add to this cached value rather than
     * rereading the preference.
     */
    int discount;
    Call<UserInvitationCode> callUserInvitationCode;
    Call<HasInvitaionCodeModel> callHasInvitationCode;
    Retrofit retrofit;
    Api api;
    Dialog invitationDialog;
    String referralCode;
    SharedPreferences settings;
    /**
     * Kept as a final field so anonymous listeners can build dialogs and intents without
     * qualifying the outer instance.
     */
    final Context context = this;
    Dialog dialog;
    /**
     * Expected sum for the current settings question; each tap on the settings button overwrites
     * it.
     */
    int ans;
    ImageButton setting;
    EditText securityQuestionAnswer;
    RelativeLayout boatpart;
    SharedPreferences preferences;
    /**
     * Base folder for extracted data, ending in a slash; the sound methods append ".data/sounds/"
     * directly to it.
     */
    String unzipPath;
    RelativeLayout farmpart, homepart;
    String DEVELOPER_ID = "kidgamedev";
    Button language;
    /**
     * mediaPlayer is replaced in onCreate and onResume, while the two speech players are released
     * and recreated on every language switch.
     */
    MediaPlayer mediaPlayer, mediaPlayerFarsi = new MediaPlayer(), mediaPlayerEnglish = new MediaPlayer();
    /**
     * itsReady gates the farm area until extraction finishes; the two Off flags mirror the stored
     * sound switches and are refreshed in onResume.
     */
    boolean itsReady = false, speechIsOff = false, musicIsOff = false;
    /**
     * Shared by both buttons of the permission-denied dialog, which tells them apart through the
     * which argument.
     */
    DialogInterface.OnClickListener dialogForPermissionListener;

    @Override
    protected void onStop() {
        // Stopping here means the isPlaying check in onResume sees a stopped player and creates a
        // fresh one.
        mediaPlayer.stop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        mediaPlayer.stop();
        mediaPlayerEnglish.stop();
        mediaPlayerFarsi.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Sound switches are reread on each resume so changes made in the settings screen apply
        // when the user returns.
        if (settings.getBoolean("isMusicVoiceOff", false)) {
            mediaPlayer.setVolume(0, 0);
            musicIsOff = true;
        } else {
            musicIsOff = false;
            mediaPlayer.setVolume(1, 1);
        }

        // Speech volume is muted on the current players, and farsi and english also check
        // speechIsOff so that players they create later do not play.
        if (settings.getBoolean("isSpeechVoiceOff", false)) {
            speechIsOff = true;
            mediaPlayerEnglish.setVolume(0, 0);
            mediaPlayerFarsi.setVolume(0, 0);

        } else {
            speechIsOff = false;
            mediaPlayerEnglish.setVolume(1, 1);
            mediaPlayerFarsi.setVolume(1, 1);
        }

        super.onResume();
        // A stopped player cannot simply be started again without preparing, so a new one is
        // created from the raw resource. If music is switched off, no new player is made and the
        // stopped one is kept.
        if (!mediaPlayer.isPlaying() && !musicIsOff) {
            mediaPlayer = MediaPlayer.create(this, R.raw.home_music);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // The purchase may have happened in another activity, so the flag is checked again each
        // time the user comes back to this screen.
        Button buy = (Button) findViewById(R.id.buyAppId);
        if (preferences.getBoolean("isPurchased", false)) {
            buy.setVisibility(View.INVISIBLE);
            buy.setEnabled(false);
        }
    }

//      retrieve the setting to determine if the app has been purchased or not
//      result will be used to disable the buy app button, with purchased users

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title removal has to be requested before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_home);

        settings = getSharedPreferences("MYGENIUSKIDPREFS", Context.MODE_PRIVATE);
        discount = settings.getInt("discount", 0);
        final SharedPreferences.Editor editor = settings.edit();

        // The base URL can be changed through the stored apiBaseUrl preference. Otherwise the
        // built-in default is used, and it has to end with a slash for Retrofit to accept it.
        retrofit = new Retrofit.Builder()
                .baseUrl(settings.getString("apiBaseUrl", "http://api.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        if (settings.getBoolean("isFirstTimeEnterApp", true)) {
//            it's the first time thats the user has entered the application
            editor.putBoolean("isFirstTimeEnterApp", false);
            editor.apply();

            invitationDialog = new Dialog(context, R.style.DialogSlideAnimToDown);
            invitationDialog.setCancelable(false);
            invitationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            invitationDialog.setContentView(R.layout.invitation_dialog);

            // The window is fetched before show, and its background is made transparent so that
            // only the custom layout's own shape is drawn.
            Window window = invitationDialog.getWindow();
            invitationDialog.show();

            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            invitationDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            TextView invitation = (TextView) invitationDialog.findViewById(R.id.invitationMessage);

            String invitationString = "اگر از طرف دوستانتون به بازی دعوت شدید لطفا کد دعوت رو وارد کنید تا 1000 تومان تخفیف، جایزه بگیرید";
            Spannable span = new SpannableString(invitationString);
            // Colour and a 1.4x size are applied to the characters from index 68 up to but not
            // including index 78. These indices are fixed, so editing the message text shifts
            // which characters are highlighted.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#9E5812")), 68, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(1.4f), 68, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            invitation.setText(span);

            final EditText invitationCodeView = (EditText) invitationDialog.findViewById(R.id.invitationCodeView);

            ImageButton inviteBtn = (ImageButton) invitationDialog.findViewById(R.id.inviteBtn);
            inviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The typed code is sent as a JSON object with a single "code" property. An
                    // empty field is sent as it is, with no check beforehand.
                    String tCode = invitationCodeView.getText().toString();
                    JsonObject invCode = new JsonObject();
                    invCode.addProperty("code", tCode);

                    callHasInvitationCode = api.getHasInvitaionCode(invCode);

                    callHasInvitationCode.enqueue(new Callback<HasInvitaionCodeModel>() {
                        @Override
                        public void onResponse(Call<HasInvitaionCodeModel> call, Response<HasInvitaionCodeModel> response) {
                            try {

                                // Any 200 or 201 reply adds 1000 to the discount cached at
                                // startup, shows the reward dialog and closes the invitation
                                // dialog. For example, a cached 2000 is stored as 3000. Other
                                // status codes leave the dialog open so the user can try again or
                                // start the game.
                                if (response.code() == 200 || response.code() == 201) {
                                    HasInvitaionCodeModel hasCode = response.body();
                                    Boolean success = Boolean.valueOf(hasCode.getSuccess());
                                    editor.putInt("discount", discount + 1000);
                                    editor.apply();
                                    showGetCoinDialog("1000 تومان تخفیف دریافت شد.", 1000);
                                    invitationDialog.dismiss();

                                } else {
                                    int statusCode = response.code();
                                }
                            } catch (Exception e) {
                                Log.d("exception Error", e.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<HasInvitaionCodeModel> call, Throwable t) {

                            Log.d("fail", t.toString());

                            // A network failure shows a custom-layout toast centred vertically,
                            // and the dialog stays open for another try.
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_layout,
                                    (ViewGroup) findViewById(R.id.toast_layout_root));

                            TextView text = (TextView) layout.findViewById(R.id.toastText);
                            text.setText("خطا در برقراری ارتباط، دوباره سعی کنید!!!");

                            Toast toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);

                            toast.show();

                        }
                    });
                }
            });

            final ImageButton startGameBtn = (ImageButton) invitationDialog.findViewById(R.id.startGameBtn);
            startGameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The start button is the only way out of the dialog without a valid code,
                    // because it is not cancelable.
                    invitationDialog.dismiss();
                }
            });

        }

        // The last code returned by the server is reused; before the first reply, a fixed default
        // code is sent.
        referralCode = settings.getString("referralcode", "123123");

        JsonObject codeArr = new JsonObject();
        codeArr.addProperty("code", referralCode);

        // The request is sent on every onCreate, so a rotation or relaunch asks the server again.
        callUserInvitationCode = api.getUserInvitaionCode(codeArr);

        callUserInvitationCode.enqueue(new Callback<UserInvitationCode>() {
            @Override
            public void onResponse(Call<UserInvitationCode> call, Response<UserInvitationCode> response) {
                try {

                    if (response.code() == 200 || response.code() == 201) {
                        UserInvitationCode userCode = response.body();

                        if(userCode != null)
                            referralCode = userCode.getCode();

                        // shareCount stays 0 when the body is null. The code and discount are then
                        // written back unchanged, and no dialog is shown.
                        int shareCount = 0;
                        if (userCode != null) {
                            shareCount = userCode.getSharecount();
                        }
                        // Each share is worth 1000. For example, a cached discount of 1000 and a
                        // shareCount of 3 store 4000, and the message shows 3000.
                        editor.putInt("discount", discount + (1000 * shareCount));
                        editor.putString("referralcode", referralCode);
                        editor.apply();

                        String mes = String.valueOf(1000 * shareCount) + "تومان تخفیف دریافت شد." + "\n" + String.valueOf(shareCount) + " نفر با کد دعوت شما وارد شده.";

                        if (shareCount > 0) {
                            showGetCoinDialog(mes, (1000 * shareCount));
                        }

                    } else {

                    }
                } catch (Exception e) {
                    Log.d("exception Error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<UserInvitationCode> call, Throwable t) {
                Log.d("fail", t.toString());
            }
        });


//      setting button
        setting = (ImageButton) findViewById(R.id.setting);

        // The purchase flag lives in the default preferences, not the private MYGENIUSKIDPREFS
        // store used elsewhere.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Button buy = (Button) findViewById(R.id.buyAppId);
        if (preferences.getBoolean("isPurchased", false)) {
            buy.setVisibility(View.INVISIBLE);
            buy.setEnabled(false);
        }


        // Music always starts here and is muted afterwards if switched off, so the player exists
        // for the later volume and isPlaying calls.
        mediaPlayer = MediaPlayer.create(this, R.raw.home_music);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);

        if (settings.getBoolean("isMusicVoiceOff", false)) {
            mediaPlayer.setVolume(0, 0);
            musicIsOff = true;
        } else {
            musicIsOff = false;
            mediaPlayer.setVolume(1, 1);
        }

//      path where the zip files extracted data will reside
        unzipPath = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory(), this.getPackageName(), "data");

        homepart = (RelativeLayout) findViewById(R.id.homepart);
        farmpart = (RelativeLayout) findViewById(R.id.farmpart);
        boatpart = (RelativeLayout) findViewById(R.id.boatpart);

        language = (Button) findViewById(R.id.language);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/IRKoodak.ttf");
        language.setTypeface(tf);

//      setting default language to farsi

        language.setText("فارسی");
        // The tag, not the visible text, decides the language. Its value is passed as the
        // "language" extra to each game screen.
        language.setTag("fa");

//      toggles the language between farsi and english and plays the matching sound
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching stops the other language's speech player before playing the new one,
                // so the two samples never overlap.
                if (language.getTag().equals("fa")) {

                    language.setTag("en");
                    language.setText("انگلیسی");
                    english();

                } else if (language.getTag().equals("en")) {

                    language.setTag("fa");
                    language.setText("فارسی");
                    farsi();
                }
            }
        });

//      when the storage permission is denied: "Ok" asks for the permission again, "Exit" closes the app
        dialogForPermissionListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Asking again re-runs the permission request, and its answer comes back
                        // through onRequestPermissionsResult. Refusing again therefore shows this
                        // dialog again.
                        isStoragePermissionGranted();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        finish();

                        break;
                }
            }
        };

        // The farm area stays disabled until unzipFiles enables it, either after extraction or
        // straight away when the extract flag is already set.
        farmpart.setEnabled(false);

        final Intent intent = new Intent(this, MainActivity.class);
        farmpart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itsReady is checked as a second guard alongside the disabled state, because both
                // are set together only when the data is ready.
                if (itsReady == true) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    // A new bundle is merged into the same reused intent. The "language" key is
                    // overwritten, so each launch carries the current tag.
                    Bundle language_tag = new Bundle();
                    language_tag.putString("language", language.getTag().toString());
                    intent.putExtras(language_tag);

                    startActivity(intent);
                }
            }
        });

        final Intent questionIntent = new Intent(this, QuestionActivity.class);
        // Unlike the farm area, this area and the boat area start their activities without waiting
        // for extraction.
        homepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                Bundle language_tag = new Bundle();
                language_tag.putString("language", language.getTag().toString());
                questionIntent.putExtras(language_tag);

                startActivity(questionIntent);
            }
        });

        final Intent catchTheObjectIntent = new Intent(this, CatchTheObjectActivity.class);
        boatpart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                Bundle language_tag = new Bundle();
                language_tag.putString("language", language.getTag().toString());
                catchTheObjectIntent.putExtras(language_tag);

                startActivity(catchTheObjectIntent);
            }
        });

        // When permission is missing on API 23 or higher, the request is made and extraction is
        // deferred to onRequestPermissionsResult.
        if (isStoragePermissionGranted()) {
            unzipFiles();
        }

//      security dialog, the user has to answer a very simple problem to go to the advanced settings page,
//      and to hinder the access of the children to this page
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Random rand = new Random();
                // Each operand is in 1..15, so the answer is in 2..30. For example, 7 and 9 give
                // ans 16.
                int first = rand.nextInt(15) + 1;
                int second = rand.nextInt(15) + 1;
                ans = first + second;

                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.setting_security_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                alertDialogBuilder.setView(promptsView);

                TextView randomQuestion = (TextView) promptsView.findViewById(R.id.randomSecurityQuestion);

                alertDialogBuilder.setCancelable(true);

                final AlertDialog alert = alertDialogBuilder.create();
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.show();


                Button securityCheckBtn = (Button) promptsView.findViewById(R.id.securityAnswerCheck);
                securityCheckBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();

                        securityQuestionAnswer = (EditText) promptsView.findViewById(R.id.securityQuestionAnswer);

                        String ansString = securityQuestionAnswer.getText().toString();

                        // The text must match the decimal sum exactly. For ans 16, only "16"
                        // passes; " 16" or "016" fail.
                        if (Integer.toString(ans).equals(ansString)) {
                            Intent intent = new Intent(context, SettingActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(HomeActivity.this.getApplicationContext(), "جواب وارد شده صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The question text is set after show, which still works because the view belongs
                // to the dialog that is now showing.
                randomQuestion.setText(Integer.toString(first) + "+" + second + " چند میشه؟");

            }
        });

    }
//    end of create

    private void unzipFiles() {
        SharedPreferences.Editor editor;
        // The extract flag makes extraction a one-time job: when it is already set, the farm area
        // is enabled straight away.
        if (!settings.getBoolean("extract", false)) {
            editor = settings.edit();

            itsReady = false;
            try {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("در حال بار گذاری داده ها ...");
                // The dialog is built and shown here and then handed to the task, which receives
                // the raw data resource as its input stream.
                progressDialog.getWindow().setGravity(Gravity.RIGHT);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);

                // The callable runs when the task reports completion. It is the only place that
                // sets itsReady to true after an extraction.
                UnZipTask task = new UnZipTask(unzipPath, progressDialog, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        itsReady = true;
                        farmpart.setEnabled(true);
//                      marked done only once all is extracted, so an extraction cut short runs again
                        editor.putBoolean("extract", true);
                        editor.apply();
                        return null;
                    }
                });

                progressDialog.show();
                task.execute(getResources().openRawResource(R.raw.data));

            } catch (Exception e1) {
                // If setup throws, the extract flag stays unset and the farm area stays disabled,
                // so the next call to unzipFiles tries again.
                Log.d("zip the files", "exception raised is " + e1.getMessage());
            }

        } else {
            farmpart.setEnabled(true);
            itsReady = true;
        }
    }
    //end of unzip files

//  method to handle permission management
    public boolean isStoragePermissionGranted() {
        // Runtime permission checks exist only from API 23. Below that, a permission declared in
        // the manifest is granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("permission", "Permission is granted");
                return true;
            } else {
                Log.v("permission", "Permission is revoked");
                // Request code 1 is not checked in onRequestPermissionsResult, which acts on the
                // first result of any request.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v("permission", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Extraction starts only after the grant, which is the deferred half of the check made
            // in onCreate.
            Log.v("permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            unzipFiles();
        } else {
            // The dialog cannot be cancelled, so the user must either ask again or close the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            builder.setMessage("The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission")
                    .setPositiveButton("Ok", dialogForPermissionListener)
                    .setNegativeButton("Exit", dialogForPermissionListener)
                    .show();
        }
    }

//    farsi and english
    public void farsi() {
        // The path is unzipPath followed by ".data/sounds/", so the file is looked up at
        // <unzipPath>.data/sounds/farsi.mp3.
        String soundFilesUnZippedPath = String.format("%s.%s/%s/", unzipPath, "data", "sounds");
        File si = new File(soundFilesUnZippedPath, "farsi.mp3");

        if (mediaPlayerEnglish.isPlaying()) {
            mediaPlayerEnglish.stop();
        }
        // The old player is released and replaced on every call, so a player left in an error
        // state is never reused.
        mediaPlayerFarsi.release();
        mediaPlayerFarsi = new MediaPlayer();

        // Nothing plays if the file has not been extracted yet or speech is switched off; the new
        // player is just left idle.
        if (si.exists() && !speechIsOff) {
            try {
                mediaPlayerFarsi.setDataSource(si.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // prepare runs synchronously on the calling thread. If setDataSource failed,
                // prepare throws IllegalStateException, and that is caught here.
                mediaPlayerFarsi.prepare();
                mediaPlayerFarsi.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    public void english() {

        // This mirrors farsi: it stops the other player, recreates its own, and plays
        // <unzipPath>.data/sounds/english.mp3 only if the file exists and speech is on.
        String soundFilesUnZippedPath = String.format("%s.%s/%s/", unzipPath, "data", "sounds");
        File en = new File(soundFilesUnZippedPath, "english.mp3");

        if (mediaPlayerFarsi.isPlaying()) {
            mediaPlayerFarsi.stop();
        }
        mediaPlayerEnglish.release();
        mediaPlayerEnglish = new MediaPlayer();

        if (en.exists() && !speechIsOff) {
            try {
                mediaPlayerEnglish.setDataSource(en.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayerEnglish.prepare();
                mediaPlayerEnglish.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

//    buy button handler: opens the purchase page when Bazaar is installed.
//    if app has been purchased, the button is disabled and has been hidden too.
    public void buyApp(View view) {
        // The flag is checked again here because the button is bound in the layout, and it may
        // still be tapped before onRestart hides it.
        boolean purchased = preferences.getBoolean("isPurchased", false);

        if (!purchased) {
            PackageManager pm = this.getPackageManager();
            // The purchase screen opens only when the store package is installed and enabled;
            // otherwise a toast asks the user to install it.
            boolean isInstalled = isPackageInstalled("com.farsitel.bazaar", pm);

            if (isInstalled) {
                Intent mIntent = new Intent(this, BuyMyGeniusKidActivity.class);
                startActivity(mIntent);

            } else {
                Toast.makeText(this, "لطفا بازار را نصب کنید", Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // A missing package throws NameNotFoundException, which results in false. An installed
            // but disabled package also gives false, through the enabled flag.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packagename, 0);

            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Set by the first back press and cleared 2000 ms later. A second press within that window
     * closes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "لطفا برای خروج دوباره کلید برگشت را بفشارید.", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper, so the reset runs on the UI thread. For
        // example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms each show
        // the toast.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Shows a non-cancelable reward dialog with the given message, which only its OK button
     * closes. The amount parameter is not read.
     */
    private void showGetCoinDialog(String message, int discountreceived) {
        final Dialog getCoinDialog = new Dialog(context, R.style.DialogSlideAnimToDown);
        getCoinDialog.setCancelable(false);
        getCoinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getCoinDialog.setContentView(R.layout.get_coin_dialog);

        // The window is fetched before show, as in the invitation dialog, so that the transparent
        // background and dim flag can be applied to it.
        Window window = getCoinDialog.getWindow();
        getCoinDialog.show();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getCoinDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView getCoinText = (TextView) getCoinDialog.findViewById(R.id.getCoinText);
        getCoinText.setText(message);

        final ImageButton ok = (ImageButton) getCoinDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCoinDialog.dismiss();
            }
        });
    }
}
