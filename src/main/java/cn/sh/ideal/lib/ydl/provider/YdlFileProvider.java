package cn.sh.ideal.lib.ydl.provider;

import androidx.core.content.FileProvider;

/**
 * 内容提供器
 */
public class YdlFileProvider extends FileProvider {
}
