/*
 * Static helpers that read facts about the running app and device and derive values from them.
 * Device identifiers and the channel fall back to the string "unKnow" when they cannot be read.
 * The channel comes from manifest meta-data through getMetaDataValue. The signature hash is built
 * with md5Hex and kept in MemberPrefs, so the installed-package scan only repeats while nothing
 * has been stored. One group of checks tests the current package name against string-array
 * resources, and a group of getters builds broadcast action names by appending the package name to
 * a fixed prefix through buildActionWithPackage.
 */
package com.cn.melritia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cn.display.Logger;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppInfoUtil {

    private static final Pattern digitPattern = Pattern.compile("\\d+");

    /**
     * 按权重随机选取下标：依次累加权重得到累计百分比数组，
     * 再加入一个 [0,1) 的随机数后排序，随机数所在的位置即为选中的下标。
     * 列表为空时返回 -1。
     */
    public static int pickWeightedIndex(List<Double> weightArray) {
        // -1 is the result for a null or empty list; it is never a valid index.
        int index = -1;
        if (weightArray != null && !weightArray.isEmpty()) {
            int len = weightArray.size();
            // 权重累加和
            double weightSum = 0;
            // Each element is unboxed here, so a null weight throws NullPointerException.
            for (Double weight : weightArray) {
                weightSum += weight;
            }

            List<Double> percentArray = new ArrayList<>(len);
            // 百分比数组累加和
            double percentSum = 0;
            // Builds cumulative fractions that end at 1.0. Example: weights [1, 3] give sum 4 and
            // fractions [0.25, 1.0].
            for (double weight : weightArray) {
                percentSum += weight;
                percentArray.add(Double.valueOf(percentSum / weightSum));
            }
            // Math.random() lies in [0, 1), so after sorting it lands at or before the final 1.0
            // and its position is a valid index into weightArray.
            double val = Math.random();
            // 如果小于第一个，即第0个
            percentArray.add(Double.valueOf(val));
            Collections.sort(percentArray);
            // indexOf boxes val and compares with equals, so it finds the inserted random value.
            // Example: [0.25, 1.0] plus 0.6 sorts to [0.25, 0.6, 1.0] and gives index 1, which has
            // a 3-in-4 chance for weights [1, 3].
            index = percentArray.indexOf(val);
            Logger.debug(index);
        }
        return index;
    }

    public static String getCurrentTimestamp() {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        Date now = new Date(System.currentTimeMillis());
        // Month, day, 24-hour hour, minute and second, then milliseconds with at least two digits
        // and no year. 45 ms gives 12 characters such as "030714050945", while 123 ms gives 13, so
        // the length is not fixed.
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmmssSS", Locale.CHINA);
        return df.format(now);
    }

    public static String getImsi(Context context) {
        // Stays "unKnow" when there is no TelephonyManager or the call throws, for example without
        // the phone-state permission.
        String imsi = "unKnow";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                // Whatever getSubscriberId returns replaces the default, so the result can be null
                // when the platform has no subscriber id.
                imsi = mTelephonyMgr.getSubscriberId();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return imsi;
    }

    /**
     * 根据指定的Key获取AndroidManifest中的Value
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            final ApplicationInfo applicationInfo = context
                    .getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // A missing meta-data Bundle makes this throw; the catch below turns that into a null
            // result.
            Object value = metaData.get(key);
            if (value != null) {
                // Non-string meta-data such as an integer 100 becomes "100", so the cast below
                // does not fail for those values.
                value = value.toString();
            }
            return (String) value;
        } catch (Exception e) {
            // Covers both a package-manager lookup failure and a missing Bundle; a missing key
            // also ends in null, through the cast of null above.
            return null;
        }
    }

    /**
     * 签名字符串进行MD5处理，转16进制
     */

    public static String md5Hex(byte[] src) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src);
            byte[] messageDigest = md5.digest();
            // Two hex characters per digest byte, so the 16-byte MD5 digest becomes a 32-character
            // lowercase string.
            char[] str = new char[messageDigest.length * 2];
            int k = 0;
            for (byte b : messageDigest) {
                // The byte is sign-extended to int before the shift, and the & 0xF mask drops
                // those bits. Example: byte 0xA5 (-91) gives high nibble 0xA ('a') and low nibble
                // 0x5 ('5'), so "a5".
                str[(k++)] = hexDigits[(b >>> 4 & 0xF)];
                str[(k++)] = hexDigits[(b & 0xF)];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the digest cannot be computed, including when src is null and update
        // throws.
        return null;
    }

    // 判断是否属于特殊编号，true 表示是；138、175 还需满足数值条件
    public static boolean isSpecialPhoneSegment(String phoneNumberPrefix, int number) {
        // && binds tighter than ||, so only "138" and "175" depend on number: "138" needs exactly
        // 520 and "175" needs 520 or more. Every other listed prefix matches whatever number is. A
        // null prefix matches nothing, because each literal's equals(null) is false.
        return "23".equals(phoneNumberPrefix)
                || "67".equals(phoneNumberPrefix)
                || "12".equals(phoneNumberPrefix)
                || "1".equals(phoneNumberPrefix)
                || "9".equals(phoneNumberPrefix)
                || "135".equals(phoneNumberPrefix)
                || "138".equals(phoneNumberPrefix) && number == 520
                || "149".equals(phoneNumberPrefix) ||
                "151".equals(phoneNumberPrefix)
                || "156".equals(phoneNumberPrefix)
                || "158".equals(phoneNumberPrefix)
                || "160".equals(phoneNumberPrefix)
                || "161".equals(phoneNumberPrefix)
                || "163".equals(phoneNumberPrefix)
                || "164".equals(phoneNumberPrefix)
                || "166".equals(phoneNumberPrefix)
                || "171".equals(phoneNumberPrefix)
                || "167".equals(phoneNumberPrefix)
                || "172".equals(phoneNumberPrefix)
                || "168".equals(phoneNumberPrefix)
                || "175".equals(phoneNumberPrefix) && number >=520
                || "176".equals(phoneNumberPrefix)
                || "182".equals(phoneNumberPrefix)
                || "184".equals(phoneNumberPrefix)
                || "185".equals(phoneNumberPrefix)
                || "186".equals(phoneNumberPrefix)
                || "187".equals(phoneNumberPrefix)
                || "192".equals(phoneNumberPrefix)
                || "195".equals(phoneNumberPrefix)
                || "196".equals(phoneNumberPrefix)
                || "197".equals(phoneNumberPrefix)
                || "198".equals(phoneNumberPrefix)
                || "208".equals(phoneNumberPrefix)
                || "213".equals(phoneNumberPrefix)
                || "221".equals(phoneNumberPrefix)
                || "222".equals(phoneNumberPrefix)
                || "223".equals(phoneNumberPrefix)
                || "224".equals(phoneNumberPrefix)
                || "228".equals(phoneNumberPrefix)
                || "238".equals(phoneNumberPrefix)
                || "239".equals(phoneNumberPrefix)
                || "245".equals(phoneNumberPrefix)
                || "246".equals(phoneNumberPrefix)
                || "253".equals(phoneNumberPrefix)
                || "254".equals(phoneNumberPrefix)
                || "255".equals(phoneNumberPrefix)
                || "256".equals(phoneNumberPrefix)
                || "257".equals(phoneNumberPrefix)
                || "258".equals(phoneNumberPrefix)
                || "259".equals(phoneNumberPrefix)
                || "260".equals(phoneNumberPrefix)
                || "261".equals(phoneNumberPrefix)
                || "271".equals(phoneNumberPrefix)
                || "272".equals(phoneNumberPrefix);
    }

    // 两个输入都不为空
    public static boolean bothNotEmpty(final String first,
                                       final String second) {
        // Short-circuits, so second is not checked when first is already empty.
        return !StringUtils.isEmpty(first) && !StringUtils.isEmpty(second);
    }

    public static String getImei(Context context) {
        // Same fallback rules as getImsi: "unKnow" on a missing service or an exception, and
        // otherwise whatever getDeviceId returns.
        String deviceId = "unKnow";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                deviceId = mTelephonyMgr.getDeviceId();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return deviceId;
    }

    /**
     * Concatenates with no separator. Example: prefix "com.cn.gift.info.result.fail" and package
     * "a.b" give "com.cn.gift.info.result.faila.b". Installs under different package names
     * therefore use different action strings.
     */
    private static String buildActionWithPackage(Context context, String prefix) {
        String packageName;
        try {
            packageName = DeviceUtils.getPackageName(context.getApplicationContext());
        } catch (Exception e) {
            Logger.error(e.getMessage());
            packageName = "com.jj.shows";  //默认的包名.
        }
        return prefix + packageName;
    }

    public static String getChannel(Context context) {
        // null here means the key is absent or the manifest lookup failed; in both cases the
        // default below is used.
        String channel = getMetaDataValue(context, "CHANNEL");
        if (channel == null) {
            channel = "unKnow";//默认的渠道名称
        }
        return channel;
    }

    public static String getSignatureMd5(Context context) {
        // Stays "unKnow" if no installed package matches the current name or an exception is
        // thrown; in those cases nothing is cached, so the next call scans again.
        String signatureMd5 = "unKnow";
        try {
            String localSignature = MemberPrefs.getInstance(context)
                    .getLocalSignature();
            // A cached value skips the scan of every installed package, which is the expensive
            // part.
            if (StringUtils.isEmpty(localSignature)) {
                PackageManager manager = context.getPackageManager();
                int flag = PackageManager.GET_SIGNATURES;
                List<PackageInfo> packages = manager
                        .getInstalledPackages(flag);
                String currentPackageName = context.getPackageName();
                for (PackageInfo packageInfo : packages) {
                    String packageName = packageInfo.packageName;
                    // Only the installed package whose name equals the current one is used. Only
                    // its first signature is hashed.
                    if (packageName.equals(currentPackageName)) {
                        signatureMd5 = md5Hex(packageInfo.signatures[0]
                                .toByteArray());
                        MemberPrefs.getInstance(context).setLocalSignature(
                                signatureMd5);
                        break;
                    }
                }

            } else {
                // The stored value is returned as is, without checking it against the current
                // signature.
                signatureMd5 = localSignature;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return signatureMd5;
    }

    public static boolean isAllPackage(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        // The resource array is read and a new set is built on each call; duplicate entries
        // collapse, and only an exact package-name match returns true.
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.packageNameArrayAll)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /**
     * 当前包名是否在微信包名列表中
     */
    public static boolean isWxPackage(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.packageNameArray2WX)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /**
     * 当前包名是否在QQ包名列表中
     */
    public static boolean isQqPackage(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.packageNameArray2QQ)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /**
     * 当前包名是否在微博包名列表中
     */
    public static boolean isWeiboPackage(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.packageNameArray2Weibo)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /** 是否使用微信充值 */
    public static boolean isWxRechargePackage(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.packageNameWXRecharge)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /**
     * 当前包名是否在任一 offbeat 包名列表中
     */
    public static boolean isOffbeatPackage(Context pContext) {
        // Short-circuits, so at most three resource lookups happen and the later lists are skipped
        // once one matches.
        return isOffbeatOne(pContext) || isOffbeatTwo(pContext)
                || isOffbeatThree(pContext);
    }

    public static boolean isOffbeatOne(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.offbeatPackage_one)));
        return packageNameAllSet.contains(currentPackageName);
    }

    public static boolean isOffbeatTwo(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.offbeatPackage_two)));
        return packageNameAllSet.contains(currentPackageName);
    }

    public static boolean isOffbeatThree(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.offbeatPackage_three)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /** 是否检查屏蔽的应用 */
    public static boolean isCheckForbiddenApp(Context pContext) {
        String currentPackageName = DeviceUtils.getPackageName(pContext);
        HashSet<String> packageNameAllSet = new HashSet<String>(
                Arrays.asList(pContext.getResources().getStringArray(
                        R.array.checkAppForbid)));
        return packageNameAllSet.contains(currentPackageName);
    }

    /**
     * 获取用户信息的Action
     */
    public static String getUserInfoAction(Context pContext) {
        // The getters below differ only in their prefix; each result depends on the package name,
        // so senders and receivers must both get the action from these getters.
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.get.user.info");
    }

    /** 获取用户信息成功的Action */
    public static String getUserInfoSucceedAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.get.user.info.succeed");
    }

    /** 获取用户信息失败的Action */
    public static String getUserInfoFailAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.get.user.info.fail");
    }

    /** 系统自动更改信息的Action */
    public static String getAutoChangeInfoAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.sys.auto.change.info");
    }

    /**
     * 获取礼物信息成功的Action
     */
    public static String getGiftInfoSucceedAction(Context pContext) {
        // Gift actions use the "com.cn.gift" prefix rather than the "com.cn.melritia.broadcast"
        // prefix of the other actions.
        return buildActionWithPackage(pContext, "com.cn.gift.info.result.succeed");

    }

    /** 获取礼物信息失败的Action */
    public static String getGiftInfoFailAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.gift.info.result.fail");
    }

    /**
     * 礼物 back 结果成功的Action
     */
    public static String getGiftBackSucceedAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.gift.back.result.succeed");
    }

    /**
     * 获取关注信息的Action
     */
    public static String getAttentionAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.get.attention");
    }

    /**
     * 获取关注修改成功的Action
     */
    public static String getUpdateAttentionSucceedAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.update.attention.succeed");
    }

    /**
     * 获取关注修改失败的Action
     */
    public static String getUpdateAttentionFailAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.update.attention.fail");
    }

    /**
     * 获取登录状态改变的Action
     */
    public static String getLoginStateChangeAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.login.state.change");
    }

    /** 账号在别处登录的Action */
    public static String getLoginElsewhereAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.login.elsewhere");
    }

    /** 密码已修改的Action */
    public static String getPasswordChangedAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.password.changed");
    }

    /** 自己的座驾被停进车位的Action */
    public static String getCarParkAction(Context pContext) {
        return buildActionWithPackage(pContext, "com.cn.melritia.broadcast.car.park");
    }
}
