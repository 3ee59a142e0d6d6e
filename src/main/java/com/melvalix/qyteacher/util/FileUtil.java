/*
 * Static helpers that check whether a path exists, split a name into base and extension, and read
 * a whole file into a byte array or a String. Read failures are logged, not thrown. The byte
 * readers return null and the char reader returns whatever text it had read before the failure.
 */
package com.melvalix.qyteacher.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件工具类
 */
public class FileUtil {

  public FileUtil() {
  }

  /**
   * An empty or null path gives false. Otherwise File.exists decides, so a directory also counts
   * as existing.
   */
  public static boolean isExist(String path){
    if (path == null || TextUtils.isEmpty(path) ) {
      return false;
    }
    File tFile = new File(path);
    if(tFile.exists()){
      return true;
    }

    return false;
  }

  public static String getFileName(File file){
    if (file == null || !file.exists()) {
      return null;
    }
    // The regex removes the last dot and the non-dot characters after it: "a.tar.gz" becomes
    // "a.tar", "README" stays as it is, and ".bashrc" becomes "". A missing file gives null.
    return file.getName().replaceAll("[.][^.]+$", "");
  }

  public static String getFileName(String path){
    if (path == null) {
      return null;
    }
    // Unlike the File overload, this does not check that the file exists. With no separator,
    // lastIndexOf gives -1, so +1 keeps the whole string: "/sdcard/x/photo.jpg" becomes "photo",
    // and "photo.jpg" also becomes "photo".
    return path.substring(path.lastIndexOf(File.separator)+1).replaceAll("[.][^.]+$", "");
  }

  public static String getSuffix(File file){
    if (file != null) {
      String name = file.getName();
      // With no dot, lastIndexOf gives -1 and the whole name is returned: "README" gives "README",
      // while "a.tar.gz" gives "gz".
      return name.substring(name.lastIndexOf(".")+1);
    }
    return null;
  }

  public static String getSuffix(String path){
    if (path != null) {
      // The last dot is searched in the whole path, not just the final name, so "/a.b/file" gives
      // "b/file".
      return path.substring(path.lastIndexOf(".")+1);
    }
    return null;
  }

  /**
   * 以字节为单位读取文件，常用于读二进制文件，如图片、声音、影像等文件。
   */
  public static byte[] readFileByByte(String filePath) {
    File file = new File(filePath);
    FileInputStream in = null;
    BufferedInputStream bufferIn = null;
    ByteArrayOutputStream out = null;
    byte[] result = null;
    // A path that is missing or is a directory skips reading and returns null.
    if (file.isFile()) {
      try {
        // The output buffer starts at the file's length, so a normal read fills it without
        // growing.
        out = new ByteArrayOutputStream((int) file.length());
        in = new FileInputStream(file);
        bufferIn = new BufferedInputStream(in);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = bufferIn.read(buffer, 0, buffer.length)) != -1) {
          out.write(buffer, 0, len);
        }
        // result is set only after the loop finishes, so an exception midway leaves it null and
        // the partly read bytes are dropped.
        result = out.toByteArray();
      } catch (Exception e) {
        Log.v("read file error", e.toString());
      } finally {
        try {
          if (bufferIn != null) bufferIn.close();
          if (in != null) in.close();
          if (out != null) out.close();
        } catch (IOException e) {
          Log.v("read file error", e.toString());
        }
      }
    }
    return result;
  }

  /**
   * Maps the whole file read-only into memory, asks for it to be loaded, and copies it into an
   * array sized to the channel. It returns null for a missing path or on failure.
   */
  public static byte[] readFileByByteEfficient(String filePath) {
    File file = new File(filePath);
    FileChannel fc = null;
    RandomAccessFile rf = null;
    byte[] result = null;
    if (file.isFile()){
      try {
        rf = new RandomAccessFile(file,"r");
        fc = rf.getChannel();
        MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0,
            fc.size()).load();
        result = new byte[(int) fc.size()];
        // For an empty file remaining() is 0, so the copy is skipped and a zero-length array comes
        // back, not null.
        if (byteBuffer.remaining() > 0) {
          byteBuffer.get(result, 0, byteBuffer.remaining());
        }
      } catch (Exception e) {
        Log.v("read file error", e.toString());
      } finally {
        try {
          if (fc != null) fc.close();
          if (rf != null) rf.close();
        } catch (IOException e) {
          Log.v("read file error", e.toString());
        }
      }
    }
    return result;
  }

  /**
   * 以字符为单位读取文件，常用于读文本，数字等类型的文件
   */
  public static String readFileByChar(String filePath, String encoding) {
    File file = new File(filePath);
    FileInputStream fileInputStream = null;
    InputStreamReader inputStreamReader = null;
    BufferedReader reader = null;
    StringBuilder sb = new StringBuilder();

    String content = null;
    if (file.isFile()) {
      try {
        fileInputStream = new FileInputStream(file);
        // A null encoding uses the platform default charset. An unknown charset name throws here,
        // is caught, and the method returns "".
        if (encoding != null)
          inputStreamReader = new InputStreamReader(fileInputStream, encoding);// 考虑到编码格式
        else
          inputStreamReader = new InputStreamReader(fileInputStream);
        reader = new BufferedReader(inputStreamReader);
        String lineTxt = null;

        while ((lineTxt = reader.readLine()) != null) {
          // readLine strips the line terminators and nothing is added back, so "a\nb" reads as
          // "ab".
          sb.append(lineTxt);
        }
      } catch (Exception e) {
        Log.v("read file error", e.toString());
      } finally {
        try {
          if (reader != null) reader.close();
          if (inputStreamReader != null) inputStreamReader.close();
          if (fileInputStream != null) fileInputStream.close();
        } catch (IOException e) {
          Log.v("read file error", e.toString());
        }
      }
      // 读取出错时返回已读到的内容
      content = sb.toString();
    }
    return content;
  }

}
