/*
 * A singleton that sends statistics to the server through Retrofit in two ways. uploadLog posts a
 * Request body, and request turns the HTTP status and the returnSuccess flag into onSuccess or
 * onFail calls. uploadAction merges the action's actionStat.txt into actionStat.log, zips each
 * non-empty .log file into ZIP_FOLDER_PATH, and posts each zip as a multipart file. The upload
 * callback always deletes the zip. On success it also deletes the source log and may change
 * UploadService.SLEEP_TIME. The Retrofit client is built once, when the class loads.
 */
package com.quarero.carnet.statistics;

import android.content.Context;

import com.quarero.carnet.base.EnvironmentFlags;
import com.quarero.carnet.m.main.kit.TimaConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class Upload {
    private final String TAG = "UploadTag";

    private final String baseTestUrl = TimaConfig.hosts().HOST_DOMAIN_MG + "/bigData/sc/";
    private final String baseProductUrl = TimaConfig.hosts().HOST_DOMAIN_MG + "/bigData/sc/";

    private ApiClient apiClient;

    /**
     * Filled in by Gson from the response JSON. A positive timeInterval becomes the multiplier
     * UploadService uses for its sleep.
     */
    class UploadResponse {
        public boolean returnSuccess;
        public String returnErrCode;
        public String returnErrMsg;
        public int timeInterval;
    }

    /**
     * Paths are relative to the base URL ending in "/bigData/sc/", so the log post goes to
     * ".../bigData/sc/mg/sendLog". Retrofit needs the base URL to end in "/".
     */
    interface ApiClient {
        @POST("mg/sendLog")
        Call<UploadResponse> upload(@Body Request request);

        @Multipart
        @POST("mg/sendLogFile")
        Call<UploadResponse> upload(@Part MultipartBody.Part file);
    }

    /**
     * Created eagerly when the class loads, so EnvironmentFlags.isProduction is read only once, at
     * that time.
     */
    private static final Upload ourInstance = new Upload();

    public static Upload getInstance() {
        return ourInstance;
    }

    /**
     * Appends the whole source onto the end of dest in 1024-byte chunks, keeping what dest already
     * holds. IO errors are printed, not thrown.
     */
    private static void copyFileUsingFileStreams(File source, File dest) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest, true);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private Upload() {
        Retrofit retrofit = null;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        apiClient = retrofit.create(ApiClient.class);
    }

    private void createFolder(String path)
    {
        File folder= new File(path);
        if(!folder.exists())
        {
            folder.mkdir();
        }
    }

    private String getBaseUrl() {
        return EnvironmentFlags.isProduction ? baseProductUrl : baseTestUrl;
    }

    interface ApiCallBack<T extends UploadResponse> {
        void onSuccess(T response);

        void onFail(T response);
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread. onFail receives the body for a
     * non-2xx status (Retrofit gives null there), the parsed body when returnSuccess is false, and
     * null on a network failure.
     */
    private <T extends UploadResponse> void request(Call<T> call, ApiCallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> res) {
                if (res.isSuccessful()) {
                    T response = res.body();
                    if (response.returnSuccess) {
                        callBack.onSuccess(response);
                    } else {
                        callBack.onFail(response);
                    }
                } else {
                    callBack.onFail(res.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callBack.onFail(null);
            }
        });
    }

    /**
     * Runs asynchronously, so zipFiles returns before the server answers.
     */
    private void uploadLogZip(File sourceFile, final File zip, boolean isOp) {
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        zip
                );
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", zip.getName(), requestFile);
        apiClient.upload(body).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> res) {
                if (res.isSuccessful()) {
                    UploadResponse response = res.body();
                    if (response.returnSuccess) {
                        // Only positive values are used. With SLEEP_TIME2 at 60000, a value of 5
                        // makes the service wait 300,000 ms (5 min) between rounds.
                        if (response.timeInterval > 0)
                            UploadService.SLEEP_TIME = response.timeInterval;
                        // The source log is deleted only on success. After a failure, it stays and
                        // is zipped and sent again in a later round.
                        sourceFile.delete();
                        zip.delete();
                    } else {
                        zip.delete();
                    }
                } else {
                    zip.delete();
                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                zip.delete();
            }
        });
    }

    /**
     * Synchronized on the singleton, so overlapping service threads never merge or zip one folder
     * at the same time.
     */
    private synchronized void zipActionLogs(String action) {
        String folderPath = StatisticsConfig.CARNET_SD_FOLDER+ "logs/" + action;
        if (!new File(folderPath).exists())
            return;
        String textFileName = StatisticsConfig.CARNET_SD_FOLDER + "logs/" + action + "/actionStat.txt";
        String logFileName = StatisticsConfig.CARNET_SD_FOLDER + "logs/" + action + "/actionStat.log";
        String textFileNameTemp = StatisticsConfig.CARNET_SD_FOLDER + "logs/" + action + "/actionStat_temp.txt";
        File logFile = new File(logFileName);
        File txtFile = new File(textFileName);
        File tempFile = null;
        // The text file is renamed away first, so StatisticsManager.write starts a fresh
        // actionStat.txt instead of adding to one being copied. For example, if actionStat.log
        // exists, the text is appended to it and the temp copy deleted. A result above MaxLength
        // is then renamed actionStat_<millis>.log. Without an existing log, the text file simply
        // becomes actionStat.log.
        if (logFile.exists()) {
            if (txtFile.renameTo(new File(textFileNameTemp))) {
                tempFile = new File(textFileNameTemp);
                copyFileUsingFileStreams(tempFile, logFile);
                tempFile.delete();
                if (logFile.length() > StatisticsManager.MaxLength) {
                    String fileNameNew = StatisticsConfig.CARNET_SD_FOLDER + "logs/" + action + "/actionStat_" +
                            System.currentTimeMillis() + ".log";
                    logFile.renameTo(new File(fileNameNew));
                }
            }
        } else {
            txtFile.renameTo(new File(logFileName));
        }


        createFolder(StatisticsConfig.ZIP_FOLDER_PATH);

        File[] fileList = new File(folderPath).listFiles();
        File file = null;
        try {
            for (int i = 0; i < fileList.length; i++) {
                file = fileList[i];
                // Empty files are skipped. Only names ending in ".log", in any case, are zipped,
                // so actionStat.txt and actionStat_temp.txt stay put. Each zip is named after its
                // source, e.g. actionStat.log.zip.
                if (file.length() <= 0) {
                    continue;
                }
                if (file.getAbsolutePath().toLowerCase().endsWith(".log")) {
                    zipFiles(file, StatisticsConfig.ZIP_FOLDER_PATH + File.separator + file.getName() + ".zip", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the source as a single entry named after it, reading in 100,000-byte chunks. finish
     * and close run even if copying throws. The upload starts only after a full entry has been
     * written.
     */
    private synchronized void zipFiles(File srcFile, String zipFileName, boolean isOp) throws Exception {
        ZipOutputStream zipOut =
                new ZipOutputStream(new FileOutputStream(zipFileName));
        boolean zipped = false;
        try {
            if (srcFile.isFile()) {
                ZipEntry entry = new ZipEntry(srcFile.getName());
                FileInputStream in = new FileInputStream(srcFile);
                zipOut.putNextEntry(entry);
                int count;
                byte[] buf = new byte[100000];
                while ((count = in.read(buf)) != -1) {
                    zipOut.write(buf, 0, count);
                }

                in.close();
                zipOut.closeEntry();
                zipped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            zipOut.finish();
            zipOut.close();
        }
        if (zipped) {
            uploadLogZip(srcFile, new File(zipFileName), isOp);
        }
    }

    /**
     * The package name is the action folder name, the same one StatisticsManager.write must have
     * used for its logs to be found.
     */
    public void uploadAction(Context context) {
        zipActionLogs(context.getPackageName());
    }

    public void uploadLog(Request logRequest, ApiCallBack<UploadResponse> callBack) {
        request(apiClient.upload(logRequest), callBack);
    }


}
