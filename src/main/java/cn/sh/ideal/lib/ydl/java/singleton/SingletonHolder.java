/*
 * Provides one lazily created instance. The nested holder class is initialized, and the instance
 * built, only on the first getInstance call, and the JVM's class initialization makes that thread
 * safe.
 */
package cn.sh.ideal.lib.ydl.java.singleton;

/**
 * Description:单利模式-懒汉法(静态内部类)
 */
public class SingletonHolder {
    private SingletonHolder(){}
    //外部类初始化时该静态类并未加载，不会自动实例化这个静态内部类
    //底层依据是jvm的类加载机制
    private static class Holder{
        private static SingletonHolder instance=new SingletonHolder();
    }
    //调用 getInstance()方法时触发，加载内部类Holder实例化外部类，实现了懒加载
    public static SingletonHolder getInstance(){
        return Holder.instance;
    }
}
