/*
 * Connects to a server over object streams and reports sends, receives and connection changes to a
 * ClientListener. connect opens the socket, writes the handshake and hands the socket to a reader
 * thread, which runs until the server rejects the connection or the stream fails. sendMessage uses
 * the output stream that connect creates, so it needs a successful connect first.
 */
package network.client;

import network.common.Command;

import java.io.*;
import java.net.Socket;

public class Client {

    private final ClientListener listener;
    private ObjectOutputStream out;

    public Client(ClientListener listener) {
        this.listener = listener;
    }

    /** connects and sends the handshake */
    public void connect(String host, int port) {
        try {
            Socket socket = new Socket(host, port);
            out = new ObjectOutputStream(socket.getOutputStream());
            sendMessage(Command.HANDSHAKE);
            new Thread(() -> read(socket)).start();
        } catch (IOException e) {
            // When connect fails, nothing is sent and no reader starts, so the listener gets only
            // this command and never a disconnected call.
            listener.commandReceived(this, Command.ERROR_CONNECTION);
        }
    }

    /** sends a message or command to the server */
    public synchronized void sendMessage(Object message) throws IOException {
        // reset clears the stream's record of written objects; without it, sending a StringBuilder
        // "1" and then the same builder as "12" would send a back-reference, and the server would
        // read "1" twice.
        out.reset();
        out.writeObject(message);
        out.flush();
        if (message instanceof Command) listener.commandSent(this, (Command) message);
        else listener.messageSent(this, message);
    }

    /** asks the server to disconnect */
    public void disconnect() throws IOException {
        sendMessage(Command.DISCONNECT);
    }

    private void read(Socket socket) {
        try (Socket s = socket) {
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            for (Object o = in.readObject(); ; o = in.readObject()) {
                if (!(o instanceof Command)) listener.messageReceived(this, o);
                else listener.commandReceived(this, (Command) o);
                if (o == Command.CONNECTED) listener.connected(this);
                // Leaving the loop closes the socket through the try-with-resources.
                if (o == Command.REJECT_CONNECTION) break;
            }
        } catch (IOException | ClassNotFoundException e) {
            // broken
        }
        // Reached on a rejection, a DISCONNECTED followed by end of stream, or any read failure,
        // so each reader thread reports exactly one disconnect.
        listener.disconnected(this);
    }
}
