/*
 * Wraps one JNDI directory context for a domain. connect binds with the domain's URL, user and
 * password using simple authentication, searchByFilter searches on that bound context, and
 * disconnect closes it. Searches must fall between connect and disconnect, because the context is
 * null before the first and after the second.
 */
package com.valdador.client.login;

import com.talrarex.database.DomainTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * JNDI client of a domain's LDAP directory, bound with the domain's user and password.
 */
public class LdapManager {

	private final DomainTable domainTable;
	private DirContext context;

	public LdapManager(DomainTable domainTable) {
		this.domainTable = domainTable;
	}

	public void connect() throws NamingException {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, domainTable.getDomainUrl());
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		environment.put(Context.SECURITY_PRINCIPAL, domainTable.getDomainUser());
		environment.put(Context.SECURITY_CREDENTIALS, domainTable.getDomainPassword());
		context = new InitialDirContext(environment);
	}

	/**
	 * Attributes of every entry under the base that matches the filter.
	 */
	public List<Attributes> searchByFilter(String filter, String base) throws NamingException {
		SearchControls controls = new SearchControls();
		// Subtree scope returns the base entry and every entry below it, not only its direct
		// children.
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		List<Attributes> result = new ArrayList<Attributes>();
		NamingEnumeration<SearchResult> answer = context.search(base, filter, controls);
		while (answer.hasMore()) {
			result.add(answer.next().getAttributes());
		}
		return result;
	}

	public void disconnect() throws NamingException {
		if (context != null) {
			context.close();
			// Clearing the field makes a second disconnect do nothing and lets connect be called
			// again.
			context = null;
		}
	}
}
