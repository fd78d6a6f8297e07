package com.cn.melritia.util;

import android.os.Environment;
import android.util.Log;

import com.cn.display.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class SdcardFileUtils {

	
	/**
	 * Stays null if external storage was not mounted at class load. getImCacheDir retries
	 * initialisation.
	 */
	private static File cacheDir = null;
	
	static{
		initDirectories();
	}

	/**
	 * Closes c if it is not null; a failure to close is only printed.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes as UTF-8 a buffer sized from available(). Returns "" on any failure.
	 */
	public static String readFileText(File file)
	{		
		String res="";
		FileInputStream fin = null;
		try{ 
			Logger.log("readFileSdcard", file.toString());
			fin = new FileInputStream(file); 
			int length = fin.available();
			 
			byte [] buffer = new byte[length];
			fin.read(buffer);     
			 res = EncodingUtils.getString(buffer, "UTF-8");  
			fin.close();
              
		}catch(Exception e){
			e.printStackTrace();
			Logger.log("readFileSdcard", e.getMessage());
		}finally{
			closeQuietly(fin);
		}
		Logger.log(res);
		return res;
	}


	/**
	 * 获取某目录下的 .mt 文件
	 *
	 * @param fileDir 文件所在目录
	 * @return 返回按文件名从小到大排列的结果list
	 */
	public static List<String> listLogFiles(String fileDir) {

		 List<String> fList = new ArrayList<String>();
		 File[] files = null;

		 File dir = new File(fileDir);
		 try{
			 if (dir.exists() == true) {
				 files = dir.listFiles();
			 }
			 
			 for (int i = 0; i<files.length; i++) {
		
				 if (files[i].getPath().toLowerCase().endsWith(".mt"))
		 
				 fList.add(files[i].toString());
					 
			}
	 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 Collections.sort(fList, new FileNameComparator());
		 return fList;
	 }
	
	public static class FileNameComparator implements Comparator  
	{
		/**
		 * Parses the text between the last "/" and the final three characters: "/logs/12.mt" gives
		 * 12. Numbers compare numerically; names that do not parse sort after numeric ones, by
		 * path.
		 */
		public int compareByNumber(String path1, String path2){
	    	try {
				String fileName1 = path1.substring(path1.lastIndexOf("/") + 1, path1.length() - 3);
				int fileNumber1 = Integer.parseInt(fileName1);

		    	String fileName2 = path2.substring(path2.lastIndexOf("/") + 1, path2.length() - 3);
				int fileNumber2 = Integer.parseInt(fileName2);

	    		if (fileNumber1 > fileNumber2) {
					return 1;
				} else {
					return fileNumber1 < fileNumber2 ? -1 : 0;
				}
				
            } catch(Exception e) {
            	e.printStackTrace();
            	Logger.log("fuck", e.getMessage());
            }
	    	
	    	Integer number1 = parseNumber(path1);
	    	Integer number2 = parseNumber(path2);
	    	if (number1 != null && number2 == null) {
	    		return -1;
	    	}
	    	if (number1 == null && number2 != null) {
	    		return 1;
	    	}
	    	return path1.compareTo(path2);
	    }

		private static Integer parseNumber(String path) {
			try {
				return Integer.valueOf(path.substring(path.lastIndexOf("/") + 1, path.length() - 3));
			} catch (Exception e) {
				return null;
			}
	    }
	    
		@Override
		public int compare(Object lhs, Object rhs) {
			String file1 = (String)lhs;
			String file2 = (String)rhs;
			return compareByNumber(file1, file2);
		}
	}
	
	/**
	 * Returns early with cacheDir left null when storage is not mounted. Otherwise it ensures
	 * NShowCache and its icon and imCache subfolders exist.
	 */
	public static void initDirectories() {
		Logger.log("init director");
		String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
        	Logger.log("sdcard not mounted---------------");
            Log.d("dev", "sdcard not mounted -----------");
            return;
        }
        
        // Created before its subfolders, because ensureDirectory uses mkdir, which makes only one
        // level.
        cacheDir = new File(Environment.getExternalStorageDirectory(), "NShowCache");
        ensureDirectory(cacheDir);

        //icon
        ensureDirectory(new File(cacheDir, "icon/"));
        //im pic
        ensureDirectory(new File(cacheDir, "imCache/"));
        
	}

	
	public static void writeFileText(File file,String content)
	{		
		FileOutputStream fout = null;
		try{ 
			Logger.log("writeFileSdcard", file.toString(),content);
			fout = new FileOutputStream(file); 
			 // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			 // UTF-8 decode in readFileText.
			 byte [] bytes = content.getBytes();   
			fout.write(bytes);
            fout.close();  
		}catch(Exception e){
			e.printStackTrace();
			Logger.log("writeFileSdcard", e.getMessage());
		}finally{
			closeQuietly(fout);
		}
	}
	

	public static String getImCacheDir(){
		String ret = null;
		if(cacheDir == null){
			initDirectories();
			if(cacheDir == null){
				return ret;
			}
		}
		
		
		File file = new File(cacheDir, "imCache/");
		
        // Accepts an existing directory or a newly created one. Returns null if creation fails or
        // storage is unavailable.
        if ((file.exists() && !file.isFile()) || file.mkdir()) {
        	ret = file.getPath();
        }else{
        	Logger.log("创建目录失败");
        }
        
        return ret;
	}
	private static void ensureDirectory(File dir){
		// If a plain file holds this name, mkdir fails and only a log line results.
		if (((dir.exists() == false) || dir.isFile())){
	        if (dir.mkdir()) {
	        } else {
	        	Logger.log("创建目录失败");
	        }
		}
	}

	/**
	 * Replaces the whole file content on every call.
	 */
	public static void writeToNineShowTxt(String content) {
		String sROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
		File nineFile = new File(sROOT + File.separator + "nineShow.txt");
		if (!nineFile.exists()) {
			try {
				nineFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		writeFileText(nineFile, content);
	}

	/**
	 * Creates the file when absent, so a first read returns an empty string.
	 */
	public static String readNineShowTxt() {
		String sROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
		File nineFile = new File(sROOT + File.separator + "nineShow.txt");
		if (!nineFile.exists()) {
			try {
				nineFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String result = readFileText(nineFile);
		return result;
	}

}
