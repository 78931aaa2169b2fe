/*
 * Turns a byte count into a size string in bytes, KB or MB. getKBDataSize accepts kilobytes and
 * converts them first.
 */
package com.lannelix.facecn.util;

import java.text.DecimalFormat;

public class TextFormater {  
    public static String getDataSize(long size){  
        // Always prints two decimals: 1536 bytes gives 1.5, which is formatted as "1.50KB".
        DecimalFormat formater=new DecimalFormat("####.00"); 
        if(size<1024){  
            return size+ "bytes";    
        }else if(size<1024*1024){  
            float kbsize=(float)size/1024f;  
            return formater.format(kbsize)+ "KB"; 
        }else if(size<1024*1024*1024){  
            float mbsize=(float)size/1024f/1024f;  
            return formater.format(mbsize)+ "MB"; 
        }else{  
        	// Any size of 1024³ bytes or more ends up here. Negative sizes instead fall into the
        	// bytes branch, for example "-5bytes".
        	return "size: error";
        }  
    }
    public static String getKBDataSize(long size){
    	// Multiplying by 1024 converts to bytes: 2048 KB becomes 2097152 bytes, which formats as
    	// "2.00MB".
    	return getDataSize(size*1024);
    } 

}
