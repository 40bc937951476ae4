/*
 * Holds the directory LogUtil writes its files to; while the path is null, file logging stays off.
 */
package com.weldenor.common.Logger;

/**
 * 日志配置：日志文件所在目录
 */
public class LogConfig {
    private String logPath;

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    String getLogPath() {
        return logPath;
    }
}
