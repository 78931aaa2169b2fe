/*
 * Saves a bitmap into app-private storage as a JPEG and reads it back by the same file name. Both
 * methods print and then swallow any exception instead of passing it to the caller.
 */
package com.lannelix.facecn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Private app storage in MODE_PRIVATE, so saving again to the same name overwrites the file.
 */
public class FileUtil {
	public static void SaveImage(Context context,Bitmap bm,String path){
		try {  
                FileOutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE);  
                // Quality 100 is the highest JPEG setting, and the encoded bytes go straight into
                // the private file stream.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);  
                out.close();  
            } catch (Exception e) {  
                e.printStackTrace();   
            }
	}
	public static Bitmap GetImage(Context context,String path){
		// Stays null if opening or decoding fails, so callers must check for null.
		Bitmap bit=null;
		try {
			bit=BitmapFactory.decodeStream(context.openFileInput(path));  
        } catch (Exception e) {  
            e.printStackTrace();
        }
        return bit;
	}
}
