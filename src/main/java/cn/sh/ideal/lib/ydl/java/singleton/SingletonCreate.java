/*
 * Creates its only instance eagerly during class initialization, and its constructor is private.
 */
package cn.sh.ideal.lib.ydl.java.singleton;

/**
 * Description:单利模式-饿汉法(使用静态变量)
 */
public class SingletonCreate {
    //类初始化时立即加载 这个对象（天生线程安全）
    private static final SingletonCreate instance =new SingletonCreate();

    private SingletonCreate(){}
}
