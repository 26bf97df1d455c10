/*
 * Holds port 80 open on a thread of its own, with a backlog of one pending connection. The loop
 * ends only when an IOException is thrown, whether from binding the socket or from accept. The
 * exception is then printed and run returns.
 */
package com.lorrenia.mema;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class JustOneServer extends Thread {
    public static final int PORT = 80;
    ServerSocket serverSocket = null;
    Socket clientSocket = null;

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(PORT, 1);

            // Every incoming connection is accepted and closed at once.
            while (true) {
                clientSocket = serverSocket.accept();
                clientSocket.close();
            }

        } catch (IOException e) {
            System.out.println("Error in JustOneServer: " + e);

        }
    }
}
