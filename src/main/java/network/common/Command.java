/*
 * Names the fixed set of control signals passed apart from ordinary messages.
 */
package network.common;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so both ends must share these names.
 */
public enum Command implements Serializable {
    HANDSHAKE, CONNECTED, ERROR_CONNECTION, DISCONNECTED, DISCONNECT, REJECT_CONNECTION
}
