// Stand-in routing for the Flickr API and photo hosts: with -Djava.protocol.handler.pkgs=com.km.standin
// every https URL opens as http on 127.0.0.1 at the Flickr stand-in's port (system property
// "flickr.standin.port", 8766 by default), with the same path and query.
package com.km.standin.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        int port = Integer.getInteger("flickr.standin.port", 8766);
        return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
    }
}
