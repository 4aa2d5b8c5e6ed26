/*
 * Sends mail with Mail to two GreenMail servers on free ports: plain SMTP without a login, and
 * SMTPS with a user account. For the whole class the JVM's default SSLContext is replaced by one
 * that trusts GreenMail's certificate, and it is restored at the end. The test then reads the
 * received messages to check the headers, the HTML body and the attachment bytes.
 */
package com.galvarix.commons.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mail through GreenMail: plain SMTP without authentication, SMTPS with authentication. */
class MailTest {

    /**
     * dynamicPort picks a free port, so each send is given the server's port as a string.
     */
    static GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    static GreenMail smtps = new GreenMail(ServerSetupTest.SMTPS.dynamicPort());
    /**
     * Holds the JVM's default context so stop() can put it back.
     */
    static SSLContext previous;
    /**
     * Attachment payload, compared byte for byte after the trip through SMTPS.
     */
    static final byte[] PDF = {37, 80, 68, 70, 0, 10, 13, -1};

    @BeforeAll
    static void start() throws Exception {
        // trust GreenMail's certificate
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loads GreenMail's own keystore from its class path resource.
        ks.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Only trust managers are given, because the client presents no certificate of its own.
        ctx.init(null, tmf.getTrustManagers(), null);
        previous = SSLContext.getDefault();
        // setDefault applies to the whole JVM, so other code in the same run sees this context
        // until stop().
        SSLContext.setDefault(ctx);
        smtp.start();
        smtps.start();
        // The SMTPS sends log in, so the account must exist before they run.
        smtps.setUser("bot@localhost", "bot", "s3cret");
    }

    @AfterAll
    static void stop() {
        smtp.stop();
        smtps.stop();
        SSLContext.setDefault(previous);
    }

    @Test
    void sendsHtmlMailWithAndWithoutAuthentication() throws Exception {
        List<String> to = List.of("ana@localhost", "bo@localhost");
        // The list is copied into an ArrayList because that is the parameter type. The port is the
        // plain server's.
        new Mail().sendMail(String.valueOf(smtp.getSmtp().getPort()), new ArrayList<>(to), "<b>Hello</b>", "Plain",
                "help@localhost", null, "127.0.0.1", "bot@localhost", "Galvarix Bot");

        HashMap<String, Object> attachment = new HashMap<>();
        // The attachment is given as boxed Byte values under dotted keys for data, name and MIME
        // type.
        attachment.put("attachment.data", ArrayUtils.toObject(PDF));
        attachment.put("attachment.name", "report.pdf");
        attachment.put("attachment.mimetype", "application/pdf");
        String port = String.valueOf(smtps.getSmtps().getPort());
        // This overload also takes the user, the password and a "false" flag before the port.
        new Mail().sendMail("bot", "s3cret", "false", port, new ArrayList<>(List.of("cy@localhost")),
                "<i>Report</i>", "Secure", null, attachment, "127.0.0.1", "bot@localhost", "Galvarix Bot");

        // A wrong password is refused by the server, and no message arrives.
        assertThrows(AuthenticationFailedException.class, () -> new Mail().sendMail("bot", "wrong", "false", port,
                new ArrayList<>(List.of("cy@localhost")), "x", "Refused", null, null, "127.0.0.1", "bot@localhost", "Galvarix Bot"));
        // without a port the mail goes to SMTP's own port, where nothing listens here
        assertThrows(MessagingException.class, () -> new Mail().sendMail(null, new ArrayList<>(to), "x", "No port",
                null, null, "127.0.0.1", "bot@localhost", "Galvarix Bot"));

        // Waits for 2 messages on SMTP and 1 on SMTPS. The failed sends add none.
        assertTrue(smtp.waitForIncomingEmail(5000, 2) && smtps.waitForIncomingEmail(5000, 1));
        MimeMessage[] plain = smtp.getReceivedMessages();
        // GreenMail stores one copy per recipient, even when a single message lists both
        // recipients.
        assertEquals(2, plain.length, "one copy per recipient");
        MimeMessage m = plain[0];
        assertEquals("Plain", m.getSubject());
        assertEquals("Galvarix Bot", ((InternetAddress) m.getFrom()[0]).getPersonal());
        assertEquals("bot@localhost", ((InternetAddress) m.getFrom()[0]).getAddress());
        assertEquals("help@localhost", ((InternetAddress) m.getReplyTo()[0]).getAddress());
        assertEquals("ana@localhost, bo@localhost", GreenMailUtil.getAddressList(m.getRecipients(RecipientType.TO)));
        assertTrue(m.getContentType().startsWith("text/html"));
        // With no attachment the message is a single HTML part.
        assertEquals("<b>Hello</b>", m.getContent());

        MimeMessage[] secure = smtps.getReceivedMessages();
        assertEquals(1, secure.length);
        m = secure[0];
        assertEquals("Secure", m.getSubject());
        assertEquals("cy@localhost", GreenMailUtil.getAddressList(m.getAllRecipients()));
        // With an attachment the message is multipart: the HTML body first, then the file.
        MimeMultipart mp = (MimeMultipart) m.getContent();
        assertEquals("<i>Report</i>", mp.getBodyPart(0).getContent());
        assertTrue(mp.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("report.pdf", mp.getBodyPart(1).getFileName());
        assertEquals("attachment", mp.getBodyPart(1).getDisposition());
        assertTrue(mp.getBodyPart(1).getContentType().startsWith("application/pdf"));
        assertArrayEquals(PDF, mp.getBodyPart(1).getInputStream().readAllBytes());
    }
}
