/*
 * Subclass of YdlFileProvider that adds no behaviour and gives the provider its own class.
 */
package cn.sh.ideal.cloudmeeting.support.provider;

import cn.sh.ideal.lib.ydl.provider.YdlFileProvider;

public class DhProvider extends YdlFileProvider {

}
