// Stand-in: a connection to the host's internal database, PostgreSQL on this machine. Settings
// (system property, else environment): host.db.url (default
// jdbc:postgresql://127.0.0.1:5432/host), host.db.user (postgres), host.db.password (empty).
package com.talrarex.CUF.util.extension;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;

public class InternalDataBase {

    public static String setting(String name, String defaultValue) {
        return System.getProperty(name, System.getenv().getOrDefault(name, defaultValue));
    }

    public static Connection connect() throws NamingException, SQLException {
        return DriverManager.getConnection(setting("host.db.url", "jdbc:postgresql://127.0.0.1:5432/host"),
                setting("host.db.user", "postgres"), setting("host.db.password", ""));
    }
}
