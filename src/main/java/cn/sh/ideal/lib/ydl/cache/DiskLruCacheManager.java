package cn.sh.ideal.lib.ydl.cache;

import android.content.Context;

import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.java.encrypt.Md5Util;
import cn.sh.ideal.lib.ydl.util.APPUtil;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DiskLruCacheManager{
    private DiskLruCache diskCache=null;
    /**
     * Default limit 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    private static long maxCacheSize=20*1024*1024;
    public DiskLruCacheManager(){
        this("default_cache",maxCacheSize);
    }
    public DiskLruCacheManager(long maxSize){
        this("default_cache",maxSize);
    }
    public DiskLruCacheManager(String cacheName){
        this(cacheName,maxCacheSize);
    }
    public DiskLruCacheManager(String cacheName,long maxSize){
        try {
            // The app version code is the cache version, so DiskLruCache discards entries written
            // under another version. Each entry holds one value, read and written at index 0. If
            // open fails, diskCache stays null, and get and put do nothing.
            diskCache=DiskLruCache.open(getCacheFile(cacheName),getAppVersion(),1,maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int getAppVersion() {
        return (int) APPUtil.getVersionCode();
    }

    private File getCacheFile(String diskCacheName) {
        Context context=YdlUtil.getAppContext();
        // The external cache dir is null when shared storage is unavailable; the internal cache
        // dir is used then.
        File cacheDir=context.getExternalCacheDir();

        String cachePath=null;
        if(cacheDir!=null)
            cachePath=cacheDir.getPath();
        else
            cachePath=context.getCacheDir().getPath();

        return new File(cachePath+File.separator+diskCacheName);
    }
    /**
     * 获取磁盘缓存中的字符串数据
     * @param key 唯一的地址
     * @return 缓存的数据，不存在时返回null
     */
    public String get(String key){
        // A cache that failed to open holds nothing.
        if(diskCache==null)
            return null;
        // put hashes keys the same way, so any string maps to the same entry name on both paths.
        key=md5Key(key);
        try {
            DiskLruCache.Snapshot snapShot = diskCache.get(key);
            if(snapShot!=null){
                return snapShot.getString(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将key转换为md5后的名称
     * @param key 唯一标示
     * @return md5后的名称
     */
    public String md5Key(String key) {
         //获取md5进行加密后名称
         return Md5Util.md5(key);
    }

    /**
     * 将数据写入缓存
     * @param xml 缓存的key
     * @param data 要保存的缓存数据
     */
    public void put(String xml,String data){
        if(diskCache==null)
            return;
        String key=md5Key(xml);
        DiskLruCache.Editor editor;
        try {
            editor=diskCache.edit(key);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // null while another edit of this entry is open: this write is skipped.
        if(editor==null)
            return;
        try (BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(editor.newOutputStream(0)))) {
            writer.write(data);
            writer.flush();
            editor.commit();
        } catch (IOException e) {
            // 写入失败时放弃这次编辑, so the entry is not left locked.
            editor.abortUnlessCommitted();
        }
    }

}
