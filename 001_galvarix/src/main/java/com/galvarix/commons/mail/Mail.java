/*
 * Builds an HTML email with JavaMail and sends it over SMTP. The nine-argument overload passes
 * null credentials to the full overload, which always turns authentication off. The full overload
 * first builds the session properties, then picks an authenticated or plain session, then sets the
 * sender, Reply-To and TO recipients. It then sets either a single HTML body or a two-part
 * multipart holding the HTML body and one attachment read from a map, and finally hands the
 * message to Transport.send.
 */
package com.galvarix.commons.mail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Simple class to send emails
 */
public class Mail {
    public void sendMail() throws AddressException, MessagingException {

    }

    public void sendMail(String port,
            ArrayList listMailTo, String message, String subject,
            String replyTo, HashMap<String, Object> attachment,
            String hostSmtp, String mailFrom, String senderName)
            throws AddressException, MessagingException,
            UnsupportedEncodingException {
        // Null user, password and TLS flag send this call down the unauthenticated branch below,
        // where only the port, if given, is kept.
        sendMail(null, null, null, port, listMailTo, message,
                subject, replyTo, attachment, hostSmtp, mailFrom, senderName);

    }

    public void sendMail(String user, String passw, String tls,
            String port,
            ArrayList listMailTo, String message, String subject, String replyTo,
            HashMap<String, Object> attachment, String hostSmtp, String mailFrom,
            String senderName)
            throws AddressException, MessagingException, UnsupportedEncodingException {

        boolean debug = false;

        // Set the host smtp address
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", hostSmtp);
        Boolean doAuthentication = true;
        // All three of port, user and password must be non-null to authenticate; for example, with
        // a user and password but a null port, the mail goes out with no credentials on the
        // default SMTP port.
        if (port != null && user != null && passw != null) {
            // The tls string is stored as given, and the SSL socket factory is bound to the same
            // port with fallback disabled, so JavaMail will not retry over a plain socket.
            props.put("mail.smtp.starttls.enable", tls);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.user", user);
            props.put("mail.smtp.socketFactory.port", port);

        } else {
            if (port != null) {
                props.put("mail.smtp.port", port);
            }
            // Without credentials no mail.smtp.auth property is set, so the session uses no
            // authenticator.
            doAuthentication = false;
        }
        Session session;
        if (doAuthentication) {
            // The authenticator built from user and passw is what the session consults when the
            // server asks for login.
            session = Session.getInstance(props,
                    new GalvarixAuthenticator(user, passw));
        } else {
            session = Session.getInstance(props, null);
        }

        // set debug on the session
        session.setDebug(debug);

        Message msg = new MimeMessage(session);

        msg.setSubject(subject);
        // Encoding the sender's display name is what can raise UnsupportedEncodingException.
        msg.setFrom(new InternetAddress(mailFrom, senderName));
        // A null, empty or whitespace-only replyTo leaves Reply-To unset.
        if (StringUtils.isNotBlank(replyTo)) {
            msg.setReplyTo(new Address[]{new InternetAddress(replyTo)});
        }

        // The list is raw, so each element is cast to String, and any other type fails with
        // ClassCastException.
        for (Object mailTo : listMailTo) {
            msg.addRecipient(Message.RecipientType.TO,
                    new InternetAddress((String) mailTo));
        }

        if (attachment != null) {
            MimeBodyPart bodyMessage = new MimeBodyPart();
            bodyMessage.setContent(message, "text/html");
            // The attachment map must hold a boxed Byte[] under attachment.data, plus a file name
            // and MIME type under the other two keys.
            Byte[] data = (Byte[]) attachment.get("attachment.data");
            String name = (String) attachment.get("attachment.name");
            String mimetype = (String) attachment.get("attachment.mimetype");

            // toPrimitive unboxes the Byte[] into the byte[] that ByteArrayDataSource needs.
            DataSource ds = new ByteArrayDataSource(
                    ArrayUtils.toPrimitive(data), mimetype);
            MimeBodyPart attach = new MimeBodyPart();
            attach.setFileName(name);
            attach.setDisposition("attachment");
            attach.setDataHandler(new DataHandler(ds));
            Multipart mp = new MimeMultipart();
            // The HTML body is added before the attachment, so it is the first part of the
            // multipart.
            mp.addBodyPart(bodyMessage);
            mp.addBodyPart(attach);
            msg.setContent(mp);
        } else {
            // With no attachment map, the whole message is a single text/html part.
            msg.setContent(message, "text/html");
        }

        Transport.send(msg);

    }
}
