/*
 * Appends log text, sent as String message objects, to files named logs_N.csv in one directory.
 * The work runs on the thread that owns the given looper, so writes happen in order and off the
 * caller's thread.
 */
package cn.sh.ideal.lib.ydl.util.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>@Description: 写日志线程类 </p>
 */
public class WriteHandler extends Handler {

    private int maxFileSize;
    private String dirPath;

    public WriteHandler(Looper looper, String path) {
        this(looper, path, 1024 * 500);
    }

    public WriteHandler(Looper looper, String path, int maxFileSize) {
        super(looper);
        this.dirPath = path;
        // Size cap in bytes; zero or negative falls back to 1024*500 = 512000.
        this.maxFileSize = maxFileSize <= 0 ? 1024 * 500 : maxFileSize;
    }

    /**
     * 获取日志文件
     */
    private File getLogFile(String logDir, String filePrefixName) {
        File dirFile = new File(logDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs(); // 创建目录
        }
        File file, lastFile = null;
        int i = 0;
        // Scans logs_0.csv, logs_1.csv and so on until the first missing index; lastFile is the
        // highest one that exists. If logs_0 and logs_1 exist and logs_1 is 600 KB, the cap is
        // reached and logs_2.csv is returned. Size is checked before writing, so a file can pass
        // the cap by one message.
        while ((file = new File(dirFile, String.format("%s_%s.csv", filePrefixName, i))).exists()) {
            lastFile = file;
            i++;
        }

        // 最后一个文件未达到最大大小时继续使用，否则使用新的文件
        if (!(lastFile == null || lastFile.length() >= maxFileSize)) {
            file = lastFile;
        }
        return file;

    }

    @Override
    public void handleMessage(Message msg) {
        String content = (String) msg.obj;
        File file = getLogFile(dirPath, "logs");
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, true);
            fileWriter.append(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
