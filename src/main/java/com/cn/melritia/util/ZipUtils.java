package com.cn.melritia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * 解压一个压缩文档 到指定位置
     */
    public static int unzip(File zipFile, String dstPath) throws IOException {
        int count = -1;
        InputStream is = null;
        OutputStream os = null;
        ZipFile zfile = new ZipFile(zipFile);
        try {
        Enumeration zList = zfile.entries();
        ZipEntry ze = null;
        byte[] buf = new byte[1024];
        while (zList.hasMoreElements()) {
            ze = (ZipEntry) zList.nextElement();
            if (ze.isDirectory()) {
                String dirstr = dstPath + ze.getName();
                // Name bytes read as ISO-8859-1 are re-decoded as GB2312, so names stored in
                // GB2312 come out readable.
                dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");

                File f = checkInsideDestination(dstPath, new File(dirstr));
                // mkdir creates only the last level. Parent folders of files are made by
                // resolveZipEntryFile.
                f.mkdir();
                continue;
            }
            // Both the raw name and the re-decoded path are checked, so neither form can land
            // outside dstPath.
            checkInsideDestination(dstPath, new File(dstPath + ze.getName()));
            File outFile = checkInsideDestination(dstPath, resolveZipEntryFile(
                    dstPath, ze.getName()));
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            try {
                is = new BufferedInputStream(zfile.getInputStream(ze));
                try {
                    while ((count = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, count);
                    }
                } finally {
                    is.close();
                }
            } finally {
                os.close();
            }
        }
        } finally {
            zfile.close();
        }

        return 0;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The target must equal dstPath or lie under it.
     * The trailing separator keeps "/data/out2" from passing as inside "/data/out".
     */
    private static File checkInsideDestination(String dstPath, File target) throws IOException {
        String base = new File(dstPath).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside destination directory: " + target.getPath());
        }
        return target;
    }

    /** 层级的 文件对象。 */
    public static File resolveZipEntryFile(String rootPath, String zipEntryName) {
        File rootFile, subFile;
        String[] subPathArray;

        subPathArray = zipEntryName.split("/");

        rootFile = new File(rootPath);
        if (subPathArray.length > 1) {
            // 首先，创建除最后一级目录外的全部目录。
            for (int idx = 0; idx < (subPathArray.length - 1); idx++) {
                String subPathStr = subPathArray[idx];
                try {
                    subPathStr = new String(subPathStr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                rootFile = new File(rootFile, subPathStr);
            }
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            // 最后，返回最末一级 目录下的 File对象。
            String subPathStr = subPathArray[subPathArray.length - 1];
            try {
                subPathStr = new String(subPathStr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            subFile = new File(rootFile, subPathStr);
        } else {
            subFile = new File(rootPath + zipEntryName);
        }
        return subFile;
    }
}
