/*
 * Reads and writes delimited text files through objects whose declared fields map to columns by
 * position. CsvUtil holds a path, separator and charset, comma and GBK by default, and hands out a
 * CsvReader or CsvWriter that share them. The reader skips a set number of lines, splits each
 * remaining line and builds one object per line through ReflectUtil.newInstance. The writer
 * replaces the file with a header line and appends rows built from ReflectUtil.getFieldValues. IO
 * errors are printed and not rethrown.
 */
package cn.sh.ideal.lib.ydl.java;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * csv文件读写
 * csv文件的第一行 作为 表头 不参与 实体类映射
 * 如果类 和 文件的列数 不一样，则 有几行几列 就取多少，多出来的 不要，少了的为 赋默认值null
 * java基本数据类型 不能为 null, 即文件有 多的列 可以删除，不然出错
 * 如果文件数据中有 换行 则会出错
 */
public class CsvUtil {

    private final String filePath;
    private final Charset charset;
    private final String separator;

    public CsvUtil(String filePath) {
        this(filePath, ",", Charset.forName("GBK"));
    }

    public CsvUtil(String filePath, String separator, Charset charset) {
        this.filePath = filePath;
        this.separator = separator;
        this.charset = charset;
    }

    /**
     * Demo entry point that prints the header of 1.csv, resolved against the working directory.
     */
    public static void main(String[] args) {
        CsvUtil csvUtil = new CsvUtil("1.csv");
        String[] strings = csvUtil.getReader().readHeader();
        System.out.println(Arrays.toString(strings));

    }

    public CsvReader getReader(){
        return new CsvReader(filePath, separator, charset);
    }

    public CsvWriter getWrite(){
        return new CsvWriter(filePath, separator, charset);
    }

    /**
     * Each read method opens the file afresh and closes it before returning, so one reader can be
     * used many times.
     */
    public static class CsvReader {

        private final String filePath;
        private final Charset charset;
        private final String separator;

        public CsvReader(String filePath) {
            this(filePath, ",", Charset.forName("GBK"));
        }

        public CsvReader(String filePath, String separator, Charset charset) {
            this.filePath = filePath;
            this.separator = separator;
            this.charset = charset;
        }

        /**
         * Skips exactly the first line, treating it as the header.
         */
        public <T> List<T> readAll(Class<T> tClass) {
            return readSome(tClass, 1);
        }

        /**
         * 读取表头
         *
         * @return 返回表头
         */
        public String[] readHeader() {
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charset))) {
                String s = bufferedReader.readLine();
                // An empty file gives null, as does an IO error.
                if (s == null) {
                    return null;
                }
                // The separator is treated as a regular expression here, and trailing empty
                // columns are dropped: "a,b,," gives [a, b].
                return s.split(separator);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 读取 指定的 行
         *
         * @param tClass    类类型
         * @param skipLines 跳过几行 开始读取，包含头部
         * @param <T>       类
         * @return 读取的内容
         */
        public <T> List<T> readSome(Class<T> tClass, long skipLines) {
            return readSome(tClass, skipLines, Long.MAX_VALUE);
        }

        /**
         * @param tClass    类
         * @param skipLines 初始要跳过的行数
         * @param lineLimit 读取到的最大行号
         * @param <T>       类的类型
         * @return 读取 指定 内容的数据
         */
        public <T> List<T> readSome(Class<T> tClass, long skipLines, long lineLimit) {
            List<T> list = new ArrayList<>();
            try (LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(new FileInputStream(filePath), charset))) {
                String s;
                while ((s = lineNumberReader.readLine()) != null) {
                    if (lineNumberReader.getLineNumber() <= skipLines) {
                        continue;
                    }
                    if (lineNumberReader.getLineNumber() > lineLimit) {
                        break;
                    }
                    // A String[] selects the String... overload of newInstance, which converts
                    // each cell to its field's type.
                    T t = ReflectUtil.newInstance(tClass, s.split(separator));
                    list.add(t);
                }
            } catch (IOException e) {
                // On an IO error the rows read so far are still returned.
                e.printStackTrace();
            }
            return list;
        }
    }

    public static class CsvWriter {

        private final Charset charset;
        private final File file;
        private final String separator;

        public CsvWriter(String filePath) {
            this(filePath, ",", Charset.forName("GBK"));
        }

        /**
         * @param filePath  文件路径
         * @param separator 分隔符
         * @param charset   写入 文件的 编码格式
         */
        public CsvWriter(String filePath, String separator, Charset charset) {
            this.file = new File(filePath);
            this.separator = separator;
            this.charset = charset;
        }

        /**
         * Appends to the end of the file, so call writeHeader first when a fresh file is wanted; a
         * null list writes nothing.
         */
        public <T> CsvWriter writeData(List<T> tList) {
            if (tList == null) {
                return this;
            }
            try (BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(file, true), charset))) {
                for (T t : tList) {
                    try {
                        List<Object> objects = ReflectUtil.getFieldValues(t);
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Object o : objects) {
                            // A null field value is written as the text null.
                            stringBuilder.append(o)
                                    .append(separator) // 分隔符
                            ;
                        }
                        String str = stringBuilder.toString();
                        // Drops one trailing character, which matches the separator only when the
                        // separator is one character long; an object with no fields makes this
                        // throw, and that row is skipped by the catch below.
                        str = str.substring(0, str.length() - 1);
                        bufferedWriter.write(str);
                        bufferedWriter.newLine();
                    } catch (Exception e) {
                        // A failure on one row is printed and the remaining rows are still
                        // written.
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 写入表头
         * 覆盖之前的数据
         *
         * @param headers 表头数组
         * @return this
         */
        public CsvWriter writeHeader(List<String> headers) {
            return writeHeader(headers.toArray(new String[0]));
        }

        /**
         * 写入表头
         * 覆盖之前的数据
         *
         * @param headers 表头数组
         */
        public CsvWriter writeHeader(String... headers) {
            // Opens without append, so any earlier content is replaced by this single header line.
            String str = String.join(separator, headers);
            try (BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(file, false), charset))) {
                bufferedWriter.write(str);
                bufferedWriter.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
