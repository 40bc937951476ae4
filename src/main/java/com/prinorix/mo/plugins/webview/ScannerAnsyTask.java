/*
 * Walks external storage on a background thread and collects every file whose extension is ".pfx"
 * in any letter case. It keeps only the entries that still exist as regular files and publishes
 * the list through Singleton. getFile recurses through directories from inside a listFiles filter,
 * appending to one shared list, and filterFlie then builds a new list from it. The list is stored
 * only when it is non-empty, but fileScannBegin is cleared whenever doInBackground completes,
 * which is what the certificate polling in BrowserClient waits for.
 */
package com.prinorix.mo.plugins.webview;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ScannerAnsyTask extends AsyncTask<Void,Integer,List<FileInfo>> {
    private  List<FileInfo> fileInfos=new ArrayList<>();

    @Override
    protected List<FileInfo> doInBackground(Void... voids) {
        // getFile appends to the list it is given and returns that same list.
        fileInfos=getFile(fileInfos,Environment.getExternalStorageDirectory());
        fileInfos= filterFlie(fileInfos);
        Log.e("tga", "最后的大小" + fileInfos.size());
        for (int i=0;i<fileInfos.size();i++){
            Log.d("tga", "文件名称" + fileInfos.get(i).getDisplayName());
            Log.d("tga", "文件路径" + fileInfos.get(i).getPath());
        }
        // An empty result leaves Singleton.fileInfos unchanged, for example still null.
        if(fileInfos.size() != 0){
            Singleton.fileInfos = fileInfos;
        }
        Singleton.fileScannBegin = false;
        return fileInfos;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<FileInfo> fileInfos) {
        super.onPostExecute(fileInfos);

    }


    /**
     * 获取手机内存里面的文档
     */
    private List<FileInfo> getFile(final List<FileInfo> fileInfos,File path) {



        // The filter is used only for its side effects: matches are appended to fileInfos inside
        // accept, and the array that listFiles returns is discarded.
        path.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // sdCard找到后进行文件的查找
                String filename=file.getName();
                // The extension starts at the last dot, so "a.b.pfx" gives ".pfx". Directories are
                // descended into whatever their names.
                int i=filename.lastIndexOf('.');

                // For example, "cert.PFX" yields ".PFX" and is collected. A directory is recursed
                // into whether or not its name has a dot, such as "certs.d". A plain file with no
                // dot is skipped.
                if(i!=-1 && !file.isDirectory()){
                 filename=   filename.substring(i);
                    if (filename.equalsIgnoreCase(".pfx")) {

                        FileInfo fileInfo = new FileInfo();
                        long l = file.getUsableSpace();

                        fileInfo.setDisplayName(file.getName());
                        fileInfo.setPath(file.getAbsolutePath());
                        Log.i("tga","name"+fileInfo.getPath());
                        fileInfos.add(fileInfo);
                        return true;
                    }


                }else {
                    if (file.isDirectory()) {
                        getFile(fileInfos,file);

                    }
                }

                return false;
            }
        });
        return fileInfos;
    }

    /**
     * Rebuilds the list, keeping only the entries whose path still exists as a regular file and
     * logging the others.
     */
    private List<FileInfo> filterFlie(List<FileInfo> fileInfos) {
        List<FileInfo> Infos=new ArrayList<>();
        for ( FileInfo info:fileInfos
        ) {

            File file =new File(info.getPath());
            if ( file.exists()&&file.isFile()){

                Infos.add(info);
                Log.i("TGA","文件大小"+file.length());
            }else {
                Log.i("TGA","文件太小或者不存在");
            }
        }
        return Infos;
    }







}
