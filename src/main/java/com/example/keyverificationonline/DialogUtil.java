/*
 * Drives an online activation-code check for an Android app. show() loads a Base64 Properties
 * asset, builds the Retrofit client and calls notice(), which fetches the announcement and version
 * info. notice() then opens the activation dialog, whose buttons send a code through
 * requestLogin(). A successful login stores account fields in static state and starts a Handler
 * loop that periodically asks the server whether the code is still valid, showing the same dialog
 * again when it is not. All state is static, so show() must run before any other method, and the
 * dialog field links the login and expiry paths.
 */
package com.example.keyverificationonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import okhttp366.OkHttpClient;
import okhttp366.ResponseBody;
import okhttp366.logging.HttpLoggingInterceptor;

import retrofit266.Call;
import retrofit266.Callback;
import retrofit266.Response;
import retrofit266.Retrofit;

public class DialogUtil {

    /**
     * Preferences file "config", opened in show(); it keeps the last accepted code under
     * "activeCode", which the dialog reads and the expiry check clears on codes 2 and 4.
     */
    private static SharedPreferences sp;
    /**
     * Parsed asset Properties; it stays non-null after the first show(), so the keys are read only
     * once per process.
     */
    public static Properties conf;
    /**
     * Null until show() reads it; show() ends the process if it is still null.
     */
    private static String deviceID = null;
    /**
     * Filled from a status-1 login reply; accountId and channelId go into every expiry request.
     */
    private static String accountId = "";
    private static String expireDate = "";
    private static String channelId = "";
    /**
     * Per-process value from 1 to 999999, because nextInt(999999) yields 0..999998; it is sent
     * with both login and expiry requests.
     */
    private static int randomID = new Random().nextInt(999999) + 1;
    /**
     * Announcement text from GetInfo; it must be set before verificationDialog() builds its
     * TextView, which copies it once.
     */
    private static String noticeMsg = "";
    /**
     * Handler tied to the Looper of the thread that loads this class; the expiry loop runs on it.
     */
    private static final Handler checkHandler = new Handler();
    private static Runnable checkRunnable = null;
    public static String localConfig = "";
    private static String identifierCode = "";
    private static String httpSign = "";
    /**
     * The activation dialog; requestLogin dismisses it on success and checkExpireDate shows it
     * again when the code stops being valid.
     */
    private static AlertDialog dialog;
    private static View dialogView;
    /**
     * Local version from the asset Ver key, compared as a string with the server version in
     * updateDialog.
     */
    private static String appVersion = "";
    /**
     * Expiry-check period in milliseconds; the default 600000 is ten minutes, replaced by the
     * asset's Time value given in seconds.
     */
    private static long checkInterval = 600000;
    private static boolean downloadState = false;
    /**
     * Built in show(); every request method dereferences it, so they all depend on show() having
     * run first.
     */
    private static ApiService apiService;

    /**
     * Loads the local config, checks the device ID, builds the HTTP client and hands off to
     * notice(), which is the only route to the activation dialog.
     */
    public static void show(final Context context) {

        try {
            // Reads the asset line by line and joins the lines with no separator, which suits
            // Base64 text wrapped over several lines.
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("Jq"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder Result = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
            }
            bufReader.close();
            inputReader.close();
            localConfig = Result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast("初始化失败！", context);
        }
        // Only the first call parses the config; later calls reuse the identifier, sign, version
        // and interval already set.
        if (DialogUtil.conf == null) {
            DialogUtil.conf = new Properties();
            try {
                DialogUtil.conf.load(new ByteArrayInputStream(Base64.decode(DialogUtil.localConfig.getBytes(), Base64.DEFAULT)));
                DialogUtil.identifierCode = (DialogUtil.conf.getProperty("Code"));
                DialogUtil.httpSign = (DialogUtil.conf.getProperty("Sign"));
                DialogUtil.appVersion = (DialogUtil.conf.getProperty("Ver"));
                String checkIntervalString = (DialogUtil.conf.getProperty("Time"));
                // Time is in seconds, so "300" becomes 300 * 1000L = 300000 ms; the long literal
                // keeps the product out of int range.
                if (checkIntervalString != null && !checkIntervalString.isEmpty())
                    DialogUtil.checkInterval = Integer.parseInt(checkIntervalString) * 1000L;
            } catch (IOException e) {
                DialogUtil.showToast("初始化失败：" + e.getMessage(), context);
            }
        }

        // Assigned before any dialog or request runs, because verificationDialog, requestLogin and
        // checkExpireDate all read it.
        DialogUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        deviceID = DeviceUtil.getDeviceID(context);
        // Login and expiry data strings are built from the device ID, so without it the process
        // ends here.
        if (deviceID == null) {
            DialogUtil.showToast("机器码获取失败！", context);
            System.exit(0);
        }

        // 设置拦截器 设置 Log 的 Tag
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // With level BODY, every request URL, including the data parameter, and each
                // response body are written to Logcat under the tag Http.
                Log.d("Http", message);
            }
        });
        // 设置 Log 的等级
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // 构建 OkHttpClient 时将拦截器(Interceptor) 添加
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        // 通过建造者模式 配置 retrofit 对象
        Retrofit retrofit = new Retrofit.Builder()
                // 配置服务器路径
                .baseUrl(Config.BASE_URL + '/')
                .client(client)
                .build();
        // 通过本地接口ApiService 创建接口对象（里面的方法）
        apiService = retrofit.create(ApiService.class);

        // Runs last, after apiService exists, because its request uses it.
        DialogUtil.notice(context);
    }

    /**
     * Requests GetInfo with identifier and sign; in every outcome the activation dialog opens, and
     * on a status-1 reply an update check follows.
     */
    public static void notice(Context context) {
        // 请求参数拼接
        String data = DialogUtil.identifierCode + "|" + DialogUtil.httpSign;
        // data is appended as is, not URL-encoded, to the full URL passed through @Url.
        Call<ResponseBody> call = apiService.getInfo(Config.BASE_URL + "?action=" + "GetInfo" + "&data=" + data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result;
                try {
                    // A null body becomes an empty string, which fails the '|' test and opens the
                    // dialog without a notice.
                    result = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (!result.contains("|")) {
                    DialogUtil.verificationDialog(context);
                    return;
                }
                // Success layout read below: field 0 status "1", 1 cloud version, 3 update flag, 4
                // update URL, 5 notice text; for "1|4|x|1|u|hi" the notice is "hi" and the update
                // is forced because field 3 is "1".
                String[] data = result.split("\\|");
                if (data.length == 0) {
                    DialogUtil.verificationDialog(context);
                    return;
                }
                if (data[0].equals("1")) {
                    // The notice is stored before the dialog is built because verificationDialog
                    // copies noticeMsg into its TextView at creation.
                    DialogUtil.noticeMsg = data[5];
                    DialogUtil.verificationDialog(context);

                    String updateState = data[3];

                    boolean isFocusUpdate = updateState.equals("1");
                    String updateUrl = data[4];
                    String cloudAppVersion = data[1];
                    // The update dialog is created after the activation dialog, so it opens over
                    // it.
                    DialogUtil.updateDialog(context, isFocusUpdate, updateUrl, cloudAppVersion);
                } else {
                    DialogUtil.showToast("公告获取失败！", context);
                    DialogUtil.verificationDialog(context);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure still opens the activation dialog, with whatever notice is
                // already stored.
                DialogUtil.showToast("公告获取出错！", context);
                DialogUtil.verificationDialog(context);
            }
        });
    }

    /**
     * Builds the activation dialog in code: a code field with an activate button, the notice text,
     * then trial and exit buttons. The dialog is not cancellable, so it closes only through exit
     * or a successful login.
     */
    public static void verificationDialog(Context context) {
        // 接收注册码
        String code = DialogUtil.sp.getString("activeCode", "");

        // 动态创建dialog的contentView
        LinearLayout rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        rootContainer.setPadding(0, 50, 0, 0);

        // 动态创建单个注册码小布局：注册码输入框+激活按钮
        LinearLayout codeContainer = new LinearLayout(context);
        codeContainer.setOrientation(LinearLayout.HORIZONTAL);
        codeContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        codeContainer.setPadding(50, 0, 50, 50);
        EditText codeEditText = new EditText(context);
        codeEditText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        codeEditText.setMaxLines(1);
        codeEditText.setSingleLine(true);
        LinearLayout.LayoutParams codeEditTextParams = (LinearLayout.LayoutParams) codeEditText.getLayoutParams();
        // Weight 1 lets the field take the width left beside the wrap-content button.
        codeEditTextParams.weight = 1;
        codeEditText.setLayoutParams(codeEditTextParams);
        Button activeBtn = new Button(context);
        activeBtn.setText("激活");
        activeBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        codeContainer.addView(codeEditText);
        codeContainer.addView(activeBtn);
        // 公告文本框
        TextView noticeMsgText = new TextView(context);
        noticeMsgText.setText(DialogUtil.noticeMsg);
        noticeMsgText.setPadding(50, 0, 50, 50);
        // 将动态创造的内容添加到rootContainer
        rootContainer.addView(codeContainer);
        rootContainer.addView(noticeMsgText);

        // 已保存注册码填入
        codeEditText.setText(code);

        // 底部两个按钮
        // 水平线性布局，内含三个水平排列的组件（左边button，中间分割线，右边button）
        LinearLayout dialogButtonsLayout = new LinearLayout(context);
        dialogButtonsLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置为水平布局
        dialogButtonsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // 宽度为整个对话框宽度
                LinearLayout.LayoutParams.WRAP_CONTENT // 高度为内容自适应
        ));
        // 中间的纵向分隔线
        View dialogVerticalLine = new View(context);
        // A 1 px wide, MATCH_PARENT high view draws the divider between the two equally weighted
        // buttons.
        LinearLayout.LayoutParams verticalLineLayoutParams = new LinearLayout.LayoutParams(
                1, // 设置分隔线的宽度为1个像素
                LinearLayout.LayoutParams.MATCH_PARENT // 高度填满父布局
        );
        dialogVerticalLine.setLayoutParams(verticalLineLayoutParams);
        dialogVerticalLine.setBackgroundColor(Color.GRAY);
        // 左边的点我试用按钮
        Button tryBtn = new Button(context);
        tryBtn.setText("点我试用");
        tryBtn.setLayoutParams(new LinearLayout.LayoutParams(
                0, // 设置左边按钮的宽度为相应权重计算得出
                LinearLayout.LayoutParams.WRAP_CONTENT, // 高度为内容自适应
                1 // 设置左边按钮的权重为1
        ));
        tryBtn.setBackgroundColor(Color.parseColor("#ea702e"));
        tryBtn.setTextColor(Color.parseColor("#FFFFFF"));
        // 右边的退出按钮
        Button exitBtn = new Button(context);
        exitBtn.setText("退出");
        exitBtn.setLayoutParams(new LinearLayout.LayoutParams(
                0, // 设置右边按钮的宽度为相应权重计算得出
                LinearLayout.LayoutParams.WRAP_CONTENT, // 高度为内容自适应
                1 // 设置右边按钮的权重为1
        ));
        exitBtn.setBackgroundColor(Color.parseColor("#4b77bf"));
        exitBtn.setTextColor(Color.parseColor("#FFFFFF"));
        // 将按钮和中间分隔线添加到水平线性布局中
        dialogButtonsLayout.addView(tryBtn);
        dialogButtonsLayout.addView(dialogVerticalLine);
        dialogButtonsLayout.addView(exitBtn);
        // 添加底部两个按钮到rootContainer
        rootContainer.addView(dialogButtonsLayout);

        // 完整的dialog界面更新到dialogView
        dialogView = rootContainer;
        // 激活窗口界面
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("卡密激活")
                .setCancelable(false)
                .setView(dialogView);
        // The shown dialog is kept in the static field so requestLogin can dismiss it and
        // checkExpireDate can show it again.
        DialogUtil.dialog = builder.show();
        tryBtn.setOnClickListener(v -> {
            // The trial path sends the fixed code "test", which requestLogin never saves to
            // preferences.
            String activeCode = "test";
            requestLogin(activeCode, context);
        });
        exitBtn.setOnClickListener(v -> {
            DialogUtil.showToast("退出软件", context);
            // Exit ends the whole process, since the dialog cannot be cancelled any other way.
            System.exit(0);
        });
        activeBtn.setOnClickListener(v -> {
            // trim() drops outer spaces, so the check below rejects only codes with spaces inside
            // them.
            String activeCode = codeEditText.getText().toString().trim();
            if (activeCode.isEmpty()) {
                DialogUtil.showToast("注册码不能为空！", context);
                return;
            }
            if (activeCode.contains(" ")) {
                DialogUtil.showToast("注册码不存在！", context);
                return;
            }
            requestLogin(activeCode, context);
        });
    }

    /**
     * Offers an update when the server version differs from the asset Ver; a forced update omits
     * the later button, so the non-cancellable dialog can only start the download.
     */
    public static void updateDialog(Context context, boolean isFocusUpdate, String updateUrl, String cloudAppVersion) {
        // Any earlier download in public Downloads is deleted first, even when no update follows.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app_update.apk");
        if (file.exists())
            file.delete();
        // Plain string comparison: any difference, older or newer, counts as an update; equal
        // strings end here.
        if (appVersion.equals(cloudAppVersion))
            return;
        if (updateUrl == null || updateUrl.isEmpty()) {
            DialogUtil.showToast("更新链接无效", context);
            return;
        }

        // 创建LinearLayout容器
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 40, 50, 40); // 设置与其他控件对齐

        TextView messageTextView = new TextView(context);
        messageTextView.setText("当前版本 " + appVersion + "，新版本 " + cloudAppVersion);
        messageTextView.setTextSize(16); // 设置字体大小
        messageTextView.setPadding(0, 0, 0, 30); // 设置控件的Padding
        // 将TextView添加到LinearLayout容器中
        layout.addView(messageTextView);
        // 创建水平容器
        LinearLayout progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setPadding(16, 16, 16, 16); // 设置控件的Padding

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        progressBar.setLayoutParams(progressBarParams);
        // 将进度条添加到水平容器中
        progressLayout.addView(progressBar);

        TextView progressTextView = new TextView(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        progressTextView.setLayoutParams(textLayoutParams);
        progressTextView.setPadding(8, 0, 0, 0);
        progressTextView.setText("0%");
        // 将文字控件添加到水平容器中
        progressLayout.addView(progressTextView);
        // The progress row stays hidden until a download starts.
        progressLayout.setVisibility(View.GONE);
        // 将水平容器添加到垂直布局中
        layout.addView(progressLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setView(layout)
                .setPositiveButton("更新", null);
        if (!isFocusUpdate)
            builder.setNegativeButton("暂不更新", null);
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // 检查存储写入权限
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                DialogUtil.showToast("请授予存储权限！", context);
                String[] PERMISSIONS_STORAGE = {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, 0);
                return;
            }

            progressLayout.setVisibility(View.VISIBLE);
            // The task receives updateUrl; its listener puts a 0 to 100 value on the bar and label
            // and passes the finished file's URI string to installApk.
            new DownloadFileTask(context, new DownloadFileTask.DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    progressBar.setProgress(progress);
                    progressTextView.setText(progress + "%");
                }

                @Override
                public void onDownloadFinished(String fileUri) {
                    installApk(context, fileUri);
                }
            }).execute(updateUrl);
        });
    }

    /**
     * Sends the code with password, device ID, identifier, random ID and sign; on status 1 it
     * stores account data, saves the code unless it is "test", closes the dialog and starts the
     * expiry loop.
     */
    private static void requestLogin(String activeCode, Context context) {
        // 请求参数拼接
        String data = activeCode.replace("\n", "").replace(" ", "") + '|' + Config.PASSWORD + '|' + deviceID + '|' + identifierCode + '|' + deviceID + '|' + randomID + '|' + httpSign;
        Call<ResponseBody> call = apiService.userLogin(Config.BASE_URL + "?action=" + "UserLogin" + "&data=" + data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result;
                try {
                    result = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // A reply without '|' is ignored silently, and the dialog stays open for another
                // try.
                if (!result.contains("|"))
                    return;
                String[] data = result.split("\\|");
                if (data.length == 0)
                    return;
                // Success layout read here: 0 status, 2 account ID, 3 expiry date, 4 server time,
                // 7 channel ID; status "2" carries a message in field 1.
                String code = data[0];
                if (code.equals("1")) {
                    String currentDate = data[4];
                    // checkSystemDate returns true when device and server clocks differ by two
                    // minutes or more; the alert only warns, and login goes on.
                    if (DialogUtil.checkSystemDate(currentDate)) {
                        MsgUtils.alert(context, "时间校验失败！请检查设备时间是否准确");
                    }
                    // The comparison ignores case, so "TEST" is not saved either.
                    if (!activeCode.toLowerCase().equals("test")) {
                        SharedPreferences.Editor editor = DialogUtil.sp.edit();
                        editor.putString("activeCode", activeCode);
                        editor.apply();
                    }
                    DialogUtil.accountId = data[2];
                    DialogUtil.expireDate = data[3];
                    DialogUtil.channelId = data[7];
                    DialogUtil.showToast("到期时间：" + expireDate, context);
                    DialogUtil.dialog.dismiss();
                    // The loop keeps the code as typed, and checkExpireDate sends it along with
                    // the accountId and channelId set just above.
                    startCheck(context, activeCode);
                }
                if (code.equals("2")) {
                    DialogUtil.showToast(data[1], context);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                DialogUtil.showToast("请求失败！", context);
            }
        });
    }

    /**
     * Schedules the first expiry check one checkInterval after login, 600000 ms by default; each
     * run then posts itself again for the next period.
     */
    private static void startCheck(Context context, String activeCode) {
        // The Runnable is kept in checkRunnable so stopCheck() can remove the pending post.
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 校验到期状态
                DialogUtil.checkExpireDate(context, activeCode);
                // 并再次安排Runnable在延迟后执行
                checkHandler.postDelayed(this, checkInterval);
            }
        };
        // 启动Runnable
        checkHandler.postDelayed(checkRunnable, checkInterval);
    }

    /**
     * Removing the pending callback and clearing the field ends the loop; a null field means no
     * loop is running.
     */
    private static void stopCheck() {
        if (checkRunnable != null) {
            checkHandler.removeCallbacks(checkRunnable);
            checkRunnable = null;
        }
    }

    /**
     * Asks CheckTime whether the account is still valid; any body other than "1" to "7" counts as
     * valid.
     */
    private static void checkExpireDate(Context context, String activeCode) {
        // 请求参数拼接
        String data = accountId + '|' + activeCode + '|' + deviceID + '|' + deviceID + '|' + randomID + '|' + identifierCode + '|' + channelId;
        // 请求到期参数
        Call<ResponseBody> call = apiService.checkExpire(Config.BASE_URL + "?action=" + "CheckTime" + "&data=" + data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                boolean pass = false;
                String errorMessage = "";
                String result;
                try {
                    result = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // Codes 2 and 4 also clear the saved code so it is not prefilled next time; codes
                // 3, 5, 6 and 7 show a toast and leave errorMessage empty.
                switch (result) {
                    case "1":
                        errorMessage = "帐号被锁定";
                        break;
                    case "2":
                        DialogUtil.sp.edit().putString("activeCode", "").apply();
                        errorMessage = "帐号过期";
                        break;
                    case "3":
                        DialogUtil.showToast("内部错误", context);
                        break;
                    case "4":
                        DialogUtil.sp.edit().putString("activeCode", "").apply();
                        errorMessage = "帐号已在别处登录";
                        break;
                    case "5":
                        DialogUtil.showToast("软件停止运营", context);
                        break;
                    case "6":
                        DialogUtil.showToast("软件维护中", context);
                        break;
                    case "7":
                        DialogUtil.showToast("帐号点数不足", context);
                        break;
                    default:
                        pass = true;
                        break;
                }
                // On any listed code the loop stops and the activation dialog returns; an empty
                // message becomes the generic unknown-error alert, so codes that showed a toast
                // get this alert too.
                if (!pass) {
                    DialogUtil.stopCheck();
                    DialogUtil.dialog.show();
                    if (errorMessage.isEmpty()) errorMessage = "未知错误";
                    MsgUtils.alert(context, errorMessage);
                }
            }

            // A network failure only alerts; the loop keeps running and checks again next period.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MsgUtils.alert(context, "过期校验出错");
            }
        });
    }

    /**
     * Opens the package installer on the file URI string handed over by the download task.
     */
    private static void installApk(Context context, String fileUrl) {
        Intent apkIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the start from a Context that is not an Activity.
        apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileUrl.contains("content://")) {
            uri = Uri.parse(fileUrl);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = Uri.parse(fileUrl);
        } else {
            if (fileUrl.contains("file://")) {
                uri = Uri.parse(fileUrl);
            }
        }

        apkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open a content URI it does not own.
        apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(apkIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the server time, parsed as yyyy-MM-dd HH:mm:ss in the device time zone, is
     * 120000 ms or more from the device clock in either direction; 90000 ms apart gives false,
     * 150000 ms gives true. An unparseable string throws RuntimeException.
     */
    private static boolean checkSystemDate(String currentDateString) {
        // 创建SimpleDateFormat对象并指定日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 将系统时间转换为时间戳
        Calendar calendar = Calendar.getInstance();
        long systemTimestamp = calendar.getTimeInMillis();

        long currentTimestamp;
        // 将服务器时间字符串解析为时间戳
        try {
            Date date = sdf.parse(currentDateString);
            currentTimestamp = date.getTime();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // 计算两个时间戳的差值
        long timeDifference = Math.abs(currentTimestamp - systemTimestamp);

        // 判断差值是否达到120秒
        return timeDifference >= 120000;
    }

    /**
     * Retrofit on Android runs callbacks on the main thread, so the request callbacks can call
     * this directly.
     */
    private static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancellable dialog in the FULLSCREEN style whose single 退出 button forwards its
     * click to listener, which therefore must not be null.
     */
    private static void fullscreenDialog(Context context, String titleMsg, String message, DialogInterface.OnClickListener listener) {
        AlertDialog fullscreenDialog = new AlertDialog.Builder(context, R.style.FULLSCREEN)
                .setTitle(titleMsg)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .create();

        fullscreenDialog.show();
    }

    private static void crashReport(String title) {
        String.valueOf(Build.VERSION.SDK_INT);
    }
}
