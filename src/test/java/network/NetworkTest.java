package network;

import network.client.*;
import network.common.Command;
import network.server.*;
import org.junit.Test;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;

import static org.junit.Assert.*;

/**
 * Runs a Server and a Client on one port and checks the ordered events both listeners record. A
 * single dynamic proxy serves as both listeners and appends a short token per callback. expect
 * waits for the combined log and then clears it.
 */
public class NetworkTest {

    final StringBuffer server = new StringBuffer(), client = new StringBuffer();
    Server.ConnectionToClient ctc;
    /** logs ">x" sent, "<x" received, "+" connected, "-" disconnected */
    final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ClientListener.class, ServerListener.class}, (proxy, m, args) -> {
                Object last = args[args.length - 1];
                // Server callbacks carry the connection as their second argument, so the test can
                // send from the server side.
                if (args[0] instanceof Server) ctc = (Server.ConnectionToClient) args[1];
                (args[0] instanceof Server ? server : client).append(m.getName().endsWith("Sent") ? ">" + last
                        : m.getName().endsWith("ved") ? "<" + last : m.getName().contains("isc") ? "-" : "+").append(" ");
                return null;
            });

    void expect(String events) throws Exception {
        // Polls for up to 50 × 100 ms, about five seconds, so the final assert only fails after
        // that wait. Logs are StringBuffers because several threads append to them.
        for (int i = 0; i < 50 && !events.equals(server + "| " + client); i++) Thread.sleep(100);
        assertEquals(events, server + "| " + client);
        server.setLength(0);
        client.setLength(0);
    }

    @Test(timeout = 30000)
    public void jobs() throws Exception {
        Server s = new Server((ServerListener) listener);
        Client c = new Client((ClientListener) listener);
        ServerSocket fake = new ServerSocket(0);
        int port = fake.getLocalPort();
        c.connect("localhost", port);
        // The fake socket accepts and closes at once, so the client sends its handshake, reads end
        // of stream and reports a disconnect.
        fake.accept().close();
        expect("| >HANDSHAKE - ");
        fake.close();
        s.start(port);
        Socket peer = new Socket("localhost", port);
        new ObjectOutputStream(peer.getOutputStream()).writeObject("hello");
        // Skipping to end of stream blocks until the server closes the rejected peer, so the
        // rejection is logged before the next handshake.
        peer.getInputStream().skip(Long.MAX_VALUE);
        c.connect("localhost", port);
        expect(">REJECT_CONNECTION <HANDSHAKE >CONNECTED + | >HANDSHAKE <CONNECTED + ");
        StringBuilder message = new StringBuilder("1");
        c.sendMessage(message);
        c.sendMessage(message.append(2));
        c.disconnect();
        expect("<1 <12 <DISCONNECT >DISCONNECTED - | >1 >12 >DISCONNECT <DISCONNECTED - ");
        c.connect("localhost", port);
        expect("<HANDSHAKE >CONNECTED + | >HANDSHAKE <CONNECTED + ");
        // The client stops reading on REJECT_CONNECTION and closes its socket, so both sides log a
        // disconnect.
        ctc.sendMessage(Command.REJECT_CONNECTION);
        expect(">REJECT_CONNECTION - | <REJECT_CONNECTION - ");
        c.connect("localhost", port);
        expect("<HANDSHAKE >CONNECTED + | >HANDSHAKE <CONNECTED + ");
        ctc.sendMessage("hi");
        s.stop();
        expect(">hi >DISCONNECTED - | <hi <DISCONNECTED - ");
        c.connect("localhost", port);
        // The port is closed after stop, so the client never sends a handshake and logs only the
        // connection error.
        expect("| <ERROR_CONNECTION ");
    }
}
