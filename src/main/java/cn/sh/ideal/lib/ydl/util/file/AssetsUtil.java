/*
 * Copies entries out of the app's assets into the file system, and reads a single asset into
 * memory. cpAssetsDir walks an asset path: names with children are treated as directories and
 * recursed into, and names with none are streamed to the matching target file. IO errors are
 * printed and swallowed, so callers get no failure signal except a null from getByteByFile.
 */
package cn.sh.ideal.lib.ydl.util.file;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>@Description: 资源相关操作 </p>
 */
public class AssetsUtil {

    /**
     * Tag for the timing lines logged after each copy.
     */
    private static String logTag = AssetsUtil.class.getSimpleName();

    /**
     * <p>递归拷贝assets文件目录下文件，包括目录下所有文件</p>
     *
     * @param context 上下文
     * @param from    起始文件
     * @param to      target文件
     */
    private static void copyAssetsRecursive(Context context, File from, File to) {
        long st = System.currentTimeMillis();

        // Creates the target's parent before anything is read; each recursive call does the same
        // for its own target, so the directory tree is built on the way down.
        to.getParentFile().mkdirs();
        try {
            String[] list = context.getAssets().list(from.getPath());
            assert list != null;
            // AssetManager.list returns the children of a directory and an empty array for a file,
            // so zero children means a single file. For example, "web" holding "index.html" and
            // "js" copies index.html directly and recurses into web/js.
            if (list.length > 0) { // 递归处理目录
                for (String file : list)
                    copyAssetsRecursive(context, new File(from, file), new File(to, file));
            } else { // 拷贝单个文件
                copyAssetFile(context, from, to);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "总耗时" + from.getPath() + " 总耗时" + (System.currentTimeMillis() - st));
    }

    /**
     * <p>拷贝assets下的单个文件至目标文件，目标文件的上层目录不存在时会创建</p>
     * <p>源文件如：资产目录下 assets/bg.png</p>
     *
     * @param context 上下文
     * @param from    起始文件
     * @param to      target文件
     */
    private static void copyAssetFile(Context context, File from, File to) {
        long st = System.currentTimeMillis();

        try (InputStream is = context.getAssets().open(from.getPath())) { // 如：assets/bg.png
            if (!to.getParentFile().exists()) {
                to.getParentFile().mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(to)) {
                byte[] buffer = new byte[1024 * 10];
                int size;
                // The last read may fill only part of the buffer, so only size bytes are written;
                // an existing target is overwritten, not appended to.
                while ((size = is.read(buffer)) != -1) { // 一次读取1024*10个字节
                    fos.write(buffer, 0, size);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "复制单个文件" + from.getPath() + " 耗时" + (System.currentTimeMillis() - st));
    }

    /**
     * <p>复制assets目录下文件至dest文件夹</p>
     *
     * @param context 上下文
     * @param from    起始文件
     * @param to      target文件
     */
    public static void cpAssetsDir(Context context, String from, String to) {
        // from is a path inside the assets root, such as "web", while to is a file-system path;
        // File only joins the names.
        File fromFile = new File(from);
        File toFile = new File(to);
        copyAssetsRecursive(context, fromFile, toFile);
    }

    public static byte[] getByteByFile(Context context, String name){
        try {
            InputStream is = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

}
