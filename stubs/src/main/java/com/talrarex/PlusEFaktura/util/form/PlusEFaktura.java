// Stand-in: the host's hook for mail with e-invoices: it is called for each file of a fetched
// message with the index entries ("indexId;value") the file will be archived with.
package com.talrarex.PlusEFaktura.util.form;

import java.io.File;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;

public interface PlusEFaktura {

    String analyzeMailContent(Message message, Set<String> indexes, File file) throws MessagingException;

    Set<String> setMoreIndexesForFile(Message message, Set<String> indexes, File file) throws MessagingException;
}
