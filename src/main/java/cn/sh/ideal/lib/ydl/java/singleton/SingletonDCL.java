/*
 * Declares only a private constructor, so no code outside the class can create an instance.
 */
package cn.sh.ideal.lib.ydl.java.singleton;

/**
 * Description:单利模式-DCL
 */
public class SingletonDCL {

    private SingletonDCL(){}

}
