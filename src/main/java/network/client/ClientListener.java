package network.client;

import network.common.Command;

/**
 * Callbacks for the client side of a connection. Data arrives through the message methods and
 * control signals through the command methods, so a listener should handle the two separately.
 * Messages are typed Object, so a listener has to check the runtime type before casting.
 */
public interface ClientListener {

    /**
     * this method is used to forward a message from the server, received by the client; it is used only for messages
     * @param client the instance of the client that received a message
     * @param message the message received from the server
     */
    void messageReceived(Client client, Object message);

    /**
     * this method is used to forward a received command from the server; it is used for different things than messages
     * @param client the instance of the client that received a command
     * @param command the command that was received from the server
     */
    void commandReceived(Client client, Command command);

    /**
     * invoked when the client is disconnected from the server
     * @param client the instance of the client that disconnected
     */
    void disconnected(Client client);

    /**
     * invoked when a message is sent
     * @param client the instance of the client that sent a message
     * @param message the message that was sent
     */
    void messageSent(Client client, Object message);

    /**
     * invoked when a command is sent
     * @param client the instance of the client that sent a command
     * @param command the command that was sent
     */
    void commandSent(Client client, Command command);

    /**
     * invoked when a client is connected
     * @param client the instance of the client that connected
     */
    void connected(Client client);
}
