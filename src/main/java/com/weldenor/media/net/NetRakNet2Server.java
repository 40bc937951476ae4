/*
 * Adapts a native RakNet server, obtained from RaknetJni2, to the NetManagerBase interface.
 * init(NetInitInfo) registers this object for state and record callbacks, sets the native log
 * directory and creates the server on the local address. The server is kept only when creation
 * returns 0, so a failed attempt can be tried again. Receiver, sender and recording calls are
 * forwarded while a server is kept, and release clears it. Native callbacks reach a weakly held
 * subscriber through a Handler on the main looper, as in the client adapter.
 */
package com.weldenor.media.net;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldenor.media.log.MLog;
import com.weldenor.raknet2.RaknetDataCB;
import com.weldenor.raknet2.RaknetJni2;
import com.weldenor.raknet2.RaknetServer;
import com.weldenor.raknetbase.NetEventCallback;
import com.weldenor.raknetbase.NetInitInfo;
import com.weldenor.raknetbase.NetReceiver;
import com.weldenor.raknetbase.NetRecordListener;
import com.weldenor.raknetbase.NetSender;
import com.weldenor.raknetbase.NetStateListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class NetRakNet2Server extends NetManagerBase implements  NetStateListener, NetRecordListener {

    /**
     * Set only after createServer returns 0, and cleared by release.
     */
    private RaknetServer mRaknetServer;
    private WeakReference<NetEventCallback> mEventSubscriber = null;
    private Handler createHandler;

    @Override
    public int  init(String remoteIP)
    {
        // Address-only init always returns -1.
        return -1;
    }

    @Override
    public  int init_re(String remoteIP) {
        // Neither reconnect variant has an effect; both return 0.
        return 0;
    }
    @Override
    public int init_re(NetInitInfo initInfo){
        return 0;
    }

    @Override
    public int  init(NetInitInfo initInfo)
    {
        int ret = -1;
        if (mRaknetServer == null)
        {
            // Held in a local until creation succeeds; the listeners are registered on it even
            // when createServer then fails.
            RaknetServer raknetServer = RaknetJni2.getRaknetServer();
            raknetServer.setNetStateListener(this);
            raknetServer.setNetRecordListener(this);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/share/Log/raknet/");
            if (!file.exists()) {
                file.mkdirs();
            }
            RaknetJni2._setLogPath(file.getPath());

            // Only the local IP and port are read from initInfo.
            ret = raknetServer.createServer(initInfo.local_ip, initInfo.local_port);
            if (ret == 0)
            {
                mRaknetServer = raknetServer;
            }
        }
        else
        {
            // A second init while a server is kept only logs and returns -1.
            MLog.e(TAG,"NetRakNet2Server Server already create");
        }
        return ret;
    }

    @Override
    public int  release()
    {

        int ret = -1;
        if (mRaknetServer != null)
        {
            // The field is cleared whatever releaseServer returns; the method returns -1 when
            // there is no server.
            ret = mRaknetServer.releaseServer();
            mRaknetServer = null;
        }
        return ret;
    }

    @Override
    public void addNetReceiver(NetReceiver receiver)
    {
        if (mRaknetServer != null && receiver instanceof RaknetDataCB)
        {
            // Only RaknetDataCB receivers are registered, keyed by mid narrowed to int; other
            // types are ignored.
            mRaknetServer.addReceiveCB((int)   receiver.getMid(), (RaknetDataCB)receiver);
        }
    }

    @Override
    public void removeNetReceiver(NetReceiver receiver)
    {
        if (mRaknetServer != null && receiver instanceof RaknetDataCB)
        {
            // Uses the same int-narrowed key as addNetReceiver.
            mRaknetServer.removeReceiveCB((int)  receiver.getMid());
        }
    }

    @Override
    public  void playOutMute(boolean mute)
    {

        // A static native call that does not need a server.
        RaknetJni2._playOutMute(mute);
    }

    @Override
    public  void  setEventSubscriber(WeakReference<NetEventCallback> eventSubscriber)
    {

        if(null ==createHandler){
            // Created once and bound to the main looper, so subscriber callbacks run on the main
            // thread.
            createHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == 0){
                        if (mEventSubscriber !=null){
                            NetEventCallback subscriber =  mEventSubscriber.get();
                            if (subscriber != null)
                            {
                                // State messages carry no obj, so onEvent receives null text.
                                subscriber.onEvent(msg.arg1, (String)msg.obj);
                            }
                        }
                    }
                    else if(msg.what == 1){
                        if (mEventSubscriber !=null){
                            NetEventCallback subscriber =  mEventSubscriber.get();
                            if (subscriber != null)
                            {
                                subscriber.onRecordEvent(msg.arg1);
                            }
                        }
                    }
                }
            };
        }
        // The handler reads this field at delivery time, so a later call redirects queued events.
        mEventSubscriber = eventSubscriber;
    }

    @Override
    public  void  record(boolean start, String path)
    {
        if (mRaknetServer != null)
        {
            if (start)
            {
                mRaknetServer.startRecord(path);
            }
            else
            {
                mRaknetServer.stopRecord();
            }
        }
        else{
            // Reached only when no server is kept; the request is dropped after logging.
            MLog.e(TAG,"RaknetServer != null");
        }
    }

    @Override
    public NetReceiver createReceiver( long  mid)
    {
        // Returns null when there is no server.
        if (mRaknetServer != null)
        {
            return new RaknetDataCB(mid, mRaknetServer);
        }
        return null;
    }
    @Override
    public NetSender  createSender(long  mid)
    {
        if (mRaknetServer != null)
        {
            // mid is narrowed to int; the method returns null when there is no server.
            return mRaknetServer.createSender((int)mid);
        }
        return  null;
    }


    @Override
    public void onNetStateChange(int state)
    {
        //  connect boolean
        if (mEventSubscriber != null && createHandler != null)
        {
            Message message =null;
            if (state == 0)
            {
                // Native state 0 becomes arg1 1 and state 1 becomes arg1 0. For example, state 1
                // leads to onEvent(0, null). Other states send nothing.
                message = createHandler.obtainMessage(0, 1, 0);//成功
            }
            else if (state == 1)
            {
                message = createHandler.obtainMessage(0, 0, 0);//失败

            }
            if(null != message){
                createHandler.sendMessage(message);
            }

        }
    }

    @Override
    public void onRecordStateChange(int state)
    {
        if (mEventSubscriber != null && createHandler != null)
        {
            // The record state passes through unchanged as arg1 under what 1.
            Message message = createHandler.obtainMessage(1, state, 0);
            if(null != message){
                createHandler.sendMessage(message);
            }
        }
    }
}
