package network.server;

import network.common.Command;

/**
 * Server-side counterpart of ClientListener. Every callback receives both the server and the
 * ConnectionToClient, so one listener instance can tell several clients, or several servers, apart
 * without keeping its own bookkeeping. Messages arrive as Object and need a type check before
 * casting, while control signals use the Command enum instead.
 */
public interface ServerListener {

    /**
     * invoked when a client is connected
     * @param server the server that received the connection
     * @param ctc the ConnectionToClient that connected
     */
     void clientConnected(Server server, Server.ConnectionToClient ctc);

    /**
     * this method is used to forward a message from a client to the server; it is used only for messages
     * @param server the server that receives the message
     * @param ctc the connectionToClient from where the message comes
     * @param message the message sent from the client
     */
     void messageReceived(Server server, Server.ConnectionToClient ctc, Object message);

    /**
     * this method is used to forward a command from a client to the server; it is used for different things than messages
     * @param server the server that receives the command
     * @param ctc the connectionToClient from where the command comes
     * @param command the command sent from the client
     */
    void commandReceived(Server server, Server.ConnectionToClient ctc, Command command);

    /**
     * invoked when a client is disconnected
     * @param server the server
     * @param ctc the ConnectionToClient that disconnected
     */
     void clientDisconnected(Server server, Server.ConnectionToClient ctc);

    /**
     * invoked when a message is sent
     * @param server the server
     * @param ctc the ConnectionToClient that sent the message
     * @param message the message that was sent
     */
     void messageSent(Server server, Server.ConnectionToClient ctc, Object message);

    /**
     * invoked when a command is sent
     * @param server the server
     * @param ctc the ConnectionToClient that sent the command
     * @param command the command that was sent
     */
     void commandSent(Server server, Server.ConnectionToClient ctc, Command command);


}
