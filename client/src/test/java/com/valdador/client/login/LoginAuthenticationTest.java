/*
 * Tests the login interceptor against an in-memory LDAP server loaded from users.ldif. Before the
 * LDAP login, the user name is replaced by the user's number or, without one, by the directory
 * name found by uid. Before the system login, the domain-prefixed name is restored.
 */
package com.valdador.client.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talrarex.database.DomainTable;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor.LoginType;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.host.HostData;

import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginAuthenticationTest {

    static InMemoryDirectoryServer ldap;

    @BeforeAll
    static void startLdap() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=firma,dc=pl");
        config.addAdditionalBindCredentials("cn=admin", "secret");
        // Port 0 lets the system pick a free port, which the domain URL reads back through
        // getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        // A null schema turns off schema checking, so the LDIF entries need not follow a standard
        // schema.
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        ldap.importFromLDIF(true, LoginAuthenticationTest.class.getResource("/users.ldif").getPath());
        ldap.startListening();
    }

    @AfterAll
    static void stopLdap() {
        ldap.shutDown(true);
    }

    @BeforeEach
    void hostData() {
        HostData.clear();
        HostData.domains.add(new DomainTable("corp", "ldap://127.0.0.1:" + ldap.getListenPort(), "cn=admin", "secret", "dc=firma,dc=pl"));
        // Users are stored with the domain prefix: jan has number J001, anna has an empty number,
        // and one login contains the filter wildcard *.
        HostData.users.add(new User("corp/jan", "J001"));
        HostData.users.add(new User("corp/anna", ""));
        HostData.users.add(new User("corp/a*", null));
    }

    private String[] login(String user) {
        LoginAuthentication interceptor = new LoginAuthentication();
        WorkflowPrincipal principal = new WorkflowPrincipal("corp", user);
        // The name after the first hook is what goes to LDAP; the second hook runs on the same
        // principal.
        interceptor.beforeLdapLogin(principal);
        String ldapLogin = principal.getUsername();
        interceptor.beforeSystemLogin(principal, LoginType.STANDARD);
        return new String[] { ldapLogin, principal.getUsername() };
    }

    @Test
    void ldapLoginIsUserNumberAndSystemLoginIsRestored() {
        assertEquals("J001", login("jan")[0]);
        assertEquals("corp/jan", login("jan")[1]);
    }

    @Test
    void withoutNumberTheLdapFullNameFoundByUidIsUsed() {
        assertEquals("Anna Nowak", login("anna")[0]);
        assertEquals("corp/anna", login("anna")[1]);
        // The asterisk is expected to be taken literally, finding the entry named Gwiazdka.
        assertEquals("Gwiazdka", login("a*")[0]);
    }

    @Test
    void unknownUserKeepsItsLogin() {
        assertEquals("nikt", login("nikt")[0]);
        assertEquals("nikt", login("nikt")[1]);
        HostData.users.add(new User("corp/ola", ""));
        // ola gets no directory name, so both logins stay as typed, without the prefix.
        assertEquals("ola", login("ola")[0]);
        assertEquals("ola", login("ola")[1]);
    }
}
