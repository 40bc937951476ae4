package cn.sh.ideal.lib.ydl.cmd;

import cn.sh.ideal.lib.ydl.java.TextUtil;
import cn.sh.ideal.lib.ydl.util.PlatformUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Runs shell commands and reads their output. The text is decoded with the charset chosen below.
 */
public class CommandUtil {
    // windows 下用GBK 其他平台用系统默认字符集
    private static Charset charset = Charset.defaultCharset();

    static {
        // On Windows, console output is decoded as GBK. Every other platform uses the JVM default
        // charset.
        if (PlatformUtil.isWindows()) {
            charset = Charset.forName("GBK");
        }
    }


    /**
     * 执行一个命令，将标准输出（没有时用错误输出）写到给定的流中
     *
     * @param cmd 命令内容
     * @param out 将执行该命令的输出内容写到这个流中
     * @return 如果命令无法执行，返回-1  否则返回进程的退出码，0 代表成功执行
     */
    public static int exeCommand(String cmd, OutputStream out) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            // Both streams are read before the wait, so a process with more output than a pipe
            // holds never blocks on it. Standard error is written only when standard output is
            // empty or null.
            String ok = getOutput(process);
            String error = getError(process);
            // Blocks until the process exits. A non-zero exit code is returned at once, and
            // nothing is written to out.
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                return exitValue;
            }

            if (!TextUtil.isEmpty(ok)) {
                // The text is re-encoded with the platform default charset, not the charset used
                // to decode it.
                out.write(ok.getBytes());
            } else if (!TextUtil.isEmpty(error)) {
                out.write(error.getBytes());
            } else {
                // Both streams are empty, so 0 is returned without writing or flushing.
                return exitValue;
            }

            out.flush();
            return exitValue;

        } catch (IOException | InterruptedException e) {
            // -1 covers both a command that cannot be started and an interrupted wait.
            return -1;
        }
    }


    /**
     * 执行一个命令，并打印执行结果
     *
     * @param cmd 命令内容
     * @return 命令写出的内容，没有内容时返回空字符串
     * @throws IOException 可能写入出错
     */
    public static String exeCommand(String cmd) throws IOException {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            int status = exeCommand(cmd, outputStream);
            if (status == 0) {
                System.out.println("命令运行成功！");
            } else if (status == -1) {
                System.out.println("命令找不到！");
            } else if (status == 1) {
                System.out.println("命令运行失败！ 参数错误吧");
            } else {
                System.out.println("命令运行失败！");
            }


            // The bytes are decoded with the platform default charset. This gives "" when nothing
            // was written.
            return outputStream.toString();
        }
    }


    /**
     * Joins the error lines with "\n" and adds no trailing newline. For example, lines "a" and "b"
     * build "\na\nb", and cutting the first character gives "a\nb". Returns null for a null
     * process, no output, or a read failure.
     */
    public static String getError(Process process) {
        if (process == null) {
            return null;
        }
        try (BufferedReader input = new BufferedReader(new InputStreamReader(process.getErrorStream(), charset))) {
            StringBuilder process_result = new StringBuilder();
            String line;
            while ((line = input.readLine()) != null) {
                process_result.append("\n");
                process_result.append(line);
            }

            if (process_result.length() > 0) {
                return process_result.toString().substring(1);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same rules as getError, but for standard output.
     */
    public static String getOutput(Process process) {
        if (process == null) {
            return null;
        }
        try (BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream(), charset))) {
            StringBuilder process_result = new StringBuilder();
            String line;
            while ((line = input.readLine()) != null) {
                process_result.append("\n");
                process_result.append(line);
            }

            if (process_result.length() > 0) {
                return process_result.toString().substring(1);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * main方法
     *
     * @param args args
     */
    public static void main(String[] args) {
        try {
            // ipconfig is a Windows command.
            String result = exeCommand("ipconfig /all");
            System.out.println(result);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
