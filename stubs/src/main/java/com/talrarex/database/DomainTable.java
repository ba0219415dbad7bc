// Stand-in: the host's record of an LDAP domain.
package com.talrarex.database;

public class DomainTable {

    private final String domainName;
    private final String domainUrl;
    private final String domainUser;
    private final String domainPassword;
    private final String domainBaseSearch;

    public DomainTable(String domainName, String domainUrl, String domainUser, String domainPassword, String domainBaseSearch) {
        this.domainName = domainName;
        this.domainUrl = domainUrl;
        this.domainUser = domainUser;
        this.domainPassword = domainPassword;
        this.domainBaseSearch = domainBaseSearch;
    }

    public String getDomainName() { return domainName; }
    public String getDomainUrl() { return domainUrl; }
    public String getDomainUser() { return domainUser; }
    public String getDomainPassword() { return domainPassword; }
    public String getDomainBaseSearch() { return domainBaseSearch; }
}
