/*
 * Accepts clients on a port and reports their messages and commands to a ServerListener. An accept
 * thread creates a ConnectionToClient per socket, and each connection runs its own reader thread.
 * The first object from a client must be HANDSHAKE; only then is the connection added to the
 * shared clients set. Removal from that set decides who reports a disconnect, so disconnect, the
 * reader's exit and stop never report the same client twice.
 */
package network.server;

import network.common.Command;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Server {

    private final ServerListener listener;
    /**
     * A concurrent set, because reader threads add and remove entries while stop iterates over it.
     */
    private final Set<ConnectionToClient> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket serverSocket;

    public Server(ServerListener listener) {
        this.listener = listener;
    }

    /** opens the port and accepts clients */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        // Closing serverSocket in stop makes accept throw, which ends this thread.
        new Thread(() -> {
            try {
                while (true) new ConnectionToClient(serverSocket.accept());
            } catch (IOException e) {
                // stopped
            }
        }).start();
    }

    /** closes the port and drops every client */
    public void stop() throws IOException {
        serverSocket.close();
        for (ConnectionToClient ctc : clients) ctc.disconnect();
    }

    public class ConnectionToClient {

        private ObjectOutputStream out;

        private ConnectionToClient(Socket socket) {
            new Thread(() -> read(socket)).start();
        }

        /** sends a message or command to this client */
        public synchronized void sendMessage(Object message) throws IOException {
            // reset is needed so that a changed object sent again arrives with its current state.
            out.reset();
            out.writeObject(message);
            out.flush();
            if (message instanceof Command) listener.commandSent(Server.this, this, (Command) message);
            else listener.messageSent(Server.this, this, message);
        }

        /** disconnects this client, if connected */
        public void disconnect() throws IOException {
            // Returns early for a client that is already gone or was never accepted, so there is
            // no second DISCONNECTED and no second notification.
            if (!clients.remove(this)) return;
            // Closing the output stream after DISCONNECTED closes the socket, which ends this
            // connection's reader with an exception; that reader's own remove then fails, so it
            // reports nothing. The finally block notifies even when the send fails.
            try (ObjectOutputStream o = out) {
                sendMessage(Command.DISCONNECTED);
            } finally {
                listener.clientDisconnected(Server.this, this);
            }
        }

        private void read(Socket socket) {
            try (Socket s = socket) {
                // The output stream is created first because its constructor writes the stream
                // header that the peer's ObjectInputStream constructor waits for.
                out = new ObjectOutputStream(s.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                for (boolean first = true; ; first = false) {
                    Object o = in.readObject();
                    if (o instanceof Command) listener.commandReceived(Server.this, this, (Command) o);
                    // A rejected client was never added to clients, so the remove below fails and
                    // no disconnect is reported; a raw peer sending "hello" yields only
                    // ">REJECT_CONNECTION" in the test.
                    if (first && o != Command.HANDSHAKE) {
                        sendMessage(Command.REJECT_CONNECTION);
                        break;
                    } else if (first) {
                        sendMessage(Command.CONNECTED);
                        clients.add(this);
                        listener.clientConnected(Server.this, this);
                    } else if (o == Command.DISCONNECT) disconnect();
                    else if (!(o instanceof Command)) listener.messageReceived(Server.this, this, o);
                }
            } catch (IOException | ClassNotFoundException e) {
                // broken
            }
            if (clients.remove(this)) listener.clientDisconnected(Server.this, this);
        }
    }
}
