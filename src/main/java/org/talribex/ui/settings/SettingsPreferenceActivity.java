/*
 * Builds the settings screen from a preference XML, adds an action bar and a logout footer, and
 * checks the server for a newer app version when created. Clicks are routed by preference key to
 * the feedback page, a cache wipe confirmation, a repeated version check with progress dialogs, or
 * the donation list. A newer version turns the version preference into a button for the update
 * dialog. That dialog downloads the package and opens the system installer only if the file
 * carries this app's package name and signatures. Logout deletes the server session, removes the
 * local account on a background thread, and finishes with RESULT_OK.
 */
package org.talribex.ui.settings;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.IResponse;
import com.android.volley.toolbox.Volley;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockPreferenceActivity;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.jallemex.providers.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.talribex.R;
import org.talribex.accounts.AccountUtils;
import org.talribex.util.MyRoboAsyncTask;
import org.talribex.util.app.MyAlertDialog;
import org.talribex.util.disk.DataCleanManager;
import org.talribex.util.disk.MyActionBarUtil;
import org.talribex.util.request.UrlUtils;
import org.talribex.util.volley.MustAuthTokenHeadersProvider;
import org.talribex.util.volley.RequestListenerWithProgress;

/**
 * 个人设置页面
 */
public class SettingsPreferenceActivity extends RoboSherlockPreferenceActivity {

    public final static int REQUEST_LOGOUT = 1;
    private static final String TAG = "SettingsPreferenceActivity";
    //版本检查
    private static final String PRE_VERSION_UPDATE = "version_update";
    /**
     * Found in onCreate after the XML is loaded; configureUpdate writes the installed version name
     * into its summary, then writes the check result into its title or summary.
     */
    private Preference mVersionPreference;
    /**
     * Injected; enqueues the package download started from the update dialog.
     */
    @Inject
    private DownloadManager mDownloadManager;
    /**
     * Built on the first confirmed cache wipe and reused by every later confirmation.
     */
    private MyRoboAsyncTask<Object> mClearApplicationDataTask;

    /**
     * 版本更新
     *
     * @param showDialogs 是否需要显示进度框
     */
    private void configureUpdate(boolean showDialogs) {
        // Fetches the latest version info and compares its version_code with the installed
        // versionCode. showDialogs decides whether the listener shows progress: it is false for
        // the silent check in onCreate and true when the user taps the preference.
        try {
            final PackageManager manager = getPackageManager();
            // Flag 0 is enough here, since only versionName and versionCode are read.
            final PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            mVersionPreference.setSummary(info.versionName);
            RequestListenerWithProgress requestListener = new RequestListenerWithProgress(SettingsPreferenceActivity.this, null, new RequestListenerWithProgress.MyOkRunnable<Map>() {
                @Override
                public void run(IResponse<Map> response) {
                    Map data = response.getData();
                    if (null != data) {
                        // Gson returns numbers in an untyped Map as Double, hence the cast. For
                        // example, installed 12 and server 13.0 give 12 < 13.0 and offer the
                        // update, while 13 and 13.0 show the no-update summary.
                        double versionCode = (Double) data.get("version_code");
                        if (info.versionCode < versionCode) {
                            mVersionPreference.setTitle(R.string.soft_update_title);
                            final String appUrl = (String) data.get("package_url");
                            final String content = (String) data.get("content");
                            // With a listener that returns true, clicks on this preference stop
                            // here and never reach onPreferenceTreeClick, so they open the update
                            // dialog instead of re-running the check.
                            mVersionPreference
                                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                                        @Override
                                        public boolean onPreferenceClick(
                                                Preference preference) {
                                            showUpdateDialog(appUrl, content);
                                            return true;
                                        }
                                    });
                        } else {
                            // No listener is set on this path, so a later tap still reaches
                            // onPreferenceTreeClick and repeats the check.
                            mVersionPreference
                                    .setSummary(R.string.soft_update_no);
                        }
                    }
                }
            }) {
                @Override
                public void onErrorResponse(Request request, VolleyError error) {
                    // The base listener handles the failure first; the event then records status 2
                    // for a failed version check.
                    super.onErrorResponse(request, error);
                    Map<String, String> map_ekv = new HashMap<String, String>();
                    map_ekv.put("status", "2");
                    MobclickAgent.onEvent(SettingsPreferenceActivity.this, "get_new_version", map_ekv);
                }

                @Override
                public void onResponse(Request request, IResponse iResponse) {
                    // Status 1 is logged for any response that reaches onResponse, whether or not
                    // it reports a newer version.
                    super.onResponse(request, iResponse);
                    Map<String, String> map_ekv = new HashMap<String, String>();
                    map_ekv.put("status", "1");
                    MobclickAgent.onEvent(SettingsPreferenceActivity.this, "get_new_version", map_ekv);
                }
            };
            requestListener.setShowDialogs(showDialogs);
            // The anonymous TypeToken subclass keeps the generic type MyResponse<Map> at runtime,
            // so the body is parsed into the envelope with a Map payload.
            Volley.with(SettingsPreferenceActivity.this).load(UrlUtils.getApiUrl("/version_update/get_android_version")).execute(
                    new TypeToken<MyResponse<Map>>() {
                    }.getType(), requestListener);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, so this is raised as an unchecked
            // exception instead of being handled.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the preferences must be inflated before findPreference, and
        // mVersionPreference must be set before configureUpdate uses it.
        addPreferencesFromResource(R.xml.settings_preference);
        mVersionPreference = findPreference(PRE_VERSION_UPDATE);
        getListView().setPadding(0, 0, 0, 0);
        setActionBar();
        configureUpdate(false);
        setLogout();
    }

    @Override
    @Deprecated
    // handle the event that a preference item was clicked.
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Starts as handled; only a key that matches none of the branches returns false, so the
        // framework's default handling runs.
        boolean handled = true;
        if (preference.getKey().equals("feedback")) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (preference.getKey().equals("wipe_cache")) {
            // The wipe runs only after the positive button is pressed; cancel just dismisses the
            // dialog.
            final AlertDialog alertDialog = new MyAlertDialog(this);
            alertDialog.setMessage(getString(R.string.clear_cache_confirm));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null == mClearApplicationDataTask) {
                        mClearApplicationDataTask = new MyRoboAsyncTask<Object>(SettingsPreferenceActivity.this, new MyRoboAsyncTask.MyRunnable<Object>() {
                            @Override
                            public Object run() throws Exception {
                                DataCleanManager.cleanApplicationData(SettingsPreferenceActivity.this);
                                // Returns null because the task's Object result carries nothing;
                                // only the cleanup side effect matters.
                                return null;
                            }
                        });
                    }
                    mClearApplicationDataTask.execute();
                }
            });
            alertDialog.show();
        } else if (preference.getKey().equals(PRE_VERSION_UPDATE)) {
            // Same check as in onCreate but with progress dialogs, reached only while no update
            // click listener has been installed.
            configureUpdate(true);
        } else if (preference.getKey().equals("donate")) {
            startActivity(new Intent(this, DonateActivity.class));
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * 设置ActionBar属性
     */
    private void setActionBar() {
        MyActionBarUtil myActionBarUtil = new MyActionBarUtil(this);
        myActionBarUtil.setTitle(getString(R.string.settings));
        myActionBarUtil.setLeftBackImageButton();
    }

    private void setLogout() {
        // Inflated with a null parent and then attached as a list footer at the end, so the button
        // sits below the preferences.
        View view = getLayoutInflater().inflate(
                R.layout.settings_preference_logout_button, null);
        View logoutButton = view.findViewById(R.id.button_logout);
        // The enabled state is read once, at creation, from AccountUtils.isLogin.
        logoutButton.setEnabled(AccountUtils.isLogin(this));
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends a DELETE to the sign-out endpoint with headers from
                // MustAuthTokenHeadersProvider and a MyResponse<Object> body type, since the
                // payload is not read.
                Volley.with(SettingsPreferenceActivity.this).load(UrlUtils.getApiUrl("/users/sign_out")).delete().setAuthTokenProvider(
                        new MustAuthTokenHeadersProvider(SettingsPreferenceActivity.this)).execute(
                        new TypeToken<MyResponse<Object>>() {
                        }.getType(), new RequestListenerWithProgress(SettingsPreferenceActivity.this, null, new RequestListenerWithProgress.MyOkRunnable() {
                            @Override
                            public void run(IResponse response) {
                                // Setting RESULT_OK before finish lets the calling activity
                                // receive that result.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }) {
                    @Override
                    public void onErrorResponse(Request request, VolleyError error) {
                        super.onErrorResponse(request, error);
                        Map<String, String> map_ekv = new HashMap<String, String>();
                        map_ekv.put("status", "2");
                        MobclickAgent.onEvent(SettingsPreferenceActivity.this, "update_name", map_ekv);
                    }

                    @Override
                    public void onResponse(Request request, IResponse iResponse) {
                        super.onResponse(request, iResponse);
                        // AccountManagerFuture.getResult blocks, and Android refuses to run it on
                        // the main thread, so the account removal waits on a separate thread while
                        // this callback returns at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AccountManager am = AccountManager.get(SettingsPreferenceActivity.this);
                                AccountManagerFuture<Boolean> removeAccount = am.removeAccount(AccountUtils.getAccount(SettingsPreferenceActivity.this), null, null);
                                // Removal failures are only printed; nothing waits for this
                                // thread, so the analytics event below does not depend on its
                                // outcome.
                                try {
                                    removeAccount.getResult();
                                } catch (OperationCanceledException e) {
                                    e.printStackTrace();
                                } catch (AuthenticatorException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        Map<String, String> map_ekv = new HashMap<String, String>();
                        map_ekv.put("status", "1");
                        MobclickAgent.onEvent(SettingsPreferenceActivity.this, "update_name", map_ekv);
                    }
                });

            }
        });
        getListView().addFooterView(view);
    }

    /**
     * 显示下载更新对话框
     *
     * @param appUrl    下载地址
     * @param content   更新内容
     */
    private void showUpdateDialog(final String appUrl, String content) {
        final MyAlertDialog updateDialog = new MyAlertDialog(this);
        // Adds a blank line above and below the release notes, which are shown left-aligned.
        updateDialog.setMessage("\n" + content + "\n");
        updateDialog.setMessageGravity(Gravity.LEFT);
        updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.update), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server's package_url goes through UrlUtils.getResourceUrl before it is
                // parsed into the download Uri.
                Uri uri = Uri.parse(UrlUtils.getResourceUrl(appUrl));
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Saved under talribex/download in public external storage, named after the URL's
                // last path segment.
                request.setDestinationInExternalPublicDir("talribex/download", uri.getLastPathSegment());
                mDownloadManager.enqueue(request, new DownloadManager.DownloadManagerRunnable() {
                    @Override
                    public void run(long id, DownloadManager.Request request, boolean success) {
                        // The destination path is read only on success; a null path also makes
                        // isSignedAsThisApp return false.
                        String archivePath = success ? request.getDestinationUri().getPath() : null;
                        // The installer is opened only for a downloaded file that passes the
                        // package name and signature check; otherwise the callback does nothing.
                        if (success && isSignedAsThisApp(archivePath)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // A file Uri with the APK MIME type routes the intent to the package
                            // installer, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                            intent.setDataAndType(Uri.parse("file://" + archivePath), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        updateDialog.show();
    }

    /**
     * 检查安装包与当前应用的包名及签名是否一致
     */
    private boolean isSignedAsThisApp(String archivePath) {
        // Accepts the archive only if it parses, carries at least one signature and declares this
        // app's package name.
        if (null == archivePath) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (null == archive || null == archive.signatures || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element, in order. One
            // matching signature on each side gives true, while a different count or order gives
            // false.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Treated as a mismatch rather than an error.
            return false;
        }
    }

}
