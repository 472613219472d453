package wms.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through the single SMTP host set when the object is built. WmsEmailer()
 * takes the host and port of the system properties mail.smtp.host and mail.smtp.port, and
 * mailServer on port 25 when they are unset.
 */
public class WmsEmailer {

	private Properties mailServerProperties = new Properties();
	public static String alertsFromEmailAddress = "signup-alerts@lms.college.example";
	public static String generalFromEmailAddress = "lms-emails@college.example";
	private static String mailServer = "mailgate.college.example";

	public WmsEmailer() {
		mailServerProperties.put("mail.smtp.host", System.getProperty("mail.smtp.host", mailServer));
		mailServerProperties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
	}

	public WmsEmailer(String mailServerName) {
		mailServerProperties.put("mail.smtp.host", mailServerName);
	}

	public Session getEmailSession() {
		// A new session is built on every call, and no authenticator is passed, so no SMTP login
		// is attempted.
		return Session.getInstance(mailServerProperties, null);
	}
	
	public void sendMessage(String fromEmailAddr, String toEmailAddr, 
			String mailSubject, String mailText) throws AddressException, MessagingException {
		
		Session s = getEmailSession();
		// A malformed address throws AddressException here, before any message is built or sent.
		InternetAddress from = new InternetAddress(fromEmailAddr);
		InternetAddress to = new InternetAddress(toEmailAddr);
		MimeMessage message = new MimeMessage(s);
		message.setFrom(from);
		message.addRecipient(Message.RecipientType.TO, to);
		message.setSubject(mailSubject);
		message.setText(mailText);
		// Connects, sends to the one TO recipient and closes, all in this call.
		Transport.send(message);
	}
	
}
