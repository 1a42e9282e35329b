/*
 * Checks network reachability by opening a TCP connection with a 1.5 second timeout on a
 * background thread, then passes true or false to the callback on the main thread. The task starts
 * itself in the constructor, so each instance runs exactly once.
 */
package com.calculator.ui;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

class InternetChecker extends AsyncTask<Void, Void, Boolean> {

    private ConnectivityListener callback;

    public InternetChecker(ConnectivityListener callback) {
        this.callback = callback;
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Socket sock = new Socket();
            // The host and port can be overridden with the connectivity.host and connectivity.port
            // system properties.
            SocketAddress sockaddr = new InetSocketAddress(System.getProperty("connectivity.host", "8.8.8.8"), Integer.getInteger("connectivity.port", 53));

            sock.connect(sockaddr, 1500);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        callback.onResult(aBoolean);
    }

    public interface ConnectivityListener {
        void onResult(Boolean result);
    }
}
