/*
 * Reads a named connection's URL, user and password from the internal database and opens a JDBC
 * connection to the external database with them. The internal connection is closed again, but the
 * returned one belongs to the caller, who must close it.
 */
package com.valdador.client;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * Connections to external databases configured by name in the internal database table
 * pm_cust_externaldb_config (name, url, username, password).
 */
public class ExternalDBIntegration {

	private static Logger log = Logger.getLogger(ExternalDBIntegration.class);

	public Connection GetExternalDBConnection(String configName) {
		try (Connection internal = InternalDataBase.connect();
				PreparedStatement statement = internal.prepareStatement(
						"SELECT url, username, password FROM pm_cust_externaldb_config WHERE name = ?")) {
			statement.setString(1, configName);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new IllegalStateException("Brak konfiguracji polaczenia: " + configName);
				}
				log.debug("Polaczenie z baza zewnetrzna: " + rs.getString(1));
				return DriverManager.getConnection(rs.getString(1), rs.getString(2), rs.getString(3));
			}
		} catch (IllegalStateException e) {
			// A missing configuration keeps its own message. Any other failure, from either
			// database or the driver, is wrapped with the configuration name.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Nie udalo sie polaczyc z baza zewnetrzna: " + configName, e);
		}
	}
}
