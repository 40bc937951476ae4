/*
 * Adapts a native RakNet client, obtained from RaknetJni2, to the NetManagerBase interface. The
 * first init(NetInitInfo) builds the client, points the native log at a directory on external
 * storage and opens the connection. Later init calls reconnect through init_re. Receiver, sender,
 * recording and hole-punch calls are forwarded while a client exists. Native state and record
 * callbacks become messages to a Handler on the main looper: what 0 carries connection results and
 * what 1 carries recording results. The Handler passes them to a weakly held subscriber, so
 * setEventSubscriber must run first or those events are dropped.
 */
package com.weldenor.media.net;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldenor.raknet2.RaknetClient;
import com.weldenor.raknet2.RaknetDataCB;
import com.weldenor.raknet2.RaknetJni2;
import com.weldenor.raknetbase.NetEventCallback;
import com.weldenor.raknetbase.NetInitInfo;
import com.weldenor.raknetbase.NetReceiver;
import com.weldenor.raknetbase.NetRecordListener;
import com.weldenor.raknetbase.NetSender;
import com.weldenor.raknetbase.NetStateListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class NetRakNet2Client extends NetManagerBase implements NetStateListener, NetRecordListener {

    /**
     * Null before the first init(NetInitInfo) and after release; most methods check it and skip
     * their work, or return a default, while it is null.
     */
    private RaknetClient mRaknetClient = null;
    /**
     * Weak, so the subscriber can be collected; once get() returns null, queued events are
     * discarded.
     */
    private WeakReference<NetEventCallback> mEventSubscriber = null;
    /**
     * Created by the first setEventSubscriber call and kept after that, even when the subscriber
     * is replaced.
     */
    private Handler createHandler;

    @Override
    public int  init(String remoteIP)
    {
         // Address-only init is not supported by this class and always returns -1.
         return -1;
    }
    /**
     * The first call builds the native client and registers this object for state and record
     * callbacks. Later calls go to init_re. A null server_ip throws UnsupportedOperationException
     * before anything is built.
     */
    @Override
    public int  init(NetInitInfo initInfo)
    {
        if (mRaknetClient == null)
        {
            // Checked before the client is kept, so a later init with an address creates it.
            if (initInfo.server_ip == null)
            {
                throw new UnsupportedOperationException("Raknet client need server ip!");
            }
            mRaknetClient = RaknetJni2.getRaknetClient();
            mRaknetClient.setNetStateListener(this);
            mRaknetClient.setNetRecordListener(this);
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/share/Log/raknet/");
            if (!file.exists()) {
                file.mkdirs();
            }
            RaknetJni2._setLogPath(file.getPath());
            // mRaknetClient is already assigned before createClient runs, so even if creation
            // fails, the next init goes to init_re rather than building a new client.
            return mRaknetClient.createClient(initInfo.local_ip, initInfo.local_port, initInfo.server_ip, initInfo.server_port, initInfo.protcol,initInfo.keyVersion, initInfo.deviceID);
        }

        return init_re(initInfo);
    }

    @Override
    public int init_re(String remoteIP)
    {
        // The string variant does nothing and reports 0.
        return 0;
    }
    @Override
    public int init_re(NetInitInfo InitInfo)
    {
        if (mRaknetClient != null)
        {
            // Only the address, ports and protocol are passed on reconnect; keyVersion and
            // deviceID are used only at first creation. Returns 0 when there is no client.
            return    mRaknetClient.reCreateClient(InitInfo.local_ip, InitInfo.local_port, InitInfo.server_ip, InitInfo.server_port, InitInfo.protcol);
        }
        return 0;
    }
    @Override
    public String networkHole(String strIp, int nPort)
    {
        if (mRaknetClient != null)
        {
            return mRaknetClient.getNetServer(strIp, nPort);
        }
        // The base-class behaviour is used only when no client exists.
        return super.networkHole(strIp,nPort);
    }
    @Override
    public void networkHoleStop(){
        if (mRaknetClient != null)
        {
            mRaknetClient.getNetServerStop();

        }
        // Runs whether or not a client exists.
        super.networkHoleStop();
    }

    public static int checkTcpConnect(String strIp, int nPort)
    {
      // Static, so it needs no client instance and calls the native check directly.
      return  RaknetJni2._checkTcpConnect(strIp,nPort);
    }

    @Override
    public int  release()
    {
        int ret = -1;
        if (mRaknetClient != null)
        {
            // The field is cleared whatever releaseClient returns, so the next init builds a fresh
            // client. The method returns -1 when there was nothing to release.
            ret = mRaknetClient.releaseClient();
            mRaknetClient = null;
        }
        return ret;
    }

    @Override
    public void addNetReceiver(NetReceiver receiver)
    {
        if (mRaknetClient != null && receiver instanceof RaknetDataCB)
        {
            // Only RaknetDataCB receivers are registered, keyed by mid narrowed to int; other
            // NetReceiver types are ignored.
            mRaknetClient.addReceiveCB((int)   receiver.getMid(), (RaknetDataCB)receiver);
        }
    }

    @Override
    public void removeNetReceiver(NetReceiver receiver)
    {
        if (mRaknetClient != null && receiver instanceof RaknetDataCB)
        {
            // Removal uses the same int-narrowed mid as addNetReceiver, so the keys match.
            mRaknetClient.removeReceiveCB((int)  receiver.getMid());
        }
    }

    @Override
    public  void playOutMute(boolean mute)
    {
        // A static native call that works with or without a client.
        RaknetJni2._playOutMute(mute);
    }

    @Override
    public  void  setEventSubscriber(WeakReference<NetEventCallback> eventSubscriber)
    {
        if(null ==createHandler){
            // Bound to the main looper, so subscriber callbacks run on the main thread whatever
            // thread the native callback uses.
            createHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == 0){
                        if (mEventSubscriber !=null){
                            NetEventCallback subscriber =  mEventSubscriber.get();
                            if (subscriber != null)
                            {
                                // Messages from onNetStateChange are built without an obj, so
                                // onEvent receives the arg1 value with null text.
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
         // The handler reads this field when a message is delivered, so queued events go to
         // whichever subscriber is current at that moment.
         mEventSubscriber = eventSubscriber;
    }

    @Override
    public  void  record(boolean start, String path)
    {
        if (mRaknetClient != null)
        {
            if (start)
            {
                mRaknetClient.startRecord(path);
            }
            else
            {
                mRaknetClient.stopRecord();
            }
        }
    }


    @Override
    public NetReceiver createReceiver( long  mid)
    {
        // Built whether or not a client exists; mRaknetClient is passed in as it stands.
        return new RaknetDataCB(mid, mRaknetClient);
    }

    @Override
    public NetSender  createSender(long  mid)
    {
        if (mRaknetClient != null)
        {
            // mid is narrowed to int; the method returns null when there is no client.
            return mRaknetClient.createSender((int)mid);
        }
        return  null;
    }

    @Override
    public void onNetStateChange(int state)
    {
        //  connect bool
        if (mEventSubscriber != null && createHandler != null)
        {
            Message message =null;
            // Native state 0 becomes arg1 1 and state 1 becomes arg1 0. For example, state 0 leads
            // to a message (what 0, arg1 1) and then onEvent(1, null). Any other state sends
            // nothing.
            if (state == 0)
            {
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
            // The record state passes through unchanged as arg1 under what 1 and reaches
            // onRecordEvent(state).
            Message message = createHandler.obtainMessage(1, state, 0);
            if(null != message){
                createHandler.sendMessage(message);
            }
        }

    }
}
