/*
 * Extracts a zip archive into a target folder. This runs either directly through handlerMethod, or
 * on an AsyncTask through handleXep, which reports start and a boolean result to a listener on the
 * main thread. handlerMethod checks both paths and creates the target folder when absent. It then
 * confirms through isEntriesInFolder that every entry resolves inside that folder, and only then
 * extracts everything with zip4j.
 */
package com.melvalix.qyteacher.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class XepUtil {
    /**
     * 外界调用方法
     * @param listener 解析监听
     * @param xepSourcePath xep路径
     * @param newXepFolderPath xep要解压到的新目录
     */
    public static void handleXep(OpenXepListener listener,
                                 String xepSourcePath,String newXepFolderPath){
        // Parameter order matters: doInBackground passes index 0 as the archive and index 1 as the
        // target folder.
        XepTask task = new XepTask(listener);
        task.execute(xepSourcePath,newXepFolderPath);
    }

    /**
     * 处理xep解压缩
     * @param xepSourcePath 之前xep压缩包路径
     * @param newXepFolderPath xep压缩包解压的新文件目录路径
     */
    public static boolean handlerMethod(String xepSourcePath,String newXepFolderPath){
        // Returns true only after extractAll finishes. It returns false for a blank path, a source
        // that is not a regular file, a target that is an existing file, an entry outside the
        // target, or a ZipException.
        boolean isSuccess = false;
        /**
         * 1、两个方法参数进行非空验证
         */
        if(xepSourcePath == null || xepSourcePath.trim().length() == 0){
            return isSuccess;
        }

        if(newXepFolderPath == null || newXepFolderPath.trim().length() == 0){
            return isSuccess;
        }

        /**
         * 2、判断xep路径是否是文件（不是文件）
         */

        File xepFile = new File(xepSourcePath);
        if(!xepFile.isFile()){
            return isSuccess;
        }

        /**
         * 2、判断xep路径是否存在
         */

        if(!xepFile.exists()){
            return isSuccess;
        }

        /**
         * 3、判断目标解压文件路径是否是文档
         */

        File xepUnZipFolderFile = new File(newXepFolderPath);
        if(xepUnZipFolderFile.isFile()){
            return isSuccess;
        }

        /**
         * 4、判断目标解压文件路径是否存在，不存在先创建目录
         */

        if(!xepUnZipFolderFile.exists()){
            // The folder is created before the archive is inspected, so it can remain even when
            // the archive is rejected.
            xepUnZipFolderFile.mkdirs();
        }

        /**
         * 4、无异常，进行解压操作，结果return
         */

        try {
            ZipFile zipFile = new ZipFile(xepSourcePath);
            // An archive with any entry outside the target is rejected as a whole, and nothing is
            // extracted.
            if(!isEntriesInFolder(zipFile, xepUnZipFolderFile)){
                isSuccess = false;
                return isSuccess;
            }
            zipFile.extractAll(newXepFolderPath);
            isSuccess = true;
            return isSuccess;
        } catch (ZipException e) {
            isSuccess = false;
            return isSuccess;
        }
    }

    private static boolean isEntriesInFolder(ZipFile zipFile, File folder) throws ZipException {
        try {
            String basePath = folder.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/outX from passing as inside
            // /data/out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            List headers = zipFile.getFileHeaders();
            if(headers == null){
                return true;
            }
            for(Object header : headers){
                String name = ((FileHeader) header).getFileName();
                if(name == null){
                    continue;
                }
                // Canonical paths resolve ".." segments, so with the folder /data/out an entry
                // named ../x.txt becomes /data/x.txt and fails the check.
                String entryPath = new File(folder, name).getCanonicalPath();
                if(!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)){
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, which rejects the archive.
            return false;
        }
    }

    /**
     * 异步进行解析xep文件
     */
    private static class XepTask extends AsyncTask<String,String,Boolean>{
        private OpenXepListener listener;
        public XepTask(OpenXepListener listener){
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(listener != null){
                listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return handlerMethod(strings[0],strings[1]);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if(listener != null){
                // b comes from handlerMethod's primitive result, so unboxing it here never meets
                // null.
                listener.onFinish(b);
            }
        }
    }

    public interface OpenXepListener{
        void onStart();
        void onFinish(boolean isSucces);
    }
}
