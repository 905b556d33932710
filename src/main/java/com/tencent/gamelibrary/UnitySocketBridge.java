/*
 * Runs a background thread that keeps one channel open and reopens it after a one-second pause
 * whenever opening, sending or reading fails. The channel is a server socket accepting one peer at
 * a time, a client socket to a host and port fetched through lookupValue, or a random-access file.
 * Once a channel opens, run sends a first message with sendMessage and then calls readMessage in a
 * loop. Each frame is a four-byte little-endian length followed by the payload, and each received
 * payload goes to Unity through dispatchToUnity.
 */
package com.tencent.gamelibrary;

import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Exchanges length-prefixed messages over a socket or a pipe file and forwards received ones to Unity
class UnitySocketBridge extends Thread
{
    static final String TAG = StringDecoder.decode("");
    
    /**
     * Static, so shared by every instance; set just before a read loop starts and cleared once it
     * ends.
     */
    public static boolean reading = false;

    protected String unityTarget = "";

    protected String unityCallback = "";

    /**
     * Holds received bytes that are not yet consumed in positions 0 to bufferLength-1, always
     * starting at a frame boundary.
     */
    protected byte[] buffer;

    protected int bufferLength;

    protected boolean stopped;

    protected String channelName;

    protected String host;

    protected int port;

    protected boolean isServer;

    protected boolean useFile;

    protected RandomAccessFile pipeFile;

    protected ServerSocket serverSocket;

    protected Socket socket;

    public UnitySocketBridge(String socketChannelName, int socketPort)
    {
        Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
        channelName = socketChannelName;
        // lookupValue yields an empty string when its reflective call throws.
        host = lookupValue(StringDecoder.decode(""));
        useFile = host.equals(StringDecoder.decode(""));
        pipeFile = null;
        if (!useFile)
        {
            // An empty host selects server mode on the caller's port; otherwise the port is looked
            // up too, and a non-numeric value makes Integer.parseInt throw out of the constructor.
            isServer = host.length() == 0;
            if (!isServer)
            {
                port = Integer.parseInt(lookupValue(StringDecoder.decode("")));
            }
            else
            {
                port = socketPort;
            }
            Log.d(StringDecoder.decode(""), StringDecoder.decode("") + host + StringDecoder.decode("") + port + StringDecoder.decode("") + isServer);
        }
        serverSocket = null;
        socket = null;
        buffer = new byte[20480];
        bufferLength = 0;
        stopped = false;
    }

    /**
     * Only the channel of the current mode is closed and nulled, which is the state sendMessage
     * tests; errors on close are ignored. serverSocket stays bound so run can accept again.
     */
    public void closeConnection()
    {
        try
        {
            if (useFile)
            {
                if (pipeFile != null)
                {
                    pipeFile.close();
                    pipeFile = null;
                }
            }
            else if (socket != null)
            {
                socket.close();
                socket = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    public void pause(long pauseTime)
    {
        try
        {
            Thread.sleep(pauseTime);
        }
        catch (Exception e)
        {
        }
    }

    public void setUnityTarget(String target, String callback)
    {
        Log.d(TAG, StringDecoder.decode("") + target + StringDecoder.decode("") + callback);
        unityTarget = target;
        unityCallback = callback;
    }

    public boolean sendMessage(String message)
    {
        Log.d(TAG, StringDecoder.decode("") + message);
        boolean opened = false;
        if (useFile)
        {
            if (pipeFile != null)
            {
                opened = true;
            }
            else
            {
                Log.d(TAG, StringDecoder.decode(""));
            }
        }
        else if (socket != null)
        {
            opened = true;
        }
        else
        {
            Log.d(TAG, StringDecoder.decode(""));
        }
        boolean sent = false;
        if (opened)
        {
            try
            {
                byte[] strBytes = message.getBytes();
                // Little-endian length prefix; for example a 300-byte payload gives 0x2C, 0x01,
                // 0x00, 0x00. getBytes() here uses the platform default charset.
                byte[] srcBytes = new byte[]{(byte) (strBytes.length & 0xff), (byte) (strBytes.length >> 8 & 0xff), (byte) (strBytes.length >> 16 & 0xff), (byte) (strBytes.length >> 24 & 0xff)};
                if (useFile)
                {
                    // The file gets prefix and payload in one write, while the socket gets two
                    // writes and a flush.
                    byte[] mergeBytes = new byte[srcBytes.length + strBytes.length];
                    System.arraycopy(srcBytes, 0, mergeBytes, 0, srcBytes.length);
                    System.arraycopy(strBytes, 0, mergeBytes, srcBytes.length, strBytes.length);
                    pipeFile.write(mergeBytes);
                }
                else
                {
                    socket.getOutputStream().write(srcBytes);
                    socket.getOutputStream().write(strBytes);
                    socket.getOutputStream().flush();
                }
                sent = true;
            }
            catch (Exception ex)
            {
                // A failed write closes the channel and the method returns false.
                Log.d(TAG, StringDecoder.decode("") + ex);
                closeConnection();
            }
        }
        return sent;
    }

    public String readMessage()
    {
        String message = null;
        try
        {
            // A frame already fully buffered is consumed without touching the channel; otherwise
            // exactly one read appends to the free tail of the buffer.
            int length = peekLength();
            if (length == 0)
            {
                int readLength;
                if (useFile)
                {
                    readLength = pipeFile.read(buffer, bufferLength, buffer.length - bufferLength);
                }
                else
                {
                    readLength = socket.getInputStream().read(buffer, bufferLength, buffer.length - bufferLength);
                }
                // A read returning 0 or -1 returns null, which ends the read loop in run and leads
                // to a reconnect.
                if (readLength > 0)
                {
                    bufferLength += readLength;
                }
                else
                {
                    Log.d(TAG, StringDecoder.decode(""));
                    return null;
                }
                length = peekLength();
                if (length == 0)
                {
                    // Bytes arrived but no complete frame yet; returning "" rather than null keeps
                    // run's read loop going without dispatching anything.
                    return "";
                }
            }
            byte[] realBytes = new byte[length];
            System.arraycopy(buffer, 4, realBytes, 0, realBytes.length);
            String msg = new String(realBytes, StringDecoder.decode(""));
            byte[] cacheBytes = new byte[20480];
            // Leftover bytes after this frame move to the start of a new 20480-byte buffer; for
            // example bufferLength 30 with length 10 leaves 16 bytes.
            System.arraycopy(buffer, 4 + length, cacheBytes, 0, bufferLength - 4 - length);
            buffer = cacheBytes;
            bufferLength = bufferLength - 4 - length;
            // Any exception above leaves message null, which ends the read loop.
            message = dispatchToUnity(msg);
        }
        catch (Exception ex)
        {
            Log.d(TAG, StringDecoder.decode("") + ex);
        }
        return message;
    }

    /**
     * Returns the message unchanged, so readMessage yields a non-null value whether or not
     * UnitySendMessage was called.
     */
    public String dispatchToUnity(String message)
    {
        Log.d(TAG, StringDecoder.decode("") + message);
        if (unityCallback != "")
        {
            UnityPlayer.UnitySendMessage(unityTarget, unityCallback, message);
        }
        return message;
    }

    // Returns the little-endian length prefix when a whole frame is buffered, otherwise 0
    public int peekLength()
    {
        int length = 0;
        // A frame needs four prefix bytes plus length payload bytes, so a prefix of 10 requires
        // bufferLength of at least 14. A negative length, or one larger than buffer.length - 4
        // (20476), is also reported as 0.
        if (bufferLength >= 4)
        {
            length = (buffer[0] & 0xff) + ((buffer[1]
 & 0xff) << 8) + ((buffer[2] & 0xff) << 16) + ((buffer[3] & 0xff) << 24);
            if (length < 0 || length > buffer.length - 4 || bufferLength < length + 4)
            {
                length = 0;
            }
        }
        return length;
    }

    /**
     * Loads a class and looks up a one-String-argument method by reflection, then returns whatever
     * that call returns. Any Exception is printed and gives an empty string, and any other
     * Throwable is swallowed.
     */
    public String lookupValue(String key)
    {
        String value = "";
        try
        {
            try
            {
                Class<?> lookupClass = Class.forName(StringDecoder.decode(""));
                Method getMethod = lookupClass.getMethod(StringDecoder.decode(""), new Class[]{String.class});
                lookupClass.newInstance();
                value = (String) getMethod.invoke(lookupClass, new Object[]{key});
            }
            catch (Exception e)
            {
                e.printStackTrace();
                value = "";
            }
        }
        catch (Throwable t)
        {
        }
        return value;
    }

    @Override
    public void run()
    {
        Log.d(TAG, StringDecoder.decode(""));
        if (!useFile)
        {
            if (isServer)
            {
                Log.d(TAG, StringDecoder.decode(""));
                // Binding is retried once per second until it succeeds or stopped is set; the
                // bound serverSocket is then reused for every later accept.
                while (true)
                {
                    if (stopped)
                    {
                        break;
                    }
                    try
                    {
                        serverSocket = new ServerSocket();
                        serverSocket.setReuseAddress(true);
                        serverSocket.bind(new InetSocketAddress(port));
                        break;
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, StringDecoder.decode("") + e);
                        try
                        {
                            serverSocket.close();
                        }
                        catch (Exception closeError)
                        {
                        }
                    }
                    pause(1000);
                }
            }
        }
        // Each pass opens a channel for the current mode, sends the first message, reads until
        // failure, then closes and starts over. A failed open waits one second and retries.
        while (!stopped)
        {
            if (useFile)
            {
                Log.d(TAG, StringDecoder.decode(""));
                try
                {
                    // In file mode, an initial byte sequence is written right after the file is
                    // opened, before the first framed message.
                    pipeFile = new RandomAccessFile(new File(StringDecoder.decode(""), StringDecoder.decode("")), StringDecoder.decode(""));
                    pipeFile.write(StringDecoder.decode("").getBytes(StringDecoder.decode("")));
                }
                catch (Exception e)
                {
                    Log.d(TAG, StringDecoder.decode("") + e);
                    closeConnection();
                    pause(1000);
                    continue;
                }
            }
            else if (isServer)
            {
                Log.d(TAG, StringDecoder.decode(""));
                try
                {
                    socket = serverSocket.accept();
                    socket.setTcpNoDelay(true);
                }
                catch (Exception e)
                {
                    Log.d(TAG, StringDecoder.decode("") + e);
                    pause(1000);
                    continue;
                }
            }
            else
            {
                Log.d(TAG, StringDecoder.decode("") + host + StringDecoder.decode("") + port);
                try
                {
                    socket = new Socket(host, port);
                    socket.setTcpNoDelay(true);
                }
                catch (Exception e)
                {
                    Log.d(TAG, StringDecoder.decode("") + e);
                    pause(1000);
                    continue;
                }
            }
            Log.d(TAG, StringDecoder.decode("") + SystemClock.uptimeMillis() + StringDecoder.decode(""));
            // The read loop runs only when the first send succeeds; otherwise the channel is
            // closed and reopened on the next pass.
            if (sendMessage(StringDecoder.decode("")))
            {
                reading = true;
                // Because readMessage returns "" for an incomplete frame, only null or stopped
                // ends this loop.
                while (!stopped && readMessage() != null)
                {
                }
            }
            reading = false;
            Log.d(TAG, StringDecoder.decode(""));
            closeConnection();
        }
    }
}
