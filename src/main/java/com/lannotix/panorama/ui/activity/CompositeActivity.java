/*
 * Downloads the first CameraConstants.PICTURE_AMOUNT files listed by the connected camera,
 * stitches them into one panorama through JniTools and then delivers the result. onCreate starts
 * an intro GIF, checks the file count and the free space, and then submits DownloadThread to a
 * single-thread executor. The worker does the file and native work and posts every UI step, such
 * as voice clips, toasts, delivery and finish, back through handler. The handler's message 1024,
 * scheduled after one play of the first GIF, switches the view to a looping second GIF. When
 * PanoramaSDK has an output folder set, the panorama goes there with a callback; otherwise its
 * path goes to SavePhotoActivity.
 */
package com.lannotix.panorama.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.lannotix.panorama.Application.PanoramaSDK;
import com.lannotix.panorama.CameraConstants;
import com.lannotix.panorama.Listener.PanoramaCallback;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.R;
import com.lannotix.panorama.SdkApi.FileOperation;
import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.SystemInfo.MWifiManager;
import com.lannotix.panorama.data.SystemInfo.SystemInfo;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;
import com.lannotix.panorama.ui.view.IndicatorUtils;
import com.lannotix.panorama.utils.FileOpertion.FileOper;
import com.lannotix.panorama.utils.FileOpertion.FileTools;
import com.lannotix.panorama.utils.MediaRefresh;
import com.lannotix.panorama.utils.PhotoEnhance;
import com.lannotix.panorama.utils.VoiceUtils;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jni.pano.JniTools;

public class CompositeActivity extends AppCompatActivity {
    private ImageView iv_anim;
    private Context activity;
    private PhotoEnhance mEnhance;
    private ExecutorService executor;
    private Future<Object> future;
    /**
     * Evaluated when the activity object is constructed, so CameraManager must already hold a
     * current camera by then.
     */
    private FileOperation fileOperation = CameraManager.getInstance().getCurCamera().getFileOperation();
    /**
     * Filled in onCreate on the main thread and read by DownloadThread on the worker thread.
     */
    private List<ICatchFile> downFileList = new ArrayList<>();
    /**
     * The sum of the first GIF's frame delays, in milliseconds, used as the delay before the
     * second animation is shown.
     */
    private int duration = 0;
    /**
     * Created with the no-argument constructor during construction, so it is bound to the main
     * thread's looper. Every runnable the worker posts through it runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1024) {
                loadAnimStep2();
            }
        }
    };
    private String path;
    private boolean isFromSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_composite);
        initView();
        // The animation starts before the file checks, so it is already playing even if the
        // activity finishes right below.
        loadAnimStep1();
        activity = this;
        // A non-empty SDK output folder is what selects SDK delivery at the end of DownloadThread.
        isFromSDK = !TextUtils.isEmpty(PanoramaSDK.getInstance().getOutputFolder());
        List<ICatchFile> list = fileOperation.getFileList(1);

        // With fewer files than needed, the activity closes without downloading anything.
        if (list.size() < CameraConstants.PICTURE_AMOUNT) {
            finish();
            return;
        }

        long size = 0;
        // Only the first PICTURE_AMOUNT entries, in the camera's list order, are taken. Their
        // sizes are summed so free space can be checked; for example, four files of 5,000,000
        // bytes need 20,000,000 bytes free.
        for (int i = 0; i < CameraConstants.PICTURE_AMOUNT; i++) {
            final ICatchFile f = list.get(i);
            size += f.getFileSize();
            downFileList.add(list.get(i));
        }

        // When space runs short, only a toast is shown, and no download is started.
        if (SystemInfo.getSDFreeSize() < size) {
            MyToast.show(this, R.string.text_sd_card_memory_shortage);
        } else {
            executor = Executors.newSingleThreadExecutor();
            // submit with a null result gives the Future<Object> that the field expects.
            future = executor.submit(new DownloadThread(), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The switch to the second animation is due only while the screen lives.
        handler.removeMessages(1024);
        VoiceUtils.getVoiceUtils(this).end();
    }

    private void initView() {
        iv_anim = findViewById(R.id.iv_anim);
    }

    /***
     * 取得当前图像亮度
     *
     * @param bitmap
     * @return 如果为负数表示异常
     */
    public int getBright(Bitmap bitmap) {
        // A null bitmap returns -1, the negative error value described above.
        if (bitmap == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r, g, b, c = 0, color = 0;
        int bright = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                c++;
                int localColor = bitmap.getPixel(i, j);
                // ORing with the mask sets every bit outside the wanted byte, then the shift and
                // the 0xff mask keep just that byte. For example, 0xFF336699 gives r 0x33, g 0x66
                // and b 0x99.
                r = (localColor | 0xff00ffff) >> 16 & 0x000000ff; // r
                g = (localColor | 0xffff00ff) >> 8 & 0x000000ff; // g
                b = (localColor | 0xffffff00) & 0x000000ff; // b
                // The weights sum to 1, so a grey pixel maps to about its own level, truncated by
                // the int cast.
                color = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                bright = bright + color;
            }
        }
        // c counts the pixels, so this is the integer (truncated) mean of the per-pixel values.
        bright = bright / c;
        return bright;
    }

    /**
     * An existing file is deleted first and then replaced by a JPEG at quality 100. Failures are
     * only printed, and nothing is returned.
     */
    public void saveBitmap(File file, Bitmap bitmap) {
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAnimStep1() {
        // Both callbacks return false, so Glide still sets the drawable into the target itself.
        Glide.with(this).load(R.mipmap.gif_anim1).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                //方法的参数resource 就是glide载入的动态图资源，这里将他强转为GifDrawable类型。
                GifDrawable drawable = (GifDrawable) resource;
                //获得动态图的解码器。
                GifDecoder decoder = drawable.getDecoder();
                //循环计算当前动态图各贞的时长并加和，得到播放完一次动态图预计所用时长。
                for (int i = 0; i < drawable.getFrameCount(); i++) {
                    duration += decoder.getDelay(i);
                }
                // Message 1024 arrives after one full pass of the GIF; for example, 20 frames of
                // 100 ms give 2000 ms. The target built below plays the GIF once.
                handler.sendEmptyMessageDelayed(1024, duration);
                return false;
            }
        }).into(new GlideDrawableImageViewTarget(iv_anim, 1));
    }

    private void loadAnimStep2() {
        // This animation repeats until the activity finishes.
        Glide.with(this).load(R.mipmap.gif_anim2).into(new GlideDrawableImageViewTarget(iv_anim, GlideDrawable.LOOP_FOREVER));
    }

    private class DownloadThread implements Runnable {

        @Override
        public void run() {
            // The flag is cleared on each return path: a failed download, normal completion, and
            // unmounted storage.
            AppInfo.isDownloading = true;
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {// 如果sdcard存在
                // path is written here on the worker thread and used only by the steps that
                // follow.
                path = activity.getExternalCacheDir().getPath();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VoiceUtils.getVoiceUtils(CompositeActivity.this).playVoice("全景扫描.mp3");
                    }
                });
                List<String> results = new ArrayList<>();

                // The cache folder is created if needed and then emptied, so it holds only this
                // run's files. listFiles returns null when the folder can't be listed, and that
                // case is skipped.
                FileOper.createDirectory(path);
                File f = new File(path);
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File temp = files[i];
                        temp.delete();
                    }
                }

                for (ICatchFile downfile : downFileList) {
                    String fileName = downfile.getFileName();
                    fileName = path + "/" + fileName;
                    // The name may be changed by chooseUniqueFilename, and the name it returns is
                    // the one recorded and downloaded to.
                    fileName = FileTools.chooseUniqueFilename(fileName);
                    results.add(fileName);
                    // The first failed download shows a toast and ends the run, and the activity
                    // stays open. Files downloaded before it stay in the cache until the next run
                    // clears it.
                    if (!fileOperation.downloadFile(downfile, fileName)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.show(activity, R.string.message_download_failed);
                            }
                        });
                        AppInfo.isDownloading = false;
                        return;
                    }
                }
                AppInfo.isDownloading = false;

                // Reached only after every download succeeded, because a failure returns above.
                CameraManager.getInstance().getCurCamera().getCameraAction().formatStorage();
                final File dstOut = new File(path, "pano.jpg");
                if (results.size() == downFileList.size()) {
                    // Sorting puts the stitch inputs in file-name order, whatever order the camera
                    // listed them in.
                    Collections.sort(results);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUtils.getVoiceUtils(CompositeActivity.this).playVoice("全景扫描.mp3");
                        }
                    });

                    List<String> srcInput = new ArrayList<>();
                    // When the indicator index is not 0, the native mix runs on the first path
                    // with TAKE_COUNT. The stitch then reads the first four sorted paths with
                    // every "SA" replaced by "WL", anywhere in the path, so …/SA0001.JPG becomes
                    // …/WL0001.JPG. Index 0 stitches the downloaded files themselves.
                    if (IndicatorUtils.getCurrentSelectedIndex() != 0) {
                        JniTools.mixMultipleImgs(results.get(0), CameraConstants.TAKE_COUNT);

                        srcInput.add(results.get(0).replace("SA", "WL"));
                        srcInput.add(results.get(1).replace("SA", "WL"));
                        srcInput.add(results.get(2).replace("SA", "WL"));
                        srcInput.add(results.get(3).replace("SA", "WL"));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUtils.getVoiceUtils(CompositeActivity.this).playVoice("全景扫描.mp3");
                            }
                        });
                    } else {
                        srcInput.addAll(results);
                    }

                    // A .bin file named after the current Wi-Fi SSID, in SmartPano on external
                    // storage, is passed to stitch. The folder is created first if it is missing.
                    final File binFolder = new File(Environment.getExternalStorageDirectory(), "SmartPano");
                    if (!binFolder.exists()) {
                        binFolder.mkdirs();
                    }
                    final File bin = new File(binFolder, MWifiManager.getSsid(CompositeActivity.this) + ".bin");
                    // Resolution, inputs and output are set before stitch, and saveFinalImg is
                    // called after it.
                    JniTools.setProcessResolution(8000, 4000);
                    JniTools.setInputPaths(srcInput.toArray(new String[srcInput.size()]));
                    JniTools.setOutputPath(dstOut.getPath());
                    JniTools.stitch(bin.getPath());
                    JniTools.saveFinalImg();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VoiceUtils.getVoiceUtils(CompositeActivity.this).playVoice("拍摄完成.mp3");
                        // SDK callers get a timestamped Pano_ file in their folder, a media scan
                        // and a callback, or a toast when it cannot be moved there; otherwise the
                        // stitched file's path goes to SavePhotoActivity.
                        if (isFromSDK) {
                            // The file name is Pano_ followed by the local time in yyyyMMdd_HHmmss
                            // form.
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            File dstFolder = new File(PanoramaSDK.getInstance().getOutputFolder());
                            File file = new File(dstFolder, "Pano_" + format.format(new Date()) + ".jpg");
                            // renameTo returns false when the move fails, so only a moved file is
                            // scanned, reported to the callback and marked RESULT_OK.
                            if (dstOut.renameTo(file)) {
                                MediaRefresh.scanFileAsync(activity, file.getPath());
                                PanoramaCallback callback = PanoramaSDK.getInstance().getCallback();
                                if (callback != null) {
                                    callback.onCapture(file.getPath());
                                }
                                setResult(RESULT_OK);
                            } else {
                                MyToast.show(activity, R.string.panorama_save_failed);
                            }
                        } else {
                            Intent intent = new Intent(CompositeActivity.this, SavePhotoActivity.class);
                            intent.putExtra("path", dstOut.getPath());
                            startActivity(intent);
                        }
                        // The activity finishes in every branch of the delivery, after either the
                        // hand-off or the toast.
                        finish();
                    }
                });
                return;
            }
            // Reached only when external storage is not mounted, so a download-failed toast is
            // shown.
            AppInfo.isDownloading = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyToast.show(activity, R.string.message_download_failed);
                }
            });
        }
    }
}
