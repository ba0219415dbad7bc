// Stand-in: the workflow engine's entry point; only its properties (HostData.properties).
package org.enhydra.shark;

import com.valdador.pwfl.host.HostData;

import java.util.Properties;

public class Shark {

    private static final Shark INSTANCE = new Shark();

    public static Shark getInstance() {
        return INSTANCE;
    }

    public Properties getProperties() {
        return HostData.properties;
    }
}
