// Stand-in: the host's domain lookup over HostData.domains.
package com.talrarex.database;

import com.valdador.pwfl.host.HostData;

public class DBManagement {

    public DomainTable getDomainByName(String name) {
        return HostData.domains.stream().filter(d -> d.getDomainName().equals(name)).findFirst().orElse(null);
    }
}
