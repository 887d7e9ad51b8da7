/*
 * Shows a chat web page in a WebView and sets up the screen from intent extras: full screen,
 * navigation bar colors, orientation and an optional switch-to-human button. The page reports back
 * through a JavaScript interface registered as "Live800PageConnector". Its callbacks set the
 * title, the chatActive flag and the switch button's visibility, and chatActive decides whether
 * back closes the screen or asks the page for a close dialog. A page upload stores its
 * ValueCallback, checks camera permission and opens an image chooser with an optional camera
 * target; onActivityResult answers the callback. Page microphone requests wait in
 * pendingPermissionRequest until the runtime permission result arrives.
 */
package com.dorvedor.h5;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvedor.h5.js.JSCallback;
import com.dorvedor.h5.js.Live800JSBridge;
import com.dorvedor.h5.js.Live800PageConnector;
import com.dorvedor.h5.provider.LIVFileProvider;
import com.dorvedor.h5.util.AndroidBug5497Workaround;
import com.dorvedor.h5.util.MyWebView;
import com.dorvedor.h5.util.PermissionsUtil;
import com.dorvedor.h5.util.SBUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Live800ChattingActivity extends Activity {
    /**
     * Intent extra keys, filled by Live800Lib.startService and read once in onCreate.
     */
    public static final String INTENT_KEY_IS_FULL_SCREEN_ACTIVITY = "isFullScreenActivity";
    public static final String INTENT_KEY_IS_NAV_BAR_ENABLE = "isNavBarEnable";
    public static final String INTENT_KEY_NAV_BAR_COLOR = "navBarColor";
    public static final String INTENT_KEY_NAV_BAR_TITLE_COLOR = "navBarTitleColor";
    public static final String INTENT_KEY_SCREEN_ORIENTATION = "screenOrientation";
    public static final String INTENT_KEY_IS_SWITCH_BTN_ENABLE = "isSwitchBtnEnable";
    public static final String INTENT_KEY_URL = "url";
    /**
     * Request codes tell callers apart: FILE_CHOOSER_REQUEST_CODE goes with
     * startActivityForResult, while RECORD_AUDIO and CAMERA go with requestPermissions and are
     * told apart in onRequestPermissionsResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private static final int RECORD_AUDIO_REQUEST_CODE = 2;
    private static final int CAMERA_REQUEST_CODE = 3;
    private MyWebView webView;
    private String url;
    private boolean isFullScreen = false;
    private boolean navBarEnable = true;
    private boolean switchBtnEnable = false;
    private int navBarColor = Color.parseColor("#008577");
    private int navBarTitleColor = Color.WHITE;
    private TextView titleView;
    private ImageView backButton;
    private ImageView switchHumanButton;
    /**
     * Single-URI callback from the openFileChooser overloads. Each pending callback is answered
     * once in onActivityResult and then set to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI callback from onShowFileChooser, answered either in onActivityResult or in
     * handleChooserResult.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Set by createCameraIntent before the chooser opens. Read when the camera returns with no
     * result intent, and cleared after every chooser result.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;
    /**
     * Latest page permission request. A newer one replaces it; it is answered in
     * onRequestPermissionsResult under RECORD_AUDIO_REQUEST_CODE.
     */
    private PermissionRequest pendingPermissionRequest = null;
    /**
     * True while the page reports an ongoing chat; onBackPressed reads it when there is no history
     * left.
     */
    private boolean chatActive = false;
    /**
     * Receives page callbacks. Status codes: 1 and 2 mark the chat active and hide the switch
     * button; 3 and 4 mark it inactive and show the button; 5 marks it inactive and hides the
     * button; 0 or any other value changes nothing.
     */
    private final Live800PageConnector pageConnector = new Live800PageConnector(new JSCallback() {
        @Override
        public void changeChatStatus(int status) {
            updateChatState(status);
            updateSwitchButtonVisibility(status);
        }

        // Does nothing unless the switch button was enabled by intent, so a hidden button stays
        // hidden whatever status arrives.
        private void updateSwitchButtonVisibility(int status) {
            if (!switchBtnEnable) {
                return;
            }
            switch (status) {
                case 0:
                    break;
                case 1:
                case 2:
                    switchHumanButton.setVisibility(View.GONE);
                    break;
                case 3:
                case 4:
                    switchHumanButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    switchHumanButton.setVisibility(View.GONE);
                    break;
            }
        }

        // Example: status 4 sets chatActive to false, so a later back press with no history
        // finishes the activity.
        private void updateChatState(int status) {
            switch (status) {
                case 0:
                    break;
                case 1:
                case 2:
                    setChatActive(true);
                    break;
                case 3:
                case 4:
                case 5:
                    setChatActive(false);
                    break;
            }

        }

        @Override
        public void changeTitle(final String title) {
            // The title is only applied while the navigation bar is shown; otherwise it is
            // dropped.
            if (navBarEnable) {
                titleView.setText(title);
            }
        }

        @Override
        public void chatClosed(int status) {
            setChatActive(false);
            if (switchBtnEnable) {
                switchHumanButton.setVisibility(View.VISIBLE);
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra(INTENT_KEY_URL);
        isFullScreen = intent.getBooleanExtra(INTENT_KEY_IS_FULL_SCREEN_ACTIVITY, isFullScreen);
        navBarEnable = intent.getBooleanExtra(INTENT_KEY_IS_NAV_BAR_ENABLE, navBarEnable);
        switchBtnEnable = intent.getBooleanExtra(INTENT_KEY_IS_SWITCH_BTN_ENABLE, switchBtnEnable);
        navBarColor = intent.getIntExtra(INTENT_KEY_NAV_BAR_COLOR, navBarColor);
        navBarTitleColor = intent.getIntExtra(INTENT_KEY_NAV_BAR_TITLE_COLOR, navBarTitleColor);
        setRequestedOrientation(intent.getIntExtra(INTENT_KEY_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // requestWindowFeature and the fullscreen flag must come before setContentView, or the
        // window has already been set up without them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFullScreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_live800_chatting);
        // Full screen uses the keyboard resize workaround; otherwise, on Lollipop and later, the
        // status bar takes the navigation bar color.
        if (isFullScreen) {
            AndroidBug5497Workaround.assistActivity(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SBUtil.setStatusBackgroundColor(this, navBarColor);
        }
        SBUtil.setNavigationBarColor(this, Color.parseColor("#F5F5F5"));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webView = findViewById(R.id.web_view);
        RelativeLayout navigationBarLayout = findViewById(R.id.navigation_layout_cl);
        navigationBarLayout.setBackgroundColor(navBarColor);
        navigationBarLayout.setVisibility(navBarEnable ? View.VISIBLE : View.GONE);
        backButton = navigationBarLayout.findViewById(R.id.web_back_iv);
        backButton.setColorFilter(navBarTitleColor);
        titleView = navigationBarLayout.findViewById(R.id.web_title_tv);
        titleView.setTextColor(navBarTitleColor);
        titleView.setText(R.string.liv_web_title);
        switchHumanButton = navigationBarLayout.findViewById(R.id.switch_human_manual_iv);
        switchHumanButton.setColorFilter(navBarTitleColor);
        switchHumanButton.setVisibility(switchBtnEnable ? View.VISIBLE : View.GONE);
        // The switch button asks the page, through the bridge, to hand the chat to a human agent.
        switchHumanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Live800JSBridge.getInstance().switchToHuman(getWebView());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        configureWebView(webView);

        // Remote WebView debugging is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The interface is added before loadUrl so the first page load can already call it.
        webView.addJavascriptInterface(pageConnector, "Live800PageConnector");
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and its JavaScript interface removed before
        // destroy releases it.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }

        webView.removeJavascriptInterface("Live800PageConnector");
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (chatActive) {
                Live800JSBridge.getInstance().showCloseChatDialog(webView);
            } else {
                finish();
            }
        }
    }

    private void setChatActive(boolean yes) {
        this.chatActive = yes;
    }

    private MyWebView getWebView() {
        return webView;
    }

    /**
     * Static entry used by the chrome client callbacks; it always goes through the camera
     * permission check.
     */
    static void launchFileChooser(Live800ChattingActivity live800ChattingActivity) {
        live800ChattingActivity.checkCameraPermissionAndChoose();
    }

    /**
     * The file name is built from the current time to the second in the form yyyyMMdd_HHmmss, so
     * two captures in the same second share a name. The file goes under the app's external
     * Pictures folder, and the camera app gets a LIVFileProvider URI for it through EXTRA_OUTPUT.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        this.cameraImageFile = new File(storageDir, "JPEG_" + timeStamp + ".jpg");
        Uri cameraUri = this.cameraImageUri = LIVFileProvider.getUriForFile(this, this.cameraImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return intent;
    }

    @TargetApi(21)
    private void handleChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return;
        }

        if (this.uploadMessageArray == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        this.uploadMessageArray.onReceiveValue(results);
        this.uploadMessageArray = null;
    }


    /**
     * Uses ACTION_OPEN_DOCUMENT on KitKat and later and ACTION_GET_CONTENT before that, always
     * limited to openable images.
     */
    private void startFileChooser(boolean useCamera) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "File Chooser");
        // createCameraIntent also fills cameraImageFile and cameraImageUri, which onActivityResult
        // needs when the camera reports back without an intent.
        if (useCamera) {
            Intent cameraIntent = createCameraIntent();
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        startActivityForResult(chooser, FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * When CAMERA is declared in the manifest on Marshmallow or later, a missing runtime grant
     * leads to a permission request, and onRequestPermissionsResult continues from there. Every
     * other path opens the chooser with the camera option straight away.
     */
    private void checkCameraPermissionAndChoose() {
        if (PermissionsUtil.isPermissionExistsInManifest(this, Manifest.permission.CAMERA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionsUtil.isCameraPermissionGranted(this)) {
                    startFileChooser(true);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                }
            } else {
                startFileChooser(true);
            }
        } else {
            startFileChooser(true);
        }
    }

    private void configureWebView(WebView webView) {
        // Every navigation is loaded in this same WebView, and true is returned so the system
        // never hands links to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                pendingPermissionRequest = request;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String[] requestedResources = request.getResources();
                    for (String r : requestedResources) {
                        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // ask the user for permission to record audio
                                Live800ChattingActivity.this.askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, request, RECORD_AUDIO_REQUEST_CODE);
                            } else {
                                request.deny();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadMessageArray = filePathCallback;
                launchFileChooser(Live800ChattingActivity.this);
                return true;
            }

            // These overloads carry no @Override; they match older WebView file chooser hooks by
            // signature, and all store a single-URI callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("test", "openFileChooser 2");
                uploadMessage = uploadMsg;
                launchFileChooser(Live800ChattingActivity.this);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadMessage = uploadMsg;
                launchFileChooser(Live800ChattingActivity.this);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadMessage = uploadMsg;
                launchFileChooser(Live800ChattingActivity.this);
            }

            @Override
            public void onReceivedTitle(final WebView view, String title) {
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            String url = request.getUrl().toString();
                            Intent intent = new Intent(Live800ChattingActivity.this,
                                    Live800ChattingActivity.class);
                            intent.putExtra(INTENT_KEY_URL, url);
                            startActivity(intent);
                        }
                        return true;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Live800ChattingActivity.this,
                                Live800ChattingActivity.class);
                        intent.putExtra(INTENT_KEY_URL, url);
                        startActivity(intent);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        // Downloads are not handled in place; the URL goes to whatever app handles ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Below Marshmallow the request is denied. Without the permission, a case where the system
     * would show a rationale is denied at once, and otherwise the system dialog is shown. With the
     * permission already held, every resource the page asked for is granted.
     */
    public void askForPermission(String origin, String permission, PermissionRequest request, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.deny();
            }
            return;
        }
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                request.deny();
            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            request.grant(request.getResources());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:
                if (uploadMessage == null && uploadMessageArray == null) {
                    return;
                }

                if (resultCode == RESULT_OK) {
                    // A null result intent with an existing camera file means the picture came
                    // back through EXTRA_OUTPUT, so the camera URI is delivered; any other result
                    // goes to handleChooserResult.
                    if (this.uploadMessageArray != null) {
                        if (intent == null && this.cameraImageFile.exists()) {
                            Uri[] results = new Uri[]{this.cameraImageUri};
                            this.uploadMessageArray.onReceiveValue(results);
                            this.uploadMessage = null;
                        } else {
                            handleChooserResult(requestCode, resultCode, intent);
                        }
                    }

                    if (uploadMessage != null) {
                        // For the single-URI callback, a null intent is taken as a camera capture
                        // and yields cameraImageUri; otherwise the picked item's data URI is used.
                        Uri result = (intent == null ? this.cameraImageUri : intent.getData());
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                } else {
                    // On cancel or failure each pending callback gets null, so the page can start
                    // another upload.
                    if (this.uploadMessageArray != null) {
                        this.uploadMessageArray.onReceiveValue(null);
                        this.uploadMessageArray = null;
                    }

                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    if (this.cameraImageFile != null && this.cameraImageFile.exists()) {
                        this.cameraImageFile.deleteOnExit();
                    }
                }
                // Camera state is cleared after every chooser result so a later upload cannot
                // return a stale capture.
                this.cameraImageUri = null;
                this.cameraImageFile = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case RECORD_AUDIO_REQUEST_CODE:
                    if (pendingPermissionRequest != null) {
                        // An empty grantResults array, as when the request is interrupted, counts
                        // as a denial.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                        } else {
                            pendingPermissionRequest.deny();
                        }
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // The chooser opens whether or not the camera was granted; it offers the
                    // camera only when the permission is now held.
                    boolean isCameraPermissionGranted = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    startFileChooser(isCameraPermissionGranted);
                    break;
                default:
                    break;
            }
        }
    }
}
