/*
 * Requests a WeChat Pay app payment for an in-game product and hands the signed result to the
 * WeChat app. Pay looks up the product name and fee, builds a signed unified-order parameter map
 * and passes it to getPrepayApp, which serializes it with getXml and posts it through the shared
 * static client. After a successful post, the response is read back from that same client, parsed
 * into a map, and passed to the callback defined in Pay. That callback signs a second map from the
 * returned prepay_id and nonce_str, copies it into a PayReq and sends it through api. Both
 * signatures come from createSign, which needs the API key present under "key".
 */
package com.lanmerix.wxpay;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.wc3.chn.WC3Activity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PrepareWxPay {
    private static TenpayHttpClient client = new TenpayHttpClient();
    /**
     * Each entry is a product name and its fee string, sent unchanged as total_fee. Pay reads
     * entries by a 1-based id, so id 1 is the first row.
     */
    public static String[][] WC3_Items = {new String[]{"世界征服者3 - 曼施坦因", "12800"}, new String[]{"世界征服者3 - 朱可夫", "12800"}, new String[]{"世界征服者3 - 艾森豪威尔", "12800"}, new String[]{"世界征服者3 - 128勋章", "600"}, new String[]{"世界征服者3 - 385勋章", "1800"}, new String[]{"世界征服者3 - 1200勋章", "5000"}, new String[]{"世界征服者3 - 3600勋章", "12800"}, new String[]{"世界征服者3 - 10000勋章", "32800"}, new String[]{"世界征服者3 - 通行证", "6000"}, new String[]{"世界征服者3 - 月卡礼包", "3000"}, new String[]{"世界征服者3 - 新手礼包", "1800"}, new String[]{"世界征服者3 - 12", "1800"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠礼包", "1800"}, new String[]{"世界征服者3 - 特惠礼包", "1800"}, new String[]{"世界征服者3 - 特惠礼包", "1800"}, new String[]{"世界征服者3 - 特惠礼包", "3000"}, new String[]{"世界征服者3 - 特惠礼包", "3600"}, new String[]{"世界征服者3 - 特惠礼包", "4200"}, new String[]{"世界征服者3 - 特惠礼包", "6000"}, new String[]{"世界征服者3 - 特惠礼包", "9000"}, new String[]{"世界征服者3 - 特惠礼包", "12800"}, new String[]{"世界征服者3 - 特惠礼包", "32800"}, new String[]{"世界征服者3 - 每日礼包1", "600"}, new String[]{"世界征服者3 - 每日礼包2", "1200"}, new String[]{"世界征服者3 - 每日礼包3", "2400"}, new String[]{"世界征服者3 - 特惠礼包", "6000"}, new String[]{"世界征服者3 - 特惠礼包", "19800"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠勋章包", "2400"}, new String[]{"世界征服者3 - 特惠勋章包", "2400"}, new String[]{"世界征服者3 - 特惠勋章包", "3000"}, new String[]{"世界征服者3 - 特惠勋章包", "3600"}, new String[]{"世界征服者3 - 特惠勋章包", "2400"}, new String[]{"世界征服者3 - 特惠勋章包", "2400"}, new String[]{"世界征服者3 - 特惠勋章包", "3000"}, new String[]{"世界征服者3 - 特惠勋章包", "3600"}, new String[]{"世界征服者3 - 特惠勋章包", "6000"}, new String[]{"世界征服者3 - 特惠勋章包", "9000"}, new String[]{"世界征服者3 - 特惠勋章包", "12800"}, new String[]{"世界征服者3 - 特惠勋章包", "19800"}, new String[]{"世界征服者3 - 特惠勋章包", "32800"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠勋章包", "32800"}, new String[]{"世界征服者3 - 特惠将领包", "4200"}, new String[]{"世界征服者3 - 特惠勋章包", "64800"}};
    /**
     * Replaced on every successful prepay response before it is sent.
     */
    private PayReq req;
    public IWXAPI api;

    /**
     * Creates the WeChat API handle and registers the app id before any request is sent through
     * api.
     */
    public PrepareWxPay(Context context) {
        this.api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        this.api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Joins a ten-character MMddHHmmss stamp with a random int and keeps 15 characters: the stamp
     * plus the first five characters of the int's text, including any minus sign.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.CHINESE);
        String key = format.format(new Date());
        Random random = new Random();
        String out = (key + random.nextInt()).substring(0, 15);
        Log.d("outTradeNo", "outTradeNo: " + out);
        return out;
    }

    public void Pay(int iInID, String key) {
        String money;
        String ProductInfo;
        // An id of 0 or one past the table length falls through to the placeholder name and the
        // fee "1000000".
        if (iInID >= 1 && iInID <= WC3_Items.length) {
            String[] item = WC3_Items[iInID - 1];
            ProductInfo = item[0];
            money = item[1];
            ecLogUtil.ecLogInfo("ProductInfo", "name:" + ProductInfo + "  money:" + money);
        } else {
            ProductInfo = "错误的商品";
            money = "1000000";
        }
        SortedMap<String, String> parameters = new TreeMap<>();
        parameters.put("appid", "YOUR_WECHAT_APP_ID");
        parameters.put("body", ProductInfo);
        parameters.put("mch_id", "YOUR_MCH_ID");
        String nonceStr = getNonceStr();
        parameters.put("nonce_str", nonceStr);
        parameters.put("notify_url", "http://notify.example/wxpaytoalipay/");
        parameters.put("out_trade_no", key);
        parameters.put("spbill_create_ip", "8.8.8.8");
        parameters.put("total_fee", money);
        parameters.put("trade_type", "APP");
        // The key is stored only so createSign can append it; getXml removes it before the XML is
        // built.
        parameters.put("key", "YOUR_API_KEY");
        // getXml signs again, and because createSign skips the "sign" and "key" entries, it
        // produces this same value.
        String sign = createSign(parameters);
        parameters.put("sign", sign);
        // Runs only when the unified-order reply parses to a non-null map; otherwise nothing is
        // sent to WeChat.
        getPrepayApp(parameters, new PostSuccess.MapResult() {
            @Override
            public void getResultSuccess(Map map) {
                // Build and sign the request handed to the WeChat app
                SortedMap<String, String> finalpackage = new TreeMap<>();
                finalpackage.put("key", "YOUR_API_KEY");
                finalpackage.put("timestamp", getTimeStamp());
                finalpackage.put("package", "Sign=WXPay");
                // The nonce and prepay id come from the server reply, not from the request sent
                // above.
                finalpackage.put("noncestr", (String) map.get("nonce_str"));
                finalpackage.put("partnerid", "YOUR_MCH_ID");
                finalpackage.put("appid", "YOUR_WECHAT_APP_ID");
                finalpackage.put("prepayid", (String) map.get("prepay_id"));
                // The second signature covers appid, noncestr, package, partnerid, prepayid and
                // timestamp, with the key appended. The key entry stays in this map, but it is
                // never copied into req.
                String paySign = createSign(finalpackage);
                finalpackage.put("sign", paySign);
                req = new PayReq();
                req.appId = finalpackage.get("appid");
                req.partnerId = finalpackage.get("partnerid");
                req.prepayId = finalpackage.get("prepayid");
                req.nonceStr = finalpackage.get("noncestr");
                req.timeStamp = finalpackage.get("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = finalpackage.get("sign");
                api.sendReq(req);
            }
        });
    }

    // Upper-case MD5 over the non-empty parameters in key order, with the API key appended
    private static String createSign(SortedMap<String, String> packageParams) {
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, String>> es = packageParams.entrySet();
        Iterator<Map.Entry<String, String>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            // Empty values are dropped, so an empty body or fee drops out of the signed string as
            // well.
            if (v != null && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        // With {appid=a, body=b, key=K} the signed text is "appid=a&body=b&key=K". The key always
        // comes last, even though TreeMap ordering would place it elsewhere.
        sb.append("key" + "=" + packageParams.get("key"));
        return MD5Util.MD5Encode(sb.toString(), "utf-8").toUpperCase();
    }

    private static void getPrepayApp(SortedMap<String, String> packageParams, final PostSuccess.MapResult mapResult) {
        try {
            // The reply body is read back from the same static client inside onSuccess rather than
            // being passed to the callback.
            client.callHttpPost("https://api.mch.weixin.qq.com/pay/unifiedorder", getXml(packageParams), new PostSuccess() {
                @Override
                public void onSuccess() {
                    client.getResContent(new PostSuccess.Response() {
                        @Override
                        public void responseSuccess(String content) {
                            XMLUtil.doXMLParseM(content, new PostSuccess.XMLback() {
                                @Override
                                public void xmlSuccess(Map map) {
                                    if (map != null) {
                                        mapResult.getResultSuccess(map);
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailed() {
                    // A Toast needs a Looper on the calling thread, so one is prepared here.
                    // Looper.loop then runs this thread's message queue and does not return until
                    // the looper quits.
                    Looper.prepare();
                    Toast.makeText(WC3Activity.GetContext(), "请检查网络是否畅通，再进行支付!", Toast.LENGTH_LONG).show();
                    WC3Activity.ResPurchase(-1);
                    Looper.loop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            WC3Activity.ResPurchase(-1);
        }
    }

    /**
     * Returns Unix time in whole seconds as text; for example, 12345678 ms gives "12345".
     */
    private String getTimeStamp() {
        return "" + (new Date().getTime() / 1000);
    }

    /**
     * The input is a random number from 0 to 9999, so there are at most 10000 distinct nonces.
     */
    private String getNonceStr() {
        Random random = new Random();
        return MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)), "GBK");
    }

    // Signs the parameters, drops the API key and serializes them as the unified-order XML body
    private static String getXml(SortedMap<String, String> packageParams) {
        String sign = createSign(packageParams);
        packageParams.remove("key");
        packageParams.put("sign", sign);
        StringBuffer sb = new StringBuffer();
        sb.append("<xml>");
        Set<Map.Entry<String, String>> es = packageParams.entrySet();
        Iterator<Map.Entry<String, String>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            // Only attach, body and sign are wrapped in CDATA. For example, body becomes
            // <body><![CDATA[...]]></body>, while total_fee becomes <total_fee>12800</total_fee>.
            if ("attach".equalsIgnoreCase(k) || "body".equalsIgnoreCase(k) || "sign".equalsIgnoreCase(k)) {
                sb.append("<" + k + "><![CDATA[" + v + "]]></" + k + ">");
            } else {
                sb.append("<" + k + ">" + v + "</" + k + ">");
            }
        }
        sb.append("</xml>");
        return sb.toString();
    }
}
