/*
 * Builds the request messages this SDK sends to its server, each returned as a JSON string that
 * pairs an endpoint path with a parameter object. A builder fills a fresh JSONObject with its own
 * fields, then adds shared fields through gameInfo and a device helper, and hands the result to
 * getJsonFormat. getJsonFormat wraps the result as {"uri": path, "_POST" or "_GET": params}. The
 * channel and sub_channel fields come from a lookup chain in gameInfo that is chosen by the SDK's
 * ad type and falls back to GameInfo. Only config takes the init path, which saves the resolved
 * channel to preferences and adds device fields only once a stored agreement flag is true. Most
 * builders return an empty string when any step throws.
 */
package com.lorsadex.mobile.http;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.ChituPlatform;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.info.GameInfo;
import com.lorsadex.mobile.thirdSDK.gdt.ChannelReaderUtil;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.kwai.monitor.payload.TurboHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and the singleton reference, and each builder allocates its own JSONObject,
 * so calls never share a parameter object.
 */
public class ReqMsgUtil {
    /**
     * Endpoint paths placed in the "uri" field of the wrapper. They are relative paths with no
     * host part.
     */
    public static final String SDK_ERROR = "/form/item/submit/model/sdk_error";
    public static final String LOGIN = "/login";
    public static final String PAY = "/pay/order/submit";
    public static final String SDK_IMEI = "/sdk/imei";
    public static final String CONFIG_URI = "/sdk/config";
    public static final String DEVICE_ACTIVE_URI = "/sdk/device_active";
    public static final String REGISTER = "/register";
    public static final String CELL_PHONE = "/login/openid/!/type/cellphone";
    public static final String PAY_SWITCH = "/sdk/yapsw";
    public static final String AGGREGATE_LOGIN = "/game/combine_sdk/login";
    public static final String AGGREGATE_H5LOGIN = "/game/combine_sdk/h5login";
    public static final String AGGREGATE_GET_ORDER = "/game/combine_sdk/pay";
    public static final String CHANGE_PASSWORD = "/user/center/edit_pass";
    public static final String CERTIFICATION = "/user/center/certification";
    public static final String BIND_PHONE = "/user/center/cellphone";
    public static final String GET_PASS = "/user/center/get_pass";
    public static final String ENTER_GAME = "/sdk/enter_game";
    /**
     * Because the path ends with a slash, getH5URL appends the game id straight after it; game id
     * 12 gives "/game/center/hplay/game_id/12".
     */
    public static final String GET_H5 = "/game/center/hplay/game_id/";//后面跟游戏id
    /**
     * Template filled by the first pay overload: %s takes the cp string and %d the int game id, so
     * cp "abc" with game 12 yields "/game/combine_sdk/pay_callback/cp/abc/game_id/12".
     */
    public static String PAY_NOTIFYURL = "/game/combine_sdk/pay_callback/cp/%s/game_id/%d";
    public static final String PAY_RESULT = "/pay/order/sdk_query";
    public static final String PAY_SUCCESS_REPORT = "/pay/order/report_success";
    public static final String AD_INFO_REWARD_REPORT = "/data/ad/adclick";
    public static final String AD_CLICK_REPORT = "/pay/order/report_adclick";
    public static final String CHECK_SPIN_RESULT = "/sdk/spin";//抽奖结果查询
    public static final String CHECK_SPIN_RESULT_LIST = "/sdk/spinlist";//抽奖结果列表
    public static final String CHECK_SPIN_PAY_SUM = "/sdk/spin_paysum";//累充金额查询
    public static final String OPEN_RED_PACKAET = "/user/red_bag/get_red_bag_api";//打开红包
    public static final String FILTER_DATA_URI = "/sdk/filter_data";

    /**
     * getJsonFormat uses these values as the key under which the parameter object is stored, so
     * the method is carried by the key name rather than by a separate value.
     */
    private final String POST = "_POST";
    private final String GET = "_GET";

    /**
     * Created lazily by getInstance and then reused for every call.
     */
    private static ReqMsgUtil instance;

    /**
     * The synchronized method makes concurrent first calls create only a single instance.
     */
    public static synchronized ReqMsgUtil getInstance() {
        if (instance == null) {
            instance = new ReqMsgUtil();
        }
        return instance;
    }

    /**
     * 获取渠道信息、配置信息等
     *
     * @param payAmount
     * @return
     */
    public String config(String version, String payAmount, String payTimes) {
        // Exceptions are caught before the wrapper is built, so unlike most builders config still
        // returns a message, holding whatever fields were added before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("ver", version);
            json.put("pay_amount", payAmount);
            json.put("pay_times", payTimes);
            // Uses the init path rather than getBaseParams: that path records the resolved channel
            // in preferences and adds device fields only when the agreement flag is set.
            getInitBaseParams(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(CONFIG_URI, json, GET);
    }

    /**
     * 支付接口调取支付结果
     *
     * @param data
     * @param sign
     * @return
     */

    public String pay(String cp, int game_id, String data, String sign) {
        // Catches and then wraps, the same way config does, so a failure while adding fields still
        // yields a message. The path is built per call from cp and game_id instead of coming from
        // a fixed constant.
        JSONObject json = new JSONObject();
        try {
            json.put("purchaseData", data);
            json.put("dataSignature", sign);
            getBaseParams(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String.format throws IllegalFormatException if game_id were not an int, but the int
        // parameter rules that out; cp is inserted as given, with no escaping.
        String payNotifyUrl = String.format(PAY_NOTIFYURL, cp, game_id);
        LogUtil.i("PAY_NOTIFYURL:" + payNotifyUrl);

        return getJsonFormat(payNotifyUrl, json, POST);
    }

    /**
     * 发送游戏id
     *
     * @param game_id
     * @return
     */
    public String device_active(int game_id) {
        // The game_id put here is replaced by gameInfo, which writes the LORSADEX_GAME_ID metadata
        // value under the same key. The argument therefore survives only if gameInfo throws before
        // that put.
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", game_id);
            // Any exception here is caught below and the message is still built, so the caller may
            // get a body without channel or device fields.
            getBaseParams(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(DEVICE_ACTIVE_URI, json, POST);
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     * @param name
     * @param E_mail
     * @param policeID
     * @param type
     * @return
     */
    public String register(String username, String password, String name, String E_mail, String policeID, String type) {
        // phone comes from DeviceInfo rather than from a parameter. The wrapper is returned from
        // inside the try, so any exception, including one from the base params, ends in the
        // empty-string return below.
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("name", name);
            json.put("email", E_mail);
            json.put("id_card", policeID);
            json.put("phone", DeviceInfo.getInstance().getPhone());
            getBaseParams(json);
            return getJsonFormat(REGISTER, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty string is the failure value for callers; it has no uri wrapper and cannot be
        // sent as a request.
        return "";
    }

    /**
     * 登录
     *
     * @param username
     * @param userpass
     * @return
     */
    public String login(String username, String userpass) {
        JSONObject json = new JSONObject();
        try {
            // The app version comes from AppInfo, not from the caller.
            json.put("ver", AppInfo.getInstance().getVersionName());
            json.put("username", username);
            json.put("password", userpass);
            getBaseParams(json);
            return getJsonFormat(LOGIN, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机验证码
     *
     * @param cell_phone_number
     * @return
     */
    public String getPhoneCode(String cell_phone_number) {
        JSONObject json = new JSONObject();
        try {
            // send_captcha 1 asks for a code. cellphone below posts to the same CELL_PHONE path
            // with captcha and identity fields instead, so the two requests differ only in their
            // bodies.
            json.put("send_captcha", 1);
            json.put("username", cell_phone_number);
            getBaseParams(json);
            return getJsonFormat(CELL_PHONE, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 手机号登录
     */
    public String cellphone(String phoneNumber, String code, String name, String sex,
                            String policeID, String phone) {
        JSONObject json = new JSONObject();
        try {
            // Carries the code obtained through getPhoneCode. The login number goes under username
            // and the separate phone argument under phone.
            json.put("captcha", code);
            json.put("username", phoneNumber);
            json.put("name", name);
            json.put("id_card", policeID);
            json.put("phone", phone);
            getBaseParams(json);
            return getJsonFormat(CELL_PHONE, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 支付开关查询
     */
    public String paySwitch(String amount, String sid) {
        JSONObject json = new JSONObject();
        try {
            json.put("_sid", sid);
            // amount stays a string as passed; no numeric conversion happens here.
            json.put("amount", amount);
            getBaseParams(json);
            return getJsonFormat(PAY_SWITCH, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 聚合单机游戏登录
     */
    public String aggregateLogin(String platform, String data, String cp) {
        JSONObject json = new JSONObject();
        try {
            // The platform argument is sent under the key push_token.
            json.put("push_token", platform);
            // data must be a JSON object string: it is parsed and nested as an object, not as a
            // string. A parse failure throws JSONException, so the method returns an empty string.
            json.put("data", new JSONObject(data));
            json.put("cp", cp);
            getBaseParams(json);
            return getJsonFormat(AGGREGATE_LOGIN, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 聚合单机游戏登录
     */
    public String aggregateH5Login(String platform, String data, String cp) {
        // Builds the same body as aggregateLogin; only the path differs.
        JSONObject json = new JSONObject();
        try {
            json.put("push_token", platform);
            json.put("data", new JSONObject(data));
            json.put("cp", cp);
            getBaseParams(json);
            return getJsonFormat(AGGREGATE_H5LOGIN, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 聚合单机游戏获取订单
     */
    public String getOrder(String username, String amount, String data, String SID, String roleName, String roleId, String proId) {
        JSONObject json = new JSONObject();
        try {
            json.put("_sid", SID);
            json.put("username", username);
            json.put("amount", amount);
            // data is sent unparsed as the extra string, unlike the aggregate login calls, which
            // parse their data.
            json.put("extra", data);
            // cp is the SDK's current channel rather than a parameter.
            json.put("cp", ChituSDK.getInstance().getCurrChannel());
            json.put("role_name", roleName);
            json.put("role_id", roleId);
            json.put("product", proId);
            getBaseParams(json);
            return getJsonFormat(AGGREGATE_GET_ORDER, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 拉起支付,获取cp方订单信息
     */
    public String pay(String username, String amount, String extra, String sid, String roleName, String product, String roleId) {
        // Does not call gameInfo: it sets platform, game_id and the channel pair itself, taking
        // channel and sub_channel straight from GameInfo with no ad-type lookup, and it has no
        // json flag.
        JSONObject json = new JSONObject();
        try {
            json.put("_sid", sid);
            json.put("username", username);
            json.put("amount", amount);
            json.put("extra", extra);
            json.put("role_name", roleName);
            json.put("role_id", roleId);
            json.put("product", product);
            json.put("cp", ChituSDK.getInstance().getMetaData().get("CHITU_CP"));
            json.put("device_info", ChituSDK.getInstance().getMetaData().get("CHITU_DEVICE_INFO"));
            json.put("mch_app_name", AppInfo.getInstance().getAppName());
            json.put("mch_app_id", AppInfo.getInstance().getPackageName());
            // The same fixed platform value 3 that gameInfo writes for every other builder.
            json.put("platform", 3);
            json.put("channel", GameInfo.getInstance().getChannel());
            json.put("sub_channel", GameInfo.getInstance().getSubChannel());
            json.put("game_id", ChituSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID"));

            // Adds only device fields. getDeviceParams catches its own JSONException, so this step
            // never reaches the catch below.
            getDeviceParams(json);
            return getJsonFormat(PAY, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取登录的历史账号，根据IMEI
     *
     * @return
     */
    public String getLoginHistory() {
        JSONObject json = new JSONObject();
        try {
            // The IMEI is sent twice: here under imei, and again under device_imei from
            // getDeviceParams. The request is wrapped as a GET.
            json.put("imei", DeviceInfo.getInstance().getDeviceImei());
            getBaseParams(json);
            return getJsonFormat(SDK_IMEI, json, GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 修改密码
     */
    public String changePwd(String oldPwd, String newPwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("old_password", oldPwd);
            json.put("password", newPwd);
            getBaseParams(json);
            return getJsonFormat(CHANGE_PASSWORD, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 绑定手机
     */
    public String bindPhone(String phone, String step, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("step", step);
            // TextUtils.isEmpty treats null as empty, so a call without a code sends only phone,
            // step and the base params.
            if (!TextUtils.isEmpty(code)) {
                json.put("captcha", code);
            }
            getBaseParams(json);
            return getJsonFormat(BIND_PHONE, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 实名认证
     */
    public String certification(String name, String id_card) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("id_card", id_card);
            getBaseParams(json);
            return getJsonFormat(CERTIFICATION, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 找回密码
     */
    public String forgetPassword(String cellphone, String captcha, String step, String password, String code) {
        JSONObject json = new JSONObject();
        try {
            // Each optional field is added only when non-empty, so a call sends just the values
            // the caller has, plus step and the fixed type "phone".
            if (!TextUtils.isEmpty(cellphone)) {
                json.put("username", cellphone);
            }
            json.put("step", step);
            if (!TextUtils.isEmpty(captcha)) {
                json.put("captcha", captcha);
            }
            if (!TextUtils.isEmpty(code)) {
                json.put("code", code);
            }
            json.put("type", "phone");
            if (!TextUtils.isEmpty(password)) {
                json.put("password", password);
            }
            getBaseParams(json);
            return getJsonFormat(GET_PASS, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 进入游戏
     */
    public String sumitData(String username, String role, String level, String sid, String roleId) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("role", role);
            // The level value is sent twice, under role_level and under level.
            json.put("role_level", level);
            json.put("role_id", roleId);
            json.put("level", level);
            json.put("_sid", sid);
            getBaseParams(json);
            return getJsonFormat(ENTER_GAME, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取H5游戏地址
     */
    public String getH5URL() {
        JSONObject json = new JSONObject();
        try {
            getBaseParams(json);
            // The game id is read from metadata and concatenated after GET_H5; the body carries
            // only base params.
            return getJsonFormat(GET_H5 + ChituSDK.getInstance().getMetaData().get("LORSADEX_GAME_ID"), json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 查询支付结果
     */
    public String payResultQuery(String orderId) {
        // From here on the JSONObject is created inside the try and the catch returns directly.
        // The result is the same as in the earlier builders: a message on success, an empty string
        // on any exception.
        try {
            JSONObject json = new JSONObject();
            json.put("order_id", orderId);
            getBaseParams(json);
            // Wrapped under "_GET", like config and getLoginHistory; the other builders use
            // "_POST".
            return getJsonFormat(PAY_RESULT, json, GET);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 上报支付成功
     */
    public String paySuccessReport(String orderId, String amount, String callbackAmount, int from) {
        try {
            JSONObject json = new JSONObject();
            json.put("order_id", orderId);
            json.put("amount", amount);
            json.put("callback_amount", callbackAmount);
            json.put("source", from);
            // gameInfo writes json 1 again inside getBaseParams, so this key ends up with the same
            // value either way.
            json.put("json", 1);
            getBaseParams(json);
            return getJsonFormat(PAY_SUCCESS_REPORT, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 上传广告信息到服务器
     */
    public String adInfoRewardReport(String userId,
                                     String ecpm,
                                     boolean isHb,
                                     String netPlacementId,
                                     String placementId, int loadPriority,
                                     int playPriority, int ad_type) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("ECPM", ecpm);
            // isHb is stored as a JSON boolean and the priorities and ad_type as numbers; only the
            // ids and ECPM are strings.
            json.put("is_hb", isHb);
            json.put("net_placement_id", netPlacementId);
            json.put("placement_id", placementId);
            json.put("load_priority", loadPriority);
            json.put("play_priority", playPriority);
            json.put("ad_type", ad_type);
            // app_ver is the app's version name from AppInfo, separate from the sdk_ver that the
            // device helpers add.
            json.put("app_ver", AppInfo.getInstance().getVersionName());
            getBaseParams(json);
            return getJsonFormat(AD_INFO_REWARD_REPORT, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 上报广告点击
     */
    public String adClickReport(String msgReport) {
        try {
            JSONObject json = new JSONObject();
            // msgReport goes in as a plain string, without parsing.
            json.put("msg_report", msgReport);
            getBaseParams(json);
            return getJsonFormat(AD_CLICK_REPORT, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 检测是否有抽奖记录
     */
    public String checkSpinResult() {
        try {
            JSONObject json = new JSONObject();
            // The body holds only base params; this request and the next two differ only in path.
            getBaseParams(json);
            return getJsonFormat(CHECK_SPIN_RESULT, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取抽奖结果列表
     *
     * @return
     */
    public String getCheckSpinResultList() {
        try {
            JSONObject json = new JSONObject();
            getBaseParams(json);
            return getJsonFormat(CHECK_SPIN_RESULT_LIST, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取累充金额
     *
     * @return
     */
    public String getCheckSpinPaySum() {
        try {
            JSONObject json = new JSONObject();
            getBaseParams(json);
            return getJsonFormat(CHECK_SPIN_PAY_SUM, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 通用请求，data为json字符串
     */
    public String common(String uri, String data) {
        try {
            // data must parse as a JSON object. Base params are merged in afterwards and replace
            // caller keys with the same name: a game_id or channel in data is replaced by
            // gameInfo's values.
            JSONObject json = new JSONObject(data);
            getBaseParams(json);
            // uri is used as given, so it should be a path in the same form as the constants
            // above.
            return getJsonFormat(uri, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 打开红包的接口
     *
     * @param data     json字符串
     * @param username
     * @param uri      为空时使用默认地址
     * @return
     */
    public String getOpenRedPackaet(String data, String username, String uri) {
        try {
            // username is put after parsing, so it replaces any username in data. Base params then
            // replace the shared keys in the same way.
            JSONObject json = new JSONObject(data);
            json.put("username", username);
            getBaseParams(json);
            String openRedPacket = OPEN_RED_PACKAET;
            // A null uri also counts as empty here, so null selects OPEN_RED_PACKAET.
            if (!TextUtils.isEmpty(uri)) {
                openRedPacket = uri;
            }
            return getJsonFormat(openRedPacket, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 异常上报
     *
     * @param content
     * @return
     */
    public String putSDKError(String content, String username) {
        try {
            JSONObject json = new JSONObject();
            // content is sent as a string under data, not as a nested object.
            json.put("data", content);
            json.put("username", username);
            getBaseParams(json);
            return getJsonFormat(SDK_ERROR, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 初始化获取设备信息
     *
     * @param json
     * @return
     */
    private JSONObject getInitDeviceParams(JSONObject json) {
        // Reads OAID, model, network and OS, but not IMEI or ISP. device_imei is sent as an empty
        // string and device_isp as "UNKNOWN", which is how it differs from getDeviceParams.
        String oaid = DeviceInfo.getInstance().getDeviceOaid();
        String model = DeviceInfo.getInstance().getDeviceModel();
        String networks = DeviceInfo.getInstance().getDeviceNetwork();
        String os = DeviceInfo.getInstance().getDeviceOs();
        try {
            json.put("device_imei", "");
            json.put("device_oaid", oaid);
            json.put("device_model", model);
            json.put("device_network", networks);
            //ISP 运营商信息
            json.put("device_isp", "UNKNOWN");
            json.put("device_os", os);
            json.put("sdk_ver", ChituPlatform.getVersion());
            json.put("app_pack", AppInfo.getInstance().getPackageName());
            json.put("oaid_ver", ChituSDK.getInstance().getOaidVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取设备信息
     *
     * @param json
     * @return
     */
    private JSONObject getDeviceParams(JSONObject json) {
        // All six device values are read from the DeviceInfo singleton on every call, so each
        // request carries DeviceInfo's current values.
        String imei = DeviceInfo.getInstance().getDeviceImei();
        String oaid = DeviceInfo.getInstance().getDeviceOaid();
        String model = DeviceInfo.getInstance().getDeviceModel();
        String networks = DeviceInfo.getInstance().getDeviceNetwork();
        String isp = DeviceInfo.getInstance().getDeviceIsp();
        String os = DeviceInfo.getInstance().getDeviceOs();

        try {
            json.put("device_imei", imei);
            json.put("device_oaid", oaid);
            json.put("device_model", model);
            json.put("device_network", networks);
            json.put("device_isp", isp);
            json.put("device_os", os);
            json.put("sdk_ver", ChituPlatform.getVersion());
            json.put("app_pack", AppInfo.getInstance().getPackageName());
            json.put("oaid_ver", ChituSDK.getInstance().getOaidVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Called only by config. gameInfo runs first because the channel pair must be in json before
     * it is read back below.
     */
    private void getInitBaseParams(JSONObject json) throws JSONException {
        gameInfo(json);
        // Reads back the pair that gameInfo has just resolved. getString throws JSONException for
        // a missing key, and that exception propagates to config's catch.
        String channel = json.getString("channel");
        String childchannel = json.getString("sub_channel");
        // Each config call overwrites the saved channel pair under get_channel and get_channel_sub
        // with the freshly resolved values.
        SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).put("get_channel", channel);
        SpHelperUtil.getInstance(ChituSDK.getInstance().getApplication()).put("get_channel_sub", childchannel);
        // With no stored value the default false applies, so config sends no device fields until
        // is_agree has been saved as true.
        boolean isAgree = SpHelperUtil.getInstance(ChituSDK.getInstance().getContext()).get("is_agree", false);//true 已弹框，  false 未弹框
        if (isAgree) {
            getInitDeviceParams(json);
        }
    }

    /**
     * 获取通用参数
     *
     * @param json
     */
    private void gameInfo(JSONObject json) throws JSONException {
        // json 1 and platform 3 are fixed values sent with every request that uses base params.
        json.put("json", 1);
        json.put("platform", 3);
        // If reading the metadata throws, the exception leaves gameInfo before any channel field
        // is written.
        json.put("game_id", ChituSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID"));
        // The ad type selects which channel source is tried first. Comparisons are written
        // constant-first, so a null type falls through to the last branch instead of throwing.
        String oa_type = ChituSDK.getInstance().getOA_TYPE();
        if ("TOUTIAO".equals(oa_type)) {
            LogUtil.i("======是头条广告包11111");
            try {
                String channelStr = HumeSDK.getChannel(ChituSDK.getInstance().getApplication());
                if (!TextUtils.isEmpty(channelStr)) {
                    LogUtil.i("头条渠道:" + channelStr);
                    //渠道格式为 父渠道_子渠道
                    if (channelStr.contains("_")) {
                        // For example "100_7" gives channel "100" and sub_channel "7".
                        String[] channels = channelStr.split("_");
                        json.put("channel", channels[0]);
                        json.put("sub_channel", channels[1]);
                    } else {
                        LogUtil.i("头条渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                        // Without an underscore the whole string is the parent: "100" gives
                        // channel "100" and sub_channel "".
                        json.put("channel", channelStr);
                        json.put("sub_channel", "");
                    }
                } else {
                    // Second source for this type: ChannelReaderUtil, parsed the same way. If it
                    // is empty or throws, the GameInfo values are used.
                    LogUtil.e("头条渠道获取为空");
                    try {
                        String channelLocal = ChannelReaderUtil.getChannel(ChituSDK.getInstance().getContext());
                        if (!TextUtils.isEmpty(channelLocal)) {
                            LogUtil.i("头条本地分渠道:" + channelLocal);
                            if (channelLocal.contains("_")) {
                                String[] channels = channelLocal.split("_");
                                json.put("channel", channels[0]);
                                json.put("sub_channel", channels[1]);
                            } else {
                                LogUtil.i("头条本地分渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                                json.put("channel", channelLocal);
                                json.put("sub_channel", "");
                            }
                        } else {
                            LogUtil.e("头条渠道本地分包获取为空");
                            // Last resort for this branch: the channel pair held by GameInfo, sent
                            // unchanged.
                            json.put("channel", GameInfo.getInstance().getChannel());
                            json.put("sub_channel", GameInfo.getInstance().getSubChannel());
                        }
                    } catch (Exception e) {
                        LogUtil.e("头条渠道获取异常");
                        json.put("channel", GameInfo.getInstance().getChannel());
                        json.put("sub_channel", GameInfo.getInstance().getSubChannel());
                    }
                }
            } catch (Exception e) {
                // An exception from HumeSDK lands here and skips the ChannelReaderUtil step, going
                // straight to GameInfo.
                LogUtil.e("头条渠道获取异常");
                json.put("channel", GameInfo.getInstance().getChannel());
                json.put("sub_channel", GameInfo.getInstance().getSubChannel());
            }
        } else if ("GDT".equals(oa_type)) {
            // The GDT type has one lookup through ChannelReaderUtil, then GameInfo, with no middle
            // source.
            LogUtil.i("======是广点通广告包11111");
            try {
                String channelStr = ChannelReaderUtil.getChannel(ChituSDK.getInstance().getContext());
                if (!TextUtils.isEmpty(channelStr)) {
                    LogUtil.i("广点通渠道:" + channelStr);
                    if (channelStr.contains("_")) {
                        String[] channels = channelStr.split("_");
                        json.put("channel", channels[0]);
                        json.put("sub_channel", channels[1]);
                    } else {
                        LogUtil.i("广点通渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                        json.put("channel", channelStr);
                        json.put("sub_channel", "");
                    }
                } else {
                    LogUtil.e("广点通渠道获取为空");
                    json.put("channel", GameInfo.getInstance().getChannel());
                    json.put("sub_channel", GameInfo.getInstance().getSubChannel());
                }
            } catch (Exception e) {
                LogUtil.e("广点通渠道获取异常");
                json.put("channel", GameInfo.getInstance().getChannel());
                json.put("sub_channel", GameInfo.getInstance().getSubChannel());
            }
        } else if ("KUAISHOU".equals(oa_type)) {
            // The KUAISHOU type tries TurboHelper first, then ChannelReaderUtil, then GameInfo.
            // Unlike the TOUTIAO branch, the second lookup shares the outer try, so an exception
            // from either lookup lands in the one catch below.
            LogUtil.i("======是快手广告包11111");
            try {
                String channelStr = TurboHelper.getChannel(ChituSDK.getInstance().getContext());
                if (!TextUtils.isEmpty(channelStr)) {
                    LogUtil.i("快手渠道:" + channelStr);
                    if (channelStr.contains("_")) {
                        String[] channels = channelStr.split("_");
                        json.put("channel", channels[0]);
                        json.put("sub_channel", channels[1]);
                    } else {
                        LogUtil.i("快手渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                        json.put("channel", channelStr);
                        json.put("sub_channel", "");
                    }
                } else {
                    // Reached only when TurboHelper returned null or an empty string; the local
                    // value is split on "_" like the first source.
                    String channelLocal = ChannelReaderUtil.getChannel(ChituSDK.getInstance().getContext());
                    if (!TextUtils.isEmpty(channelLocal)) {
                        LogUtil.i("快手本地分渠道:" + channelLocal);
                        if (channelLocal.contains("_")) {
                            String[] channels = channelLocal.split("_");
                            json.put("channel", channels[0]);
                            json.put("sub_channel", channels[1]);
                        } else {
                            LogUtil.i("头条本地分渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                            json.put("channel", channelLocal);
                            json.put("sub_channel", "");
                        }
                    } else {
                        LogUtil.e("快手渠道获取为空");
                        json.put("channel", GameInfo.getInstance().getChannel());
                        json.put("sub_channel", GameInfo.getInstance().getSubChannel());
                    }
                }
            } catch (Exception e) {
                LogUtil.e("头条渠道获取异常");
                json.put("channel", GameInfo.getInstance().getChannel());
                json.put("sub_channel", GameInfo.getInstance().getSubChannel());
            }
        } else {
            // Any other type tries ChannelReaderUtil first. When that is empty or throws, the
            // SDK's current channel is used with an empty sub_channel, and GameInfo only if that
            // is empty too.
            LogUtil.i("======其他广告包111");
            try {
                String channelStr = ChannelReaderUtil.getChannel(ChituSDK.getInstance().getContext());
                if (!TextUtils.isEmpty(channelStr)) {
                    LogUtil.i("其他通渠道:" + channelStr);
                    if (channelStr.contains("_")) {
                        String[] channels = channelStr.split("_");
                        json.put("channel", channels[0]);
                        json.put("sub_channel", channels[1]);
                    } else {
                        LogUtil.i("其他渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                        json.put("channel", channelStr);
                        json.put("sub_channel", "");
                    }
                } else {
                    LogUtil.e("其他渠道获取为空");
                    // For example, a current channel "abc" gives channel "abc" and sub_channel "",
                    // even if GameInfo holds a sub channel.
                    String channelLocal = ChituSDK.getInstance().getCurrChannel();
                    if (TextUtils.isEmpty(channelLocal)) {
                        json.put("channel", GameInfo.getInstance().getChannel());
                        json.put("sub_channel", GameInfo.getInstance().getSubChannel());
                    } else {
                        json.put("channel", channelLocal);
                        json.put("sub_channel", "");
                    }

                }
            } catch (Exception e) {
                LogUtil.e("其他渠道获取异常");
                // The same fallback as the empty case above, so a failed read and an empty read
                // produce identical fields.
                String channelLocal = ChituSDK.getInstance().getCurrChannel();
                if (TextUtils.isEmpty(channelLocal)) {
                    json.put("channel", GameInfo.getInstance().getChannel());
                    json.put("sub_channel", GameInfo.getInstance().getSubChannel());
                } else {
                    json.put("channel", channelLocal);
                    json.put("sub_channel", "");
                }
            }
        }
    }

    /**
     * 获取通用参数
     *
     * @param json
     */
    private void getBaseParams(JSONObject json) throws JSONException {
        // gameInfo runs first. If it throws, getDeviceParams is skipped and the JSONException
        // reaches the calling builder, which returns an empty string, or a partial message for
        // config-style builders that wrap after their catch.
        gameInfo(json);
        // The two helpers write disjoint keys, so their order does not change the final field
        // values.
        getDeviceParams(json);
    }


    /**
     * 获取最终的json格式
     *
     * @param uri
     * @param json
     * @return
     */
    private String getJsonFormat(String uri, JSONObject json, String type) {
        // Wraps the body one level down: login yields {"uri":"/login","_POST":{...}}, and GET
        // builders use "_GET" as the key.
        JSONObject reqmsg = new JSONObject();
        try {
            reqmsg.put("uri", uri);
            // type is always one of the two private constants, so the wrapper has exactly two
            // keys.
            reqmsg.put(type, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole message is written to LogUtil at info level before it is returned.
        String msg = reqmsg.toString();
        LogUtil.i(msg);
        return msg;
    }

}
