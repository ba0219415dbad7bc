// Stand-in: the host's login hooks; the host calls beforeLdapLogin before it binds to LDAP and
// beforeSystemLogin before it logs the user into the system.
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;

public abstract class AuthenticationInterceptor {

    public enum LoginType {
        STANDARD, LDAP
    }

    public void beforeLdapLogin(WorkflowPrincipal principal) {
    }

    public void beforeSystemLogin(WorkflowPrincipal principal, LoginType loginType) {
    }
}
