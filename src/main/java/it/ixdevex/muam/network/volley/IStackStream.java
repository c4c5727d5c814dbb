/*
 * Gives a request a way to write its body straight to the connection's output stream, instead of
 * handing over the body as a byte array.
 */
package it.ixdevex.muam.network.volley;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request that writes its own body to the connection's stream.
 */
public interface IStackStream {

    void writeTo(OutputStream outputStream) throws IOException;
}
