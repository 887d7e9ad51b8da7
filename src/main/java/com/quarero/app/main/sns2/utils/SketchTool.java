/*
 * Keeps one unpublished post draft in a static instance and persists it as JSON at
 * sketch/sketchBean.txt under the app's files directory, with its media copied into sketch/files.
 * overWrite builds a new instance and saves it on a background thread, and isSketched reloads the
 * instance from that JSON each time it is called. checkSketched, goSketch and getSketchTool all
 * read that static instance, so it must be loaded first. clear posts a ForumDeletedEvent, drops
 * the instance and deletes the whole sketch folder. The draft travels to PublishActivity as a
 * Parcelable, so the parcel read and write order must match.
 */
package com.quarero.app.main.sns2.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarero.app.main.sns.activity.PublishActivity;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns2.event.ForumDeletedEvent;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.ShopOrderBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.p2p.util.FileUtil;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;
import com.quarero.location.model.LocationEntity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class SketchTool implements Parcelable {
    /**
     * Captured once when the class loads and used by isSketched, clear and saveToDisk, so those
     * calls need no caller context.
     */
    private static Context context=ContextForever.get();
    /**
     * The current draft, where null means none is loaded; overWrite and isSketched set it and
     * clear nulls it.
     */
    private static SketchTool instance;
    public ArrayList<MediaFile> files;
    public boolean dcim;
    public boolean video;
    public String comment;
    public String title;
    /**
     * The constructor copies elements into these lists with addAll, so the lists passed to it must
     * be non-null.
     */
    public ArrayList<TopicInfoBean> lables = new ArrayList<>();
    public ArrayList<ShopOrderBean> shopOrderBeans = new ArrayList<>();
    public LocationEntity locationSelected;
    public String videoThumbnail;

    /**
     * The files list is kept by reference, so saveToDisk later rewrites the uri fields of the
     * caller's own MediaFile objects.
     */
    private SketchTool(ArrayList<MediaFile> files, boolean dcim, boolean video, String comment, String title, ArrayList<TopicInfoBean> lables, ArrayList<ShopOrderBean> shopOrderBeans, LocationEntity locationSelected, String videoThumbnail) {
        this.files = files;
        this.dcim = dcim;
        this.video = video;
        this.comment = comment;
        this.title = title;
        this.lables.addAll(lables);
        this.shopOrderBeans.addAll(shopOrderBeans);
        this.locationSelected = locationSelected;
        this.videoThumbnail = videoThumbnail;
    }

    public static Context getContext() {
        return context;
    }

    public static String copyMediaToSketch(Context context, String media) throws IOException {
        return copyToSketchDir(context, media);
    }

    private static String copyToSketchDir(Context mContext, String media) throws IOException {
        String name = FileUtil.getNameByPath(media);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The millisecond timestamp prefix, as in <yyyyMMddHHmmssSSS>_a.jpg, keeps repeated copies
        // of the same source name from sharing one target, and Commons IO creates the missing
        // sketch/files directories during the copy.
        File target = new File(mContext.getFilesDir(), "sketch/files/" + (formatter.format(new Date()) + "_" + name));
        FileUtils.copyFile(new File(media), target);
        return target.getAbsolutePath();
    }

    public static void checkSketched(Context mContext, final CheckSketchedListener listener) {
        // When the login check fails this returns without calling the listener, so the caller's
        // flow stops there.
        if (!UserManage.getInstance().isLoginCheckAndJump(mContext)) {
            return;
        }
        // isSketched also reloads the instance from disk, which goSketch in the positive button
        // depends on.
        if (isSketched()) {
            Dialog create = new TimaMsgDialog.Builder(mContext).setMsg("有未发布的草稿，是否继续发布？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining leaves the draft on disk and hands control back to the caller's
                    // normal publish flow.
                    listener.onCheckSketchedListener();
                }
            }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Continuing opens the draft instead, and the listener is not called on this
                    // path.
                    goSketch(mContext);
                    dialog.dismiss();
                }
            }).create();
            // Dismissing by back press or an outside touch runs neither button, so neither the
            // draft nor the listener is used.
            create.setCancelable(true);
            create.setCanceledOnTouchOutside(true);
            create.show();
        } else {
            listener.onCheckSketchedListener();
        }
    }

    public static void clear() {
        // Reloading from disk here lets a draft saved in an earlier session be found and fills the
        // instance that getSketchTool reads.
        if (isSketched()) {
            Forum1DataBean sk = getSketchTool();
            if (sk != null) {
                EventBus.getDefault().post(new ForumDeletedEvent(sk));
            }
            // The instance is dropped even if deleting the folder below fails.
            instance = null;
            File file = new File(context.getFilesDir(), "sketch");
            if (file.exists()) {
                try {
                    // Removing the whole folder deletes the JSON and every copied media file
                    // together.
                    FileUtils.deleteDirectory(file);
                    LogUtil.E("saveToDisk..deleted  ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Copies the sketch's media into the sketch folder and stores the sketch as JSON, off the calling thread.
    private static void saveToDisk(final SketchTool sketch) {
        // The copy and write run off the calling thread, so overWrite returns before the file
        // exists and failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A video draft copies only its first file, both uri and originUri plus any
                    // thumbnail, while a photo draft copies the uri of every file; paths are
                    // replaced in place so the saved JSON points at the copies.
                    if (sketch.video) {
                        MediaFile file = sketch.files.get(0);
                        file.uri = copyMediaToSketch(getContext(), file.uri);
                        file.originUri = copyMediaToSketch(getContext(), file.originUri);
                        if (!TextUtils.isEmpty(sketch.videoThumbnail)) {
                            sketch.videoThumbnail = copyMediaToSketch(getContext(), sketch.videoThumbnail);
                        }
                    } else {
                        for (MediaFile file : sketch.files) {
                            file.uri = copyMediaToSketch(getContext(), file.uri);
                        }
                    }
                    File sketchFile = new File(getContext().getFilesDir(), "sketch/sketchBean.txt");
                    String s = new Gson().toJson(sketch);
                    // The false flag overwrites rather than appends, and Commons IO creates the
                    // sketch directory if it is missing.
                    FileUtils.writeStringToFile(sketchFile, s, "utf-8", false);
                    LogUtil.E("saveToDisk..write ..success " + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a list item for the draft with one media entry, whose thumbnail is the video
     * thumbnail or else the first photo's uri; a photo draft with no files still gets an entry
     * with no thumbnail, and null is returned when no instance is loaded.
     */
    public static Forum1DataBean getSketchTool() {
        if (instance != null) {
            Forum1DataBean item = new Forum1DataBean();
            List<Forum2MediaBean> medias = new ArrayList<>();
            Forum2MediaBean media = new Forum2MediaBean();
            if (instance.video) {
                media.setMiddleThumbnailUrl(instance.videoThumbnail);
            } else if (instance.files.size() > 0) {
                media.setMiddleThumbnailUrl(instance.files.get(0).uri);
            }
            medias.add(media);
            item.setMediaList(medias);
            item.setTitle(instance.title);
            String id = System.currentTimeMillis() + "";
            // The nickname holds the current time in milliseconds as text, so it differs on each
            // call.
            item.setNickName(id);
            item.setSketch(true);
            // Every draft item gets this same fixed id.
            item.setId(Long.parseLong("8943578810601938444"));
            return item;
        }
        return null;
    }

    /**
     * Requires the instance to be loaded, as after isSketched; the files go in a separate extra
     * and the whole draft in the sketch extra.
     */
    public static void goSketch(Context mContext) {
        if (!UserManage.getInstance().isLoginCheckAndJump(mContext)) {
            return;
        }
        if (instance != null) {
            Intent intent = (new Intent(mContext, PublishActivity.class));
            intent.putExtra("is_video", instance.video);
            intent.putExtra("is_dcim", instance.dcim);
            intent.putParcelableArrayListExtra("files", instance.files);
            intent.putExtra("sketch", instance);
            mContext.startActivity(intent);
        }
    }

    /**
     * Reads the JSON on every call; when the read throws, the error is printed and the instance
     * keeps its previous value, so the result then reflects what is already in memory.
     */
    public static boolean isSketched() {
        try {
            File sketchFile = new File(context.getFilesDir(), "sketch/sketchBean.txt");
            String sketchJson = FileUtils.readFileToString(sketchFile, "utf-8");

            instance = new Gson().fromJson(sketchJson, SketchTool.class);
            LogUtil.E("saveToDisk..read .." + sketchJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return instance != null;
    }

    /**
     * A null sketchTool first clears the old draft, which posts the deleted event and removes the
     * folder; otherwise old copied files stay and new copies are added beside them.
     */
    public static void overWrite(SketchTool sketchTool, ArrayList<MediaFile> files, boolean dcim, boolean video,
                                 String comment, String title, ArrayList<TopicInfoBean> lables, ArrayList<ShopOrderBean> shopOrderBeans,
                                 LocationEntity locationSelected, String videoThumbnail) {
        if (sketchTool == null) {
            clear();
        }
        instance = new SketchTool(files, dcim, video,
                comment, title, lables, shopOrderBeans,
                locationSelected, videoThumbnail);
        saveToDisk(instance);
    }

    /**
     * Must read fields in the same order that writeToParcel writes them.
     */
    public void readFromParcel(Parcel source) {
        files = source.createTypedArrayList(MediaFile.CREATOR);
        dcim = source.readByte() != 0;
        video = source.readByte() != 0;
        comment = source.readString();
        title = source.readString();
        lables = source.createTypedArrayList(TopicInfoBean.CREATOR);
        shopOrderBeans = source.createTypedArrayList(ShopOrderBean.CREATOR);
        locationSelected = source.readParcelable(LocationEntity.class.getClassLoader());
        videoThumbnail = source.readString();
    }

    /**
     * Used by CREATOR; the field order must match writeToParcel.
     */
    public SketchTool(Parcel in) {
        files = in.createTypedArrayList(MediaFile.CREATOR);
        dcim = in.readByte() != 0;
        video = in.readByte() != 0;
        comment = in.readString();
        title = in.readString();
        lables = in.createTypedArrayList(TopicInfoBean.CREATOR);
        shopOrderBeans = in.createTypedArrayList(ShopOrderBean.CREATOR);
        locationSelected = in.readParcelable(LocationEntity.class.getClassLoader());
        videoThumbnail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(files);
        dest.writeByte(dcim ? (byte) 1 : 0);
        dest.writeByte(video ? (byte) 1 : 0);
        dest.writeString(this.comment);
        dest.writeString(this.title);
        dest.writeTypedList(this.lables);
        dest.writeTypedList(this.shopOrderBeans);
        dest.writeParcelable(this.locationSelected, flags);
        dest.writeString(this.videoThumbnail);
    }

    public static final Parcelable.Creator<SketchTool> CREATOR = new Parcelable.Creator<SketchTool>() {
        @Override
        public SketchTool createFromParcel(Parcel source) {
            return new SketchTool(source);
        }

        @Override
        public SketchTool[] newArray(int size) {
            return new SketchTool[size];
        }
    };

    /**
     * Called when the caller should go on with a fresh publish, either when there is no draft or
     * when the user declines it.
     */
    public interface CheckSketchedListener {
        void onCheckSketchedListener();
    }
}
