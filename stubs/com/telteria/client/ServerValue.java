// Stand-in for the realtime database client's server values (see Telteria): a TIMESTAMP
// placed anywhere inside a written value is stored as the write time in ms.
package com.telteria.client;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
