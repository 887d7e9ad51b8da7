/*
 * Appends statistic lines to one text file per action under a logs folder on storage, and reports
 * device, OS, app-version and SIM-carrier values. write builds the folder chain one level at a
 * time, then appends the line. Before appending, it renames a file that has grown past MaxLength
 * to a timestamped .log file, so the next line starts a new text file. Upload later reads these
 * same folders, merges and zips the .log files, and uses MaxLength as its own rollover limit. The
 * constructor only tries to create the top statistics folder.
 */
package com.quarero.carnet.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StatisticsManager {
    private final String TAG="StatisticsManagerTag";
    private Context context;
    /**
     * 1 MiB (1,048,576 bytes). write and Upload.zipActionLogs both use it as the size above which
     * a file is rolled over to a timestamped .log.
     */
    public static final int MaxLength = 1 * 1024 * 1024;
    public StatisticsManager(Context context)
    {
        this.context=context;
        // mkdir creates only the last path level, so this fails quietly if the parent folder is
        // missing, and the result is ignored.
        isFolderExists(StatisticsConfig.CARNET_SD_FOLDER);
    }


    /**
     * Does not create the file itself. It only ensures the parent folder exists, cutting the path
     * at the last "/", e.g. ".../logs/a/actionStat.txt" gives ".../logs/a". The append-mode stream
     * in write then creates the file.
     */
    private void CreateFile(String url) throws IOException {
        File file = new File(url);
        if (!file.exists()) {
            String string = url.substring(0, url.lastIndexOf("/"));
            isFolderExists(string);
        }
    }

    /**
     * Returns true when the folder already exists or mkdir succeeds. mkdir is single-level, so a
     * missing parent makes it return false.
     */
    private boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);

        if (!file.exists()) {
            if (file.mkdir()) {
                return true;
            } else
                return false;
        }
        return true;
    }

    public String getClientBrand()
    {
        // Joins brand and model with "*", e.g. brand "B" and model "M" give "B*M".
        return android.os.Build.BRAND+"*"+android.os.Build.MODEL;

    }

    /**
     * Returns a group code: "1", "2" or "3" for the listed operator codes, "0" for any other code,
     * and "" only when getSimOperator returns null.
     */
    protected String getClientOperator() {

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iNumeric = telManager.getSimOperator();
        String strOperator = "";
        if (iNumeric != null) {
            switch (iNumeric) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                    //中国移动
                    strOperator = "1";
                    break;
                //中国联通
                case "46001":
                case "46006":
                case "46009":
                    strOperator = "2";
                    break;
                //中国电信
                case "46003":
                case "46005":
                case "46011":
                    strOperator = "3";
                    break;
                default:
                    strOperator = "0";
                    break;
            }
        }
        return strOperator;
    }

    public String getClientVersion() {
        String versionName = "";
        try {
            // If the package lookup throws NameNotFoundException, the trace is printed and "" is
            // returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getOsVersion()
    {
       return android.os.Build.VERSION.RELEASE;
    }


    /**
     * Every call appends one line, content plus CRLF, to logs/<action>/actionStat.txt. Any
     * exception is printed and swallowed, so a failed write just drops the line.
     */
    public void write(String action, String content)
    {

        try {

            String fileName = StatisticsConfig.CARNET_SD_FOLDER+"logs/" + action+"/actionStat.txt";
            String logsPath =StatisticsConfig.CARNET_SD_FOLDER + "logs/";
            String actionPath = StatisticsConfig.CARNET_SD_FOLDER + "logs/" + action;
            File base = new File(StatisticsConfig.BASE_PATH);
            File folder = new File(StatisticsConfig.CARNET_SD_FOLDER);
            File logsDir = new File(logsPath);
            File actionDir = new File(actionPath);
            // The folders are created top-down in separate steps because each mkdir only makes one
            // level.
            if(!base.exists())
            {base.mkdir();}
            if(!folder.exists())
            {
                folder.mkdir();
            }
            if(!logsDir.exists())
            {
                logsDir.mkdir();
            }
            if(!actionDir.exists())
            {
                actionDir.mkdir();
            }
            File file = new File(fileName);
            if (file.exists()) {
                if (file.length() > MaxLength) {
                    // For example, a 1,048,577-byte file becomes actionStat_<millis>.log. Upload
                    // zips only names ending in ".log", so the rolled file is picked up for
                    // upload.
                    String fileNameNew =StatisticsConfig.CARNET_SD_FOLDER+"logs/" + action+"/actionStat_"+System.currentTimeMillis()+".log";
                    file.renameTo(new File(fileNameNew));
                }
            }

            CreateFile(fileName);
            // Append mode creates the file if it is missing and keeps existing lines. getBytes
            // uses the platform default charset.
            FileOutputStream fos = new FileOutputStream(fileName, true);
            String strWrite = content + "\r\n";
            fos.write(strWrite.getBytes());
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
