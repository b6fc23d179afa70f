/*
 * Checks the JSON request messages that ReqMsgUtil builds. It runs under Robolectric with a
 * launched GameActivity, so the builders can read the game's meta-data, preferences, permissions
 * and installed APK. Each message goes through params, which asserts its uri and unwraps the
 * parameter object under "_POST" or "_GET". withBaseFields then asserts the shared game and device
 * fields, before a test checks the fields its own builder adds. Tests that change preferences,
 * permissions or the APK do so before building the message that should see the change, so the
 * order of their calls matters.
 */
package com.lorsadex.mobile.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.lorsadex.example.GameActivity;
import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.ChituPlatform;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ReqMsgUtilTest {
    /**
     * Field initializers run before setUpAsTheLaunchDoes, so this instance is obtained before
     * ChituSDK is given any context.
     */
    private final ReqMsgUtil req = ReqMsgUtil.getInstance();
    private Activity activity;

    @Before
    public void setUpAsTheLaunchDoes() {
        // setup() drives the activity through create, start and resume, so it is a live context
        // for the platform and SDK calls that follow.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The splash hook and the SDK context are set from the running activity before any builder
        // is called, as a launch would do.
        ChituPlatform.getInstance().chituSplashOnCreate(activity);
        ChituSDK.getInstance().setContext(activity);
        // Both channel readers hold static fields, so they are reset here; otherwise a channel set
        // by one test's channel helper would still be returned in the next test.
        HumeSDK.setChannel(null);
        TurboHelper.setChannel(null);
    }

    /**
     * Parses a whole message and fails unless its uri equals the expected path. It then returns
     * the object under the method key; getJSONObject throws when that key is absent, which also
     * fails the test. An empty string from a builder makes new JSONObject throw, so it fails here
     * too.
     */
    private static JSONObject params(String msg, String uri, String method) throws JSONException {
        JSONObject json = new JSONObject(msg);
        assertEquals(uri, json.getString("uri"));
        return json.getJSONObject(method);
    }

    private static JSONObject post(String msg, String uri) throws JSONException {
        return params(msg, uri, "_POST");
    }

    /** The game's meta-data and the device, as every builder but config adds them. */
    private static JSONObject withBaseFields(JSONObject params) throws JSONException {
        // The game's meta-data defaults; the channel helper below expects the same 100/200 pair
        // when no other channel source gives one.
        assertEquals(1001, params.getInt("game_id"));
        assertEquals(3, params.getInt("platform"));
        assertEquals("100", params.getString("channel"));
        assertEquals("200", params.getString("sub_channel"));
        assertEquals("com.lorsadex.example", params.getString("app_pack"));
        assertEquals("1.0.0", params.getString("sdk_ver"));
        // Only the presence of the device keys is checked, since their values depend on the
        // emulated device and on the phone-state permission.
        assertTrue(params.has("device_model") && params.has("device_os") && params.has("device_imei"));
        return params;
    }

    @Test
    public void accountRequests() throws Exception {
        JSONObject register = withBaseFields(post(req.register("u1", "p1", "Li", "a@b.c", "110", "1"), ReqMsgUtil.REGISTER));
        assertEquals("u1", register.getString("username"));
        assertEquals("110", register.getString("id_card"));
        // The expected ver equals the sdk_ver that withBaseFields already checks.
        assertEquals("1.0.0", withBaseFields(post(req.login("u1", "p2"), ReqMsgUtil.LOGIN)).getString("ver"));
        // getPhoneCode and cellphone both post to CELL_PHONE; here they are told apart only by
        // send_captcha and by the captcha they carry.
        assertEquals(1, withBaseFields(post(req.getPhoneCode("138"), ReqMsgUtil.CELL_PHONE)).getInt("send_captcha"));
        assertEquals("9876", withBaseFields(post(req.cellphone("138", "9876", "Li", "m", "110", "20"), ReqMsgUtil.CELL_PHONE)).getString("captcha"));
        assertEquals("old", withBaseFields(post(req.changePwd("old", "new"), ReqMsgUtil.CHANGE_PASSWORD)).getString("old_password"));
        assertEquals("Li", withBaseFields(post(req.certification("Li", "110"), ReqMsgUtil.CERTIFICATION)).getString("name"));
        // The one GET account builder; with READ_PHONE_STATE not granted in this test, imei is
        // expected to be the empty string.
        assertEquals("", withBaseFields(params(req.getLoginHistory(), ReqMsgUtil.SDK_IMEI, "_GET")).getString("imei"));

        // An empty captcha or other optional field is left out, not sent empty.
        JSONObject bind = withBaseFields(post(req.bindPhone("138", "1", ""), ReqMsgUtil.BIND_PHONE));
        assertFalse(bind.has("captcha"));
        // The same builder includes the captcha once it is non-empty.
        assertEquals("9876", post(req.bindPhone("138", "2", "9876"), ReqMsgUtil.BIND_PHONE).getString("captcha"));
        JSONObject forget = withBaseFields(post(req.forgetPassword("138", null, "1", "", "u1"), ReqMsgUtil.GET_PASS));
        // The expected fields show how the arguments map: "138" becomes username, "u1" becomes
        // code and type is phone. Neither captcha nor password is present for the empty and null
        // arguments.
        assertEquals("138 1 u1 phone", forget.getString("username") + " " + forget.getString("step") + " "
                + forget.getString("code") + " " + forget.getString("type"));
        assertFalse(forget.has("captcha") || forget.has("password"));
    }

    @Test
    public void phoneNumberAndImeiOnlyWhilePhoneStateIsGranted() throws Exception {
        // The line number is set first, so the permission grant is the only change between the two
        // register calls.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        assertEquals("", post(req.register("u1", "p1", "Li", "", "", ""), ReqMsgUtil.REGISTER).getString("phone"));
        // Granting through the application shadow makes later permission checks pass, so the
        // second register reads the number set above.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("13800000000", post(req.register("u1", "p1", "Li", "", "", ""), ReqMsgUtil.REGISTER).getString("phone"));
    }

    @Test
    public void paymentRequests() throws Exception {
        // Each pay callback formats its own path: the second call keeps none of the first's cp and game id.
        JSONObject callback = post(req.pay("cpA", 1, "purchase", "sign"), "/game/combine_sdk/pay_callback/cp/cpA/game_id/1");
        // This overload sends the purchase data and signature under their own keys.
        assertEquals("purchase sign", callback.getString("purchaseData") + " " + callback.getString("dataSignature"));
        // Checked for base fields too, so the path-formatting overload still carries them.
        withBaseFields(post(req.pay("cpB", 2, "purchase", "sign"), "/game/combine_sdk/pay_callback/cp/cpB/game_id/2"));

        // None of cp, device_info or mch_app_name is an argument, so their expected values come
        // from the game's configuration, while _sid echoes the fourth argument.
        JSONObject order = withBaseFields(post(req.pay("user", "6.00", "extra", "sid", "hero", "gem", "role1"), ReqMsgUtil.PAY));
        assertEquals("examplecp", order.getString("cp"));
        assertEquals("example_device", order.getString("device_info"));
        assertEquals("示例游戏", order.getString("mch_app_name"));
        assertEquals("sid", order.getString("_sid"));

        // Storing get_channel changes the cp that getOrder sends: "77" instead of the "examplecp"
        // that the pay order used. getOrder's last two arguments come in the other order from
        // pay's.
        SpHelperUtil.getInstance(activity).put("get_channel", "77");
        JSONObject aggregate = withBaseFields(post(req.getOrder("user", "6.00", "extra", "sid", "hero", "role1", "gem"), ReqMsgUtil.AGGREGATE_GET_ORDER));
        assertEquals("77", aggregate.getString("cp"));
        assertEquals("6.00", withBaseFields(post(req.paySwitch("6.00", "sid"), ReqMsgUtil.PAY_SWITCH)).getString("amount"));
        // A GET message, whose params still carry the base fields.
        assertEquals("o1", withBaseFields(params(req.payResultQuery("o1"), ReqMsgUtil.PAY_RESULT, "_GET")).getString("order_id"));
        // source is sent as the integer it is given, 2 here.
        assertEquals(2, withBaseFields(post(req.paySuccessReport("o1", "6", "6", 2), ReqMsgUtil.PAY_SUCCESS_REPORT)).getInt("source"));
    }

    @Test
    public void aggregateLoginsNestTheirDataAndRefuseMalformedText() throws Exception {
        // The JSON text given as the second argument is parsed and nested under data as an object,
        // not sent as a string.
        JSONObject login = withBaseFields(post(req.aggregateLogin("token", "{\"uid\":\"9\"}", "cp1"), ReqMsgUtil.AGGREGATE_LOGIN));
        assertEquals("9", login.getJSONObject("data").getString("uid"));
        JSONObject h5 = withBaseFields(post(req.aggregateH5Login("token", "{\"uid\":\"8\"}", "cp1"), ReqMsgUtil.AGGREGATE_H5LOGIN));
        assertEquals("8", h5.getJSONObject("data").getString("uid"));
        // Text that does not parse, such as "uid=9" or "{uid", makes either builder return an
        // empty string instead of throwing.
        assertEquals("", req.aggregateLogin("token", "uid=9", "cp1"));
        assertEquals("", req.aggregateH5Login("token", "{uid", "cp1"));
    }

    @Test
    public void reportAndOtherRequests() throws Exception {
        // The third argument comes back as role_level.
        assertEquals("7", withBaseFields(post(req.sumitData("u1", "hero", "7", "s1", "r1"), ReqMsgUtil.ENTER_GAME)).getString("role_level"));
        assertTrue(withBaseFields(post(req.adInfoRewardReport("u1", "1.5", true, "n1", "p1", 1, 2, 3), ReqMsgUtil.AD_INFO_REWARD_REPORT)).getBoolean("is_hb"));
        assertEquals("m", withBaseFields(post(req.adClickReport("m"), ReqMsgUtil.AD_CLICK_REPORT)).getString("msg_report"));
        assertEquals("boom", withBaseFields(post(req.putSDKError("boom", "u1"), ReqMsgUtil.SDK_ERROR)).getString("data"));
        // These builders take no arguments, so only their paths and base fields are checked.
        withBaseFields(post(req.checkSpinResult(), ReqMsgUtil.CHECK_SPIN_RESULT));
        withBaseFields(post(req.getCheckSpinResultList(), ReqMsgUtil.CHECK_SPIN_RESULT_LIST));
        withBaseFields(post(req.getCheckSpinPaySum(), ReqMsgUtil.CHECK_SPIN_PAY_SUM));
        // GET_H5's path ends in the game id, 1001, the same value withBaseFields expects.
        withBaseFields(post(req.getH5URL(), ReqMsgUtil.GET_H5 + "1001"));

        // The red packet's username and the base fields replace the caller's; an empty uri keeps the default path.
        JSONObject packet = withBaseFields(post(req.getOpenRedPackaet("{\"username\":\"x\",\"bag\":1}", "u1", null), ReqMsgUtil.OPEN_RED_PACKAET));
        // The caller's "x" is replaced by "u1", while the extra bag key passes through unchanged.
        assertEquals("u1 1", packet.getString("username") + " " + packet.getInt("bag"));
        // A non-null uri replaces the default path; post fails unless the message carries it.
        post(req.getOpenRedPackaet("{}", "u1", "/red/other"), "/red/other");
        // common keeps the caller's uri but overwrites the caller's game_id 5 with the game's
        // 1001.
        assertEquals(1001, post(req.common("/any", "{\"game_id\":5}"), "/any").getInt("game_id"));
        assertEquals("", req.common("/any", "not json"));
    }

    @Test
    public void configResolvesAndSavesTheChannelAndAddsDeviceFieldsOnlyAfterConsent() throws Exception {
        // The APK comment a1_b2 is split at the underscore into channel a1 and sub_channel b2.
        apkChannel("a1_b2");
        // Read without withBaseFields, because config is the one builder that adds the device
        // fields only after consent.
        JSONObject config = params(req.config("1.0.0", "12", "3"), ReqMsgUtil.CONFIG_URI, "_GET");
        assertEquals("a1 b2 12 3", config.getString("channel") + " " + config.getString("sub_channel") + " "
                + config.getString("pay_amount") + " " + config.getString("pay_times"));
        assertEquals("a1", ChituSDK.getInstance().getCurrChannel());
        // is_agree has not been stored yet, so no device fields are expected.
        assertFalse(config.has("device_model") || config.has("device_imei"));

        SpHelperUtil.getInstance(activity).put("is_agree", true);
        // After is_agree is stored, the same call adds the device fields; imei stays empty because
        // READ_PHONE_STATE is still not granted.
        config = params(req.config("1.0.0", "0", "0"), ReqMsgUtil.CONFIG_URI, "_GET");
        assertEquals("", config.getString("device_imei"));
        assertEquals("UNKNOWN", config.getString("device_isp"));
        assertEquals("stand-in", config.getString("oaid_ver"));
        assertTrue(config.has("device_model"));
    }

    @Test
    public void eachAdTypeTakesTheChannelFromItsSourcesInOrder() throws Exception {
        // GDT: the APK, then the game's defaults.
        assertEquals("a1/b2", channel("GDT", null, null, "a1_b2_c3", null));
        // "a1" keeps a1 with an empty sub_channel, but "a1_" falls back to the defaults: a
        // trailing underscore counts as malformed, while a value with no underscore does not.
        assertEquals("a1/", channel("GDT", null, null, "a1", null));
        assertEquals("100/200", channel("GDT", null, null, "a1_", null));
        assertEquals("100/200", channel("GDT", null, null, null, null));
        // TOUTIAO: its ad SDK, then the APK, then the defaults; a malformed ad SDK channel skips the APK.
        assertEquals("h1/h2", channel("TOUTIAO", "h1_h2", null, "a1_b2", null));
        assertEquals("a1/b2", channel("TOUTIAO", null, null, "a1_b2", null));
        // HumeSDK gives "h1_", so the APK's valid a1_b2 is never tried.
        assertEquals("100/200", channel("TOUTIAO", "h1_", null, "a1_b2", null));
        assertEquals("100/200", channel("TOUTIAO", null, null, null, null));
        // KUAISHOU: its ad SDK, then the APK, then the defaults.
        assertEquals("k1/k2", channel("KUAISHOU", "h1_h2", "k1_k2", "a1_b2", null));
        // The line above shows this type reads TurboHelper: HumeSDK's h1_h2 is ignored when
        // TurboHelper gives k1_k2.
        assertEquals("a1/", channel("KUAISHOU", null, null, "a1", null));
        assertEquals("100/200", channel("KUAISHOU", null, null, null, null));
        // Any other type: the APK, then the current channel, then the defaults.
        assertEquals("a1/b2", channel("", "h1_h2", "k1_k2", "a1_b2", "s1"));
        // The current channel is the stored get_channel; it has no sub part, so s1 comes with an
        // empty sub_channel.
        assertEquals("s1/", channel("OTHER", null, null, null, "s1"));
        // A malformed APK value is passed over for the stored s1, unlike the HumeSDK case, where a
        // malformed source goes straight to the defaults.
        assertEquals("s1/", channel("OTHER", null, null, "a1_", "s1"));
        assertEquals("100/200", channel("OTHER", null, null, null, null));
    }

    /**
     * Sets every channel source, with null meaning absent, then builds a config message and
     * returns channel/sub_channel, such as "a1/" for the APK comment a1. CHITU_OA_TYPE is written
     * into the installed package's meta-data through the package manager shadow, where config
     * reads the ad type.
     */
    private String channel(String oaType, String hume, String turbo, String apk, String current) throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("CHITU_OA_TYPE", oaType);
        HumeSDK.setChannel(hume);
        TurboHelper.setChannel(turbo);
        apkChannel(apk);
        // A null here is stored as given; the expected 100/200 when all sources are null shows
        // that it counts as no current channel.
        SpHelperUtil.getInstance(activity).put("get_channel", current);
        JSONObject config = params(req.config("1.0.0", "0", "0"), ReqMsgUtil.CONFIG_URI, "_GET");
        return config.getString("channel") + "/" + config.getString("sub_channel");
    }

    /** Installs the game as an APK whose zip comment is the channel, or with no channel. */
    private void apkChannel(String channel) throws IOException {
        // A real zip file is written because the channel is carried in the archive's comment; the
        // single entry only gives the archive a body.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            // A null comment writes none, which is how an APK with no channel is installed.
            zip.setComment(channel);
        }
        // Pointing sourceDir at the temp file makes the app's installed APK path resolve to it on
        // later lookups.
        activity.getApplicationInfo().sourceDir = apk.getPath();
    }
}
