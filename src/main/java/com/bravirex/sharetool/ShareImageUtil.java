/*
 * Saves a share thumbnail image to a folder on external storage. With no URL it writes the bundled
 * launcher icon; otherwise it reuses a cached file named after the URL's last segment, or
 * downloads, shrinks and saves the image on a background thread. One shared instance holds the
 * caller's context, URL and listener, and downloadWebIcon picks the path. Images are scaled until
 * their JPEG encoding fits in 32 KB and are then written as PNG. The outcome reaches the caller
 * through DownloadLister.finish with the file path, or through error.
 */
package com.bravirex.sharetool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 分享中，主要用于分享的    图片
 * 
 */
public class ShareImageUtil {
    
    public static final String TAG = "ShareImageUtil";
    
    /**
     * Folder for every file this class writes; iconImage and saveBitmap create it when it is
     * absent.
     */
    private final String rootFileName = Environment.getExternalStorageDirectory().toString() + "/jky/100赞/";
    // The launcher icon's file. This concatenates the integer resource id of app_name, not its
    // text, so the file name holds that number.
    private final String iconFileName = rootFileName + "icon" + R.string.app_name + ".png";
    private ArrayList<String> files = new ArrayList<String>();
    // 单例
    private static ShareImageUtil instance;
    /**
     * Used only to load the launcher icon from resources, in iconImage and compressImage.
     */
    private Context context;
    private String imageUrl;
    private String fileName;
    
    private DownloadLister onDownloadLister;
    
    /**
     * finish receives the absolute path of a saved, decodable image file; error means no file
     * could be written.
     */
    public interface DownloadLister {
        // 下载完成
        public void finish(String path);
        
        // 下载出错
        public void error();
        
    }
    
    public interface DownLoadFinishListener {
        public void onDownload(int position);
        
        public void onError();
        
        public void finish(ArrayList<String> result);
    }
    
    /**
     * There is one shared instance, and each downloadWebIcon call overwrites its context,
     * imageUrl and listener; the launcher icon also sets fileName. A background download keeps
     * its own copies of these.
     */
    public static ShareImageUtil getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (ShareImageUtil.class) {
                if (instance == null) {
                    instance = new ShareImageUtil();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * An empty URL is handled on the calling thread, so the listener may be called before this
     * method returns; a cache hit behaves the same way.
     */
    public void downloadWebIcon(Context context, String imageUrl, DownloadLister onDownloadLister) {
        this.context = context;
        this.onDownloadLister = onDownloadLister;
        this.imageUrl = imageUrl;
        // TextUtils.isEmpty treats both null and "" as empty, so both select the launcher icon.
        if (TextUtils.isEmpty(this.imageUrl)) {
            iconImage();
        } else {
            downloadIconImage();
        }
    }
    
    private void iconImage() {
        
        fileName = iconFileName;
        
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        
        File dir = new File(rootFileName);
        
        // The result of mkdirs is not checked; if the folder still cannot be made, the file calls
        // below fail and report error.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        File bitmapFile = new File(fileName);
        
        // Creating the file first means a path that cannot be created reports error before any
        // image work is done.
        if (!bitmapFile.exists()) {
            
            try {
                
                bitmapFile.createNewFile();
                
            } catch (IOException e1) {
                
                e1.printStackTrace();
                
                onDownloadLister.error();
                return;
            }
        }
        
        try {
            
            // The size limit is measured on a JPEG encoding, but the file is written as lossless
            // PNG, so the file on disk can be larger than 32 KB.
            bitmap = compressImage(bitmap, 32);
            
            // The icon file is opened for writing and overwritten on every call, rather than
            // reused like downloaded images.
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            
            fos.flush();
            fos.close();
            
            onDownloadLister.finish(fileName);
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
            onDownloadLister.error();
            
        }
    }
    
    /**
     * 下载分享图标并保存到本地，已存在且完整时直接使用本地文件
     */
    private void downloadIconImage() {
        
        // The cache key is the last path segment of the URL, so URLs ending in the same name share
        // one file. For example, a URL ending in /a/b.png maps to iconb.png.
        // Local copies, so that a later call cannot change what this download's thread and
        // handler use.
        final String imageUrl = this.imageUrl;
        final DownloadLister onDownloadLister = this.onDownloadLister;
        final String fileName = rootFileName + urlToFileName(imageUrl);
        
        // A valid cached file completes at once on the calling thread and starts no thread.
        if (imageIsExists(fileName)) {
            
            onDownloadLister.finish(fileName);
            
        } else {
            
            // A Handler built with no arguments is tied to the Looper of the thread running this
            // code, so finish and error run on the thread that called downloadWebIcon, and that
            // thread must have a Looper.
            final Handler mHandler = new Handler() {
                
                public void handleMessage(Message msg) {
                    
                    super.handleMessage(msg);
                    
                    // Message 0 carries the saved path in obj; message 1 has no payload; other
                    // codes are ignored.
                    switch (msg.what) {
                        
                        case 0:
                            
                            onDownloadLister.finish((String) msg.obj);
                            
                            break;
                            
                        case 1:
                            
                            onDownloadLister.error();
                            
                            break;
                            
                    }
                    
                }
                
            };
            
            // The network and disk work runs off the calling thread. If the download fails it
            // yields null, which compressImage replaces with the launcher icon, so only a failed
            // save reaches error. That icon is saved under its own name, not the URL's, so a
            // later call downloads the image again.
            new Thread(new Runnable() {
                
                public void run() {
                    
                    // 下载图片
                    
                    Bitmap bitmap = getBitmap(imageUrl);
                    
                    String path = bitmap == null ? iconFileName : fileName;
                    
                    // 压缩图片
                    
                    bitmap = compressImage(bitmap, 32);
                    
                    // 保存图片
                    
                    boolean isSave = saveBitmap(path, bitmap);
                    
                    // saveBitmap returns true only once the PNG has been written and the stream
                    // closed.
                    if (isSave) {
                        
                        mHandler.obtainMessage(0, path).sendToTarget();
                        
                    } else {
                        
                        mHandler.sendEmptyMessage(1);
                        
                    }
                    
                }
                
            }).start();
            
        }
    }
    
    /**
     * 判断图片文件是否存在，以及图片数据是否完整，不完整时删除该文件
     */
    private boolean imageIsExists(String fileName) {
        
        try {
            
            File file = new File(fileName);
            
            // Only the image header is read (inJustDecodeBounds), so no pixel memory is used; an
            // undecodable or truncated file leaves the width or height at -1.
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName, options);
                
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    // Deleting the bad file makes the caller download it again instead of reusing
                    // it.
                    file.delete();
                    return false;
                }
                return true;
            } else {
                return false;
            }
            
        } catch (Exception e) {
            
            // Any exception while checking counts as no usable file, which leads to a fresh
            // download.
            return false;
        }
    }
    
    /**
     * 取图片网络路径的最后一个"/"后面的字段，加上 icon 前缀作为保存的文件名
     */
    
    private String urlToFileName(String imageUrl) {
        
        // With no "/" lastIndexOf gives -1, so substring keeps the whole string: "b.png" becomes
        // "iconb.png". A query is kept too: ".../y.png?v=2" becomes "icony.png?v=2", and a
        // trailing "/" gives just "icon".
        int idx = imageUrl.lastIndexOf("/");
        
        String fileName = imageUrl.substring(idx + 1);
        
        return "icon" + fileName;
    }
    
    /**
     * 取图片网络路径的最后一个"/"后面的字段作为文件名
     */
    private String urlToFileImageName(String imageUrl) {
        
        // Same rule without the prefix: a URL ending in /a/b.png yields "b.png".
        int idx = imageUrl.lastIndexOf("/");
        
        String fileName = imageUrl.substring(idx + 1);
        
        return fileName;
    }
    
    /**
     * 压缩图片，使 JPEG 数据不超过 size KB；图片为空时使用应用图标
     */
    private Bitmap compressImage(Bitmap image, int size) {
        
        Bitmap bmp;
        
        // A null image falls back to the launcher icon, which is returned unscaled with no size
        // check.
        if (image == null) {
            
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            
        } else {
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            
            image.compress(Bitmap.CompressFormat.JPEG, 85, out);
            
            // Byte size grows roughly with pixel area, which grows with zoom squared, hence the
            // square root. For example, a 128 KB encoding with size 32 gives sqrt(32768/131072) =
            // 0.5, halving each side. An encoding under the limit gives zoom above 1, so the image
            // is enlarged toward it.
            float zoom = (float) Math.sqrt(size * 1024 / (float) out.toByteArray().length);
            
            Matrix matrix = new Matrix();
            
            matrix.setScale(zoom, zoom);
            
            // The final true filters the scaled pixels, smoothing the result.
            bmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            
            out.reset();
            
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            
            // The first estimate can still be too large, so each pass shrinks the previous bitmap
            // by 10% per side (about 81% of the area) and re-encodes, until the JPEG fits.
            while (out.toByteArray().length > size * 1024) {
                
                matrix.setScale(0.9f, 0.9f);
                
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                
                out.reset();
                
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                
            }
            
        }
        
        return bmp;
        
    }
    
    /**
     * 保存到sd卡
     */
    private boolean saveBitmap(String dirPath, Bitmap bm) {
        
        // dirPath is the full path of the target file, not a folder; only rootFileName itself is
        // created here.
        File dir = new File(rootFileName);
        
        if (!dir.exists()) {
            
            dir.mkdirs();
        }
        
        File file = new File(dirPath);
        
        if (file.exists()) {
            
            // Any earlier file at this path is removed before the new image is written.
            file.delete();
        }
        
        try {
            
            FileOutputStream out = new FileOutputStream(file);
            
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            
            out.flush();
            
            out.close();
            
            // Only the two IO exceptions are caught and turned into false, which the caller
            // reports as error.
            return true;
            
        } catch (FileNotFoundException e) {
            
            e.printStackTrace();
            
        } catch (IOException e) {
            
            e.printStackTrace();
            
        }
        
        return false;
    }
    
    /**
     * 从指定Url 下载图片
     */
    private Bitmap getBitmap(String urlpath) {
        
        // The result stays null when the URL is malformed (MalformedURLException is an
        // IOException), when the connection fails, or when the stream cannot be decoded; the
        // caller then falls back to the launcher icon.
        Bitmap bitmap = null;
        
        try {
            
            URL url = new URL(urlpath);
            
            URLConnection conn = url.openConnection();
            
            conn.connect();
            
            InputStream in = conn.getInputStream();
            
            bitmap = BitmapFactory.decodeStream(in);
            
            in.close();
            
        } catch (IOException e) {
            
            e.printStackTrace();
            
        }
        
        return bitmap;
    }
    
}
