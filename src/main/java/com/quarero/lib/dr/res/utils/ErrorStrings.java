/*
 * Collects text lines in one shared StringBuilder and, when ENABLE is set, writes them to a
 * time-stamped file under Config.ROOTDIR + "logs/". Every method locks on the class, so clear,
 * add, get and save do not run at the same time.
 */
package com.quarero.lib.dr.res.utils;

import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.lib.common.config.Config;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class ErrorStrings {
    /**
     * Starts false, so save writes nothing until it is switched on; clear, add and get work either
     * way.
     */
    public static boolean ENABLE =  false;
    /**
     * Null until the first clear or add; get treats null as empty.
     */
    public static StringBuilder sb ;
    public static synchronized void clear(){
        if(sb == null) {
            sb = new StringBuilder();
            return;
        }
        // Empties the text and keeps the allocated capacity.
        sb.delete(0,sb.length());
    }

    public static synchronized void add(String string) {
        if(sb == null){
            sb = new StringBuilder();
        }
        // Null input is skipped; any other string, even an empty one, adds a line.
        if(string != null){
            sb.append(string);
            sb.append("\n");
        }
    }

    public static synchronized String get() {
        return sb != null ? sb.toString() : "";
    }

    public static synchronized void save() {
        save("");
    }

    public static synchronized void save(String prefix) {
       if(ENABLE){
           try {
               String content = get();
               // An empty buffer creates no folder or file.
               if(!TextUtils.isEmpty(content)){
                   File saveFolder = new File(Config.ROOTDIR + "logs/");
                   if(saveFolder.exists() || saveFolder.mkdirs()){
                       // Name is prefix + "_" + current millis + ".log"; save() with no prefix
                       // gives "_<millis>.log".
                       String fn = prefix + "_" + System.currentTimeMillis() + ".log";
                       File file = new File(saveFolder,fn);
                       IOUtils.write(content,new FileOutputStream(file),"UTF-8");
                   } else {
                       Log.d("ErrorString","save::Create folder failed");
                   }
               }
           } catch (Exception e){
               e.printStackTrace();
           }
       }
    }
}
