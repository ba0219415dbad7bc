/*
 * Swaps the principal's username between the workflow system login, "domain/username", and an LDAP
 * login around authentication. beforeLdapLogin looks the user up by the system login and replaces
 * the username with the user's number. If the number is blank it uses the LDAP "fullname"
 * attribute instead. It keeps both logins in instance fields. beforeSystemLogin then puts the
 * system login back and clears those fields, so the two hooks must run in that order on the same
 * instance.
 */
package com.valdador.client.login;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Iterator;
import java.util.List;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LoginAuthentication extends AuthenticationInterceptor {
	public static Logger log = Logger.getLogger(LoginAuthentication.class);

	String sLdapLogin;
	String sUserSystemLogin;
	/**
	 * Set true when beforeLdapLogin starts and false if it fails; beforeSystemLogin restores the
	 * system login only while this is true.
	 */
	boolean bBeforeLdapLoginExecuted;

	public void beforeLdapLogin(WorkflowPrincipal principal) {
		UserFinder userFinder = null;
		User uUser = null;

		bBeforeLdapLoginExecuted = true;

		try {
			log.debug("Before LDAP Login - start");
			userFinder = FinderFactory.getUserFinder();

			// For domain "CORP" and user "jdoe" this gives "CORP/jdoe", the key passed to
			// findByUserName.
			sUserSystemLogin = principal.getDomainName() + "/" + principal.getUsername();
			log.debug("Before LDAP Login - pobieranie loginu do LDAP");
			uUser = userFinder.findByUserName(sUserSystemLogin, false, new String[] { "number" });
			// Any exception here, including one from a null user, goes to the catch and clears
			// bBeforeLdapLoginExecuted.
			if (StringUtils.isNotBlank(uUser.getNumber())) {
				sLdapLogin = uUser.getNumber();
				principal.setUsername(sLdapLogin);
				log.debug("LdapLogin = " + sLdapLogin);
			} else {
				// This can be null. sLdapLogin then stays blank, the principal keeps its login and
				// beforeSystemLogin leaves it unchanged.
				sLdapLogin = getFullNameFromLdap(principal.getDomainName(), principal.getUsername());
				if (StringUtils.isNotBlank(sLdapLogin))
					principal.setUsername(sLdapLogin);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			bBeforeLdapLoginExecuted = false;
			return;
		}

	}

	public void beforeSystemLogin(WorkflowPrincipal principal, LoginType loginType) {
		log.debug("Before System Login - start");

		try {
			// Both checks are needed: a blank sLdapLogin means the username was never replaced,
			// and a false flag means the lookup failed.
			if (StringUtils.isNotBlank(sLdapLogin) && bBeforeLdapLoginExecuted) {
				log.debug("System User Login = " + sUserSystemLogin);
				principal.setUsername(sUserSystemLogin);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return;
		} finally {
			// The finally block resets all three fields even after an exception, so values from
			// one login cannot carry into the next.
			sLdapLogin = null;
			sUserSystemLogin = null;
			bBeforeLdapLoginExecuted = false;
		}
	}

	/**
	 * Get user Full Name from LDAP
	 * 
	 * @param domainName
	 *            domain name
	 * @param searchLogin
	 *            login searched in LDAP
	 * @return String FullName from LDAP
	 * @throws Exception
	 */
	private String getFullNameFromLdap(String domainName, String searchLogin) throws Exception {
		LdapManager ldapManager = null;
		try {
			DBManagement dbm = new DBManagement();

			log.debug("domainName:" + domainName);
			DomainTable domainTable = dbm.getDomainByName(domainName);

			log.debug("getDomainUser:" + domainTable.getDomainUser());

			ldapManager = new LdapManager(domainTable);
			ldapManager.connect();
			log.debug("Connect ...");

			// Escaping stops characters in the login from changing the filter's structure; for
			// example "a*" becomes "(uid=a\2a)" and does not act as a wildcard.
			String searchfilter = "(uid=" + escapeLdapFilterValue(searchLogin) + ")";

			log.debug("Searcch filter : " + searchfilter);
			List<Attributes> resultOfSearch = ldapManager.searchByFilter(searchfilter, domainTable.getDomainBaseSearch());
			Iterator<Attributes> iterator = resultOfSearch.iterator();
			// Only the first search entry is used; any further matches are ignored.
			if (iterator.hasNext()) {
				Attributes attributes = iterator.next();
				Attribute attrFullName = attributes.get("fullname");
				if (attrFullName != null) {
					String sFullName = String.valueOf(attrFullName.get());
					log.info("FullName for user" + searchLogin + " is " + sFullName);
					return sFullName;
				} else {
					// With no fullname attribute, control falls through to the final return null.
					log.debug("FullName is null");
				}
			} else {
				return null;
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} finally {
			// Disconnect runs on every path, and its failure is only logged so it does not replace
			// the result or the original exception.
			try {
				if (ldapManager != null)
					ldapManager.disconnect();
			} catch (Exception e) {
				log.warn(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Escapes special characters of an LDAP search filter value (RFC 4515).
	 */
	private static String escapeLdapFilterValue(String value) {
		if (value == null)
			return null;
		// Each of the five special characters becomes a backslash and its two-digit hex code; all
		// other characters are copied unchanged.
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
