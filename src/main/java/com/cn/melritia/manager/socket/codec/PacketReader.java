/*
 * Reads one length-prefixed message from a stream. A 4-byte header gives the body length, and that
 * many bytes are passed to GzipUtils.gunzipToString.
 */
package com.cn.melritia.manager.socket.codec;

import com.cn.melritia.util.GzipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PacketReader {
    
    public static String readString(InputStream inputStream) throws IOException {
        // The inner call reads exactly the 4 header bytes first, so the outer read starts at the
        // body and is bounded by the decoded length.
        byte[] gziped = readFully(inputStream,HeaderEncoder.decodeLength(readFully(inputStream,4)));

        return GzipUtils.gunzipToString(gziped);
    }



    /**
     * Reads up to length bytes, stopping early when the stream ends.
     */
    private static byte[] readFully(InputStream inputStream,int length) throws IOException{
        int count = 0;
        int len;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[5 * 1024];
        while(count<length){
            // Each read is capped at the bytes still owed, so data past this frame stays in the
            // stream for the next message.
            if((length-count)<buff.length){
                len = inputStream.read(buff,0,length-count);
            }else{
                len = inputStream.read(buff);
            }
            if(len>0){
                outputStream.write(buff,0,len);
            }else{
                break;
            }
            count+=len;
        }
        return outputStream.toByteArray();
    }
}
