package com.cn.melritia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class BitmapFileLoader {

	/**
	 * Returns null when the file cannot be read. Options are passed straight to BitmapFactory.
	 */
	public static Bitmap decodeBitmapFromFile(String filePath, BitmapFactory.Options options) {
		byte [] data = readFileBytesSkipHeader(filePath);
		if(data != null){
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return null;
	}
	
	/**
	 * Returns the file's bytes minus the first headId.length() (6) bytes of the first chunk read.
	 * Returns null on any exception, including a first read shorter than 6 bytes.
	 */
	public static byte [] readFileBytesSkipHeader(String filePath) {
		String headId = "9mitao";
		int index = 0;
		FileInputStream fin = null;
		try { 
			fin = new FileInputStream(new File(filePath));
			
			 ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
            byte [] tmp = new byte[1024];
            int read;
            
            while ((read = fin.read(tmp)) != -1) {
	           if(index == 0){
				   outStream.write(tmp, headId.length(), read-headId.length());
			   }else {
				   outStream.write(tmp, 0, read);
			   }
	           index++;
            }
            
            fin.close();
            outStream.close();
            return outStream.toByteArray();
            
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SdcardFileUtils.closeQuietly(fin);
		}
		return null;
	}
	  
}
