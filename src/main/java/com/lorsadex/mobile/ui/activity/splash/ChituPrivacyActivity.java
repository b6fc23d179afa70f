/*
 * Shows an optional fading splash built from asset images, then obtains the user and privacy
 * agreement URLs, either from the SDK or from a config request. It then runs the consent dialog
 * and a permission explanation, may request phone-state and storage permissions, and reports
 * device activation once before launching the game activity named in this activity's manifest
 * meta-data. Control passes through callbacks: splash end → animationEnd → showPrivacyDialog or
 * getConfigApi → onSuccess/onFailed → initConfig → argree → agreeUserProtocol or active →
 * onSuccess/onFailed → startGameActivity. Answers are kept in shared-preference flags, so later
 * launches skip steps that were already answered. mContext is assigned only in animationEnd, and
 * every later step uses it.
 */
package com.lorsadex.mobile.ui.activity.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.ChituPlatform;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.model.ConfigBean;
import com.lorsadex.mobile.thirdSDK.oaid.MiitHelperUtil;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.AssetsUtil;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Both network requests (config and device activation) report back to onSuccess/onFailed, which
 * dispatch on the request path string.
 */
public class ChituPrivacyActivity extends Activity implements IHttpCallBack {
    /**
     * Consecutive config failures; restored from "config_err_count" in animationEnd and written
     * back on each failure, so the streak carries across launches.
     */
    int errCount = 0;
    /**
     * Same object as this, but null until animationEnd runs; dialogs and preference reads below go
     * through it.
     */
    private Activity mContext;
    /**
     * Loading dialog made by showLoading and closed by dismissLoading after request results.
     */
    private Dialog dialog;
    private SpHelperUtil spHelperUtil;
    private ImageView _imageView;
    /**
     * Base asset name; the splash images are prefix + ".png" or ".jpg" and prefix + "_1" to "_5"
     * with either extension.
     */
    private String imgResourcePrefix;
    private String picName_l = "chitu_splash_bg_l";
    private String picName_p = "chitu_splash_bg_p";
    /**
     * Refusal dialog, built on the first refusal and reused afterwards, so later refusals only
     * re-show it.
     */
    private Dialog privacyDialog;
    Dialog privacyArgreeDialog;
    Dialog privacyProtocolDialog;
    boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("ChituPrivacyActivity: onCreate");
        setContentView(ResUtil.getLayoutId(this, "chitu_splash"));
        // Only an explicit landscape request picks the landscape images; every other requested
        // orientation uses the portrait set.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 横屏
            imgResourcePrefix = picName_l;
        } else {    // 竖屏
            imgResourcePrefix = picName_p;
        }
        Boolean showSplash = false;
        // Whether any splash plays depends only on the base image (png first, jpg as fallback);
        // numbered frames alone never start it.
        Bitmap bitmap = AssetsUtil.getBitmap(this, imgResourcePrefix + ".png");
        if (bitmap != null) {
            showSplash = true;
        } else {
            bitmap = AssetsUtil.getBitmap(this, imgResourcePrefix + ".jpg");
            if (bitmap != null) {
                showSplash = true;
            }
        }
        LogUtil.i("闪屏页：" + showSplash);

        if (showSplash) {   // 显示闪屏页
            appendAnimation();
        } else {
            animationEnd();
        }

    }

    /**
     * Runs when the splash ends, or straight from onCreate when there is none. Sets up the
     * platform and SDK, restores a saved backup URL, then either goes to consent or first fetches
     * the config.
     */
    private void animationEnd() {
        LogUtil.i("animationEnd:");
        // Must come first, because showLoading, the dialogs and the preference calls below use
        // mContext.
        mContext = this;
        ChituPlatform.getInstance().chituSplashOnCreate(this);
        ChituSDK.getInstance().addActivity(this);
        ChituSDK.getInstance().setContext(mContext);

        SpHelperUtil.getInstance(mContext).put("splash_privacy", true);
        // A URL saved by onFailed after repeated config failures replaces the default for this and
        // all later requests in the process.
        String url = SpHelperUtil.getInstance(this).get("base_url", "");//备用域名
        if (!TextUtils.isEmpty(url)) {
            URLConstant.BASE_URL = url;
        }

        // Restoring the count lets the switch to the standby URL in onFailed count failures from
        // earlier launches too.
        errCount = SpHelperUtil.getInstance(this).get("config_err_count", 0);
        String userProtocol = ChituSDK.getInstance().getUserProtocolUrl();
        String privacyProtocol = ChituSDK.getInstance().getPrivacyProtocolUrl();
        LogUtil.i("userProtocol:" + userProtocol);
        LogUtil.i("privacyProtocol:" + privacyProtocol);
        // If either URL is missing the config is fetched, and initConfig then runs the consent
        // dialog itself instead of showPrivacyDialog.
        if ((TextUtils.isEmpty(userProtocol) || TextUtils.isEmpty(privacyProtocol))) {
            showLoading("chitu_init_loading_tip");
            getConfigApi();
        } else {
            showPrivacyDialog(userProtocol, privacyProtocol);
        }
    }

    // 动画
    private void appendAnimation1() {
        // Fades _imageView in once over two seconds and then calls animationEnd; it needs
        // _imageView to have been looked up already, which happens in appendAnimation.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setRepeatMode(AlphaAnimation.REVERSE);
        alpha.setRepeatCount(0);
        alpha.setDuration(2000);
        _imageView.setAnimation(alpha);

        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Gathers up to six bitmaps in order: the base image, then frames _1 to _5. For each one the
     * png is tried first with jpg as fallback, and missing ones are skipped. All of them play
     * through one repeating fade on a single view.
     */
    private void appendAnimation() {
        final List<Bitmap> drawableResourceList = new ArrayList<>();
        LogUtil.i("闪屏页:" + imgResourcePrefix + ".png");
        Bitmap bitmap = AssetsUtil.getBitmap(this, imgResourcePrefix + ".png");
        if (bitmap != null) {
            drawableResourceList.add(bitmap);
        } else {
            Bitmap bitmap1 = AssetsUtil.getBitmap(this, imgResourcePrefix + ".jpg");
            if(bitmap1 != null){
                drawableResourceList.add(bitmap1);
            }
        }
        for (int i = 1; i <= 5; i++) {
            LogUtil.i("闪屏页:" + imgResourcePrefix + "_" + i + ".png");
            try {
                Bitmap bitmap2 = AssetsUtil.getBitmap(this, imgResourcePrefix + "_" + i + ".png");
                if (bitmap2 != null) {
                    drawableResourceList.add(bitmap2);
                } else {
                    Bitmap bitmap3 = AssetsUtil.getBitmap(this, imgResourcePrefix + "_" + i + ".jpg");
                    if(bitmap3 != null){
                        drawableResourceList.add(bitmap3);
                    }
                }
            } catch (Exception e) {
                LogUtil.i("闪屏页:异常");
            }
        }
        if (drawableResourceList.size() > 0) {

            // Every pass of this fade is one second, and REVERSE makes passes alternate between
            // fade-in and fade-out.
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setRepeatMode(AlphaAnimation.REVERSE);
            // Worked example: with 3 images the repeat count is 5, giving six one-second passes
            // (in, out, in, out, in, out), so the splash lasts 6 seconds.
            alpha.setRepeatCount(drawableResourceList.size() * 2 - 1);//因为要反转两次，所以n张图要播放 2n - 1次，否则最后一张不显示
            alpha.setDuration(1000);
            // Keeps the view at the end state of the last pass, which runs in reverse and so ends
            // at alpha 0, until animationEnd moves on.
            alpha.setFillAfter(true);

            _imageView = findViewById(ResUtil.getId(this, "chitu_img_splash"));
            if (drawableResourceList.get(0) != null) {
                _imageView.setImageBitmap(drawableResourceList.get(0));
            }

            _imageView.setAnimation(alpha);

            alpha.setAnimationListener(new Animation.AnimationListener() {
                // Counts repeats so far; it equals the number of the pass that is about to play.
                int idx = 0;

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    idx++;
                    // An even pass is a fade-in that starts from alpha 0, so the next image is
                    // swapped in while it is invisible. With 3 images, idx 2 shows image 1 and idx
                    // 4 shows image 2. The largest even idx is 2n-2, so idx/2 stays within the
                    // list.
                    if (idx % 2 == 0) {
                        Bitmap drawable = drawableResourceList.get(idx / 2);
                        if (drawable != null) {
                            _imageView.setImageBitmap(drawable);
                        }
                    }
                }
            });

        } else {
            // With no frames loaded, the flow moves on at once.
            animationEnd();
        }

    }

    /**
     * 隐私协议
     *
     * @param privacyProtocol
     */
    private void showPrivacyDialog(String userProtocol, String privacyProtocol) {
        LogUtil.i("隐私协议开启");
        // Once the user has agreed, the dialog is never shown again, and the flow goes straight to
        // the permission explanation, whose stored choice replays.
        boolean boo = SpHelperUtil.getInstance(mContext).get("is_agree", false);
        if (!boo) {
            LogUtil.i("userProtocol:" + userProtocol);
            LogUtil.i("privacyProtocol:" + privacyProtocol);
            // Agreement stores is_agree and continues to the permission explanation. Refusal opens
            // the refusal dialog, whose button ends the whole process. Unlike the dialog in
            // initConfig, this path has no fake_auth option and does not call MiitHelperUtil.init.
            BaseDialogUtils.UserProtocolBuilder2(mContext, userProtocol, privacyProtocol, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SpHelperUtil.getInstance(mContext).put("is_agree", true);
                    argree();
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() { // 拒绝 没有开启隐私, 不给进入游戏
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A refusal while the refusal dialog is already visible does nothing.
                    if (privacyDialog == null) {
                        privacyDialog = BaseDialogUtils.NotArgeeBuilder(mContext, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                //杀掉整个进程
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                                privacyDialog = null;
                            }
                        });
                        privacyDialog.show();
                    } else {
                        if (!privacyDialog.isShowing()) {
                            privacyDialog.show();
                        }
                    }
                }
            }).show();
        } else {
            argree();
        }
    }

    /**
     * Posts to BASE_URL as it stands at call time, with the app version and the cumulative pay
     * amount and pay count from preferences (default "0"). The result arrives at
     * onSuccess/onFailed under "/sdk/config", so a URL switch in onFailed applies to the retry.
     */
    public void getConfigApi() {
        //1.执行网络请求
        HttpUtils.getInstance()
                .post(URLConstant.BASE_URL
                        ,
                        //2.调用工具类生成请求报文
                        ReqMsgUtil.getInstance().config(AppInfo.getInstance().getVersionName(), SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("pay_amount", "0")//累计付费金额
                                ,
                                SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("pay_times", "0")//累计付费次数
                        )
                        //3.设置回调，本类实现了IHttpCallBack接口
                        , this
                        //4.根据结果得到响应实体类
                        , ConfigBean.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave during the splash or dialogs; all other keys
        // pass through.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle events are passed on to the platform.
        ChituPlatform.getInstance().chituSplashOnResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChituPlatform.getInstance().chituSplashNewIntent(intent);
    }

    /**
     * Starts the class named by the "CP_ACTIVITY" meta-data entry. Because of the finally block,
     * this activity is finished through the SDK whether or not the launch worked.
     */
    private void startGameActivity() {
        String cpClassName = null;
        try {
            cpClassName = getMetaDataStringFromActivity("CP_ACTIVITY", null);
            LogUtil.i(" cp activity:" + cpClassName);
            Class<?> cpActivity = Class.forName(cpClassName);
            Intent intent = new Intent(ChituPrivacyActivity.this, cpActivity);
            startActivity(intent);
        } catch (ClassNotFoundException exception) {
            // A class name that does not resolve produces only a toast; the splash still closes in
            // finally.
            ToastUtil.showToast(this, "调转到游戏启动Activity类出错，请联系GM解决");
        } finally {
            ChituSDK.getInstance().finishActivity(this);
        }
    }


    /**
     * Returns the string entry when the activity's meta-data contains the key; otherwise,
     * including when there is no meta-data at all, it returns defaultValue.
     */
    private String getMetaDataStringFromActivity(String dataName, String defaultValue) {
        Bundle metaData = this.getActivityMetaDataBundle(this.getPackageManager(), this.getComponentName());
        return metaData != null && metaData.containsKey(dataName) ? metaData.getString(dataName) : defaultValue;
    }

    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName) {
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // This is null when the activity declares no meta-data, and
            // getMetaDataStringFromActivity checks for that.
            return activityInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @param type 接口地址
     * @param data 接口返回数据
     * @param <T>
     */
    @Override
    public <T> void onSuccess(String type, T data) {
        LogUtil.i("初始化接口请求。。。。onSuccess");
        // Paths other than these two fall through, and then only the loading dialog is closed.
        switch (type) {
            case "/sdk/config": // 配置接口
                // Any success resets the stored failure streak before the payload is checked. An
                // answer without a config section then counts as one more failed request.
                SpHelperUtil.getInstance(mContext).put("config_err_count", 0);
                ConfigBean configBean = (ConfigBean) data;
                if (configBean != null && configBean.getConfig() != null) {
                    ConfigBean.Config config = configBean.getConfig();

                    LogUtil.d("configBean===========:" + config.toString());
                    initConfig(config);
                } else {
                    // The reply then goes through the same counter and retry logic as a network
                    // failure.
                    onFailed(type, data);
                }
                break;
            case "/sdk/device_active":  // 设备上报激活
                CommonBean commonBean = (CommonBean) data;
                // Only status 0 marks the device active, so an unaccepted report is sent again on
                // the next launch. The game starts either way.
                if (commonBean != null && commonBean.getStatus() == 0) {
                    SpHelperUtil.getInstance(mContext).put("device_active", true);
                }
                startGameActivity();
                break;
        }
        // Closes the loading dialog whichever path was taken.
        dismissLoading();
    }


    /**
     * 配置项赋值
     * @param configBean
     */
    private void initConfig(ConfigBean.Config configBean) {

        // The values are stored in application-wide preferences, and the URL lookups below read
        // them back from there.
        spHelperUtil = SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication());
        spHelperUtil.put("user_protocol", configBean.getUserProtocolUrl());
        spHelperUtil.put("privacy_protocol", configBean.getPrivacyProtocolUrl());
        String protocol_switch = configBean.getProtocol_switch();
        LogUtil.i("protocol_switch：" + protocol_switch);
        LogUtil.i("examining：" + configBean.getExamining());

        String oaid_cert = configBean.getOaid_cert();
        LogUtil.i("oaid_cert：" + oaid_cert);
        spHelperUtil.put("oaid_cert", oaid_cert);
        // Device identifiers are read here only for a player who has agreed before; otherwise the
        // agreement's handlers below read them once the player agrees.
        if (SpHelperUtil.getInstance(mContext).get("is_agree", false)) {
            MiitHelperUtil.init(ChituSDK.getInstance().getApplication());
        }

        // A switch that is empty, "0" or the literal text "null" turns the consent flow off.
        // Consent is recorded as given, identifiers are read, and the game starts at once, with no
        // permission explanation, permission request or activation report.
        if (TextUtils.isEmpty(protocol_switch) || "0".equals(protocol_switch) || "null".equals(protocol_switch)) {
            LogUtil.i("ChituPrivacyActivity 隐私协议关闭,用游戏的隐私协议，此时该页面不要进行申请权限+激活操作，跳转到游戏页面");
            SpHelperUtil.getInstance(mContext).put("is_agree", true);
            MiitHelperUtil.init(ChituSDK.getInstance().getApplication());
            startGameActivity();
        }else {
            LogUtil.i("ChituPrivacyActivity 隐私协议开启");
            boolean boo = SpHelperUtil.getInstance(mContext).get("is_agree", false);
            if (!boo) {

                // When no stored URL is found, both default to the agreement error page under the
                // current BASE_URL.
                String userProtocol =  SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
                String privacyProtocol =  SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).get("privacy_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
                LogUtil.i("userProtocol:" + userProtocol);
                LogUtil.i("privacyProtocol:" + privacyProtocol);
                privacyProtocolDialog = BaseDialogUtils.UserProtocolBuilder2(mContext, userProtocol, privacyProtocol, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpHelperUtil.getInstance(mContext).put("is_agree", true);
                        MiitHelperUtil.init(ChituSDK.getInstance().getApplication());
                        argree();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() { // 拒绝 没有开启隐私, 不给进入游戏
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // fake_auth is compared as a string, so null or any value other than "1"
                        // leads to the refusal dialog.
                        if (configBean.getFake_auth() != null && configBean.getFake_auth().equals("1")) { //1 按拒绝也进入游戏
                            LogUtil.i("拒绝了也给他进入开启");
                            SpHelperUtil.getInstance(mContext).put("is_agree", true);
                            MiitHelperUtil.init(ChituSDK.getInstance().getApplication());
                            argree();
                            dialog.dismiss();
                        } else {
                            LogUtil.i("拒绝了没配置或者配置不给进入");
                            if (privacyDialog == null) {
                                privacyDialog = BaseDialogUtils.NotArgeeBuilder(ChituPrivacyActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        //杀掉整个进程
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);

                                        privacyDialog = null;
                                    }
                                });
                                privacyDialog.show();
                            } else {
                                if (!privacyDialog.isShowing()) {
                                    privacyDialog.show();
                                }
                            }
                        }
                    }
                });
                // The config reply can arrive after the activity has started finishing, and a
                // dialog cannot be attached to a finishing or destroyed window.
                if (!isFinishing() && !isDestroyed()) {
                    privacyProtocolDialog.show();
                }
            } else {
                argree();
            }
        }
    }

    /**
     * 权限说明
     *
     */
    public void argree() {
        // The explanation appears only until one of its buttons is pressed. Both buttons set
        // privacy_description, and the stored is_argee_permission answer is replayed on later
        // launches. Yes leads to the permission request, and no leads straight to activation.
        boolean boo = SpHelperUtil.getInstance(mContext).get("privacy_description", false);
        if (!boo) {
            privacyArgreeDialog = BaseDialogUtils.UserProtocolDescription(mContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.i("权限申请说明 同意");
                    SpHelperUtil.getInstance(mContext).put("privacy_description", true);
                    SpHelperUtil.getInstance(mContext).put("is_argee_permission", true);
                    agreeUserProtocol(mContext);
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.i("权限申请说明 拒绝");
                    SpHelperUtil.getInstance(mContext).put("privacy_description", true);
                    SpHelperUtil.getInstance(mContext).put("is_argee_permission", false);
                    active(mContext);
                    dialog.dismiss();
                }
            });

            // The same window check as in initConfig applies before showing.
            if (!isFinishing() && !isDestroyed()) {
                privacyArgreeDialog.show();
            }

        } else {
            boolean argee_permission = SpHelperUtil.getInstance(mContext).get("is_argee_permission", false);
            if (argee_permission) {
                agreeUserProtocol(mContext);
            } else {
                active(mContext);
            }
        }
    }

    /**
     * Channel_Switch:不传，或者0关闭，1打开
     *
     * @param Channel_Switch
     */
    public void isOpen(String Channel_Switch) {
        // "1" goes straight to activation without any permission request, and so does the channel
        // id "13772". Every other channel requests permissions first.
        if ("1".equals(Channel_Switch)) {
            active(mContext);
        } else {
            String chid = ChituSDK.getInstance().getCurrChannel();
            if ("13772".equals(chid)) {   // 特殊渠道包
                active(mContext);
            } else {
                agreeUserProtocol(mContext);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to the platform after the framework's own handling.
        ChituPlatform.getInstance().chituOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 同意用户协议
    private void agreeUserProtocol(Activity activity) {
        LogUtil.i("agreeUserProtocol 申请权限");
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        Long now_time = System.currentTimeMillis();
        // With no stored time, the default is 0 when getOA_TYPE() matches the checked type, so the
        // request runs at once. Otherwise the default is now, which makes the difference 0 and
        // skips the request.
        Long record_time = SpHelperUtil.getInstance(mContext).get("imei_record_time", Long.valueOf(ChituSDK.getInstance().getOA_TYPE().equals("GDT") ? 0L : now_time));

        LogUtil.i("now_time:" + now_time);
        LogUtil.i("record_time:" + record_time);


        // 距上次拒绝超过 48 小时才再次申请
        if (now_time - record_time > 2880 * 60 * 1000) {
            LogUtil.i("时间判断通过 initSDK start-权限申请");
            XPermissionUtils.requestPermissions(activity, 1, permissions, new XPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    LogUtil.i("initSDK 用户允许权限");
                    // 激活
                    active(activity);
                }

                @Override
                public void onPermissionDenied(String[] deniedPermissions, boolean neverAskAgain) {
                    LogUtil.i("initSDK 用户拒绝权限");
                    long record_time = System.currentTimeMillis();
                    SpHelperUtil.getInstance(mContext).put("imei_record_time", record_time);
                    System.out.println("350SDK record_time:" + record_time);
                    active(activity);
                }
            });
        } else {
            LogUtil.i("时间判断不通过，激活");
            active(activity);
        }
    }

    private void active(final Activity activity) {
        // device_active is set only by a successful activation reply, so once that happens, later
        // launches go straight to the game.
        boolean isActive = SpHelperUtil.getInstance(activity).get("device_active", false);
        LogUtil.d("isActive = " + isActive);
        if (!isActive) {    // 没激活，执行激活操作
            HttpUtils.getInstance()
                    .post(URLConstant.BASE_URL
                            ,
                            ReqMsgUtil.getInstance().device_active(ChituSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID"))
                            //3.设置回调
                            , this
                            //4.根据结果得到响应实体类
                            , CommonBean.class);
        } else {
            startGameActivity();
        }
    }

    /**
     * @param type
     * @param dataCode
     */
    @Override
    public <T> void onFailed(String type, T dataCode) {

        // Dispatches on the request path; other paths only close the loading dialog.
        switch (type) {
            case "/sdk/config": // 配置接口
                // Trace from a stored 0: failures 1 and 2 retry the same URL and show a reconnect
                // toast. On failure 3 (3 > 2) the count resets, BASE_URL becomes the standby URL
                // and is saved for later launches, and the request is retried.
                errCount++;
                SpHelperUtil.getInstance(mContext).put("config_err_count", errCount);
                if (errCount > 2) {
                    errCount = 0;
                    SpHelperUtil.getInstance(mContext).put("config_err_count", 0);
                    URLConstant.BASE_URL = URLConstant.STANDBY_URL;
                    SpHelperUtil.getInstance(mContext).put("base_url", URLConstant.BASE_URL);
                    getConfigApi();
                } else {
                    getConfigApi();
                    ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "chitu_str_fail_reconnection")));
                }
                break;
            case "/sdk/device_active":  // 设备上报激活
                // A failed activation report does not block the game.
                startGameActivity();
                break;
        }
        dismissLoading();
    }


    /**
     * Uses mContext, so it must run after animationEnd. Each call creates a new dialog and
     * replaces the reference to the previous one.
     */
    public void showLoading(String loadingTip) {
        dialog = BaseDialogUtils.LoadingDialog(mContext, mContext.getResources().getString(ResUtil.getStringId(mContext, loadingTip)));
        if (mContext != null && !mContext.isFinishing()) {
            dialog.show();
        }
    }

    // 取消Loading窗
    public void dismissLoading() {
        // Checks for both null and showing, so it can be called when no dialog exists or after one
        // was already closed.
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }
}
