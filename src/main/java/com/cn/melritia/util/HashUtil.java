package com.cn.melritia.util;

import com.cn.display.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class HashUtil {

    /**
     * MD5 of the UTF-8 bytes of text, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String hash(String text) {
        return AppInfoUtil.md5Hex(text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * MD5 of the file's content, read in blocks. Returns null if the file cannot be read.
     */
    public static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md5.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(Character.forDigit(b >>> 4 & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }
}
