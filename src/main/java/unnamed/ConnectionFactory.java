package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Opens the connections to the news service.
 */
public final class ConnectionFactory {

    /** @param timeout not used: the connection reports its own time-outs. */
    public static Connection openConnection(String url, int mode, int timeout) throws IOException {
        return Connector.open(url, mode, true);
    }
}
